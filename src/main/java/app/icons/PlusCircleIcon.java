/*
 * Draws a black plus inside a circular ring onto an Android Canvas, using fixed vector paths laid
 * out in a 588.52-unit square and scaled to the requested width and height. The constructor
 * creates the Paint, Paths and Matrices once through ensureInitialized. drawContent rebuilds every
 * path from the same constants on each call and fills them in order: the ring, thin bands along
 * both edges of the ring, the plus, and a thin band along the plus edges. Each shape is drawn in
 * its own save/restore pair, nested inside an outer pair that holds the scale. release drops the
 * created objects, after which the instance must not draw again.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/**
 * Keeps one reusable Paint, one Path per shape and one Matrix per inverted-matrix step. All are
 * created in ensureInitialized and refilled on every draw.
 */
public class PlusCircleIcon extends VectorIconBase {

	/**
	 * Static, so every instance shares this one array. Each inverted-matrix step maps these eight
	 * floats (four points) in place, so whatever one step writes is what the next step reads.
	 */
	private static final float[] scratchPoints = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

	/**
	 * May be null; drawContent then takes the transform from the canvas instead.
	 */
	private final View view;
	/**
	 * Set on the first ensureInitialized call and never cleared, not even by release, so the
	 * objects are created at most once per instance.
	 */
	private boolean initialized;

	private Paint paint;
	private Typeface typeface;
	private Matrix baseMatrix;
	private Path outerRingPath;
	private Matrix outerInverseMatrix;
	private Path innerRingPath;
	private Matrix innerInverseMatrix;
	private Matrix spareMatrix0;
	private Matrix plusInverseMatrix;
	private Path plusPath;
	private Matrix outlineInverseMatrix;
	private Path plusOutlinePath;
	private Matrix spareMatrix1;
	private Matrix spareMatrix2;
	private Matrix spareMatrix3;
	private Matrix viewMatrix;

	public PlusCircleIcon(View v)
	{
		view = v;
		// Creates every Paint, Path and Matrix here, so the repeat call at the start of
		// drawContent returns at once.
		ensureInitialized();
	}

	@Override
	public void release()
	{
		// Only drops references. initialized stays true, so ensureInitialized will not rebuild
		// these objects and drawContent must not be called after this. The typeface field is kept.
		paint = null;
		outerRingPath = null;
		innerRingPath = null;
		plusPath = null;
		plusOutlinePath = null;
		baseMatrix = null;
		viewMatrix = null;
		outerInverseMatrix = null;
		innerInverseMatrix = null;
		spareMatrix0 = null;
		plusInverseMatrix = null;
		outlineInverseMatrix = null;
		spareMatrix1 = null;
		spareMatrix2 = null;
		spareMatrix3 = null;
	}

