/*
 * Redraws the waterfall onto its surface each time it reports new samples, sleeping 100 ms after
 * each draw, until requestStop is called.
 */
package com.drasavio.navtex;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class WaterfallThread extends Thread {
	final  Waterfall waterfall;
    private volatile boolean stopRequested = false;
	  public WaterfallThread(Waterfall waterfall) {
		  this.waterfall = waterfall;
	  }
	  /**
	   * Sets the volatile flag so the loop sees it, then waits for the loop to finish.
	   */
	  public void requestStop() {
	    stopRequested = true ;
	    try {
	           this.join();
	    } catch (InterruptedException e) {}
	  }
	  @Override
	  public void run() {
		SurfaceHolder holder = waterfall.holder;
		while (!stopRequested) {
			if(waterfall.hasNewSamples)
			{
				// Cleared before drawing so that samples arriving during the draw trigger another
				// pass.
				waterfall.hasNewSamples = false;
		        Canvas c = holder.lockCanvas();
		        waterfall.draw(c);
		        try {
		        	holder.unlockCanvasAndPost(c);
		        } catch (IllegalArgumentException ignored) {}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {}
			}
		}
	  }	
}
