/*
 * Draws three identical horizontal bars with rounded ends on a 20-unit grid, each 16 units long
 * and 1 unit thick, centred at y = 5.5, 10.5 and 15.5. drawContent runs init, scales the canvas by
 * width / 20 and height / 20 and sets up a base paint. It then fills each bar with its own paint
 * copied from that base, inside a save/restore pair per bar. release clears the initialized flag
 * along with the objects, so a later draw rebuilds everything through init before touching the
 * fields.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class ListIcon extends VectorIconBase {

    private boolean initialized;
    // Scratch points mapped through each shape's matrix
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private Typeface typeface;
    private Matrix baseMatrix;
    private Paint linePaint1;
    private Path linePath1;
    private Matrix invMatrix1;
    private Paint linePaint2;
    private Path linePath2;
    private Matrix invMatrix2;
    private Paint linePaint3;
    private Path linePath3;
    private Matrix invMatrix3;
    /**
     * Not allocated by init; drawContent replaces it on every frame with the canvas's current
     * matrix.
     */
    private Matrix canvasMatrix;

    /**
     * The view is not stored; objects are allocated here, ahead of the first draw.
     */
    public ListIcon(final View view) {
        init();
    }

    @Override
    public void release() {
        // Clearing the flag is what lets the next init call rebuild the objects nulled below; the
        // typeface keeps its reference.
        initialized = false;
        paint = null;
        linePaint1 = null;
        linePaint2 = null;
        linePaint3 = null;
        linePath1 = null;
        linePath2 = null;
        linePath3 = null;
        baseMatrix = null;
        canvasMatrix = null;
        invMatrix1 = null;
        invMatrix2 = null;
        invMatrix3 = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int colorArgb, float alpha) {
        // This returns at once unless release has cleared the fields; it guarantees the paints,
        // paths and matrices below exist.
        init();

        canvas.save();
        // At 40 × 40 pixels the scale is 2, so a bar from x = 2 to 18 covers pixels 4 to 36 and is
        // 2 pixels thick.
        canvas.scale(width / 20f, height / 20f);
        // Reset first so no setting from a previous frame carries over; text size and typeface
        // only affect text, and only paths are drawn.
        paint.reset();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(colorArgb);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        // Identity after reset, so the concat leaves the transform unchanged.
        baseMatrix.reset();
        canvas.concat(baseMatrix);
        canvasMatrix = canvas.getMatrix();
        canvas.save();
        linePaint1.reset();
        // Copies every base attribute, including colour and fill style.
        linePaint1.set(paint);
        linePaint1.setColor(colorArgb);
        linePath1.reset();
        // Traced from the right end along the bottom edge y = 6 to x = 2.5, round the left cap,
        // back along y = 5 and round the right cap.
        linePath1.moveTo(17.5f, 6.0f);
        linePath1.lineTo(2.5f, 6.0f);
        // Each pair of cubics draws a half circle of radius 0.5: the control offset 0.276 (0.5 −
        // 0.224) is 0.552 of the radius, the usual cubic approximation of a quarter arc.
        linePath1.cubicTo(2.224f, 6.0f, 2.0f, 5.776f, 2.0f, 5.5f);
        linePath1.cubicTo(2.0f, 5.224f, 2.224f, 5.0f, 2.5f, 5.0f);
        linePath1.lineTo(17.5f, 5.0f);
        linePath1.cubicTo(17.776001f, 5.0f, 18.0f, 5.224f, 18.0f, 5.5f);
        linePath1.cubicTo(18.0f, 5.776f, 17.776f, 6.0f, 17.5f, 6.0f);
        linePath1.close();
        invMatrix1.reset();
        // Starts from identity; preConcat with the same matrix yields inverse × canvas, which
        // mapPoints applies to the shared static points array.
        canvasMatrix.invert(invMatrix1);
        invMatrix1.preConcat(canvasMatrix);
        invMatrix1.mapPoints(points);
        linePath1.setFillType(Path.FillType.WINDING);
        canvas.drawPath(linePath1, linePaint1);
        canvas.restore();
        canvas.save();
        linePaint2.reset();
        linePaint2.set(paint);
        linePaint2.setColor(colorArgb);
        linePath2.reset();
        // The same bar shape shifted down 5 units.
        linePath2.moveTo(17.5f, 11.0f);
        linePath2.lineTo(2.5f, 11.0f);
        linePath2.cubicTo(2.224f, 11.0f, 2.0f, 10.776f, 2.0f, 10.5f);
        linePath2.cubicTo(2.0f, 10.224f, 2.224f, 10.0f, 2.5f, 10.0f);
        linePath2.lineTo(17.5f, 10.0f);
        linePath2.cubicTo(17.776001f, 10.0f, 18.0f, 10.224f, 18.0f, 10.5f);
        linePath2.cubicTo(18.0f, 10.776f, 17.776f, 11.0f, 17.5f, 11.0f);
        linePath2.close();
        invMatrix2.reset();
        canvasMatrix.invert(invMatrix2);
        invMatrix2.preConcat(canvasMatrix);
        invMatrix2.mapPoints(points);
        linePath2.setFillType(Path.FillType.WINDING);
        canvas.drawPath(linePath2, linePaint2);
        canvas.restore();
        canvas.save();
        linePaint3.reset();
        linePaint3.set(paint);
        linePaint3.setColor(colorArgb);
        linePath3.reset();
        // The same bar again, 10 units below the first.
        linePath3.moveTo(17.5f, 16.0f);
        linePath3.lineTo(2.5f, 16.0f);
        linePath3.cubicTo(2.224f, 16.0f, 2.0f, 15.776f, 2.0f, 15.5f);
        linePath3.cubicTo(2.0f, 15.224f, 2.224f, 15.0f, 2.5f, 15.0f);
        linePath3.lineTo(17.5f, 15.0f);
        linePath3.cubicTo(17.776001f, 15.0f, 18.0f, 15.224f, 18.0f, 15.5f);
        linePath3.cubicTo(18.0f, 15.776f, 17.776f, 16.0f, 17.5f, 16.0f);
        linePath3.close();
        invMatrix3.reset();
        canvasMatrix.invert(invMatrix3);
        invMatrix3.preConcat(canvasMatrix);
        invMatrix3.mapPoints(points);
        linePath3.setFillType(Path.FillType.WINDING);
        canvas.drawPath(linePath3, linePaint3);
        canvas.restore();
        // Balances the save before the scale so the caller's canvas keeps its own transform.
        canvas.restore();
    }

    /**
     * Fields are built once until release clears them, and the flag keeps later calls from
     * reallocating them.
     */
    @SuppressLint("WrongConstant")
    protected void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        paint = new Paint();
        // The typeface is only set on the paint; it has no effect on the paths drawn.
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        baseMatrix = new Matrix();
        linePaint1 = new Paint();
        linePath1 = new Path();
        invMatrix1 = new Matrix();
        linePaint2 = new Paint();
        linePath2 = new Path();
        invMatrix2 = new Matrix();
        linePaint3 = new Paint();
        linePath3 = new Path();
        invMatrix3 = new Matrix();
    }
}