	/**
	 * Paths are refilled from constants on every call, so what is drawn never depends on earlier
	 * frames; only the objects themselves are reused.
	 */
	@Override
	public void drawContent(Canvas canvas, int w, int h, int left, float alpha)
	{
		ensureInitialized();
		canvas.save();
		// Maps the 588.52-unit artwork square onto w by h. For example, w = h = 48 gives a factor
		// of about 0.0816, so the ring's outer edge at 588.02 lands near 47.96. Unequal w and h
		// stretch the circle into an ellipse.
		canvas.scale(w / 588.51996f, h / 588.51996f);

		// Set base paint
		paint.reset();
		// The reset above clears whatever a previous call left on the paint before the flags, fill
		// style and opaque black are applied. Every shape below is filled with this one paint.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(0xff000000);
		paint.setTextSize(16);
		// Replaces the DEFAULT face set three lines above with the sans-serif face made in
		// ensureInitialized. Text settings do not affect the drawPath calls that follow.
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		baseMatrix.reset();
		// baseMatrix has just been reset to identity, so concatenating it leaves the scale
		// unchanged.
		canvas.concat(baseMatrix);

		// Get view matrix from the view, or from the canvas if there is no view
		if (view != null) {
			// A new Matrix is filled on each call, so later work on viewMatrix cannot change the
			// view's own transform.
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			// canvas.getMatrix returns a new Matrix holding the canvas's current transform, which
			// already includes the scale applied above.
			viewMatrix = canvas.getMatrix();
		}

		// Each shape gets its own save/restore inside the pair opened before the scale, so canvas
		// changes made for one shape do not carry into the next.
		canvas.save();

		// Begin drawing the outer ring path...
		outerRingPath.reset();
		// Outer edge of the filled ring: a circle centred at (294.26, 294.26) with radius about
		// 293.76. It is traced from bottom-left toward the bottom, then right, top and left.
		outerRingPath.moveTo(86.541f, 501.97998f);
		outerRingPath.cubicTo(113.512f, 528.951f, 144.926f, 550.128f, 179.909f, 564.925f);
		outerRingPath.cubicTo(216.13899f, 580.24896f, 254.613f, 588.019f, 294.261f, 588.019f);
		outerRingPath.cubicTo(333.909f, 588.019f, 372.382f, 580.24896f, 408.61298f, 564.925f);
		outerRingPath.cubicTo(443.59497f, 550.128f, 475.00897f, 528.95f, 501.982f, 501.97998f);
		outerRingPath.cubicTo(528.953f, 475.007f, 550.13f, 443.593f, 564.927f, 408.61096f);
		outerRingPath.cubicTo(580.251f, 372.38095f, 588.021f, 333.90796f, 588.021f, 294.25897f);
		outerRingPath.cubicTo(588.021f, 254.61197f, 580.251f, 216.13797f, 564.927f, 179.90697f);
		outerRingPath.cubicTo(550.13f, 144.92397f, 528.952f, 113.509964f, 501.982f, 86.53896f);
		outerRingPath.cubicTo(475.009f, 59.566963f, 443.595f, 38.388966f, 408.61298f, 23.59196f);
		outerRingPath.cubicTo(372.381f, 8.27f, 333.90802f, 0.5f, 294.25998f, 0.5f);
		outerRingPath.cubicTo(254.61298f, 0.5f, 216.13898f, 8.27f, 179.90797f, 23.594002f);
		outerRingPath.cubicTo(144.92497f, 38.390003f, 113.51197f, 59.569004f, 86.53997f, 86.541f);
		outerRingPath.cubicTo(59.56797f, 113.512f, 38.389973f, 144.926f, 23.592968f, 179.909f);
		outerRingPath.cubicTo(8.27f, 216.139f, 0.5f, 254.61201f, 0.5f, 294.25998f);
		outerRingPath.cubicTo(0.5f, 333.908f, 8.27f, 372.38098f, 23.594002f, 408.612f);
		outerRingPath.cubicTo(38.391003f, 443.59402f, 59.569004f, 475.00803f, 86.541f, 501.97998f);
		outerRingPath.close();
		// Second contour, radius about 250.92 (294.26 minus 43.34). It runs the opposite way
		// (left, top, right, bottom), so under WINDING the two contours cancel inside it. Only the
		// band between radii 250.92 and 293.76 is filled.
		outerRingPath.moveTo(63.049004f, 196.59702f);
		outerRingPath.cubicTo(75.686005f, 166.72002f, 93.781006f, 139.88301f, 116.832f, 116.83201f);
		outerRingPath.cubicTo(139.883f, 93.781006f, 166.72f, 75.686005f, 196.59702f, 63.049007f);
		outerRingPath.cubicTo(227.51701f, 49.97101f, 260.376f, 43.340004f, 294.26f, 43.340004f);
		outerRingPath.cubicTo(328.143f, 43.340004f, 361.002f, 49.971004f, 391.924f, 63.050003f);
		outerRingPath.cubicTo(421.799f, 75.686005f, 448.63702f, 93.782005f, 471.68802f, 116.83301f);
		outerRingPath.cubicTo(494.739f, 139.884f, 512.83405f, 166.72101f, 525.471f, 196.59802f);
		outerRingPath.cubicTo(538.549f, 227.51802f, 545.18f, 260.377f, 545.18f, 294.26f);
		outerRingPath.cubicTo(545.18f, 328.143f, 538.549f, 361.002f, 525.471f, 391.924f);
		outerRingPath.cubicTo(512.834f, 421.799f, 494.739f, 448.63702f, 471.68802f, 471.68802f);
		outerRingPath.cubicTo(448.63702f, 494.739f, 421.799f, 512.83405f, 391.924f, 525.471f);
		outerRingPath.cubicTo(361.002f, 538.549f, 328.143f, 545.18f, 294.26f, 545.18f);
		outerRingPath.cubicTo(260.377f, 545.18f, 227.518f, 538.549f, 196.59702f, 525.471f);
		outerRingPath.cubicTo(166.72002f, 512.834f, 139.88301f, 494.739f, 116.83201f, 471.68802f);
		outerRingPath.cubicTo(93.781006f, 448.63702f, 75.686005f, 421.799f, 63.049007f, 391.922f);
		outerRingPath.cubicTo(49.97101f, 361.00198f, 43.340004f, 328.143f, 43.340004f, 294.26f);
		outerRingPath.cubicTo(43.34f, 260.376f, 49.971f, 227.518f, 63.049004f, 196.59702f);
		outerRingPath.close();
		// Done with the outer ring path.
		// Inverted view matrix...
		outerInverseMatrix.reset();
		// invert writes the inverse of viewMatrix into the target. preConcat then multiplies that
		// inverse by viewMatrix, which gives identity when viewMatrix is invertible. The result
		// maps scratchPoints in place. Each later inverted-matrix block repeats this sequence on
		// its own Matrix.
		viewMatrix.invert(outerInverseMatrix);
		outerInverseMatrix.preConcat(viewMatrix);
		outerInverseMatrix.mapPoints(scratchPoints);

		// With oppositely wound contours, WINDING leaves the centre of the ring unfilled.
		outerRingPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(outerRingPath, paint);
		canvas.restore();
		canvas.save();

		// Begin drawing the inner ring path...
		innerRingPath.reset();
		// Four contours with radii 294.26, 293.26, 251.42 and 250.42, alternating in direction.
		// Winding numbers therefore run 1, 0, 1, 0 from the outside in. This fills two 1-unit
		// bands that straddle the ring's edges at 293.76 and 250.92.
		innerRingPath.moveTo(294.25998f, 588.51996f);
		innerRingPath.cubicTo(254.54398f, 588.51996f, 216.00497f, 580.73694f, 179.71397f, 565.38696f);
		innerRingPath.cubicTo(144.67097f, 550.56494f, 113.20397f, 529.35095f, 86.18797f, 502.33395f);
		innerRingPath.cubicTo(59.17097f, 475.31595f, 37.95697f, 443.84894f, 23.133968f, 408.80594f);
		innerRingPath.cubicTo(7.783f, 372.514f, 0.0f, 333.975f, 0.0f, 294.25998f);
		innerRingPath.cubicTo(0.0f, 254.54495f, 7.783f, 216.00697f, 23.133001f, 179.71397f);
		innerRingPath.cubicTo(37.955f, 144.67097f, 59.170006f, 113.20397f, 86.187004f, 86.18797f);
		innerRingPath.cubicTo(113.20401f, 59.16997f, 144.67001f, 37.95597f, 179.71301f, 23.133968f);
		innerRingPath.cubicTo(216.00601f, 7.783f, 254.54501f, 0.0f, 294.25998f, 0.0f);
		innerRingPath.cubicTo(333.97495f, 0.0f, 372.51398f, 7.783f, 408.80597f, 23.133001f);
		innerRingPath.cubicTo(443.84897f, 37.955f, 475.31696f, 59.170006f, 502.33398f, 86.187004f);
		innerRingPath.cubicTo(529.35f, 113.203f, 550.563f, 144.669f, 565.38696f, 179.71301f);
		innerRingPath.cubicTo(580.73694f, 216.005f, 588.51996f, 254.544f, 588.51996f, 294.25903f);
		innerRingPath.cubicTo(588.51996f, 333.97406f, 580.73694f, 372.51404f, 565.38696f, 408.80505f);
		innerRingPath.cubicTo(550.56494f, 443.84805f, 529.35095f, 475.31604f, 502.33395f, 502.33307f);
		innerRingPath.cubicTo(475.31595f, 529.3501f, 443.84894f, 550.56305f, 408.80594f, 565.3851f);
		innerRingPath.cubicTo(372.515f, 580.736f, 333.976f, 588.51996f, 294.25998f, 588.51996f);
		innerRingPath.close();
		// Inner side of the outer band, wound opposite to the contour above.
		innerRingPath.moveTo(294.25998f, 1.0f);
		innerRingPath.cubicTo(254.67998f, 1.0f, 216.27197f, 8.757f, 180.10297f, 24.054f);
		innerRingPath.cubicTo(145.17897f, 38.825f, 113.81896f, 59.968002f, 86.89396f, 86.894f);
		innerRingPath.cubicTo(59.968956f, 113.819f, 38.82596f, 145.179f, 24.053959f, 180.103f);
		innerRingPath.cubicTo(8.757f, 216.272f, 1.0f, 254.68f, 1.0f, 294.25998f);
		innerRingPath.cubicTo(1.0f, 333.83997f, 8.757f, 372.248f, 24.054f, 408.417f);
		innerRingPath.cubicTo(38.826f, 443.34f, 59.968002f, 474.7f, 86.894f, 501.62698f);
		innerRingPath.cubicTo(113.819f, 528.552f, 145.179f, 549.693f, 180.103f, 564.46497f);
		innerRingPath.cubicTo(216.26999f, 579.76294f, 254.679f, 587.51996f, 294.26f, 587.51996f);
		innerRingPath.cubicTo(333.841f, 587.51996f, 372.24902f, 579.76294f, 408.41702f, 564.46497f);
		innerRingPath.cubicTo(443.34003f, 549.694f, 474.7f, 528.55194f, 501.627f, 501.62695f);
		innerRingPath.cubicTo(528.552f, 474.69995f, 549.693f, 443.33997f, 564.465f, 408.41696f);
		innerRingPath.cubicTo(579.763f, 372.24896f, 587.52f, 333.84094f, 587.52f, 294.25995f);
		innerRingPath.cubicTo(587.52f, 254.67896f, 579.763f, 216.27094f, 564.465f, 180.10294f);
		innerRingPath.cubicTo(549.69403f, 145.17793f, 528.551f, 113.81793f, 501.627f, 86.89393f);
		innerRingPath.cubicTo(474.7f, 59.967926f, 443.34003f, 38.825928f, 408.41702f, 24.053928f);
		innerRingPath.cubicTo(372.24802f, 8.757f, 333.84f, 1.0f, 294.25998f, 1.0f);
		innerRingPath.close();
		// Outer side of the inner band, wound the same way as the first contour.
		innerRingPath.moveTo(294.25998f, 545.68f);
		innerRingPath.cubicTo(260.30798f, 545.68f, 227.38498f, 539.035f, 196.40298f, 525.932f);
		innerRingPath.cubicTo(166.46698f, 513.27f, 139.57698f, 495.138f, 116.47998f, 472.04102f);
		innerRingPath.cubicTo(93.38398f, 448.945f, 75.252975f, 422.05502f, 62.58998f, 392.11603f);
		innerRingPath.cubicTo(49.484f, 361.135f, 42.84f, 328.21103f, 42.84f, 294.25998f);
		innerRingPath.cubicTo(42.84f, 260.30997f, 49.485f, 227.38599f, 62.589f, 196.40298f);
		innerRingPath.cubicTo(75.251f, 166.46698f, 93.382f, 139.57698f, 116.479004f, 116.47998f);
		innerRingPath.cubicTo(139.576f, 93.38298f, 166.466f, 75.25198f, 196.40201f, 62.58998f);
		innerRingPath.cubicTo(227.38501f, 49.48598f, 260.30902f, 42.84098f, 294.259f, 42.84098f);
		innerRingPath.cubicTo(328.21f, 42.84098f, 361.134f, 49.48598f, 392.117f, 62.59098f);
		innerRingPath.cubicTo(422.05402f, 75.25298f, 448.943f, 93.38398f, 472.04f, 116.48098f);
		innerRingPath.cubicTo(495.138f, 139.57898f, 513.269f, 166.46898f, 525.931f, 196.40399f);
		innerRingPath.cubicTo(539.03503f, 227.38599f, 545.679f, 260.31f, 545.679f, 294.261f);
		innerRingPath.cubicTo(545.679f, 328.21198f, 539.034f, 361.136f, 525.931f, 392.119f);
		innerRingPath.cubicTo(513.268f, 422.056f, 495.13702f, 448.94598f, 472.04004f, 472.042f);
		innerRingPath.cubicTo(448.94403f, 495.139f, 422.05405f, 513.27f, 392.11703f, 525.932f);
		innerRingPath.cubicTo(361.135f, 539.03503f, 328.21103f, 545.68f, 294.25998f, 545.68f);
		innerRingPath.close();
		// Innermost contour, wound like the second one. The disk it encloses has winding number 0
		// and stays clear.
		innerRingPath.moveTo(294.25998f, 43.84f);
		innerRingPath.cubicTo(260.44397f, 43.84f, 227.65097f, 50.458f, 196.79198f, 63.510002f);
		innerRingPath.cubicTo(166.97498f, 76.122f, 140.19098f, 94.181f, 117.185974f, 117.186005f);
		innerRingPath.cubicTo(94.18097f, 140.19101f, 76.12097f, 166.975f, 63.50997f, 196.792f);
		innerRingPath.cubicTo(50.45797f, 227.651f, 43.839973f, 260.444f, 43.839973f, 294.26f);
		innerRingPath.cubicTo(43.839973f, 328.07602f, 50.457973f, 360.86902f, 63.50997f, 391.72803f);
		innerRingPath.cubicTo(76.12297f, 421.54602f, 94.18198f, 448.33102f, 117.185974f, 471.33405f);
		innerRingPath.cubicTo(140.19197f, 494.34006f, 166.97498f, 512.3981f, 196.79198f, 525.0101f);
		innerRingPath.cubicTo(227.64998f, 538.0621f, 260.443f, 544.68005f, 294.25998f, 544.68005f);
		innerRingPath.cubicTo(328.076f, 544.68005f, 360.869f, 538.0621f, 391.72998f, 525.0101f);
		innerRingPath.cubicTo(421.546f, 512.3981f, 448.33f, 494.33908f, 471.33398f, 471.33408f);
		innerRingPath.cubicTo(494.33798f, 448.32907f, 512.397f, 421.54608f, 525.01f, 391.73007f);
		innerRingPath.cubicTo(538.062f, 360.8701f, 544.68f, 328.07706f, 544.68f, 294.26007f);
		innerRingPath.cubicTo(544.68f, 260.44305f, 538.062f, 227.65106f, 525.01f, 196.79306f);
		innerRingPath.cubicTo(512.399f, 166.97705f, 494.34f, 140.19305f, 471.334f, 117.18706f);
		innerRingPath.cubicTo(448.329f, 94.18205f, 421.54602f, 76.123055f, 391.73f, 63.511055f);
		innerRingPath.cubicTo(360.86902f, 50.458004f, 328.07602f, 43.84f, 294.25998f, 43.84f);
		innerRingPath.close();
		// Done with the inner ring path...
		// Inverted view matrix...
		innerInverseMatrix.reset();
		viewMatrix.invert(innerInverseMatrix);
		innerInverseMatrix.preConcat(viewMatrix);
		innerInverseMatrix.mapPoints(scratchPoints);

		innerRingPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(innerRingPath, paint);
		canvas.restore();

		// Inverted view matrix...
		spareMatrix0.reset();
		viewMatrix.invert(spareMatrix0);
		spareMatrix0.preConcat(viewMatrix);
		spareMatrix0.mapPoints(scratchPoints);
		canvas.save();

		// Begin drawing the actual plus path...
		plusPath.reset();
		// A single closed contour. The bars are 42.84 units thick (x from 272.228 to 315.068, y
		// from 272.84 to 315.68) and cross at (293.648, 294.26). Rounded ends of radius 21.42
		// reach from 139.45 to 447.845 across and from 140.061 to 448.459 down.
		plusPath.moveTo(160.87f, 315.68f);
		plusPath.lineTo(272.228f, 315.68f);
		plusPath.lineTo(272.228f, 427.039f);
		// Each pair of cubics rounds one arm end with two quarter circles. The control points sit
		// 11.83 from the ends, and 11.83 / 21.42 ≈ 0.552, the usual factor for approximating a
		// quarter circle with one cubic.
		plusPath.cubicTo(272.228f, 438.869f, 281.818f, 448.459f, 293.648f, 448.459f);
		plusPath.cubicTo(305.479f, 448.459f, 315.06802f, 438.86902f, 315.06802f, 427.039f);
		plusPath.lineTo(315.06802f, 315.68f);
		plusPath.lineTo(426.42502f, 315.68f);
		plusPath.cubicTo(438.255f, 315.68f, 447.84503f, 306.09f, 447.84503f, 294.25998f);
		plusPath.cubicTo(447.84503f, 282.43f, 438.25504f, 272.83997f, 426.42502f, 272.83997f);
		plusPath.lineTo(315.06802f, 272.83997f);
		plusPath.lineTo(315.06802f, 161.481f);
		plusPath.cubicTo(315.06802f, 149.651f, 305.47803f, 140.061f, 293.648f, 140.061f);
		plusPath.cubicTo(281.81802f, 140.061f, 272.228f, 149.651f, 272.228f, 161.481f);
		plusPath.lineTo(272.228f, 272.84f);
		plusPath.lineTo(160.87f, 272.84f);
		plusPath.cubicTo(149.04f, 272.84f, 139.45f, 282.43f, 139.45f, 294.26f);
		plusPath.cubicTo(139.45f, 306.09f, 149.04f, 315.68f, 160.87f, 315.68f);
		plusPath.close();
		// Done drawing the plus path...
		// Inverted view matrix...
		plusInverseMatrix.reset();
		viewMatrix.invert(plusInverseMatrix);
		plusInverseMatrix.preConcat(viewMatrix);
		plusInverseMatrix.mapPoints(scratchPoints);

		// Draw the plus...
		plusPath.setFillType(Path.FillType.WINDING);
		// The plus reaches at most 447.845 from the origin side, short of the ring's inner edge at
		// 545.18, so it sits wholly in the ring's unfilled centre.
		canvas.drawPath(plusPath, paint);
		canvas.restore();
		canvas.save();

		// Begin drawing the plus outline path...
		plusOutlinePath.reset();
		// Outline of the plus, made of two contours. This one lies 0.5 outside the plus edges
		// (271.728, 448.959, and so on) and runs bottom, left, top, right. The second lies 0.5
		// inside (272.728, 447.959, and so on) and runs left, bottom, right, top. Under WINDING
		// only the 1-unit band between them is filled.
		plusOutlinePath.moveTo(293.648f, 448.959f);
		plusOutlinePath.cubicTo(281.561f, 448.959f, 271.728f, 439.126f, 271.728f, 427.039f);
		plusOutlinePath.lineTo(271.728f, 316.18f);
		plusOutlinePath.lineTo(160.87f, 316.18f);
		plusOutlinePath.cubicTo(148.78299f, 316.18f, 138.95f, 306.347f, 138.95f, 294.25998f);
		plusOutlinePath.cubicTo(138.95f, 282.17297f, 148.78299f, 272.33997f, 160.87f, 272.33997f);
		plusOutlinePath.lineTo(271.728f, 272.33997f);
		plusOutlinePath.lineTo(271.728f, 161.481f);
		plusOutlinePath.cubicTo(271.728f, 149.394f, 281.561f, 139.561f, 293.648f, 139.561f);
		plusOutlinePath.cubicTo(305.73502f, 139.561f, 315.56802f, 149.39401f, 315.56802f, 161.481f);
		plusOutlinePath.lineTo(315.56802f, 272.34f);
		plusOutlinePath.lineTo(426.42502f, 272.34f);
		plusOutlinePath.cubicTo(438.51202f, 272.34f, 448.34503f, 282.173f, 448.34503f, 294.26f);
		plusOutlinePath.cubicTo(448.34503f, 306.34702f, 438.51202f, 316.18002f, 426.42502f, 316.18002f);
		plusOutlinePath.lineTo(315.56802f, 316.18002f);
		plusOutlinePath.lineTo(315.56802f, 427.03903f);
		plusOutlinePath.cubicTo(315.56802f, 439.126f, 305.73502f, 448.959f, 293.648f, 448.959f);
		plusOutlinePath.close();
		plusOutlinePath.moveTo(160.87f, 273.34f);
		plusOutlinePath.cubicTo(149.33499f, 273.34f, 139.95f, 282.725f, 139.95f, 294.26f);
		plusOutlinePath.cubicTo(139.95f, 305.795f, 149.33499f, 315.18002f, 160.87f, 315.18002f);
		plusOutlinePath.lineTo(272.728f, 315.18002f);
		plusOutlinePath.lineTo(272.728f, 427.03903f);
		plusOutlinePath.cubicTo(272.728f, 438.57404f, 282.113f, 447.95905f, 293.648f, 447.95905f);
		plusOutlinePath.cubicTo(305.18402f, 447.95905f, 314.56802f, 438.57404f, 314.56802f, 427.03903f);
		plusOutlinePath.lineTo(314.56802f, 315.18f);
		plusOutlinePath.lineTo(426.42502f, 315.18f);
		plusOutlinePath.cubicTo(437.96002f, 315.18f, 447.34503f, 305.79498f, 447.34503f, 294.25998f);
		plusOutlinePath.cubicTo(447.34503f, 282.72498f, 437.96002f, 273.33997f, 426.42502f, 273.33997f);
		plusOutlinePath.lineTo(314.56802f, 273.33997f);
		plusOutlinePath.lineTo(314.56802f, 161.481f);
		plusOutlinePath.cubicTo(314.56802f, 149.946f, 305.183f, 140.561f, 293.648f, 140.561f);
		plusOutlinePath.cubicTo(282.113f, 140.561f, 272.728f, 149.946f, 272.728f, 161.481f);
		plusOutlinePath.lineTo(272.728f, 273.34f);
		plusOutlinePath.lineTo(160.87f, 273.34f);
		plusOutlinePath.close();
		// Done drawing the plus outline path...
		// Inverted view matrix...
		outlineInverseMatrix.reset();
		viewMatrix.invert(outlineInverseMatrix);
		outlineInverseMatrix.preConcat(viewMatrix);
		outlineInverseMatrix.mapPoints(scratchPoints);

		plusOutlinePath.setFillType(Path.FillType.WINDING);
		// Uses the same black paint, so this band overlaps the plus fill and extends it by 0.5
		// unit outward on every edge.
		canvas.drawPath(plusOutlinePath, paint);
		canvas.restore();

		// Inverted view matrix...
		spareMatrix1.reset();
		viewMatrix.invert(spareMatrix1);
		spareMatrix1.preConcat(viewMatrix);
		spareMatrix1.mapPoints(scratchPoints);

		// Inverted view matrix...
		spareMatrix2.reset();
		viewMatrix.invert(spareMatrix2);
		spareMatrix2.preConcat(viewMatrix);
		spareMatrix2.mapPoints(scratchPoints);


		// Inverted view matrix...
		spareMatrix3.reset();
		viewMatrix.invert(spareMatrix3);
		spareMatrix3.preConcat(viewMatrix);
		spareMatrix3.mapPoints(scratchPoints);

		// Closes the save made before the scale, returning the canvas to the caller's state. This
		// method makes five saves and five restores, and they pair up.
		canvas.restore();
	}

	/**
	 * Lint's WrongConstant check is suppressed for this method. Setting the flag first and
	 * returning early makes every call after the constructor's a no-op.
	 */
	@SuppressLint("WrongConstant")
	protected void ensureInitialized()
	{
		if (initialized)
			return;

		initialized = true;

		paint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

		baseMatrix = new Matrix();
		outerRingPath = new Path();
		outerInverseMatrix = new Matrix();
		innerRingPath = new Path();
		innerInverseMatrix = new Matrix();
		spareMatrix0 = new Matrix();
		plusInverseMatrix = new Matrix();
		plusPath = new Path();
		outlineInverseMatrix = new Matrix();
		plusOutlinePath = new Path();
		spareMatrix1 = new Matrix();
		spareMatrix2 = new Matrix();
		spareMatrix3 = new Matrix();
	}
}
