/*
 * Paints a flat background with a soft circular glow over it: draw fills the whole canvas with the
 * start colour, then draws a circle shaded by a radial gradient. The circle appears only after
 * updateBounds has run with a non-empty rectangle, because that call sets the centre, both radii
 * and the shader. After that point, setColors rebuilds the shader whenever the colours change.
 */
package com.melnotec.UI;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.util.MediaRepository;

public class GlowDrawable extends Drawable {

    private final Paint glowPaint;
    private int startColor, endColor;

    private int centerX = 0, centerY = 0;
    private float radius;
    private float outerRadius;

    public GlowDrawable(int startColor, int endColor, float radius){
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.startColor = startColor;
        this.endColor = endColor;
        this.radius = radius;
        // A radial gradient needs a positive radius, so a non-positive argument becomes 1;
        // updateBounds later replaces this value anyway.
        if(radius <=0) this.radius = 1;
        glowPaint.setDither(true);
    }
    private RadialGradient createGradient(int startColor, int endColor){
        // The end colour stays solid out to outerRadius, then fades to the start colour with its
        // alpha byte cleared, so the rim is fully transparent. Example: width 400 px at density 2
        // gives outerRadius 150 and radius 250, so the first stop is at 0.6.
        return new RadialGradient(centerX, centerY, radius,
                new int [] {endColor, startColor & (255<<16|255<<8|255)},
                new float [] {outerRadius/radius, 1},
                Shader.TileMode.CLAMP);
    }
    public void updateBounds(Rect bounds){
        if(bounds.width() > 0 && bounds.height() > 0) {
            centerX = bounds.centerX();
            // The centre is raised by the theme's base offset, so the glow sits above the middle
            // of the bounds.
            centerY = bounds.centerY() -
                    MediaRepository.getInstance().themeManager.getBaseOffset();
            outerRadius = bounds.width() / 2f -
                    25 * app.util.LiquidApplication.density;
            radius = bounds.width() / 2f +
                    25 * app.util.LiquidApplication.density;
            glowPaint.setShader(createGradient(startColor, endColor));
            invalidateSelf();
        }
    }
    public void setColors(int startColor, int endColor){
        this.startColor = startColor;
        this.endColor = endColor;
        // A centre above zero shows that updateBounds has already run; before that there is no
        // centre to build a shader around.
        if(centerX > 0)
            glowPaint.setShader(createGradient(startColor, endColor));
        invalidateSelf();
    }
    @Override
    public void draw(Canvas canvas) {

        // The rim of the gradient is the start colour at zero alpha, so over this fill the glow's
        // edge fades into the background.
        canvas.drawColor(startColor);
        if(centerX > 0) {
            canvas.drawCircle(
                    centerX, centerY,
                    radius,
                    glowPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
