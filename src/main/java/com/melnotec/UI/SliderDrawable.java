/*
 * Draws a vertical slider: a track split into six sections with finer ticks that light up below
 * the current value. Behind the track sits a wider background, and an active-coloured bar runs
 * from the thumb down to the bottom. A centred label sits beneath, and a separate thumb drawable
 * is moved to the thumb position. onBoundsChange lays out every rectangle and must run before draw
 * or any thumb method. setThumbPosition turns a y coordinate into the value kept in scale, which
 * drawTicks reads, and moveThumbTo maps a value back to a y coordinate.
 */
package com.melnotec.UI;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

class SliderDrawable extends Drawable {

    private int centerX;

    private final int thumbRadius;

    private float thumbY;
    /**
     * Current value between the min and max last passed to setThumbPosition; drawTicks treats it
     * as lying in 0 to 100.
     */
    float scale;
    private float topY;
    private float bottomY;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint thumbPaint;
    private final Paint textPaint;
    private final float labelX;
    /**
     * Ticks per section; drawTicks may lower it, and the lower value is kept for later draws.
     */
    private int tickCount = 8;

    private final ThumbShadowDrawable thumbDrawable;
    private RectF trackRect;
    private RectF thumbRect;
    private RectF thumbBounds;
    private final float density;
    private final float thumbSize;
    private final int lineColor;
    private final String label;
    private final int activeColor;


    SliderDrawable(int thumbRadius, ColorStateList thumbColor, View thumbCallback,
                   int fillColor, int lineColor, int activeColor, int thumbSize, String label, float labelSize, float density) {
        super();
        this.thumbSize = thumbSize;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.density = density;
        this.lineColor = lineColor;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(lineColor);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(lineColor);
        textPaint.setTextSize(labelSize);
        this.label = label;
        // Negative half of the text width, so adding the track's centre x centres the label.
        labelX = -textPaint.measureText(label) / 2;

        this.thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint.setStyle(Paint.Style.FILL);
        this.thumbPaint.setColor(activeColor);
        this.thumbRadius = thumbRadius;
        this.activeColor = activeColor;

        this.thumbDrawable = new ThumbShadowDrawable(thumbColor, density);
        // The callback view is invalidated whenever the thumb drawable asks to be redrawn.
        thumbDrawable.setCallback(thumbCallback);
    }

    private void drawTicks(Canvas c){
        c.save();

        final int trackTop = (int)trackRect.top;
        final int incr = (int)(trackRect.height()/6);
        // Keeps ticks at least 2 dp apart. Example: a 120 px track at density 2 gives sections of
        // 20 px; 20 / 8 is 2, under 4, so tickCount becomes 5 and the spacing 4 px.
        if(incr / tickCount < 2*density)
            tickCount = (int) (incr / (2*density));
        if(tickCount == 0) tickCount = 1;
        final int tickSpacing = incr / tickCount;
        final int left = (int)(trackRect.left - thumbRadius/4);
        final int right = (int)(trackRect.right + thumbRadius/4);
        // Maps scale 0..100 onto the six sections. A tick whose height above the bottom, measured
        // in sections, is below this value gets the active colour. At scale 50, pct is 3, so in
        // section i = 3 with 5 ticks the first tick (tickLevel 2.8) is active.
        final float pct = (scale / 100) * 6;
        for(int i = 0; i<6; i++){
            // Only the five lines between the six sections are drawn, none at the top edge.
            if(i > 0) {
                strokePaint.setStrokeWidth(1.5f * density);
                strokePaint.setColor(lineColor);
                int y = trackTop + i * incr;
                c.drawLine(left, y, right, y, strokePaint);
            }
            int tickLeft = (int)(left + thumbRadius * 0.14);
            int tickRight = (int)(right - thumbRadius * 0.14);
            int sectionTop = trackTop + i * incr;
            strokePaint.setStrokeWidth(density / 2);
            for(int j = 1; j < tickCount; j++){
                // Height of this tick above the track bottom, measured in sections: section 0 is
                // the top, so its ticks lie just below 6.
                float tickLevel = 6 - i - (float) j / tickCount;
                if(tickLevel < pct){
                    strokePaint.setColor(activeColor);
                } else
                    strokePaint.setColor(lineColor);
                c.drawLine(tickLeft, sectionTop + j * tickSpacing, tickRight, sectionTop + j * tickSpacing, strokePaint);
            }
        }
        c.restore();
    }

