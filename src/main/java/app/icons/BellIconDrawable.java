/*
 * Draws a fixed vector icon onto a Canvas in the caller's color: three equal horizontal bars, and
 * a compound shape made of a vertical stem with a rounded head at its lower end and a curved flag
 * at its top. drawContent scales a 90.708664-unit design square to the requested size. It then
 * stacks translations that move the stored coordinates into that square and draws each path under
 * its own save/restore. Paints, paths and matrices are created lazily by initialize and reused
 * across draws. release drops them and clears the flag, so the next drawContent builds them again.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class BellIconDrawable extends VectorIconBase {
	/**
	 * Optional owner view. When it is non-null, drawContent copies its transform matrix; otherwise
	 * it reads the canvas's current matrix.
	 */
	private final View view;

	/**
	 * Guards initialize so the drawing objects are allocated only once, until release clears it.
	 */
	private boolean initialized;
	private Paint fillPaint, barPaint1, barPaint2, barPaint3, bellPaint;
	private Path barPath1, barPath2, barPath3, bellPath;
	private Matrix offsetMatrix, innerOffsetMatrix, scaleMatrix;
	private Matrix barMatrix1, barMatrix2, barMatrix3, bellMatrix;
	private Matrix ownerInverseMatrix, outerInverseMatrix, ownerMatrixA, ownerMatrixB;
	private Typeface typeface;


	/**
	 * Static scratch array of four x,y pairs, shared by every instance and overwritten in place by
	 * the mapPoints calls in drawContent.
	 */
	private static final float[] mapBuffer = {
		0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Allocates the drawing objects up front so the first draw does not have to.
	 */
	public BellIconDrawable(View view) {
		this.view = view;
		initialize();
	}

	/**
	 * Drops references to the reusable objects and clears the flag, so the next drawContent call
	 * runs initialize again and allocates fresh ones.
	 */
	@Override
	public void release() {
		fillPaint = null;
		barPaint1 = null;
		barPaint2 = null;
		barPaint3 = null;
		bellPaint = null;
		barPath1 = null;
		barPath2 = null;
		barPath3 = null;
		bellPath = null;
		offsetMatrix = null;
		innerOffsetMatrix = null;
		scaleMatrix = null;
		ownerMatrixA = null;
		ownerMatrixB = null;
		bellMatrix = null;
		ownerInverseMatrix = null;
		outerInverseMatrix = null;
		initialized = false;
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
		// Rebuilds everything if release was called since the last draw.
		initialize();
		// Scale to the specified width and height.
		canvas.save();
		// Maps the 90.708664-unit design square onto the target; for example, a width of 180 gives
		// an x scale of about 1.984.
		canvas.scale(width / 90.708664f, height / 90.708664f);
		offsetMatrix.reset();
		offsetMatrix.preTranslate(0, -970.8948f);
		innerOffsetMatrix.reset();
		// Together with the translation above, this gives a net offset of x -325.74466 and y
		// -651.62625, so the first bar's corner (337.45566, 674.23956) lands at about (11.711,
		// 22.613).
		innerOffsetMatrix.preTranslate(-325.74466f, 319.26855f);
		fillPaint.reset();
		fillPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(Typeface.DEFAULT);
		fillPaint.setColor(color);
		fillPaint.setTextSize(16f);
		// Replaces the DEFAULT typeface set just above with the sans-serif one created in
		// initialize.
		fillPaint.setTypeface(typeface);
		fillPaint.setStrikeThruText(false);
		fillPaint.setUnderlineText(false);
		scaleMatrix.reset();
		// Enlarges the whole icon by a further 1.066667 on top of the width/height scale.
		scaleMatrix.preScale(1.066667f, 1.066667f);
		canvas.concat(scaleMatrix);

		// With no view, this snapshot is taken after the scale but before either translation; with
		// a view, it holds the view's own transform.
		final Matrix outerMatrix;
		if (view != null) {
			outerMatrix = new Matrix();
			outerMatrix.set(view.getMatrix());
		} else {
			outerMatrix = canvas.getMatrix();
		}

		canvas.save();
		canvas.concat(offsetMatrix);

		if (view != null) {
			ownerMatrixA = new Matrix();
			ownerMatrixA.set(view.getMatrix());
		} else {
			ownerMatrixA = canvas.getMatrix();
		}

		// Third nesting level. The three restores after the bell path unwind the inner
		// translation, the outer translation and the scale, in that order.
		canvas.save();
		canvas.concat(innerOffsetMatrix);

		if (view != null) {
			ownerMatrixB = new Matrix();
			ownerMatrixB.set(view.getMatrix());
		} else {
			ownerMatrixB = canvas.getMatrix();
		}

		// Each shape gets its own save/restore pair so nothing it does to the canvas carries over
		// to the next.
		canvas.save();
		barPaint1.reset();
		barPaint1.set(fillPaint);
		barPaint1.setColor(color);
		barPath1.reset();
		// Rectangle 32.5 wide and 2.5 tall; the other two bars repeat it, each 11.25 units lower
		// than the one before.
		barPath1.moveTo(369.95566f, 674.23956f);
		barPath1.lineTo(337.45566f, 674.23956f);
		barPath1.lineTo(337.45566f, 676.73956f);
		barPath1.lineTo(369.95566f, 676.73956f);
		barPath1.lineTo(369.95566f, 674.23956f);
		barMatrix1.reset();
		// Inverts ownerMatrixB, pre-concatenates ownerMatrixB and maps the shared scratch buffer
		// with the result; if inversion fails, invert returns false and the reset matrix is kept.
		ownerMatrixB.invert(barMatrix1);
		barMatrix1.preConcat(ownerMatrixB);
		barMatrix1.mapPoints(mapBuffer);
		barPath1.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barPath1, barPaint1);
		canvas.restore();
		canvas.save();
		barPaint2.reset();
		barPaint2.set(fillPaint);
		barPaint2.setColor(color);
		barPath2.reset();
		barPath2.moveTo(369.95566f, 685.48956f);
		barPath2.lineTo(337.45566f, 685.48956f);
		barPath2.lineTo(337.45566f, 687.98956f);
		barPath2.lineTo(369.95566f, 687.98956f);
		barPath2.lineTo(369.95566f, 685.48956f);
		barMatrix2.reset();
		ownerMatrixB.invert(barMatrix2);
		barMatrix2.preConcat(ownerMatrixB);
		barMatrix2.mapPoints(mapBuffer);
		barPath2.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barPath2, barPaint2);
		canvas.restore();
		canvas.save();
		barPaint3.reset();
		barPaint3.set(fillPaint);
		barPaint3.setColor(color);
		barPath3.reset();
		barPath3.moveTo(369.95566f, 696.73956f);
		barPath3.lineTo(337.45566f, 696.73956f);
		barPath3.lineTo(337.45566f, 699.23956f);
		barPath3.lineTo(369.95566f, 699.23956f);
		barPath3.lineTo(369.95566f, 696.73956f);
		barMatrix3.reset();
		ownerMatrixB.invert(barMatrix3);
		barMatrix3.preConcat(ownerMatrixB);
		barMatrix3.mapPoints(mapBuffer);
		barPath3.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barPath3, barPaint3);
		canvas.restore();
		canvas.save();
		bellPaint.reset();
		bellPaint.set(fillPaint);
		bellPaint.setColor(color);
		bellPath.reset();
		// First closed subpath: the inner edge of the rounded head, spanning x 364.96 to 379.96
		// and y 710.49 to 720.49.
		bellPath.moveTo(378.12567f, 718.7696f);
		bellPath.cubicTo(376.99942f, 719.91077f, 375.09192f, 720.48956f, 372.45566f, 720.48956f);
		bellPath.cubicTo(365.3169f, 720.48956f, 364.95566f, 716.27325f, 364.95566f, 715.4283f);
		bellPath.cubicTo(364.95566f, 712.2908f, 367.61566f, 710.48956f, 372.25314f, 710.48956f);
		bellPath.lineTo(379.95566f, 710.48956f);
		bellPath.lineTo(379.95566f, 712.40955f);
		bellPath.lineTo(379.96167f, 712.40955f);
		bellPath.cubicTo(379.88788f, 714.9282f, 379.53036f, 717.34705f, 378.12537f, 718.76953f);
		bellPath.close();
		// Second closed subpath: the inner edge of the flag, between x 382.46 and 397.23.
		bellPath.moveTo(397.23193f, 675.11707f);
		bellPath.lineTo(382.4557f, 673.2133f);
		bellPath.lineTo(382.4557f, 663.7158f);
		bellPath.cubicTo(390.76443f, 665.9658f, 396.09943f, 668.4371f, 397.23193f, 675.11707f);
		bellPath.close();
		// Outer outline: the flag top, then down the stem at x 379.96 from y 660.49 to 707.99,
		// around the head, and back up the stem's right edge at x 382.46. It has no close call,
		// which a fill closes implicitly.
		bellPath.moveTo(382.4557f, 675.73456f);
		bellPath.lineTo(399.9557f, 677.98956f);
		bellPath.cubicTo(399.9557f, 665.48956f, 389.9557f, 662.98956f, 379.9557f, 660.48584f);
		bellPath.lineTo(379.9557f, 662.32587f);
		bellPath.lineTo(379.9557f, 675.4121f);
		bellPath.lineTo(379.9557f, 707.9896f);
		bellPath.cubicTo(378.45944f, 707.9896f, 376.07944f, 707.9896f, 372.25317f, 707.9896f);
		bellPath.cubicTo(364.90567f, 707.9896f, 362.4557f, 711.8783f, 362.4557f, 715.42834f);
		bellPath.cubicTo(362.4557f, 718.44214f, 364.7107f, 722.9896f, 372.4557f, 722.9896f);
		bellPath.cubicTo(383.5307f, 722.9896f, 382.4557f, 714.0983f, 382.4557f, 707.9896f);
		bellPath.lineTo(382.4557f, 675.7346f);
		bellMatrix.reset();
		ownerMatrixB.invert(bellMatrix);
		bellMatrix.preConcat(ownerMatrixB);
		bellMatrix.mapPoints(mapBuffer);
		bellPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(bellPath, bellPaint);
		canvas.restore();
		// Relates the matrix captured after the outer translation to the one captured after the
		// inner translation, writing the mapped result into the scratch buffer.
		ownerInverseMatrix.reset();
		ownerMatrixA.invert(ownerInverseMatrix);
		ownerInverseMatrix.preConcat(ownerMatrixB);
		ownerInverseMatrix.mapPoints(mapBuffer);
		canvas.restore();
		outerInverseMatrix.reset();
		outerMatrix.invert(outerInverseMatrix);
		outerInverseMatrix.preConcat(ownerMatrixB);
		outerInverseMatrix.mapPoints(mapBuffer);
		canvas.restore();
		canvas.restore();
	}

	@SuppressLint("WrongConstant")
	protected void initialize() {
		// Later calls return at once; release resets the flag to force a rebuild.
		if (initialized) return;
		initialized = true;

		offsetMatrix = new Matrix();
		innerOffsetMatrix = new Matrix();
		fillPaint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		scaleMatrix = new Matrix();
		barPaint1 = new Paint();
		barPath1 = new Path();
		barMatrix1 = new Matrix();
		barPaint2 = new Paint();
		barPath2 = new Path();
		barMatrix2 = new Matrix();
		barPaint3 = new Paint();
		barPath3 = new Path();
		barMatrix3 = new Matrix();
		bellPaint = new Paint();
		bellPath = new Path();
		bellMatrix = new Matrix();
		ownerInverseMatrix = new Matrix();
		outerInverseMatrix = new Matrix();
	}
}
