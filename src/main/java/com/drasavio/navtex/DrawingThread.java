/*
 * Redraws the oscilloscope surface on its own thread whenever the view flags new samples: it locks
 * the holder's canvas, lets the view draw on it and posts it. stopAndWait sets a volatile flag
 * that the loop reads on each pass, then joins, so the caller returns only after the thread has
 * ended.
 */
package com.drasavio.navtex;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

class DrawingThread extends Thread {
    final OSCI oscilloscope;
    private volatile boolean stopRequested = false;

    public DrawingThread(OSCI view) {
        this.oscilloscope = view;
    }

    public void stopAndWait() {
        this.stopRequested = true;
        try {
            join();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void run() {
        SurfaceHolder mHolder = this.oscilloscope.holder;
        while (!this.stopRequested) {
            if (this.oscilloscope.hasNewSamples) {
                // The flag is cleared before drawing, so samples that arrive during the draw set
                // it again and cause one more frame.
                this.oscilloscope.hasNewSamples = false;
                Canvas canvas = mHolder.lockCanvas();
                this.oscilloscope.draw(canvas);
                mHolder.unlockCanvasAndPost(canvas);
                try {
                    // The pause caps redrawing at five frames per second.
                    Thread.sleep(200);
                } catch (InterruptedException e2) {
                }
            }
        }
    }
}