    RectF getTrackRect(){
        return trackRect;
    }

    public float getThumbPosition() {
        return thumbY;
    }

    @Override
    public void draw(Canvas canvas) {
        drawTicks(canvas);
        canvas.drawRoundRect(thumbBounds, thumbSize / 2, thumbSize / 2, fillPaint);
        canvas.drawRoundRect(thumbRect, thumbSize/2, thumbSize/2, thumbPaint);
        canvas.drawText(label, trackRect.centerX()+labelX, trackRect.bottom+20*density, textPaint);
        // The thumb drawable's bounds start at y 0 and topY is half its height, so shifting by
        // thumbY - topY centres it on thumbY. The shift is undone afterwards, so the caller's
        // canvas is left unchanged.
        canvas.translate(0, thumbY - topY);
        thumbDrawable.draw(canvas);
        canvas.translate(0, -thumbY + topY);
    }
    boolean containsPoint(float x, float y){
        // Hit test on a circle of radius thumbRadius around the thumb centre; isInBounds rejects
        // distant points before the distance check.
        return isInCircle(centerX, thumbY, thumbRadius, x, y);
    }

    float computeScale(float min, float max){
        // Linear map that sends topY to max and bottomY to min. Example: topY 20, bottomY 320, min
        // 0 and max 100 give m = -1/3 and b ≈ 106.7, so thumbY 170 maps to 50.
        float m = (max-min)/(topY-bottomY);
        float b = max - m*topY;
        return m*thumbY + b;
    }
    public float setThumbPosition(float y, float min, float max) {
        if (thumbY != y) {
            thumbY = y;
            // y is clamped to the track, from topY to topY plus the track height, which equals
            // bottomY; the clamped value is returned.
            if (y > trackRect.height()+topY) {
                thumbY = trackRect.height()+topY;
            } else if (thumbY < topY) {
                thumbY = topY;
            }
            thumbRect.set(trackRect.left, thumbY, trackRect.right, trackRect.bottom);
            scale = computeScale(min, max);
        }
        return thumbY;
    }

    void moveThumbTo(float pos, float min, float max){
        // Inverse of computeScale: pos equal to max lands on topY and min on bottomY. Unlike
        // setThumbPosition, it neither clamps nor updates scale.
        float m = (topY-bottomY)/(max-min);
        float b = topY - m*max;
        thumbY = m*pos + b;
        thumbRect.set(trackRect.left, thumbY, trackRect.right, trackRect.bottom);
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        // The bounds already hold these values, so this setBounds call does not trigger
        // onBoundsChange again.
        super.setBounds(bounds);
        // The track is thumbSize wide, centred horizontally, and stops 20 dp above the bottom to
        // leave room for the label.
        trackRect = new RectF(bounds.centerX()-thumbSize/2, bounds.top,
                bounds.centerX()+thumbSize/2, bounds.bottom - 20*density);
        thumbBounds = new RectF(bounds.centerX()-thumbSize, bounds.top,
                bounds.centerX()+thumbSize, bounds.bottom - 20*density);
        thumbRect = new RectF(trackRect.left, thumbY, trackRect.right, trackRect.bottom);
        // The thumb drawable spans the track width shifted right by half of it, is thumbRadius
        // tall and sits at y 0; draw translates it into place.
        thumbDrawable.setBounds((int) trackRect.left + (int) trackRect.width() / 2, 0,
                (int) trackRect.right + (int) trackRect.width() / 2, thumbRadius);
        centerX = thumbDrawable.getBounds().left + thumbRadius/2;
        // Every bounds change moves the thumb back to 0; the caller must position it again.
        thumbY = 0;
        topY = thumbDrawable.getBounds().height() >> 1;
        bottomY = topY + trackRect.height();
    }

    @Override
    public boolean setState(final int[] stateSet) {
        // Only the thumb reacts to state, and its return value reports whether the thumb's look
        // changed.
        return thumbDrawable.setState(stateSet);
    }


    private boolean isInCircle(float centerX, float centerY, float radius, float x, float y) {
        if (isInBounds(centerX, centerY, radius, x, y)) {
            double dx = centerX - x;
            double dy = centerY - y;
            return (dx * dx + dy * dy <= radius * radius);
        }
        return false;
    }

    private boolean isInBounds(float centerX, float centerY, float radius, float x, float y) {
        return (x >= centerX - radius && x <= centerX + radius && y >= centerY - radius && y <= centerY + radius);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
