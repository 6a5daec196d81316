/*
 * Paints a lidded bin with two vertical bars from filled paths authored in a 1000-unit square. One
 * compound outline covers lid, handle and body and has two cut-out holes, and two rounded bars sit
 * inside the body. drawContent creates its objects through initObjects when needed, scales the
 * canvas, fills the three paths in the given colour and restores the canvas. release clears the
 * initialized flag and drops cached objects, so the next draw rebuilds them.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class TrashIconPainter extends VectorIconBase {
	/**
	 * Static scratch buffer of four x, y pairs, shared by every instance; each mapPoints call
	 * overwrites it in place.
	 */
	private static final float[] TMP_POINTS = new float[2 * 4];

	private final View view;
	private boolean initialized;

	private Paint paint;
	private Typeface typeface;

	private Matrix transform;
	/**
	 * Replaced on every draw by a fresh copy of the view's transform, or by the canvas matrix when
	 * there is no view.
	 */
	private Matrix viewMatrix;

	private Path outlinePath;
	private Matrix outlineMatrix;

	private Path leftBarPath;
	private Matrix leftBarMatrix;

	private Path rightBarPath;
	private Matrix rightBarMatrix;

	/**
	 * Used for the final inverse-and-map step after the three paths are drawn.
	 */
	private Matrix spareMatrix;


	public TrashIconPainter(final View view) {
		this.view = view;
		initObjects();
	}


	/**
	 * After this, the initObjects call in drawContent recreates the paint, paths and matrices, so
	 * a release followed by a draw still paints.
	 */
	@Override
	public void release() {
		initialized = false;
		paint = null;
		outlinePath = null;
		transform = null;
		viewMatrix = null;
		outlineMatrix = null;
		leftBarMatrix = null;
		rightBarMatrix = null;
		spareMatrix = null;
	}


	/**
	 * Saves once, draws each part inside its own save/restore pair and restores once at the end,
	 * so the caller's canvas state is unchanged.
	 */
	@Override
	public void drawContent(final Canvas canvas, final int width, final int height, final int color, final float alpha) {
		initObjects();
		canvas.save();
		// Maps the 1000-unit artwork to the requested size; width 48 gives a scale of 0.048, so
		// the lid top at y 10 lands at about 0.48 pixels.
		canvas.scale(width / 1000f, height / 1000f);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(color);
		paint.setTextSize(16f);
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		transform.reset();
		canvas.concat(transform);
		//傾きを考慮するため、ここで取得
		if (view != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			viewMatrix = canvas.getMatrix();
		}

		/*OUTLINE*/{
			canvas.save();

			// The outer contour traces lid, handle and body. The body hole (x 255–745, y
			// 193.8–928.8) and the handle hole (x 423.4–576.5, y 71.2–132.5) run the other way
			// round. The winding fill therefore leaves both holes empty, and walls about 61 units
			// thick remain.
			outlinePath.reset();
			outlinePath.moveTo(607.2f, 10.0f);
			outlinePath.lineTo(392.80002f, 10.0f);
			outlinePath.cubicTo(375.90002f, 10.0f, 362.2f, 23.7f, 362.2f, 40.6f);
			outlinePath.lineTo(362.2f, 132.5f);
			outlinePath.lineTo(163.1f, 132.5f);
			outlinePath.cubicTo(146.20001f, 132.5f, 132.5f, 146.2f, 132.5f, 163.1f);
			outlinePath.cubicTo(132.5f, 180.0f, 146.2f, 193.70001f, 163.1f, 193.70001f);
			outlinePath.lineTo(193.70001f, 193.70001f);
			outlinePath.lineTo(193.70001f, 959.30005f);
			outlinePath.cubicTo(193.70001f, 976.2001f, 207.40001f, 989.9f, 224.30002f, 989.9f);
			outlinePath.lineTo(775.6f, 989.9f);
			outlinePath.cubicTo(792.5f, 989.9f, 806.19995f, 976.2f, 806.19995f, 959.30005f);
			outlinePath.lineTo(806.19995f, 193.8f);
			outlinePath.lineTo(836.7999f, 193.8f);
			outlinePath.cubicTo(853.69995f, 193.8f, 867.3999f, 180.1f, 867.3999f, 163.2f);
			outlinePath.cubicTo(867.3999f, 146.3f, 853.6999f, 132.59999f, 836.7999f, 132.59999f);
			outlinePath.lineTo(637.8f, 132.59999f);
			outlinePath.lineTo(637.8f, 40.600002f);
			outlinePath.cubicTo(637.8f, 23.7f, 624.10004f, 10.0f, 607.2f, 10.0f);
			outlinePath.close();
			outlinePath.moveTo(745.0f, 193.8f);
			outlinePath.lineTo(745.0f, 928.8f);
			outlinePath.lineTo(255.0f, 928.8f);
			outlinePath.lineTo(255.0f, 193.79999f);
			outlinePath.lineTo(745.0f, 193.79999f);
			outlinePath.close();
			outlinePath.moveTo(423.4f, 132.5f);
			outlinePath.lineTo(423.4f, 71.200005f);
			outlinePath.lineTo(576.5f, 71.200005f);
			outlinePath.lineTo(576.5f, 132.5f);
			outlinePath.lineTo(423.4f, 132.5f);
			outlinePath.close();

			//偏った分の行列を作成
			outlineMatrix.reset();
			// For an invertible viewMatrix, its inverse times itself is the identity, so mapping
			// leaves TMP_POINTS as they were.
			viewMatrix.invert(outlineMatrix);
			outlineMatrix.preConcat(viewMatrix);
			outlineMatrix.mapPoints(TMP_POINTS);

			outlinePath.setFillType(Path.FillType.WINDING);
			canvas.drawPath(outlinePath, paint);

			canvas.restore();
		}

		/*LEFT BAR*/{
			canvas.save();

			// Capsule 61.2 units wide (x 377.5–438.7) from y 285.7 to 867.5 with rounded ends of
			// radius 30.6; the right bar is the same shape at x 561.3–622.5.
			leftBarPath.reset();
			leftBarPath.moveTo(408.1f, 867.5f);
			leftBarPath.cubicTo(425.0f, 867.5f, 438.7f, 853.8f, 438.7f, 836.9f);
			leftBarPath.lineTo(438.7f, 316.30002f);
			leftBarPath.cubicTo(438.7f, 299.40002f, 425.0f, 285.7f, 408.1f, 285.7f);
			leftBarPath.cubicTo(391.2f, 285.7f, 377.5f, 299.40002f, 377.5f, 316.30002f);
			leftBarPath.lineTo(377.5f, 836.9f);
			leftBarPath.cubicTo(377.5f, 853.8f, 391.2f, 867.5f, 408.1f, 867.5f);
			leftBarPath.close();

			//偏った分の行列を作成
			leftBarMatrix.reset();
			viewMatrix.invert(leftBarMatrix);
			leftBarMatrix.preConcat(viewMatrix);
			leftBarMatrix.mapPoints(TMP_POINTS);

			leftBarPath.setFillType(Path.FillType.WINDING);
			canvas.drawPath(leftBarPath, paint);

			canvas.restore();
		}

		/*RIGHT BAR*/{
			canvas.save();

			rightBarPath.reset();
			rightBarPath.moveTo(591.9f, 867.5f);
			rightBarPath.cubicTo(608.80005f, 867.5f, 622.5f, 853.8f, 622.5f, 836.9f);
			rightBarPath.lineTo(622.5f, 316.30002f);
			rightBarPath.cubicTo(622.5f, 299.40002f, 608.8f, 285.7f, 591.9f, 285.7f);
			rightBarPath.cubicTo(575.00006f, 285.7f, 561.30005f, 299.40002f, 561.30005f, 316.30002f);
			rightBarPath.lineTo(561.30005f, 836.9f);
			rightBarPath.cubicTo(561.3f, 853.8f, 575.0f, 867.5f, 591.9f, 867.5f);
			rightBarPath.close();

			//偏った分の行列を作成
			rightBarMatrix.reset();
			viewMatrix.invert(rightBarMatrix);
			rightBarMatrix.preConcat(viewMatrix);
			rightBarMatrix.mapPoints(TMP_POINTS);

			rightBarPath.setFillType(Path.FillType.WINDING);
			canvas.drawPath(rightBarPath, paint);

			canvas.restore();
		}

		//偏った分の行列を作成
		spareMatrix.reset();
		// Same inverse-and-map sequence once more, run after the parts are drawn but before the
		// outer restore.
		viewMatrix.invert(spareMatrix);
		spareMatrix.preConcat(viewMatrix);
		spareMatrix.mapPoints(TMP_POINTS);
		// Pops the save taken at the start, undoing the 1000-unit scale.
		canvas.restore();
	}


	/**
	 * Allocates the Paint, sans-serif typeface, paths and matrices once; the flag makes later
	 * calls return at once until release clears it.
	 */
	@SuppressLint("WrongConstant")
	protected void initObjects() {
		if (initialized) {
			return;
		}
		initialized = true;

		paint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		transform = new Matrix();

		outlinePath = new Path();
		outlineMatrix = new Matrix();

		leftBarPath = new Path();
		leftBarMatrix = new Matrix();

		rightBarPath = new Path();
		rightBarMatrix = new Matrix();

		spareMatrix = new Matrix();
	}
}
