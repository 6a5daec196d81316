/*
 * Draws a circle in the colour the ColorStateList gives for the current state, centred on the left
 * edge of the bounds and halfway down. Beneath it are two radial-gradient halos: a shadow shifted
 * down by 2.5 times elevation, and a slightly larger one on the circle's centre. While pressed, a
 * translucent grey disc as tall as the bounds is drawn first. onBoundsChange must run before draw,
 * since it sets the bounds field, the circle path and both gradients.
 */
package com.melnotec.UI;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ShadowRippleDrawable extends Drawable {

    private final Path path;
    private final Paint paint;
    private final ColorStateList colorStates;
    private int currentColor;
    private final float elevation;
    private float diameter;
    private Rect bounds;
    private RadialGradient shadowGradient = null;
    private RadialGradient rippleGradient = null;
    private int boundsHeight;
    /**
     * Fades from translucent black at the centre, flat up to the halfway stop, to a colour with
     * zero alpha at the rim.
     */
    private final int[] gradientColors =
            new int[]{0xAA000000, 0xAA000000, 0x777777};
    private final float[] gradientStops = new float[]{.0f, .5f, 1.f};
    private boolean pressed = false;
    /**
     * Alpha set through setAlpha, used to scale both the pressed disc and the circle's own alpha.
     */
    private int alpha = 0xFF;

    ShadowRippleDrawable(ColorStateList colors, float elevation) {
        colorStates = colors;
        this.elevation = elevation;

        currentColor = colors.getDefaultColor();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //shadow
        canvas.translate(bounds.left, 0);

        if (pressed) {
            paint.setColor(0x88CCCCCC);
            // Scales the disc alpha by the drawable alpha: 0x88 at alpha 0xFF, 0x44 at alpha 0x80.
            paint.setAlpha(0x88 * alpha / 0xFF);
            canvas.drawCircle(0, bounds.top + (boundsHeight >> 1),
                    (boundsHeight >> 1), paint);
        }

        // The gradients were built around x 0 and the canvas is shifted by bounds.left, so they
        // land on the path's centre, which is built at bounds.left.
        paint.setShader(shadowGradient);
        canvas.drawCircle(0, bounds.top + (boundsHeight >> 1)
                        + (elevation * 2.5f), (diameter / 2f) * 1.05f,
                paint);

        paint.setShader(rippleGradient);
        canvas.drawCircle(0, bounds.top + (boundsHeight >> 1),
                (diameter / 2f) * 1.15f, paint);

        // Undoes the shift and clears the shader so the path is filled with the plain state colour
        // rather than a gradient.
        canvas.translate(-bounds.left, 0);
        paint.setXfermode(null);
        paint.setShader(null);
        paint.setColor(currentColor);
        paint.setAlpha(Color.alpha(currentColor) * alpha / 0xFF);
        canvas.drawPath(path, paint);

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        setBounds(bounds);
        this.bounds = bounds;
        path.reset();

        boundsHeight = this.bounds.height();
        // For a height of 92 the circle diameter is 40, giving radius 20, shadow radius 21 and
        // ripple radius 23, while the pressed disc has radius 46.
        diameter = boundsHeight / 2.3f;
        path.addCircle(this.bounds.left, this.bounds.top
                + (boundsHeight >> 1), diameter / 2f, Path.Direction.CW);

        // Gradients are rebuilt from each new bounds, so they follow size changes with the path.
        shadowGradient = new RadialGradient(0,
                this.bounds.top + (boundsHeight >> 1)
                        + (elevation * 2.5f), (diameter / 2f) * 1.05f,
                gradientColors, gradientStops, Shader.TileMode.CLAMP);
        rippleGradient = new RadialGradient(0,
                this.bounds.top + (boundsHeight >> 1),
                (diameter / 2f) * 1.15f, gradientColors,
                gradientStops, Shader.TileMode.CLAMP);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // A state with no match keeps the current colour instead of falling back to the default.
        int color = colorStates.getColorForState(state, currentColor);
        boolean redraw = false;
        if (currentColor != color) {
            currentColor = color;
            redraw = true;
        }

        boolean pressedNow = false;
        // The first entry naming state_pressed, plain or negated, decides; an array without it
        // means not pressed.
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressedNow = true;
                break;
            }
            else if (s == -android.R.attr.state_pressed) {
                break;
            }
        }

        if (pressedNow != pressed) {
            pressed = pressedNow;
            redraw = true;
        }
        // True only when the colour or the pressed flag changed, which tells the framework to
        // redraw.
        return redraw;
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
