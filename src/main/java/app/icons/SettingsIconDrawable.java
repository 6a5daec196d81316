/*
 * Draws a fixed gear outline with a circle at its center onto a Canvas, filled in the caller's
 * color. drawContent scales a 90.708664-unit design square to the requested size and applies an
 * extra 1.066667 scale. It then applies a vertical translation of -970.8948 that brings the stored
 * y coordinates, which lie near 1000, into that square, and draws the single path under its own
 * save/restore. Paints, path and matrices are allocated lazily in initialize and reused on later
 * draws.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class SettingsIconDrawable extends VectorIconBase {
	/**
	 * Optional view whose transform is copied in drawContent; when it is null, the canvas's
	 * current matrix is read instead.
	 */
	private final View view;

	private boolean initialized;
	private Paint fillPaint, gearPaint;
	private Path gearPath;
	private Matrix offsetMatrix, scaleMatrix;
	private Matrix gearMatrix, viewMatrix, viewInverseMatrix;
	private Typeface typeface;


	/**
	 * Static scratch array of four x,y pairs shared by every instance; mapPoints overwrites it in
	 * place.
	 */
	private static final float[] pointBuffer = {
		0, 0, 0, 0, 0, 0, 0, 0
	};

	public SettingsIconDrawable(View view) {
		this.view = view;
		initialize();
	}

	@Override
	public void release() {
		fillPaint = null;
		gearPath = null;
		offsetMatrix = null;
		scaleMatrix = null;
		viewMatrix = null;
		gearMatrix = null;
		viewInverseMatrix = null;
	}

	@Override
	public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
		// Creates the drawing objects on first use; later calls return at once.
		initialize();
		// Scale to the specified width and height.
		canvas.save();
		// For example, a 45-pixel-high target gives a y scale of about 0.496.
		canvas.scale(width / 90.708664f, height / 90.708664f);
		offsetMatrix.reset();
		// Shifts y by -970.8948, so the circle's center (42.961, 1011.0082) lands at about
		// (42.961, 40.113).
		offsetMatrix.preTranslate(0, -970.8948f);
		fillPaint.reset();
		fillPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(Typeface.DEFAULT);
		fillPaint.setColor(color);
		fillPaint.setTextSize(16f);
		fillPaint.setTypeface(typeface);
		fillPaint.setStrikeThruText(false);
		fillPaint.setUnderlineText(false);
		scaleMatrix.reset();
		scaleMatrix.preScale(1.066667f, 1.066667f);
		canvas.concat(scaleMatrix);

		// When no view is given, this is captured after the extra scale but before the
		// translation.
		if (view != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			viewMatrix = canvas.getMatrix();
		}

		canvas.save();
		canvas.concat(offsetMatrix);

		// When no view is given, this is captured after the translation; with a view, both
		// captures hold the view's transform.
		final Matrix outerMatrix;
		if (view != null) {
			outerMatrix = new Matrix();
			outerMatrix.set(view.getMatrix());
		} else {
			outerMatrix = canvas.getMatrix();
		}

		// Own save/restore around the gear so its canvas state does not carry over into the final
		// restores.
		canvas.save();
		gearPaint.reset();
		gearPaint.set(fillPaint);
		gearPaint.setColor(color);
		gearPath.reset();
		// Closed circle of radius 8.75 built from four cubic arcs, spanning x 34.211 to 51.711.
		gearPath.moveTo(42.961002f, 1019.7582f);
		gearPath.cubicTo(38.12725f, 1019.7582f, 34.211002f, 1015.8457f, 34.211002f, 1011.0082f);
		gearPath.cubicTo(34.211002f, 1006.17065f, 38.12725f, 1002.2582f, 42.961002f, 1002.2582f);
		gearPath.cubicTo(47.796f, 1002.2582f, 51.711002f, 1006.17065f, 51.711002f, 1011.0082f);
		gearPath.cubicTo(51.711002f, 1015.8457f, 47.796f, 1019.7582f, 42.961002f, 1019.7582f);
		gearPath.close();
		// Toothed outer outline, traced from the right-hand tooth at x 74.211 around the rim; it
		// ends back at its start point (74.211, 1017.2582) without a close call.
		gearPath.moveTo(74.211f, 1017.2582f);
		gearPath.lineTo(74.211f, 1004.7582f);
		gearPath.lineTo(67.2485f, 1004.7582f);
		gearPath.cubicTo(66.68725f, 1002.42065f, 65.80475f, 1000.2082f, 64.635994f, 998.1707f);
		gearPath.lineTo(69.47724f, 993.3332f);
		gearPath.lineTo(60.63974f, 984.49567f);
		gearPath.lineTo(55.89849f, 989.23315f);
		gearPath.cubicTo(53.84224f, 987.98315f, 51.59974f, 987.03314f, 49.21099f, 986.42065f);
		gearPath.lineTo(49.21099f, 979.7582f);
		gearPath.lineTo(36.71099f, 979.7582f);
		gearPath.lineTo(36.71099f, 986.42065f);
		gearPath.cubicTo(34.32349f, 987.03314f, 32.079742f, 987.98315f, 30.024742f, 989.23315f);
		gearPath.lineTo(25.283493f, 984.49567f);
		gearPath.lineTo(16.445993f, 993.3332f);
		gearPath.lineTo(21.287243f, 998.1707f);
		gearPath.cubicTo(20.118492f, 1000.2082f, 19.235992f, 1002.4207f, 18.674744f, 1004.7582f);
		gearPath.lineTo(11.710994f, 1004.7582f);
		gearPath.lineTo(11.710994f, 1017.2582f);
		gearPath.lineTo(18.887243f, 1017.2582f);
		gearPath.cubicTo(19.504744f, 1019.49567f, 20.422243f, 1021.5957f, 21.598494f, 1023.5332f);
		gearPath.lineTo(16.445993f, 1028.6832f);
		gearPath.lineTo(25.283493f, 1037.5208f);
		gearPath.lineTo(30.537243f, 1032.2708f);
		gearPath.cubicTo(32.450993f, 1033.3707f, 34.522243f, 1034.2083f, 36.71099f, 1034.7832f);
		gearPath.lineTo(36.71099f, 1042.2582f);
		gearPath.lineTo(49.21099f, 1042.2582f);
		gearPath.lineTo(49.21099f, 1034.7832f);
		gearPath.cubicTo(51.399742f, 1034.2083f, 53.47224f, 1033.3707f, 55.38599f, 1032.2708f);
		gearPath.lineTo(60.63974f, 1037.5208f);
		gearPath.lineTo(69.47724f, 1028.6832f);
		gearPath.lineTo(64.324745f, 1023.5332f);
		gearPath.cubicTo(65.50099f, 1021.5957f, 66.418495f, 1019.4957f, 67.035995f, 1017.2582f);
		gearPath.lineTo(74.211f, 1017.2582f);
		gearMatrix.reset();
		// Inverts outerMatrix, pre-concatenates outerMatrix and maps the shared scratch buffer
		// with the result.
		outerMatrix.invert(gearMatrix);
		gearMatrix.preConcat(outerMatrix);
		gearMatrix.mapPoints(pointBuffer);
		gearPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(gearPath, gearPaint);
		canvas.restore();
		viewInverseMatrix.reset();
		viewMatrix.invert(viewInverseMatrix);
		viewInverseMatrix.preConcat(outerMatrix);
		viewInverseMatrix.mapPoints(pointBuffer);
		// These two restores unwind the translation and then the scale transforms, matching the
		// two saves made earlier in this method.
		canvas.restore();
		canvas.restore();
	}

	@SuppressLint("WrongConstant")
	protected void initialize() {
		// Allocates only once while the flag stays set.
		if (initialized) return;
		initialized = true;

		offsetMatrix = new Matrix();
		fillPaint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		scaleMatrix = new Matrix();
		gearPaint = new Paint();
		gearPath = new Path();
		gearMatrix = new Matrix();
		viewInverseMatrix = new Matrix();
	}
}
