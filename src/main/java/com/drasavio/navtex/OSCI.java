/*
 * Draws a scrolling trace of the last 200 integer samples on a SurfaceView. pushSample shifts new
 * values into samples. draw renders a separate copy, displaySamples, which is refreshed from
 * samples only after a frame has been drawn, with samplesCopied as the handshake. The draw thread
 * runs only after startDrawing has been called and the surface exists; stopDrawing and
 * surfaceDestroyed end it.
 */
package com.drasavio.navtex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OSCI extends SurfaceView implements SurfaceHolder.Callback
{    
    private boolean surfaceReady;
    private DrawingThread drawThread;
    
    int marginLeft	= 0;
    int marginTop	= 0;
    int marginRight	= 0;
    int marginBottom = 0;
    int backgroundColor;
    
    int scrollOffset = 0;
    int sampleIndex	= 0;
    
    Paint gridPaint  = new Paint();
    Paint tracePaint = new Paint();
    
    int        canvasWidth	= 0;
    int        canvasHeight	= 0;
    /**
     * Oldest sample at index 0, newest at 199.
     */
    int[]  samples = new int [200];
    int[]  displaySamples = new int [200];
    /**
     * Set by draw once a frame is done. The next pushSample then takes one snapshot into
     * displaySamples and clears it.
     */
    boolean samplesCopied = false;
    int maxAmplitude = 0;
        
    SurfaceHolder holder;
    
    long lastDrawTime;
    boolean hasNewSamples = false;
    
    public OSCI(Context context)
    {
      super (context);    
      initHolder();
    }
    
    public OSCI(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      gridPaint.setStyle(Paint.Style.STROKE);
      gridPaint.setStrokeWidth(1);
      gridPaint.setColor(Color.LTGRAY);
      
      tracePaint.setStyle(Paint.Style.STROKE);
      tracePaint.setStrokeWidth(3);
      tracePaint.setColor(getResources().getColor(R.color.color3));
      
      initHolder();
    }
    
    /**
     * Reads array[0] unchecked, so the array must be non-empty; both buffers hold 200.
     */
    private int maxValue (int[] array)
    {
        int maximum = array[0];   

        for (int i = 1; i < array.length; i++)
        {
            if (array[i] > maximum)
            {
            	maximum = array[i];
            }
        }
        return maximum;
    }
    
    private void initHolder()
    {
    	holder     = getHolder();
        holder.addCallback(this);
        surfaceReady      = false;
        backgroundColor   = getResources().getColor(R.color.color4);    	
    }
    
    public void startDrawing()
    {
    	// A thread made before the surface exists is kept unstarted; surfaceCreated starts it.
    	if (drawThread == null)
    	{
    		drawThread = new DrawingThread(this);
    		if (surfaceReady)
    		{
    			drawThread.start();
    		}
    	}
    }
    
    public void pushSample(int sample)
    {
    	System.arraycopy(samples, 1, samples, 0, 199);
    	samples[199] = sample;
    	hasNewSamples = true;
    	
    	if (samplesCopied)
    	{
    		System.arraycopy(samples, 0, displaySamples, 0, 200);
    		samplesCopied = false;
    	}
    }
       
    public void stopDrawing()
    {
    	if (drawThread != null)
    	{
    		drawThread.stopAndWait();
    		drawThread = null;
    	}	    	
    }
    
    @Override
    public void draw(Canvas canvas)
    {
    	// Size and trace width come from the first frame with a nonzero size. Example: height 120
    	// gives a stroke of 3.
    	if (canvasWidth == 0 || canvasHeight == 0)
    	{
    		canvasWidth = getWidth();
    		canvasHeight = getHeight();
    		tracePaint.setStrokeWidth(canvasHeight / 40.0f);
    	}
    	
    	lastDrawTime = SystemClock.elapsedRealtime();
    	canvas.drawColor(backgroundColor);
    	
    	int maxValue = maxValue(displaySamples);
    	// Floored at 1, so an all-zero or all-negative buffer does not divide by zero in y_scale.
    	maxAmplitude = (maxValue < 1) ? 1 : maxValue;
    	
    	float x_scale = (float)canvasWidth / 200;
    	
    	// Scales so that plus or minus the peak spans the height less 8. Example: height 108 and
    	// peak 50 give y_scale 1 and y_offset 51.5.
    	float y_scale = (float)(canvasHeight - 8)/ (maxAmplitude * 2);
    	float y_offset = (canvasHeight - 5) / 2.0f;
    	
    	for(int i = 1; i < 200; i++) 
        {	
        	// Each y is clamped to between 10 and height minus 10, so values below the peak, such
        	// as large negatives, stay on screen.
        	canvas.drawLine((i-1) * x_scale, Math.max(Math.min(y_offset - (displaySamples[i-1] * y_scale), canvasHeight - 10), 10), i * x_scale, Math.max(Math.min(y_offset - (displaySamples[i] * y_scale), canvasHeight - 10), 10), tracePaint);
        }
    	
    	samplesCopied = true;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		if (drawThread != null)
		{
		}   
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Marks the surface ready, then starts a thread that startDrawing already made.
		surfaceReady = true;    
	    if (drawThread != null) drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		surfaceReady = false;
		// Clears drawThread, so after the surface returns nothing draws until startDrawing is
		// called again.
		stopDrawing();
	}
}
