/*
 * Paints a round close button: a grey radial-gradient shadow set slightly lower than the icon,
 * then a filled disc with a cross cut out of it in the caller's color. The gradient is built once
 * in the constructor from the given radius. ensureInit creates the paint, path and matrices on
 * first use, and release drops them and clears the flag so the next drawContent rebuilds them.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public class CloseIcon extends VectorIconBase {

    private final View hostView;
    /**
     * Kept across release. Its coordinates come from the constructor's radius, so it lines up with
     * the shadow circle in drawContent only when the width passed there equals that radius.
     */
    private final RadialGradient shadowGradient;
    private boolean initialized;
    private Paint circlePaint;
    private Matrix baseMatrix;
    private Path iconPath;
    private Matrix viewMatrix;
    private Matrix invertMatrix;
    private Matrix savedMatrix;

    private static final float[] mapBuffer = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public CloseIcon(View hostView, int radius) {
        this.hostView = hostView;
        ensureInit();
        // The last color has a zero alpha byte, so the shadow fades from opaque grey to
        // transparent over the outer half of the radius.
        int[] gradientColors = new int[]{0xffc7c7c7, 0xffc7c7c7, 0x777777};
        float[] gradientStops = new float[]{0, 0.5f, 1};
        // For radius 100 the gradient centre is (52, 52.5) with radius 52.5, which puts the shadow
        // below and to the right of the icon's own circle.
        float centerX = (radius / 2.0f) + 2.0f;
        float centerY = (radius / 2.0f) * 1.05f;
        float shadowRadius = (radius / 2.0f) * 1.05f;
        shadowGradient = new RadialGradient(centerX, centerY, shadowRadius, gradientColors, gradientStops, Shader.TileMode.CLAMP);
    }

    @Override
    public void release() {
        // Clearing the flag together with the objects makes the next ensureInit allocate fresh
        // ones.
        circlePaint = null;
        iconPath = null;
        baseMatrix = null;
        viewMatrix = null;
        invertMatrix = null;
        savedMatrix = null;
        initialized = false;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height,
                            int primaryColor, float ignored) {
        ensureInit();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setShader(shadowGradient);
        // The shadow circle sits lower than the icon and is 5% larger; width 100 gives centre (50,
        // 52.5) and radius 52.5.
        canvas.drawCircle(width / 2.0f, (width / 2.0f) * 1.05f, (width / 2.0f) * 1.05f, circlePaint);

        // Clear the icon's own circle so only the shadow around it remains
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        circlePaint.setColor(0xff000000);
        // Under CLEAR every pixel inside this circle is erased whatever the color, including the
        // shadow just drawn.
        canvas.drawCircle(width / 2.0f, width / 2.0f, width / 2.0f, circlePaint);
        circlePaint.setXfermode(null);
        circlePaint.setShader(null);

        canvas.save();

        // The path is laid out in a 416.97903-unit square, so width 100 gives a scale of about
        // 0.24.
        float sx = width / 416.97903f;
        float sy = height / 416.97903f;
        canvas.scale(sx, sy);

        // reset also drops the shader and the xfermode, so the icon is filled with a plain color.
        circlePaint.reset();
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(primaryColor);

        baseMatrix.reset();
        canvas.concat(baseMatrix);

        if (hostView != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(hostView.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }

        canvas.save();

        // The first contour is the disc and the second is the cross, traced in the opposite
        // direction, so under WINDING fill the cross's inside cancels out and shows as a cut-out.
        iconPath.reset();
        iconPath.moveTo(355.91403f, 61.065002f);
        iconPath.cubicTo(274.49402f, -20.354996f, 142.48602f, -20.354996f, 61.065033f, 61.065002f);
        iconPath.cubicTo(-20.355957f, 142.485f, -20.355972f, 274.492f, 61.065033f, 355.914f);
        iconPath.cubicTo(142.48503f, 437.33398f, 274.49304f, 437.33398f, 355.91403f, 355.914f);
        iconPath.cubicTo(437.334f, 274.492f, 437.334f, 142.485f, 355.91403f, 61.065002f);
        iconPath.close();
        iconPath.moveTo(312.52502f, 258.763f);
        iconPath.cubicTo(316.97903f, 263.217f, 316.97903f, 270.438f, 312.52502f, 274.892f);
        iconPath.lineTo(274.89304f, 312.524f);
        iconPath.cubicTo(270.43903f, 316.978f, 263.21805f, 316.977f, 258.76303f, 312.524f);
        iconPath.lineTo(208.49002f, 262.249f);
        iconPath.lineTo(158.21503f, 312.524f);
        iconPath.cubicTo(153.76202f, 316.97897f, 146.54103f, 316.977f, 142.08702f, 312.524f);
        iconPath.lineTo(104.45502f, 274.892f);
        iconPath.cubicTo(100.001015f, 270.438f, 100.002014f, 263.218f, 104.45502f, 258.76498f);
        iconPath.lineTo(154.73001f, 208.48898f);
        iconPath.lineTo(104.45501f, 158.21399f);
        iconPath.cubicTo(100.00201f, 153.76f, 100.00201f, 146.53899f, 104.45501f, 142.08598f);
        iconPath.lineTo(142.08801f, 104.45398f);
        iconPath.cubicTo(146.542f, 99.99998f, 153.76302f, 99.99998f, 158.21501f, 104.45398f);
        iconPath.lineTo(208.49002f, 154.72897f);
        iconPath.lineTo(258.76404f, 104.45397f);
        iconPath.cubicTo(263.21805f, 99.99997f, 270.43903f, 99.99997f, 274.89304f, 104.45397f);
        iconPath.lineTo(312.52502f, 142.08597f);
        iconPath.cubicTo(316.97803f, 146.53996f, 316.97903f, 153.76097f, 312.52502f, 158.21397f);
        iconPath.lineTo(262.25003f, 208.48898f);
        iconPath.lineTo(312.52502f, 258.763f);
        iconPath.close();

        invertMatrix.reset();
        viewMatrix.invert(invertMatrix);
        invertMatrix.preConcat(viewMatrix);
        invertMatrix.mapPoints(mapBuffer);

        iconPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(iconPath, circlePaint);
        canvas.restore();

        savedMatrix.reset();
        viewMatrix.invert(savedMatrix);
        savedMatrix.preConcat(viewMatrix);
        savedMatrix.mapPoints(mapBuffer);

        canvas.restore();
    }

    /**
     * Setup runs once behind the flag. viewMatrix is not created here because drawContent assigns
     * it on every call.
     */
    protected void ensureInit() {
        if (initialized) {
            return;
        }
        initialized = true;

        circlePaint = new Paint();
        baseMatrix = new Matrix();
        iconPath = new Path();
        invertMatrix = new Matrix();
        savedMatrix = new Matrix();
    }
}
