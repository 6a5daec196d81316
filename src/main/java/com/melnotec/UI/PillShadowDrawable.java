/*
 * Draws a soft circular shadow centered on the left edge of its bounds, halfway down. Two radial
 * gradients make up the shadow: one from the caller's colors and stops, filling a circle path, and
 * a larger one from fixed default colors and stops, filling a wider circle. onBoundsChange derives
 * the diameter from the height and rebuilds the path and both shaders; draw paints nothing until
 * the bounds have a positive height. Alpha and color filter changes go to both paints.
 */
package com.melnotec.UI;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class PillShadowDrawable extends Drawable {
    /**
     * Gradient used for the larger, outer circle.
     */
    private final int[] defaultColors = new int[]{0, 1711276032, 16777215};
    private final float[] defaultStops = new float[]{0.0F, 0.6F, 1.0F};
    private final int[] colors;
    private final float[] stops;
    private final Paint pathPaint;
    private final Paint circlePaint;
    private final Path outlinePath;
    private Rect bounds;
    private float diameter;
    private int height;

    /**
     * colors and stops are handed to RadialGradient unchanged, so they must have the same length.
     */
    PillShadowDrawable(int[] colors, float[] stops) {
        this.colors = colors;
        this.stops = stops;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.FILL);

        outlinePath = new Path();
        outlinePath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.diameter > 0.0F) {
            // The outer shader is centered at x 0, so the canvas is shifted by bounds.left to
            // place it. The shift is undone before the path is drawn, because the path was built
            // in absolute coordinates.
            canvas.translate(bounds.left, 0.0F);
            float radius = this.diameter / 2.0F * 1.15F;
            canvas.drawCircle(0.0F, bounds.top + (height >> 1), radius, this.circlePaint);

            canvas.translate(-bounds.left, 0.0F);
            canvas.drawPath(this.outlinePath, this.pathPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        pathPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        pathPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return -3;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        setBounds(rect);
        bounds = rect;

        outlinePath.reset();
        height = bounds.height();
        // For example, a height of 101 gives a diameter of 100: a path radius of 50, an inner
        // shader radius of 52.5, and an outer circle and shader radius of 57.5.
        diameter = height / 1.01F;
        outlinePath.addCircle(bounds.left, bounds.top + (height >> 1), diameter / 2.0F, Path.Direction.CW);

        // RadialGradient rejects a radius that is not positive, so the shaders are only rebuilt
        // when the bounds have height.
        if (diameter > 0.0F) {
            RadialGradient pathPaintShader = new RadialGradient(bounds.left,
                    bounds.top + (height >> 1), diameter / 2.0F * 1.05F,
                    colors, stops, Shader.TileMode.CLAMP);
            RadialGradient circlePaintShader = new RadialGradient(0.0F,
                    bounds.top + (height >> 1), diameter / 2.0F * 1.15F,
                    defaultColors, defaultStops, Shader.TileMode.CLAMP);

            circlePaint.setShader(circlePaintShader);
            pathPaint.setShader(pathPaintShader);
        }
    }
}
