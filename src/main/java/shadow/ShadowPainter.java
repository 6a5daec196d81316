/*
 * Paints soft shadows with gradients: a radial one for arc-shaped shadows and a linear one for
 * rectangular edges. setShadowColor derives three alpha levels from one color, and both draw
 * methods place these levels into gradient color arrays. Each draw applies the caller's matrix
 * between save and restore, and changes the RectF it is given.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter
{
    /**
     * These stop and color arrays are static, so every instance shares them, and each draw
     * overwrites them before it builds its gradient.
     */
    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] linearColors = new int[3];

    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];

    private final Path shadowPath = new Path();
    private Paint clipPaint = new Paint();

    private final Paint solidPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;

    private int startColor;
    private int middleColor;
    private int endColor;

    public ShadowPainter()
    {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor)
    {
        setShadowColor(shadowColor);
        clipPaint.setColor(0);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);

        linearPaint = new Paint(radialPaint);
    }

    public void drawArcShadow(final Canvas canvas,
                              final Matrix vertical,
                              RectF shadowRect,
                              int shadowSize,
                              float startAngle,
                              float sweepAngle)
    {
        // A negative sweep puts the shadow inside the arc, darkest at the rim. Otherwise the
        // shadow spreads outward from the arc's edge and the arc's own wedge is clipped away.
        final boolean inside = sweepAngle < 0;
        final Path path = shadowPath;

        if (inside)
        {
            radialColors[0] = 0;
            radialColors[1] = endColor;
            radialColors[2] = middleColor;
            radialColors[3] = startColor;
        }
        else
        {
            path.rewind();
            path.moveTo(shadowRect.centerX(), shadowRect.centerY());
            path.arcTo(shadowRect, startAngle, sweepAngle);
            path.close();

            // Grows the caller's rect by shadowSize on every side, so the radius below covers the
            // shadow band.
            shadowRect.inset(-shadowSize, -shadowSize);

            radialColors[0] = 0;
            radialColors[1] = startColor;
            radialColors[2] = middleColor;
            radialColors[3] = endColor;
        }

        float radius = shadowRect.width() / 2;

        if (radius <= 0)
            return;

        // stopNear is where the band of width shadowSize begins. Example: a 100-wide rect grown to
        // 120 with shadowSize 10 gives radius 60, stopNear 1 - 10/60 ≈ 0.833 and a middle stop of
        // ≈ 0.917.
        float stopNear = 1f - (float) shadowSize / radius;

        radialStops[1] = stopNear;
        radialStops[2] = (1f - stopNear) / 2 + stopNear;

        Shader palette = new RadialGradient(
                shadowRect.centerX(), shadowRect.centerY(),
                radius,
                radialColors, radialStops,
                Shader.TileMode.CLAMP);

        radialPaint.setShader(palette);

        canvas.save();
        canvas.concat(vertical);
        // Scales y by height over width, for example 0.5 for a 120 by 60 rect.
        canvas.scale(1f, shadowRect.height() / shadowRect.width());

        if (!inside)
        {
            // DIFFERENCE excludes the arc's wedge, so only the band outside it is shaded.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }

        canvas.drawArc(shadowRect, startAngle, sweepAngle, true, radialPaint);

        canvas.restore();
    }

    public void drawRectShadow(final Canvas canvas,
                               final Matrix vertical,
                               RectF shadowRect,
                               int offset)
    {
        // Extends the caller's rect upward by offset: top 100, bottom 110 and offset 8 become top
        // 92, bottom 110.
        shadowRect.bottom += offset;
        shadowRect.offset(0, -offset);

        // The gradient runs from fully transparent at the top to the darkest color at the bottom.
        linearColors[0] = endColor;
        linearColors[1] = middleColor;
        linearColors[2] = startColor;

        Shader shader = new LinearGradient(
                shadowRect.left, shadowRect.top,
                shadowRect.left, shadowRect.bottom,
                linearColors, linearStops,
                Shader.TileMode.CLAMP);

        linearPaint.setShader(shader);

        canvas.save();
        canvas.concat(vertical);
        canvas.drawRect(shadowRect, linearPaint);
        canvas.restore();
    }

    public Paint getSolidPaint()
    {
        return solidPaint;
    }

    public void setShadowColor(int color)
    {
        // Alpha 0x44 for the darkest level, 0x14 for the middle one and 0 for the transparent end,
        // each keeping the color's RGB.
        startColor = ColorUtils.setAlphaComponent(color, 0x44);
        middleColor = ColorUtils.setAlphaComponent(color, 0x14);
        endColor = ColorUtils.setAlphaComponent(color, 0);

        solidPaint.setColor(startColor);
    }
}
