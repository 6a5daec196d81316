/*
 * Fills three shapes in the caller's color, scaled from a 508.52-unit square design space: a thick
 * ring filling the whole square and two vertical rounded bars set symmetrically about its center.
 * drawContent sets up a base paint, then for each shape copies it into that shape's own paint with
 * the color replaced, builds the path and fills it between a canvas save and restore.
 * ensureInitialized creates every paint, path and matrix on first use and again after release; the
 * constructor and drawContent both call it.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class CircleIcon extends VectorIconBase {

    private boolean initialized;
    private Paint paint;
    private Typeface typeface;
    private Paint outerPaint;
    private Path outerPath;
    private Paint innerPaint;
    private Path innerPath;
    private Paint ringPaint;
    private Path ringPath;
    /**
     * May be null; drawContent then reads its reference matrix from the canvas rather than from
     * the view's transform.
     */
    private final View view;
    private Matrix baseMatrix;
    private Matrix viewMatrix;
    private Matrix outerMatrix;
    private Matrix innerMatrix;
    private Matrix ringMatrix;
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Matrix spareMatrixA;
    private Matrix spareMatrixB;
    private Matrix spareMatrixC;
    private Matrix spareMatrixD;

    public CircleIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    /**
     * With initialized cleared, the next drawContent rebuilds everything through ensureInitialized
     * before drawing.
     */
    @Override public void release() {
        initialized = false;
        paint = null;
        outerPaint = null;
        innerPaint = null;
        ringPaint = null;
        outerPath = null;
        innerPath = null;
        ringPath = null;
        baseMatrix = null;
        viewMatrix = null;
        outerMatrix = null;
        innerMatrix = null;
        ringMatrix = null;
        spareMatrixA = null;
        spareMatrixB = null;
        spareMatrixC = null;
        spareMatrixD = null;
    }

    @Override public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
        ensureInitialized();
        int previousState = canvas.save();
        // A 254-pixel width gives 254 / 508.52 ≈ 0.4995, so the outer radius of 254.26 draws about
        // 127 pixels wide and the 31.783-unit ring about 15.9 pixels thick.
        final float scaleX = width / 508.52f;
        final float scaleY = height / 508.52f;
        canvas.scale(scaleX, scaleY);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        // Each shape's paint copies this one and then sets color, so the fill takes the caller's
        // color, not this black.
        paint.setColor(0xFF000000);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        baseMatrix.reset();
        canvas.concat(baseMatrix);
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        int save;
        save = canvas.save();
        // Copying paint first passes on its anti-aliasing flag and FILL style; only the color is
        // then changed.
        outerPaint.reset();
        outerPaint.set(paint);
        outerPaint.setColor(color);
        outerPath.reset();
        // Outer contour: a circle of radius 254.26 about 254.26, 254.26, touching all four sides
        // of the design square.
        outerPath.moveTo(254.26f, 0.0f);
        outerPath.cubicTo(
                113.84501f,
                0.0f,
                0,
                113.84501f,
                0,
                254.26f);
        outerPath.cubicTo(
                0,
                394.675f,
                113.84501f,
                508.52f,
                254.26f,
                508.52f);
        outerPath.cubicTo(
                394.675f,
                508.52f,
                508.52f,
                394.675f,
                508.52f,
                254.26f);
        outerPath.cubicTo(
                508.52f,
                113.845f,
                394.67502f,
                0,
                254.26f,
                0);
        outerPath.close();
        // Inner circle of radius 222.477 (254.26 − 31.783), traced in the opposite direction.
        // Under WINDING the two counts cancel inside it, so only a ring 31.783 wide is filled.
        outerPath.moveTo(254.26f, 476.73703f);
        outerPath.cubicTo(
                131.57999f,
                476.73703f,
                31.78299f,
                376.90802f,
                31.78299f,
                254.26003f);
        outerPath.cubicTo(
                31.78299f,
                131.58002f,
                131.57999f,
                31.78302f,
                254.26f,
                31.78302f);
        outerPath.cubicTo(
                376.909f,
                31.78302f,
                476.737f,
                131.58002f,
                476.737f,
                254.26003f);
        outerPath.cubicTo(
                476.73703f,
                376.90802f,
                376.90802f,
                476.73703f,
                254.26f,
                476.73703f);
        outerPath.close();
        outerMatrix.reset();
        viewMatrix.invert(outerMatrix);
        outerMatrix.preConcat(viewMatrix);
        outerMatrix.mapPoints(points);

        outerPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(outerPath, outerPaint);
        canvas.restoreToCount(save);

        save = canvas.save();
        innerPaint.reset();
        innerPaint.set(paint);
        innerPaint.setColor(color);
        innerPath.reset();
        // Left bar: x 158.913–222.477 (63.564 wide) and y 158.912–349.607, with ends rounded at
        // radius 31.782. Its center x, 190.695, is 63.565 left of the square's center 254.26, and
        // its vertical midpoint is about 254.26.
        innerPath.moveTo(190.695f, 158.912f);
        innerPath.cubicTo(
                173.151f,
                158.912f,
                158.91301f,
                173.151f,
                158.91301f,
                190.694f);
        innerPath.lineTo(158.91301f, 317.824f);
        innerPath.cubicTo(
                158.91301f,
                335.368f,
                173.15201f,
                349.607f,
                190.695f,
                349.607f);
        innerPath.cubicTo(
                208.238f,
                349.607f,
                222.477f,
                335.36798f,
                222.477f,
                317.824f);
        innerPath.lineTo(222.477f, 190.694f);
        innerPath.cubicTo(
                222.477f,
                173.151f,
                208.23901f,
                158.912f,
                190.695f,
                158.912f);
        innerPath.close();
        innerMatrix.reset();
        viewMatrix.invert(innerMatrix);
        innerMatrix.preConcat(viewMatrix);
        innerMatrix.mapPoints(points);

        innerPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(innerPath, innerPaint);
        canvas.restoreToCount(save);

        save = canvas.save();
        ringPaint.reset();
        ringPaint.set(paint);
        ringPaint.setColor(color);
        ringPath.reset();
        // Right bar, the same size: x 286.043–349.608, centered on 317.825, which is 63.565 right
        // of center. The gap between the bars, 222.477 to 286.043, equals one bar width.
        ringPath.moveTo(317.825f, 158.912f);
        ringPath.cubicTo(
                300.281f,
                158.912f,
                286.043f,
                173.151f,
                286.043f,
                190.694f);
        ringPath.lineTo(286.043f, 317.824f);
        ringPath.cubicTo(
                286.043f,
                335.368f,
                300.282f,
                349.607f,
                317.825f,
                349.607f);
        ringPath.cubicTo(
                335.36902f,
                349.607f,
                349.608f,
                335.36798f,
                349.608f,
                317.824f);
        ringPath.lineTo(349.608f, 190.694f);
        ringPath.cubicTo(
                349.60703f,
                173.151f,
                335.36902f,
                158.912f,
                317.825f,
                158.912f);
        ringPath.close();
        ringMatrix.reset();
        viewMatrix.invert(ringMatrix);
        ringMatrix.preConcat(viewMatrix);
        ringMatrix.mapPoints(points);

        ringPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(ringPath, ringPaint);
        canvas.restoreToCount(save);

        spareMatrixA.reset();
        viewMatrix.invert(spareMatrixA);
        spareMatrixA.preConcat(viewMatrix);
        spareMatrixA.mapPoints(points);

        spareMatrixB.reset();
        viewMatrix.invert(spareMatrixB);
        spareMatrixB.preConcat(viewMatrix);
        spareMatrixB.mapPoints(points);

        spareMatrixC.reset();
        viewMatrix.invert(spareMatrixC);
        spareMatrixC.preConcat(viewMatrix);
        spareMatrixC.mapPoints(points);

        spareMatrixD.reset();
        viewMatrix.invert(spareMatrixD);
        spareMatrixD.preConcat(viewMatrix);
        spareMatrixD.mapPoints(points);

        // Undoes the scale and every save taken since entry, so the caller gets its canvas back
        // unchanged.
        canvas.restoreToCount(previousState);
    }

    @SuppressLint("WrongConstant")
    protected void ensureInitialized() {
        // release clears this flag, so the next call creates all the objects below again.
        if (initialized) { return; }
        initialized = true;
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        baseMatrix = new Matrix();
        outerPaint = new Paint();
        outerPath = new Path();
        outerMatrix = new Matrix();
        innerPaint = new Paint();
        innerPath = new Path();
        innerMatrix = new Matrix();
        ringPaint = new Paint();
        ringPath = new Path();
        ringMatrix = new Matrix();
        spareMatrixA = new Matrix();
        spareMatrixB = new Matrix();
        spareMatrixC = new Matrix();
        spareMatrixD = new Matrix();
    }

}
