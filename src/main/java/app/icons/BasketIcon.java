/*
 * Fills one outline shape in the caller's color, sized to any width and height. drawContent maps a
 * 90.708664-unit square design space onto the target, shifts and enlarges the design coordinates
 * through two matrices, rebuilds a three-contour path on each call and fills it with nonzero
 * winding. ensureInitialized creates the paints, path and matrices lazily, and both the
 * constructor and drawContent call it, so drawing after release rebuilds them. Every canvas save
 * taken during drawing is undone before drawContent returns.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class BasketIcon extends VectorIconBase {

    private boolean initialized;
    private Paint paint;
    private Typeface typeface;
    private Path bodyPath;
    /**
     * May be null; drawContent then takes its reference matrix from the canvas instead of from
     * this view's transform.
     */
    private final View view;
    private Matrix baseMatrix;
    private Matrix viewMatrix;
    private Matrix scaleMatrix;
    private Matrix bodyMatrix;
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Matrix spareMatrix;
    private Paint fillPaint;

    public BasketIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    @Override public void release() {
        initialized = false;
        paint = null;
        baseMatrix = null;
        viewMatrix = null;
        scaleMatrix = null;
        bodyMatrix = null;
        spareMatrix = null;
        bodyPath = null;
    }

    @Override public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
        ensureInitialized();
        // The closing restoreToCount returns to this count, undoing the scale and both
        // concatenated matrices for the caller.
        int previousState = canvas.save();
        // Each axis scales on its own, e.g. width 181 gives 181 / 90.708664 ≈ 1.995, so design x
        // 90.7 lands near pixel 181; a non-square target stretches the shape.
        final float scaleX = width / 90.708664f;
        final float scaleY = height / 90.708664f;
        canvas.scale(scaleX, scaleY);
        baseMatrix.reset();
        // The path's y values run from 985.7585 to 1038.2585; shifting up by 967.32275 brings them
        // to about 18.44 through 70.94.
        baseMatrix.preTranslate(0, -967.32275f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(color);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        scaleMatrix.reset();
        // After the shift the lowest point is near 70.94 × 1.066667 ≈ 75.67 and the rightmost near
        // 73.71 × 1.066667 ≈ 78.63, both still inside the 90.708664 square.
        scaleMatrix.preScale(1.066667f, 1.066667f);
        canvas.concat(scaleMatrix);
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        // Popped by the canvas.restore() near the end. Because baseMatrix is concatenated after
        // the scales, each path point is translated first, then scaled by 1.066667, then by scaleX
        // and scaleY.
        canvas.save();
        canvas.concat(baseMatrix);
        final Matrix groupViewMatrix;
        if (view != null) {
            groupViewMatrix = new Matrix();
            groupViewMatrix.set(view.getMatrix());
        } else {
            groupViewMatrix = canvas.getMatrix();
        }
        int save;
        save = canvas.save();
        fillPaint.reset();
        // Copying paint passes on its anti-aliasing flag and FILL style.
        fillPaint.set(paint);
        fillPaint.setColor(color);
        bodyPath.reset();
        // First contour: the inner rectangle 16.21–71.21 by 988.26–1020.76, with a V notch rising
        // to 43.71, 1012.01 in its bottom edge.
        bodyPath.moveTo(71.2113f, 1020.7585f);
        bodyPath.lineTo(51.210007f, 1020.7585f);
        bodyPath.lineTo(43.710007f, 1012.0085f);
        bodyPath.lineTo(36.210007f, 1020.7585f);
        bodyPath.lineTo(16.211308f, 1020.7585f);
        bodyPath.lineTo(16.211308f, 988.2584f);
        bodyPath.lineTo(71.2113f, 988.2584f);
        bodyPath.lineTo(71.2113f, 1020.7585f);
        bodyPath.close();
        // Second contour: a triangle with its apex at 43.71, 1015.85 and its base on y 1035.76.
        bodyPath.moveTo(26.647507f, 1035.7585f);
        bodyPath.lineTo(43.710007f, 1015.84973f);
        bodyPath.lineTo(60.776306f, 1035.7585f);
        bodyPath.lineTo(26.647507f, 1035.7585f);
        bodyPath.close();
        // Third contour: the outer boundary, 2.5 units outside the rectangle on every side, plus a
        // trapezoid foot from y 1023.26 to 1038.26; it is not closed explicitly, but a fill closes
        // it back to its start, which is the same point.
        bodyPath.moveTo(73.7113f, 985.7585f);
        bodyPath.lineTo(13.711304f, 985.7585f);
        bodyPath.lineTo(13.711304f, 1023.25854f);
        bodyPath.lineTo(34.0688f, 1023.25854f);
        bodyPath.lineTo(21.211302f, 1038.2585f);
        bodyPath.lineTo(66.2113f, 1038.2585f);
        bodyPath.lineTo(53.353806f, 1023.25854f);
        bodyPath.lineTo(73.7113f, 1023.25854f);
        bodyPath.lineTo(73.7113f, 985.7585f);
        bodyMatrix.reset();
        groupViewMatrix.invert(bodyMatrix);
        bodyMatrix.preConcat(groupViewMatrix);
        bodyMatrix.mapPoints(points);
        // The outer boundary runs opposite to the rectangle and the triangle, so under nonzero
        // winding their counts cancel: those two regions stay empty and the rest of the outer
        // boundary is filled.
        bodyPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(bodyPath, fillPaint);
        canvas.restoreToCount(save);
        spareMatrix.reset();
        viewMatrix.invert(spareMatrix);
        spareMatrix.preConcat(groupViewMatrix);
        spareMatrix.mapPoints(points);
        // Pops the save taken before baseMatrix; the final restoreToCount then removes the scales
        // too.
        canvas.restore();
        canvas.restoreToCount(previousState);
    }

    @SuppressLint("WrongConstant")
    protected void ensureInitialized() {
        // release clears this flag, so the next call creates every object below afresh.
        if (initialized) { return; }
        initialized = true;
        baseMatrix = new Matrix();
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        fillPaint = new Paint();
        bodyPath = new Path();
        bodyMatrix = new Matrix();
        spareMatrix = new Matrix();
    }

}
