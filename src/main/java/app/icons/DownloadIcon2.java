/*
 * Draws three vertical bars, each carrying a ring, scaled to fill the requested size from a
 * 90.708664-unit design space. drawContent stacks canvas transforms (size scale, a 1.066667 scale,
 * then two translations) and snapshots a view or canvas matrix at each group level. It then fills
 * three hard-coded paths, each with its own copy of one base paint. Every drawing object is
 * created lazily by ensureObjects, which drawContent calls first, so drawing works again after
 * release has dropped them. Each canvas save is matched by a restore, so the caller's canvas state
 * comes back as it was.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class DownloadIcon2 extends VectorIconBase {

    /**
     * Static, so every instance shares this one array, and each mapPoints call in drawContent
     * writes its result back into it.
     */
    private static final float points[] = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * May be null; drawContent then takes its matrix snapshots from the canvas instead of from
     * this view.
     */
    private final View view;

    private Matrix innerGroupMatrix;
    private Matrix outerGroupMatrix;
    private Paint thirdPaint;
    private Matrix upArrowMatrix;
    private Path upArrowPath;
    private Paint strokePaint;
    private Matrix downArrowMatrix;
    private Path downArrowPath;
    private Matrix pinMatrix;
    private Path pinPath;
    private Paint fillPaint;
    private Matrix scaleMatrix;
    private Typeface typeface;
    private Paint paint;
    private Matrix translateMatrix2;
    private Matrix translateMatrix1;
    private Matrix rightViewMatrix;
    private Matrix leftViewMatrix;

    /**
     * Guards ensureObjects so objects are allocated once, until release clears the flag.
     */
    private boolean initialized;

    /**
     * Allocates everything up front, so the first draw does no allocation beyond the per-draw
     * matrix copies.
     */
    public DownloadIcon2(View view) {
        this.view = view;
        ensureObjects();
    }

    @Override
    public void release() {
        // Clearing the flag makes the next drawContent call rebuild every object in ensureObjects,
        // including the ones not nulled here.
        initialized = false;
        paint = null;
        pinPath = null;
        translateMatrix1 = null;
        translateMatrix2 = null;
        scaleMatrix = null;
        leftViewMatrix = null;
        rightViewMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
        ensureObjects();

        canvas.save();

        // Maps the 90.708664-unit design box onto the target, e.g. width 48 gives a factor of
        // about 0.529 per unit.
        canvas.scale(width / 90.708664f, height / 90.708664f);

        // The two translations add up to (-407.0569, -689.18808), which moves path coordinates
        // near x 420..478, y 700..760 to about x 13.7..71.2, y 10.9..70.9.
        translateMatrix1.reset();
        translateMatrix1.preTranslate(0, -967.32275f);

        translateMatrix2.reset();
        translateMatrix2.preTranslate(-407.0569f, 278.13467f);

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
        // Combined with the size scale, about 85.04 design units (90.708664 / 1.066667) now span
        // the full width.
        scaleMatrix.preScale(1.066667f, 1.066667f);
        canvas.concat(scaleMatrix);

        Matrix viewMatrix;
        // With a view the snapshot is a copy of the view's own matrix and ignores canvas
        // transforms; without one it is the canvas matrix at this point.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }

        canvas.save();
        canvas.concat(translateMatrix1);

        // With a non-null view this snapshot, the previous one and the next one are all copies of
        // the same view matrix, so they are equal.
        if (view != null) {
            leftViewMatrix = new Matrix();
            leftViewMatrix.set(view.getMatrix());
        } else {
            leftViewMatrix = canvas.getMatrix();
        }

        canvas.save();
        canvas.concat(translateMatrix2);

        // rightViewMatrix is the snapshot taken after both translations and is the one combined
        // with each shape below.
        if (view != null) {
            rightViewMatrix = new Matrix();
            rightViewMatrix.set(view.getMatrix());
        } else {
            rightViewMatrix = canvas.getMatrix();
        }

        canvas.save();

        fillPaint.reset();
        fillPaint.set(paint);
        fillPaint.setColor(color);

        // First subpath is a closed circle of radius 3.75 centred at (472.01788, 706.3723), traced
        // bottom, left, top, right.
        pinPath.reset();
        pinPath.moveTo(472.01788f, 710.1223f);
        pinPath.cubicTo(469.95038f, 710.1223f, 468.26788f, 708.4398f, 468.26788f, 706.3723f);
        pinPath.cubicTo(468.26788f, 704.3061f, 469.95038f, 702.62354f, 472.01788f, 702.62354f);
        pinPath.cubicTo(474.08664f, 702.62354f, 475.76788f, 704.306f, 475.76788f, 706.3723f);
        pinPath.cubicTo(475.76788f, 708.4398f, 474.08664f, 710.1223f, 472.01788f, 710.1223f);
        pinPath.close();
        // Second subpath is a radius 6.25 circle at the same centre, traced the other way and
        // joined to a 2.5-wide stem running down to y 755.1236.
        pinPath.moveTo(478.26788f, 706.3723f);
        pinPath.cubicTo(478.26788f, 702.9198f, 475.46915f, 700.12354f, 472.01788f, 700.12354f);
        pinPath.cubicTo(468.56662f, 700.12354f, 465.76788f, 702.9198f, 465.76788f, 706.3723f);
        pinPath.cubicTo(465.76788f, 709.39484f, 467.91537f, 711.9161f, 470.76788f, 712.4961f);
        pinPath.lineTo(470.76788f, 755.1236f);
        pinPath.lineTo(473.26788f, 755.1236f);
        pinPath.lineTo(473.26788f, 712.4961f);
        pinPath.cubicTo(476.12164f, 711.9161f, 478.26788f, 709.39484f, 478.26788f, 706.3723f);
        pinMatrix.reset();
        // The inverse of rightViewMatrix, preconcatenated with rightViewMatrix, gives their
        // product; it is mapped into the shared static points array.
        rightViewMatrix.invert(pinMatrix);
        pinMatrix.preConcat(rightViewMatrix);
        pinMatrix.mapPoints(points);
        // The inner circle runs opposite to the outer outline, so winding fill leaves it as a hole
        // and the top of this bar is drawn as a ring.
        pinPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(pinPath, fillPaint);
        canvas.restore();

        canvas.save();

        strokePaint.reset();
        strokePaint.set(paint);
        strokePaint.setColor(color);

        // Same ring-and-stem shape as the first bar, but with the ring at the bottom, centred at
        // (427.01788, 753.8735), and the stem rising to y 705.1235.
        downArrowPath.reset();
        downArrowPath.moveTo(427.01788f, 757.6235f);
        downArrowPath.cubicTo(424.95038f, 757.6235f, 423.26788f, 755.941f, 423.26788f, 753.8735f);
        downArrowPath.cubicTo(423.26788f, 751.80597f, 424.95038f, 750.1235f, 427.01788f, 750.1235f);
        downArrowPath.cubicTo(429.08664f, 750.1235f, 430.76788f, 751.80597f, 430.76788f, 753.8735f);
        downArrowPath.cubicTo(430.76788f, 755.941f, 429.08664f, 757.6235f, 427.01788f, 757.6235f);
        downArrowPath.close();
        downArrowPath.moveTo(428.26788f, 747.7485f);
        downArrowPath.lineTo(428.26788f, 705.1235f);
        downArrowPath.lineTo(425.76788f, 705.1235f);
        downArrowPath.lineTo(425.76788f, 747.7485f);
        downArrowPath.cubicTo(422.91537f, 748.3285f, 420.76788f, 750.8498f, 420.76788f, 753.8735f);
        downArrowPath.cubicTo(420.76788f, 757.32477f, 423.56787f, 760.1235f, 427.01788f, 760.1235f);
        downArrowPath.cubicTo(430.46915f, 760.1235f, 433.26788f, 757.32477f, 433.26788f, 753.8735f);
        downArrowPath.cubicTo(433.26788f, 750.8498f, 431.12164f, 748.3285f, 428.26788f, 747.7485f);
        downArrowMatrix.reset();
        rightViewMatrix.invert(downArrowMatrix);
        downArrowMatrix.preConcat(rightViewMatrix);
        downArrowMatrix.mapPoints(points);
        downArrowPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(downArrowPath, strokePaint);
        canvas.restore();

        canvas.save();

        thirdPaint.reset();
        thirdPaint.set(paint);
        thirdPaint.setColor(color);

        // Middle bar: a 2.5-wide stem from y 705.1235 to 755.1235 with a ring centred at
        // (449.51788, 730.1235) splitting it into an upper and a lower segment.
        upArrowPath.reset();
        upArrowPath.moveTo(449.51788f, 733.8735f);
        upArrowPath.cubicTo(447.45038f, 733.8735f, 445.76788f, 732.191f, 445.76788f, 730.1235f);
        upArrowPath.cubicTo(445.76788f, 728.05597f, 447.45038f, 726.3735f, 449.51788f, 726.3735f);
        upArrowPath.cubicTo(451.58664f, 726.3735f, 453.26788f, 728.05597f, 453.26788f, 730.1235f);
        upArrowPath.cubicTo(453.26788f, 732.191f, 451.58664f, 733.8735f, 449.51788f, 733.8735f);
        upArrowPath.close();
        upArrowPath.moveTo(450.76788f, 723.9985f);
        upArrowPath.lineTo(450.76788f, 705.1235f);
        upArrowPath.lineTo(448.26788f, 705.1235f);
        upArrowPath.lineTo(448.26788f, 723.9985f);
        upArrowPath.cubicTo(445.41537f, 724.5785f, 443.26788f, 727.10095f, 443.26788f, 730.1235f);
        upArrowPath.cubicTo(443.26788f, 733.14594f, 445.41537f, 735.66724f, 448.26788f, 736.24725f);
        upArrowPath.lineTo(448.26788f, 755.1235f);
        upArrowPath.lineTo(450.76788f, 755.1235f);
        upArrowPath.lineTo(450.76788f, 736.24725f);
        upArrowPath.cubicTo(453.62164f, 735.66724f, 455.76788f, 733.14594f, 455.76788f, 730.1235f);
        upArrowPath.cubicTo(455.76788f, 727.10095f, 453.62164f, 724.5785f, 450.76788f, 723.9985f);
        upArrowMatrix.reset();
        rightViewMatrix.invert(upArrowMatrix);
        upArrowMatrix.preConcat(rightViewMatrix);
        upArrowMatrix.mapPoints(points);
        upArrowPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(upArrowPath, thirdPaint);
        canvas.restore();

        innerGroupMatrix.reset();
        // Group-level product: inverse of the snapshot before the second translation times the
        // snapshot after it, mapped into the shared points.
        leftViewMatrix.invert(innerGroupMatrix);
        innerGroupMatrix.preConcat(rightViewMatrix);
        innerGroupMatrix.mapPoints(points);

        // Pops the second-translation layer; the next product uses the outermost snapshot.
        canvas.restore();

        outerGroupMatrix.reset();
        viewMatrix.invert(outerGroupMatrix);
        outerGroupMatrix.preConcat(rightViewMatrix);
        outerGroupMatrix.mapPoints(points);

        // These two restores pop the first-translation layer and then the outermost save made
        // right after entering drawContent.
        canvas.restore();
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void ensureObjects() {
        if (initialized) {
            return;
        }
        initialized = true;

        translateMatrix1 = new Matrix();
        translateMatrix2 = new Matrix();
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        fillPaint = new Paint();
        pinPath = new Path();
        pinMatrix = new Matrix();
        strokePaint = new Paint();
        downArrowPath = new Path();
        downArrowMatrix = new Matrix();
        thirdPaint = new Paint();
        upArrowPath = new Path();
        upArrowMatrix = new Matrix();
        innerGroupMatrix = new Matrix();
        outerGroupMatrix = new Matrix();
    }
}
