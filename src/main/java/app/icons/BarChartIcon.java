/*
 * Draws a single filled path on a 24-unit grid made of seven closed contours. Six are narrow
 * strips between x = 0 and 11, most ending at y = 17.939, and one is a larger rounded shape from x
 * = 12 to 24 with the same bottom edge. drawContent runs init, which allocates the paint, path and
 * matrices once per instance, scales the canvas by width / 24 and height / 24, and fills the path
 * with the base paint inside nested save/restore pairs.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

public class BarChartIcon extends VectorIconBase {

    private boolean initialized;
    // Scratch points mapped through each shape's matrix
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private Typeface typeface;
    private Matrix baseMatrix;
    private Path barPath;
    private Matrix invMatrix;
    private Matrix canvasMatrix;

    /**
     * Allocates the drawing objects up front so the first draw need not.
     */
    public BarChartIcon() {
        init();
    }

    @Override
    public void release() {
        paint = null;
        barPath = null;
        baseMatrix = null;
        canvasMatrix = null;
        invMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int colorArgb, float alpha) {
        init();

        canvas.save();
        // Maps the 24-unit grid onto the target: at 48 × 48 pixels the scale is 2, so the strip
        // from x = 6 to 7 covers pixels 12 to 14.
        canvas.scale(width / 24f, height / 24f);
        paint.reset();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(colorArgb);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        // Reset leaves the identity, so this concat does not change the canvas transform.
        baseMatrix.reset();
        canvas.concat(baseMatrix);
        // Captured as the transform the path is drawn with; it is used only to build invMatrix.
        canvasMatrix = canvas.getMatrix();

        canvas.save();
        // Reset clears the previous frame's contours; without it every draw would append another
        // copy to the path.
        barPath.reset();
        barPath.moveTo(7f, 17.939001f);
        barPath.lineTo(6f, 17.939001f);
        barPath.lineTo(6f, 9.871f);
        // Each strip's top is a curve rather than a flat edge; the strip at x = 6 to 7 rises from
        // 9.87 to 9.31.
        barPath.cubicTo(6.308f, 9.64f, 6.639f, 9.442f, 7f, 9.305f);
        barPath.lineTo(7f, 17.939001f);
        barPath.close();
        barPath.moveTo(10f, 17.939001f);
        barPath.lineTo(11f, 17.939001f);
        barPath.lineTo(11f, 8.715001f);
        barPath.cubicTo(10.771f, 8.980001f, 10.557f, 9.263001f, 10.379f, 9.572001f);
        barPath.lineTo(10f, 9.388001f);
        barPath.lineTo(10f, 17.939003f);
        barPath.close();
        barPath.moveTo(8f, 17.939001f);
        barPath.lineTo(9f, 17.939001f);
        barPath.lineTo(9f, 9.091001f);
        barPath.cubicTo(8.492f, 9.012f, 8.377f, 9.041f, 8f, 9.081f);
        barPath.lineTo(8f, 17.939001f);
        barPath.close();
        barPath.moveTo(4f, 17.939001f);
        barPath.lineTo(5f, 17.939001f);
        barPath.lineTo(5f, 10.919001f);
        barPath.cubicTo(4.688f, 11.377001f, 4.445f, 11.89f, 4.308f, 12.454f);
        barPath.lineTo(4f, 12.272f);
        barPath.lineTo(4f, 17.939001f);
        barPath.close();
        // This contour is two curves bulging left to x = 0 between y = 12.69 and 17.23, closed by
        // the vertical edge at x = 1.
        barPath.moveTo(1f, 12.689001f);
        barPath.cubicTo(0.394f, 13.236001f, 0f, 14.043001f, 0f, 14.957001f);
        barPath.cubicTo(0f, 15.871f, 0.394f, 16.678001f, 1f, 17.225f);
        barPath.lineTo(1f, 12.689f);
        barPath.close();
        // Largest contour: curves over the top from x = 19.9 down to x = 12, a straight left side,
        // a bottom at y = 17.939 and a rounded right end reaching x = 24.
        barPath.moveTo(19.879002f, 12.018002f);
        barPath.cubicTo(19.675001f, 9.181002f, 17.475002f, 6.939001f, 14.762001f, 6.939001f);
        barPath.cubicTo(13.740001f, 6.939001f, 12.798001f, 7.267001f, 12.000001f, 7.816001f);
        barPath.lineTo(12.000001f, 17.939001f);
        barPath.lineTo(21.089f, 17.939001f);
        barPath.cubicTo(22.696001f, 17.939001f, 24.0f, 16.546001f, 24.0f, 14.833001f);
        barPath.cubicTo(24.0f, 12.600001f, 21.832f, 11.061001f, 19.879f, 12.018002f);
        barPath.close();
        barPath.moveTo(3f, 11.991001f);
        barPath.cubicTo(2.698f, 11.967001f, 2.474f, 11.961001f, 2.0f, 12.113001f);
        barPath.lineTo(2.0f, 17.802002f);
        barPath.cubicTo(2.446f, 17.945002f, 2.636f, 17.940002f, 3f, 17.940002f);
        barPath.lineTo(3f, 11.991002f);
        barPath.close();
        invMatrix.reset();
        // Starts from identity after reset; preConcat with the same matrix gives inverse × canvas,
        // which mapPoints applies to the shared points array.
        canvasMatrix.invert(invMatrix);
        invMatrix.preConcat(canvasMatrix);
        invMatrix.mapPoints(points);
        // Nonzero winding, so areas where contours overlap in the same direction stay filled.
        barPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(barPath, paint);
        canvas.restore();
        // The second restore balances the save before the scale, handing the caller its canvas
        // transform back.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void init() {
        // Skips allocation once done, so draws reuse the same objects.
        if (initialized) {
            return;
        }
        initialized = true;
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        baseMatrix = new Matrix();
        barPath = new Path();
        invMatrix = new Matrix();
    }
}
