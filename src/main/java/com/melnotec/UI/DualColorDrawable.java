/*
 * Paints a two-band background that is set up once in the constructor. The lower band, from y =
 * primary to y = secondary, is always drawn in the theme's color4. The upper band, from y = 0 to y
 * = primary, is drawn in color35 only when the activity reports its top area as shown at
 * construction time. A later theme change or top-area change therefore needs a new instance.
 */
package com.melnotec.UI;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.melnotec.R;

import app.util.MainActivity;

public class DualColorDrawable extends Drawable {
    private final boolean hasSecondary;
    private final Paint secondaryPaint;
    private final Paint primaryPaint;
    private final RectF primaryRect;
    private final RectF secondaryRect;

    public DualColorDrawable(int primary, int secondary, int bounds, MainActivity activity) {
        hasSecondary = activity.isTopAreaShown();
        primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // primary is the boundary between the bands and secondary is the bottom edge; for example
        // primary 40, secondary 120 and bounds 1080 give a 1080x80 lower rect starting at y 40 and
        // a 1080x40 upper rect above it.
        primaryRect = new RectF(0, primary, bounds, secondary);
        secondaryRect = new RectF(0, 0, bounds, primary);
        // The colors come back in the order of the attribute array, so index 0 is color4 and index
        // 1 is color35; each falls back to black when the theme does not define it.
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.color4, R.attr.color35});
        int primaryColor = typedArray.getColor(0, Color.BLACK);
        int secondaryColor = typedArray.getColor(1, Color.BLACK);
        typedArray.recycle();

        primaryPaint.setColor(primaryColor);
        primaryPaint.setStyle(Paint.Style.FILL);

        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public void draw(Canvas canvas) {
        // The rects share only their boundary line, so the drawing order only matters if primary
        // is greater than secondary.
        if (hasSecondary) {
            canvas.drawRect(secondaryRect, secondaryPaint);
        }
        canvas.drawRect(primaryRect, primaryPaint);
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getOpacity() {
        return 0;
    }
}
