/*
 * Draws one filled outline of a hooked arrow in color c, scaled to fill a w by h area: a
 * left-pointing head whose shaft bends around a half circle on the right and returns leftward. The
 * constructor and drawContent both call init(), which allocates the paint, path and matrices once.
 * release() drops them and clears initialized, so the next draw allocates them again. drawContent
 * pushes three canvas saves and pops three, so the caller's canvas state is the same afterwards.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class BackArrowIcon extends VectorIconBase {
	public BackArrowIcon(View v) {
		view = v;

		init();
	}

	@Override
	public void release() {
		// Clears these fields only. outlinePath and the others drop their objects, and initialized
		// is cleared so the next init() allocates them again.
		initialized = false;
		paint = null;
		outlinePath = null;
		baseMatrix = null;
		scaleMatrix = null;
		viewMatrix = null;
		parentMatrix = null;
		invertMatrix = null;
		canvasInverseMatrix = null;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h, int c, float op) {
		init();

		canvas.save();
		// Maps a 514.01575-unit square onto w by h; with w = 100, one unit becomes about 0.1945
		// pixels.
		canvas.scale(w/514.01575f, h/514.01575f);

		baseMatrix.reset();
		// Shifts the path up by 161, so its y range of about 183.4 to 278.5 starts near 22.4.
		baseMatrix.preTranslate(0, -161.0f);

		// reset() clears whatever the previous draw left. The path is filled with color c, the
		// text settings do not affect drawPath, and the second setTypeface call replaces DEFAULT.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
                paint.setColor(c);
		paint.setTextSize(16f);
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		scaleMatrix.reset();
		// This factor stretches the path's x range of 0 to about 136.15 to about 514.6, close to
		// the 514.01575 box set above; the shifted y range becomes about 84.7 to 444.1.
		scaleMatrix.preScale(3.779528f, 3.779528f);
		canvas.concat(scaleMatrix);

		// viewMatrix is read after both scales and parentMatrix after baseMatrix as well; with a
		// non-null view, both are instead fresh copies of the view's own transform.
		if (view != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			viewMatrix = canvas.getMatrix();
		}

		canvas.save();

		canvas.concat(baseMatrix);

		if (view != null) {
			parentMatrix = new Matrix();
			parentMatrix.set(view.getMatrix());
		} else {
			parentMatrix = canvas.getMatrix();
		}

		canvas.save();

		outlinePath.reset();
		// Outer edge: starts at the top of the shaft, runs left to x ≈ 10.23, then traces the
		// arrowhead, whose tip lies near (0.7, 214.7).
		outlinePath.moveTo(102.500854f, 211.23317f);
		outlinePath.cubicTo(102.31618f, 211.23317f, 10.231911f, 211.23317f, 10.231911f, 211.23317f);
		outlinePath.lineTo(29.63275f, 189.48787f);
		outlinePath.cubicTo(30.890844f, 188.07764f, 30.767548f, 185.91467f, 29.357319f, 184.65659f);
		outlinePath.cubicTo(27.947618f, 183.39876f, 25.78412f, 183.52153f, 24.526028f, 184.93202f);
		outlinePath.lineTo(2.676206f, 209.42183f);
		outlinePath.cubicTo(0.014763f, 212.40579f, 0.015027f, 216.90477f, 2.676471f, 219.88795f);
		outlinePath.lineTo(24.52629f, 244.37805f);
		outlinePath.cubicTo(25.202566f, 245.13608f, 26.139456f, 245.52184f, 27.080578f, 245.52184f);
		outlinePath.cubicTo(27.891262f, 245.52184f, 28.704855f, 245.23529f, 29.357582f, 244.65347f);
		outlinePath.cubicTo(30.76781f, 243.39537f, 30.890842f, 241.2324f, 29.633013f, 239.82219f);
		outlinePath.lineTo(10.232177f, 218.07663f);
		outlinePath.cubicTo(10.232177f, 218.07663f, 102.31618f, 218.07663f, 102.50112f, 218.07663f);
		// The inner half circle has radius 129.3034 − 102.50112 ≈ 26.8 around (102.5, 244.88), and
		// the outer arc back to the start has radius ≈ 33.6, so the hook keeps the shaft's
		// thickness of 218.08 − 211.23 ≈ 6.84.
		outlinePath.cubicTo(117.28022f, 218.07663f, 129.3034f, 230.10036f, 129.3034f, 244.87892f);
		outlinePath.cubicTo(129.3034f, 259.6575f, 117.279945f, 271.6812f, 102.501114f, 271.6812f);
		outlinePath.lineTo(86.20808f, 271.6812f);
		// Two cubics round off the end of the shaft between y 271.68 and 278.52.
		outlinePath.cubicTo(84.31815f, 271.6812f, 82.78622f, 273.2134f, 82.78622f, 275.1031f);
		outlinePath.cubicTo(82.78622f, 276.99274f, 84.31815f, 278.52496f, 86.20808f, 278.52496f);
		outlinePath.lineTo(102.501114f, 278.52496f);
		outlinePath.cubicTo(121.053696f, 278.52496f, 136.14713f, 263.43155f, 136.14713f, 244.87895f);
		outlinePath.cubicTo(136.14685f, 226.32663f, 121.05344f, 211.23322f, 102.500854f, 211.23322f);
		outlinePath.close();

		invertMatrix.reset();
		parentMatrix.invert(invertMatrix);
		invertMatrix.preConcat(parentMatrix);
		invertMatrix.mapPoints(scratchPoints);

		outlinePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(outlinePath, paint);

		// Pops the save made just before the path; the next two restores undo the baseMatrix
		// concat and then the opening scales.
		canvas.restore();

		canvasInverseMatrix.reset();
		viewMatrix.invert(canvasInverseMatrix);
		canvasInverseMatrix.preConcat(parentMatrix);
		canvasInverseMatrix.mapPoints(scratchPoints);

		canvas.restore();
		canvas.restore();
	}

	/**
	 * Allocates every drawing object except viewMatrix and parentMatrix, which drawContent assigns
	 * on each call. The initialized guard makes repeat calls do nothing until release() clears it.
	 */
	@SuppressLint("WrongConstant")
	protected void init() {
		if (initialized) {
			return;
		}
		initialized = true;

		baseMatrix = new Matrix();
		paint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		scaleMatrix = new Matrix();
		outlinePath = new Path();
		invertMatrix = new Matrix();
		canvasInverseMatrix = new Matrix();
	}

	/**
	 * May be null; drawContent then reads its matrices from the canvas instead.
	 */
	private final View view;

	private boolean initialized;

	private Matrix baseMatrix;

	private Paint paint;

	private Typeface typeface;

	private Matrix scaleMatrix;

	private Matrix viewMatrix;

	private Matrix parentMatrix;

	private Path outlinePath;

	private Matrix invertMatrix;

	private Matrix canvasInverseMatrix;

	// Shared scratch buffer the inverse matrices are mapped onto; its values are never read.
	private static final float[] scratchPoints = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
}
