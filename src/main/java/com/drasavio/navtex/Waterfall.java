/*
 * Draws a scrolling spectrogram of sample blocks with a frequency scale, a red tuning marker and a
 * signal-level bar, and lets a touch drag choose a new tuning frequency. The producer hands in
 * each block and level through feedSamples and gets back targetFrequency, which onTouchEvent and
 * the setters change. Each draw call transforms the latest block, normalizes it against its noise
 * floor, moves the waterfall bitmap down one row, paints the new spectrum into the top row, then
 * composes the picture. Bitmaps and buffers are created on the first draw once the view has a
 * size.
 */
package com.drasavio.navtex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Waterfall extends SurfaceView implements SurfaceHolder.Callback
{
	/* Bitmap/Canvas stuff */
	ByteBuffer pixelBuffer;
	/**
	 * One row larger than pixelBuffer so the whole image can be written one row lower.
	 */
	ByteBuffer shiftBuffer;

	Bitmap waterfallBitmap;
	Bitmap scaleBitmap;
	Canvas waterfallCanvas;
	Canvas scaleCanvas;

	public short[] samples = new short[2048];
	public double[] spectrumA = new double[2048];
	public double[] spectrumB = new double[2048];
	/**
	 * Receives the FFT output for inputSamples; draw uses the first fftSize entries.
	 */
	public double[] spectrum = new double[2048];
	public double[] spectrumTemp = new double[2048];

	/* Frequency stuff */
	int tuneFrequency = 0;
	int bandwidth = 0;
	float markerX;
	int spacing = 0;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	int lineCount = 0;
	int drawCount = 1;
	short width = 0;
	int height = 0;
	float pixelWidth = 2.0f;
	int frameCount = 0;
	int targetFrequency = 800;
	int[] history = new int[350];
	float shiftValue = 0;
	int counterV = 0;
	long timestamp = 0;

	double accumulator;
	double lastValue;

	boolean hasNewSamples = false;

	int frequency = 0;
	/**
	 * Hz; with width it maps frequency to x as frequency * width / sampleRate.
	 */
	int sampleRate = 2500;
	int shift = 0;
	int markerStep = 250;
	/**
	 * Replaced by the caller's array in feedSamples; draw transforms whatever it holds at that
	 * moment.
	 */
	short[] inputSamples = new short[1024];
	int signalLevel = 0;
	int threshold = 0;

	/**
	 * Must match the 1024 given to FastFourierTransform in init.
	 */
	int fftSize = 1024;

	/* Thread stuff */
	private WaterfallThread drawThread;
	private boolean surfaceReady; // to tell if surface ready

	SurfaceHolder holder;
	FastFourierTransform fft;

	public Waterfall(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public Waterfall(Context context)
	{
		super(context);
		init();
	}

	/**
	 * Outlined box starting at t0 whose width is the shift in pixels: width 1000, shift 170 and
	 * sampleRate 2500 give 68 px in integer math.
	 */
	private Canvas drawMarker(Canvas canvas, float t0, int length, int shift)
	{
		Paint markerPaint = new Paint();
		int shiftWidth = width * shift / sampleRate;

		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(height / 40);
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(Color.RED);

		canvas.drawRect(t0, 0, shiftWidth + t0, height, markerPaint);

		return canvas;
	}

	/**
	 * Paints one spectrum as a one-pixel-high row at the top of the canvas, bin i at x =
	 * pixelWidth * i; draw has already moved older rows down.
	 */
	private Canvas drawSpectrum(Canvas canvas, double[] spectrum)
	{
		double red;
		double blue;
		double green = 0;
		double value;
		int i;
		Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setColor(Color.BLACK);
		drawPaint.setStrokeWidth(1);
		drawPaint.setAntiAlias(false);

		// At the default rate 2500 * 1024 / 4000 = 640 bins, the count draw used for pixelWidth,
		// so the row spans the width; bins 0 and 1 are skipped.
		int bins = sampleRate * fftSize / 4000;
		for (i = 2; i < bins; i++)
		{
			value = spectrum[i];

			accumulator = 0;
			lastValue = accumulator;

			double restValue = 0;

			// Red and green rise with value / 2 and blue with 15 * sqrt(value), so value 20 gives
			// about (10, 10, 67); once red passes 255, as for value 600, the bin turns yellow.
			red = value / 2;

			restValue = Math.sqrt(value);
			blue = restValue * 15;

			if (blue < 1)
				blue = 1;
			if (blue > 256)
				blue = 255;
			if (red < 0)
				red = 0;
			if (red > 255)
			{
				red = green = 255;
				blue = 0;
			}
			else
				green = red;

			drawPaint.setColor(Color.rgb((int) red, (int) green, (int) blue));
			canvas.drawRect(pixelWidth * i, 0, pixelWidth * i + pixelWidth - 1, 1, drawPaint);
		}
		return canvas;
	}

	/**
	 * Segmented bar barWidth percent of the width at the left edge. With height 400 and divider
	 * 10, segments start every 40 px upward from y 400, each 30 px tall with a 10 px gap.
	 */
	private void drawLevelBars(int barWidth, int length, int divider, Canvas canvas)
	{
		Paint drawPaintBar = new Paint();
		int st = width;
		double j = height;
		double jstep = height / divider;
		drawPaintBar.setStyle(Paint.Style.FILL);
		drawPaintBar.setColor(Color.GREEN);
		drawPaintBar.setStrokeWidth(1);
		drawPaintBar.setAntiAlias(false);
		drawPaintBar.setTextSize(25);
		drawPaintBar.setTypeface(Typeface.SERIF);
		int startPos = 0;
		int basePos = height;
		int barPos = (int) (st * barWidth / (float) 100);
		int endPos = barPos;
		// threshold is a percent of height: at 50 on 400 px, a segment at y 160 is green and one
		// at y 240 red.
		int standardHeight = (int) (threshold * height / (float) 100);
		int needle = (int) (height / divider);

		canvas.drawRect(startPos, startPos, endPos, basePos, paint);

		// A segment is dim when its distance from the bottom, basePos - j, exceeds length;
		// signalLevel 100 lights only segments at y 300 and below.
		while (j > 0.0)
		{
			//higher than length
			if (basePos - j > length)
			{
				if (j < standardHeight)
					drawPaintBar.setColor(Color.rgb(0, 100, 0));
				else
					drawPaintBar.setColor(Color.rgb(100, 0, 0));
			}
			else
			{
				if (j < standardHeight)
					drawPaintBar.setColor(Color.rgb(0, 255, 0));
				else
					drawPaintBar.setColor(Color.rgb(255, 0, 0));
			}
			canvas.drawRect(startPos, (int) j, endPos, (int) (j + needle - needle / 4.0), drawPaintBar);
			j = j - jstep;
		}
	}

	/**
	 * Tick and label every markerStep Hz while below bandwidth - 50: with 1000 px, 2500 Hz and
	 * step 250 ticks fall at x 0, 100, up to 900, leaving 2500 off. markerStep must be positive
	 * for the loop to end.
	 */
	private void drawFrequencyScale(Canvas canvas, int bandwidth, int markerStep)
	{
		int i = 0;

		Paint drawPaintScale = new Paint();

		drawPaintScale.setStyle(Paint.Style.FILL);
		drawPaintScale.setColor(Color.WHITE);
		drawPaintScale.setStrokeWidth(2);
		drawPaintScale.setAntiAlias(true);
		drawPaintScale.setTextSize(29);
		drawPaintScale.setTypeface(Typeface.MONOSPACE);
		drawPaintScale.setTextSize(scaleCanvas.getWidth() / 45.0f);
		float a = height / (float) 16;

		while (i < bandwidth - 50)
		{
			if (i < 1000)
			{
				canvas.drawText(Integer.toString(i), width * i / bandwidth - canvas.getWidth() / 40.0f, height - a - a / 2, drawPaintScale);
			}
			else
			{
				canvas.drawText(Integer.toString(i), width * i / bandwidth - canvas.getWidth() / 32.0f, height - a - a / 2, drawPaintScale);

			}
			canvas.drawLine(width * i / bandwidth, height, width * i / bandwidth, height - a, drawPaintScale);
			i = i + markerStep;
		}

	}

	/**
	 * Returns the largest of the first size entries, truncated to int; size is capped at 3999.
	 */
	private int findPeak(double[] spectrum, int size)
	{
		int i;

		double max;
		if (size > 3999)
			size = 3999;
		max = spectrum[0];
		for (i = 1; i < size; i++)
		{
			if (spectrum[i] > max)
			{
				max = spectrum[i];
			}
		}

		return (int) max;
	}

	private void init()
	{
		holder = getHolder();
		holder.addCallback(this);
		surfaceReady = false;

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(false);
		paint.setTextSize(25);
		paint.setTypeface(Typeface.SERIF);

		fft = new FastFourierTransform(1024);
	}

	/**
	 * Returning targetFrequency with each block lets the caller pick up a touch-chosen frequency
	 * without a separate call.
	 */
	public int feedSamples(short[] samples, int signalLevel)
	{
		this.inputSamples = samples;
		this.signalLevel = signalLevel;
		hasNewSamples = true;

		return targetFrequency;
	}

	/**
	 * Keeps at most one thread; without a surface yet, surfaceCreated starts it later.
	 */
	public void startDrawThread()
	{
		if (drawThread == null)
		{
			drawThread = new WaterfallThread(this);
			if (surfaceReady)
			{
				drawThread.start();
			}
		}
	}

	/**
	 * The bandwidth argument is stored as shift, the marker box width. markerX is 320 for 800 Hz
	 * on 1000 px at 2500 Hz, but 0 before the first draw, which recomputes it.
	 */
	public void setTuning(int frequency, int bandwidth, int sampleRate, int markerStep)
	{
		this.frequency = frequency;
		this.targetFrequency = this.frequency;
		this.shift = bandwidth;
		this.sampleRate = sampleRate;
		this.markerStep = markerStep;

		markerX = this.frequency * width / this.sampleRate;
	}

	public void stopDrawThread()
	{
		if (drawThread != null)
		{
			drawThread.requestStop();
			drawThread = null;
		}
	}

	@Override
	public void draw(Canvas largeCanvas)
	{
		int i;
		double savg = 0;
		double avg = 0;

		// First sized frame: 640 bins on a 1000 px view give pixelWidth 1.5625.
		if (width == 0 || height == 0)
		{
			height = getHeight();
			width = (short) getWidth();

			int bins = sampleRate * fftSize / 4000;

			pixelWidth = (float) width / (float) bins;

			waterfallBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			waterfallCanvas = new Canvas(waterfallBitmap);

			scaleBitmap = Bitmap.createBitmap(width, 25, Bitmap.Config.ARGB_4444);
			scaleCanvas = new Canvas(scaleBitmap);
			scaleCanvas.drawRGB(0, 0, 0);

			int size = waterfallBitmap.getRowBytes() * waterfallBitmap.getHeight();

			pixelBuffer = ByteBuffer.allocateDirect(size);
			shiftBuffer = ByteBuffer.allocateDirect(size + waterfallBitmap.getRowBytes());

			markerX = frequency * width / sampleRate;
		}

		//if canvas or buffers are not ready, return!
		if (largeCanvas == null || waterfallBitmap == null || pixelBuffer == null || shiftBuffer == null)
			return;

		avg = 0;

		fft.transformShorts(inputSamples, spectrum);

		for (i = 0; i < fftSize; i++)
		{
			spectrum[i] = Math.abs(spectrum[i]);
			avg = avg + spectrum[i];
		}

		avg = avg / fftSize;

		// use avg to get 'normal' level
		savg = 0;
		for (i = 0; i < fftSize; i++)
		{
			if (spectrum[i] > avg)
				savg += avg;
			else
				savg += spectrum[i];
		}

		// Bins above the mean count only as the mean, so peaks barely lift the floor: magnitudes
		// 1, 1, 1, 9 give mean 3, capped mean 1.5 and normalized 6.7, 6.7, 6.7, 60.
		avg = savg / fftSize;

		// normalize spectrum based on avg
		for (i = 0; i < fftSize; i++)
			spectrum[i] = (spectrum[i] / avg) * 10;

		int peakmax = findPeak(spectrum, 512);

		peakmax = (int) (Math.log(peakmax) * 55) - 240;

		if (peakmax > 255)
			peakmax = 0;

		/* Shift the waterfall bitmap down by one row. */
		waterfallBitmap.copyPixelsToBuffer(pixelBuffer);
		((Buffer) pixelBuffer).rewind();
		((Buffer) shiftBuffer).position(waterfallBitmap.getRowBytes());
		// Writing the image one row into shiftBuffer moves every row down; copyPixelsFromBuffer
		// reads one bitmap's worth, so the last row drops off.
		shiftBuffer.put(pixelBuffer);
		((Buffer) pixelBuffer).rewind();
		((Buffer) shiftBuffer).rewind();
		waterfallBitmap.copyPixelsFromBuffer(shiftBuffer);

		drawSpectrum(waterfallCanvas, spectrum);

		largeCanvas.drawColor(Color.rgb(0, 0, 0));
		largeCanvas.drawBitmap(waterfallBitmap, 0, 0, paint);

		drawFrequencyScale(largeCanvas, sampleRate, markerStep);
		drawMarker(largeCanvas, markerX, 0, shift);
		drawLevelBars(5, signalLevel, 10, largeCanvas);
		drawCount++;
		frameCount++;
	}

	public int getFrequency()
	{
		return frequency;
	}

	/**
	 * While dragging below y 20 without autoTune, the marker follows the finger, clamped to
	 * between 1 and width - 21 * pixelWidth. For example, x 320 on 1000 px at 2500 Hz gives a
	 * tuneFrequency of 800. Each touch starts from the current target, so a tap without a drag keeps it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				tuneFrequency = targetFrequency;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!autoTune)
				{
					if (event.getY() > 20)
					{
						markerX = event.getX();

						if (markerX < 1)
							markerX = 1;
						if (markerX > width - pixelWidth * 21)
							markerX = width - pixelWidth * 21;

						tuneFrequency = (int) (sampleRate * markerX / width);
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				// Runs even when autoTune is on; tuneFrequency then still holds the target from
				// ACTION_DOWN.
				targetFrequency = tuneFrequency;
				break;
		}

		return true;
	}

	boolean autoTune;

	public void setAutoTune(boolean state)
	{
		autoTune = state;
	}

	/**
	 * Also resets targetFrequency, so the next feedSamples returns this value.
	 */
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
		targetFrequency = this.frequency;
		markerX = this.frequency * width / sampleRate;
	}

	public void setLocked(int locked)
	{
		this.locked = locked;
	}

	public void setMarkerStep(int markerStep)
	{
		this.markerStep = markerStep;
	}

	public void setShift(int shift)
	{
		this.shift = shift;
	}

	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}

	int locked = 0;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (drawThread != null)
		{
		}
	}

	/**
	 * Starts a thread made by an earlier startDrawThread that found no surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		if (drawThread != null)
		{
			drawThread.start();

		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;
		stopDrawThread();

	}

}
