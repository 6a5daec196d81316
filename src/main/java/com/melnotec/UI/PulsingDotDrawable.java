/*
 * Draws a filled circle centred in its bounds, in activeColor while running and idleColor
 * otherwise. start records the start time and posts the drawable itself as a Runnable. run then
 * re-posts itself every 33 ms until duration milliseconds have passed, clears running and redraws
 * once more in the idle colour. configure must run before the first draw, since it creates the
 * Paint.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

@SuppressLint("AppCompatCustomView")
public class PulsingDotDrawable extends Drawable implements Animatable,
        Runnable {
    private boolean running = false;
    private int idleColor = Color.TRANSPARENT;
    private int activeColor = Color.RED;

    private Paint paint;

    private long startTime;
    private int duration;

    PulsingDotDrawable() {
    }

    /**
     * Creates the Paint that draw relies on; duration is the pulse length in milliseconds.
     */
    void configure(int idleColor, int activeColor, int duration) {
        this.idleColor = idleColor;
        this.activeColor = activeColor;
        this.duration = duration;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(this.idleColor);
    }

    @Override
    public void draw(Canvas canvas) {
        int cx = Math.round(getBounds().width() >> 1);
        int cy = Math.round(getBounds().height() >> 1);

        paint.setColor(isRunning() ? activeColor : idleColor);
        // The radius is half the height, so the circle spans the bounds vertically and extends
        // past the sides when the bounds are narrower than tall.
        canvas.drawCircle(cx, cy, getBounds().height() >> 1, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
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
    public void run() {
        // Elapsed fraction of the pulse: with duration 300, a run 150 ms after start gives 0.5 and
        // re-posts. A run at 300 ms or later clamps to 1 and ends the pulse, and the final
        // invalidate paints the idle colour.
        float interval = (float) (SystemClock.uptimeMillis() - startTime)
                / (float) duration;
        interval = Math.min(1f, interval);

        if (interval == 1f)
            running = false;

        if (isRunning()) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 33);
        }

        invalidateSelf();
    }

    private void recordStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        // Any scheduling marks the drawable running, so the post from start turns the pulse on
        // before run first checks the flag.
        running = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void start() {
        // A call while already pulsing is ignored, so the start time is not reset mid-pulse.
        if (!running) {
            recordStartTime();

            scheduleSelf(this, 0);
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;

        unscheduleSelf(this);
        invalidateSelf();
    }
}
