/*
 * Draws a solid background color and, over it, a rectangle filled with a vertical gradient (red at
 * the top, through yellow, to green from the middle down) whose top edge rises as a progress value
 * grows on a log scale. init must run first because it creates the paint and rect that
 * onBoundsChange and updateProgress write into. onBoundsChange installs the gradient and records
 * the height that updateProgress scales against. start, run and scheduleSelf form a frame loop
 * that reposts about every 16 ms until duration milliseconds have passed since start.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

@SuppressLint("AppCompatCustomView")
public class LoadingBarDrawable extends Drawable implements Animatable, Runnable {
	private Rect bounds;
	private Paint paint;
	private int duration;
	private int height;
	private int backgroundColor;

	private long startTime;

	private boolean running = false;

	LoadingBarDrawable() {
	}

	private void markStartTime() {
		startTime = SystemClock.uptimeMillis();
	}

	public void updateProgress(float progress) {
		// Starts the animation if it is not running, then applies the progress.
		if (!running)
			start();
		{
			// Maps progress to log10(progress) minus 0.47, floored at 0: progress 10 gives 0.53,
			// progress 3 gives about 0.007, and anything at or below about 2.95 (or non-positive)
			// gives 0.
			double logProgress = (progress > 0) ? Math.max(0, Math.log10(progress) - 0.47) : 0;
			// The top edge sits at height*(0.8 - logProgress), so 0 leaves the bar 20% of the
			// height tall and progress 10 puts top at 0.27*height; above 0.8 (progress past about
			// 18.6) the bar is pinned one pixel below the top.
			bounds.top = (logProgress > 0.8f ? 1 : (int) (height * (0.8 - logProgress)));
			invalidateSelf();
		}
	}

	void init(int duration, int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.duration = duration;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		bounds = new Rect();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		canvas.drawRect(bounds, paint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@SuppressLint("WrongConstant")
	@Override
	public int getOpacity() {
		// 0 is the value of PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onBoundsChange(Rect newBounds) {
		final int colors[] = {
			0xFFFF0000,
			0xFFFFFF00,
			0xFF00FF00,
			0xFF00FF00
		};
		final float pos[] = {
			0.0f,
			0.40f,
			0.60f,
			1.0f
		};
		paint.setShader(new LinearGradient(0, 0, 0, newBounds.height(), colors, pos, Shader.TileMode.MIRROR));
		bounds.set(newBounds);
		height = newBounds.height();
	}

	@Override
	public void run() {
		long currentTime = SystemClock.uptimeMillis();
		// The fraction of duration elapsed since markStartTime; once it reaches 1 the running flag
		// is cleared, so the isRunning check below posts no further frame.
		float step = (float) (currentTime - startTime) / duration;
		float broundstep = Math.min(1f, step);
		if (broundstep == 1f)
			running = false;
		if (isRunning())
			scheduleSelf(this, SystemClock.uptimeMillis() + (1000 / 60));
		invalidateSelf();
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		// Every schedule, including the first from start, sets running, so isRunning stays true
		// for as long as frames are being posted.
		running = true;
		super.scheduleSelf(what, when);
	}

	@Override
	public void start() {
		markStartTime();
		scheduleSelf(LoadingBarDrawable.this, 0);
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(LoadingBarDrawable.this);
		invalidateSelf();
	}
}
