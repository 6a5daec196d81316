/*
 * Draws a flat, single-colour icon from five filled polygons on a 512-wide design grid: a
 * rectangle with a V cut into its top edge, a downward triangle above that cut, and three 30-unit
 * bars whose left edges step right by 20 units. drawContent calls init, which builds the paints,
 * paths and matrices once per instance. It then scales the canvas so the grid fills width by
 * height and draws each polygon inside its own save/restore pair. Every shape paint copies the
 * base paint and takes the caller's colour, so all five fill in that colour.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class BannerIcon extends VectorIconBase {

    /**
     * Set by init once its objects exist, so repeated draws reuse them instead of allocating per
     * frame.
     */
    private boolean initialized;
    // Scratch points mapped through each shape's matrix
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private Typeface typeface;
    private Matrix scaleMatrix;
    private Paint shapePaint1;
    private Path shapePath1;
    private Matrix invMatrix1;
    private Paint shapePaint2;
    private Path shapePath2;
    private Matrix invMatrix2;
    private Paint shapePaint3;
    private Path shapePath3;
    private Matrix invMatrix3;
    private Paint shapePaint4;
    private Path shapePath4;
    private Matrix invMatrix4;
    private Paint shapePaint5;
    private Path shapePath5;
    private Matrix invMatrix5;
    /**
     * Copy of the canvas transform taken after the grid scale and offset; each shape's inverse
     * matrix is built from it.
     */
    private Matrix canvasMatrix;
    private Matrix invCanvasMatrix;

    /**
     * The view argument is not stored; all drawing objects are allocated here, ahead of the first
     * draw.
     */
    public BannerIcon(final View view) {
        init();
    }

    @Override
    public void release() {
        paint = null;
        shapePath1 = null;
        canvasMatrix = null;
        invMatrix1 = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int colorArgb, float alpha) {
        init();

        canvas.save();
        // 682.6667 is 512 × 1.333333, the grid width after the scale set below, so a 96-pixel-wide
        // target gives 96 / 682.6667 ≈ 0.1406 and x = 512 lands at about 512 × 1.333333 × 0.1406 ≈
        // 96.
        canvas.scale(width / 682.6667f, height / 682.6667f);
        // Reset first so nothing from the previous frame carries over; text size and typeface only
        // affect text, and only paths are drawn here.
        paint.reset();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(colorArgb);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        scaleMatrix.reset();
        // preTranslate after preScale applies the offset before the scale, so y maps to (y +
        // 133.5) × 1.333333; the shapes span y 0.5 to 246.3, whose midpoint 123.4 plus 133.5 is
        // about 257, near the centre of the 512-unit square.
        scaleMatrix.preScale(1.333333f, 1.333333f);
        scaleMatrix.preTranslate(-0f, 133.5f);
        canvas.concat(scaleMatrix);
        // Captured after the concat so it holds the full transform the shapes are drawn with.
        canvasMatrix = canvas.getMatrix();
        canvas.save();
        shapePaint1.reset();
        // set copies every attribute of the base paint, including colour, flags and fill style.
        shapePaint1.set(paint);
        shapePaint1.setColor(colorArgb);
        shapePath1.reset();
        // The notch point (325, 169.4) comes first, then the rectangle corners, so the closing
        // edge from (512, 22.8) back to the notch cuts a V into the top edge.
        shapePath1.moveTo(325.07422f, 169.39062f);
        shapePath1.lineTo(138.14844f, 22.80078f);
        shapePath1.lineTo(138.14844f, 246.29688f);
        shapePath1.lineTo(512.0f, 246.29688f);
        shapePath1.lineTo(512.0f, 22.80078f);
        shapePath1.close();
        // A moveTo after close opens a contour with no segments, which adds no area to the fill.
        shapePath1.moveTo(325.07422f, 169.39062f);
        invMatrix1.reset();
        // Reset first so the matrix starts from identity; preConcat with the same canvas matrix
        // then gives inverse × canvas, and mapPoints writes the result into the shared static
        // points array.
        canvasMatrix.invert(invMatrix1);
        invMatrix1.preConcat(canvasMatrix);
        invMatrix1.mapPoints(points);
        shapePath1.setFillType(Path.FillType.WINDING);
        // With WINDING a single contour fills its whole interior.
        canvas.drawPath(shapePath1, shapePaint1);
        canvas.restore();
        canvas.save();
        shapePaint2.reset();
        shapePaint2.set(paint);
        shapePaint2.setColor(colorArgb);
        shapePath2.reset();
        // Triangle with its base along y = 0.5 and its apex at (325, 131.3), straight above the
        // notch point at (325, 169.4), leaving a 38-unit gap between them.
        shapePath2.moveTo(491.8203f, 0.5f);
        shapePath2.lineTo(158.32812f, 0.5f);
        shapePath2.lineTo(325.07422f, 131.26562f);
        shapePath2.close();
        shapePath2.moveTo(491.8203f, 0.5f);
        invMatrix2.reset();
        canvasMatrix.invert(invMatrix2);
        invMatrix2.preConcat(canvasMatrix);
        invMatrix2.mapPoints(points);
        shapePath2.setFillType(Path.FillType.WINDING);
        canvas.drawPath(shapePath2, shapePaint2);
        canvas.restore();
        canvas.save();
        shapePaint3.reset();
        shapePaint3.set(paint);
        shapePaint3.setColor(colorArgb);
        shapePath3.reset();
        // Three bars follow, each 30 units tall and ending at x = 109.3; their left edges at 0, 20
        // and 40 and tops at 216.3, 156.3 and 96.4 step them right by 20 and up by 60 units each.
        shapePath3.moveTo(0.0f, 216.29688f);
        shapePath3.lineTo(109.33203f, 216.29688f);
        shapePath3.lineTo(109.33203f, 246.29688f);
        shapePath3.lineTo(0.0f, 246.29688f);
        shapePath3.close();
        shapePath3.moveTo(0.0f, 216.29688f);
        invMatrix3.reset();
        canvasMatrix.invert(invMatrix3);
        invMatrix3.preConcat(canvasMatrix);
        invMatrix3.mapPoints(points);
        shapePath3.setFillType(Path.FillType.WINDING);
        canvas.drawPath(shapePath3, shapePaint3);
        canvas.restore();
        canvas.save();
        shapePaint4.reset();
        shapePaint4.set(paint);
        shapePaint4.setColor(colorArgb);
        shapePath4.reset();
        shapePath4.moveTo(20.0f, 156.32422f);
        shapePath4.lineTo(109.33203f, 156.32422f);
        shapePath4.lineTo(109.33203f, 186.32422f);
        shapePath4.lineTo(20.0f, 186.32422f);
        shapePath4.close();
        shapePath4.moveTo(20.0f, 156.32422f);
        invMatrix4.reset();
        canvasMatrix.invert(invMatrix4);
        invMatrix4.preConcat(canvasMatrix);
        invMatrix4.mapPoints(points);
        shapePath4.setFillType(Path.FillType.WINDING);
        canvas.drawPath(shapePath4, shapePaint4);
        canvas.restore();
        canvas.save();
        shapePaint5.reset();
        shapePaint5.set(paint);
        shapePaint5.setColor(colorArgb);
        shapePath5.reset();
        shapePath5.moveTo(40.0f, 96.35156f);
        shapePath5.lineTo(109.33203f, 96.35156f);
        shapePath5.lineTo(109.33203f, 126.35156f);
        shapePath5.lineTo(40.0f, 126.35156f);
        shapePath5.close();
        shapePath5.moveTo(40.0f, 96.35156f);
        invMatrix5.reset();
        canvasMatrix.invert(invMatrix5);
        invMatrix5.preConcat(canvasMatrix);
        invMatrix5.mapPoints(points);
        shapePath5.setFillType(Path.FillType.WINDING);
        canvas.drawPath(shapePath5, shapePaint5);
        canvas.restore();
        // The same inverse-times-canvas product is built once more after all shapes, again writing
        // into points.
        invCanvasMatrix.reset();
        canvasMatrix.invert(invCanvasMatrix);
        invCanvasMatrix.preConcat(canvasMatrix);
        invCanvasMatrix.mapPoints(points);
        // Balances the save before the grid scale, so the caller's canvas gets its own transform
        // back; an unmatched save would leave it scaled.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void init() {
        // Returns early once built so each draw reuses the same objects; canvasMatrix is not
        // created here because drawContent takes it from the canvas.
        if (initialized) {
            return;
        }
        initialized = true;
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        shapePaint1 = new Paint();
        shapePath1 = new Path();
        invMatrix1 = new Matrix();
        shapePaint2 = new Paint();
        shapePath2 = new Path();
        invMatrix2 = new Matrix();
        shapePaint3 = new Paint();
        shapePath3 = new Path();
        invMatrix3 = new Matrix();
        shapePaint4 = new Paint();
        shapePath4 = new Path();
        invMatrix4 = new Matrix();
        shapePaint5 = new Paint();
        shapePath5 = new Path();
        invMatrix5 = new Matrix();
        invCanvasMatrix = new Matrix();
    }
}
