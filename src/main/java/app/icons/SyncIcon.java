/*
 * Fills a single circular-arrow shape defined in a 20-unit square design space, scaled to the
 * requested width and height and painted in the color passed to drawContent. The shape is an
 * almost full band between radii 7.5 and 8.5 around (11.5, 10.5), with a downward chevron at its
 * left end near (3.5, 13.5). It is built as one closed contour and filled with WINDING.
 * initObjects runs in the constructor and at the start of each draw but allocates only once; each
 * draw resets and rebuilds the path.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class SyncIcon extends VectorIconBase {

	private Paint paint;
	private android.graphics.Typeface typeface;

	private Matrix canvasMatrix;

	private Matrix viewMatrix;

	private Path iconPath;
	private Paint strokePaint;
	private Matrix iconMatrix;
	private boolean initialized;

	/**
	 * Static array shared by every instance of this class and rewritten in place by mapPoints on
	 * each draw.
	 */
	private static final float[] scratchPoints = { 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f };

	public SyncIcon(View view) {
		initObjects();
	}
	/**
	 * Drops the references to paint, iconPath and the matrices; strokePaint and typeface are kept.
	 */
	@Override
	public void release() {
		paint = null;
		iconPath = null;
		canvasMatrix = null;
		viewMatrix = null;
		iconMatrix = null;
	}
	@Override
	public void drawContent(Canvas canvas, int width, int height, int color, float scale) {
		initObjects();
		canvas.save();
		// Example: a 48-pixel square gives a scale of 2.4 on both axes, so the path start (17.51,
		// 4.49) lands at about (42.02, 10.78).
		canvas.scale(width / 20.0f, height / 20.0f);

		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(color);
		paint.setTextSize(16.0f);
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		canvasMatrix.reset();
		canvas.concat(canvasMatrix);
		// Read after the scale, so viewMatrix includes it along with whatever transform the caller
		// had already set.
		viewMatrix = canvas.getMatrix();
		canvas.save();
		// strokePaint copies every setting of paint, including the FILL style, then takes the same
		// color, so the path is filled solid.
		strokePaint.reset();
		strokePaint.set(paint);
		strokePaint.setColor(color);

		iconPath.reset();
		iconPath.moveTo(17.51f, 4.49f);
		iconPath.cubicTo(15.905001f, 2.885f, 13.77f, 2.0f, 11.5f, 2.0f);
		iconPath.cubicTo(9.23f, 2.0f, 7.095f, 2.884f, 5.49f, 4.49f);
		iconPath.cubicTo(3.885001f, 6.096f, 3.0f, 8.23f, 3.0f, 10.5f);
		iconPath.lineTo(3.0f, 11.793f);
		iconPath.lineTo(0.854f, 9.647f);
		iconPath.cubicTo(0.659f, 9.452001f, 0.342f, 9.452001f, 0.147f, 9.647f);
		iconPath.cubicTo(-0.048f, 9.842f, -0.048f, 10.159f, 0.147f, 10.354f);
		iconPath.lineTo(3.147f, 13.354f);
		iconPath.cubicTo(3.245f, 13.452f, 3.373f, 13.5f, 3.501f, 13.5f);
		iconPath.cubicTo(3.629f, 13.5f, 3.757f, 13.451f, 3.855f, 13.354f);
		iconPath.lineTo(6.855f, 10.354f);
		iconPath.cubicTo(7.050001f, 10.159f, 7.050001f, 9.842f, 6.855f, 9.647f);
		iconPath.cubicTo(6.66f, 9.452001f, 6.343f, 9.452001f, 6.148001f, 9.647f);
		iconPath.lineTo(4.002001f, 11.793f);
		iconPath.lineTo(4.002001f, 10.5f);
		iconPath.cubicTo(4.002001f, 6.364f, 7.366001f, 3.0f, 11.502001f, 3.0f);
		iconPath.cubicTo(15.638f, 3.0f, 19.002f, 6.364f, 19.002f, 10.5f);
		iconPath.cubicTo(19.002f, 14.636f, 15.638f, 18.0f, 11.502001f, 18.0f);
		iconPath.cubicTo(11.226001f, 18.0f, 11.002001f, 18.224f, 11.002001f, 18.5f);
		iconPath.cubicTo(11.002001f, 18.776f, 11.226001f, 19.0f, 11.502001f, 19.0f);
		iconPath.cubicTo(13.772001f, 19.0f, 15.907001f, 18.116f, 17.512001f, 16.51f);
		iconPath.cubicTo(19.117f, 14.904001f, 20.002f, 12.77f, 20.002f, 10.5f);
		iconPath.cubicTo(20.002f, 8.23f, 19.118f, 6.095f, 17.512001f, 4.49f);
		iconPath.close();

		// invert writes the inverse into iconMatrix when viewMatrix is invertible, preConcat
		// multiplies that by viewMatrix, and mapPoints rewrites the shared scratchPoints in place.
		iconMatrix.reset();
		viewMatrix.invert(iconMatrix);
		iconMatrix.preConcat(viewMatrix);
		iconMatrix.mapPoints(scratchPoints);
		iconPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(iconPath, strokePaint);
		// The two restores match the two saves: first the one around the path, then the one
		// holding the scale.
		canvas.restore();
		canvas.restore();
	}
	@SuppressLint("WrongConstant")
	protected void initObjects() {
		if (initialized)
			return;

		initialized = true;
		paint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		canvasMatrix = new Matrix();
		strokePaint = new Paint();
		iconPath = new Path();
		iconMatrix = new Matrix();
	}

}
