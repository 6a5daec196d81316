/*
 * Draws a fixed vector badge, scaling a 588.51996-unit square design space to the requested width
 * and height. The badge has a filled ring, a thin outline along both edges of that ring, a
 * horizontal rounded bar across the center and a thin outline around that bar, all filled with one
 * opaque black Paint. The Paint, Paths and Matrices are allocated once by initObjects, which the
 * constructor calls and each drawContent calls again first, and are then reused. Each draw resets
 * and rebuilds every path before filling it. release drops these objects and clears the
 * initialized flag, so the next drawContent allocates them afresh.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class RingBadgeIcon extends VectorIconBase {

	/**
	 * A single Paint is shared by all four shapes; drawContent resets it and reapplies the same
	 * settings on every call, so no state from an earlier draw carries over.
	 */
	private Paint paint;
	private android.graphics.Typeface typeface;

	private Matrix canvasMatrix;

	/**
	 * Transform used by the per-shape matrix steps; it is replaced on each draw, either with a new
	 * copy of the host view's matrix or with the canvas's current matrix.
	 */
	private Matrix viewMatrix;

	/**
	 * Each Path is cleared with reset and rebuilt from the same fixed coordinates on every draw,
	 * so only the object is reused, not its contents.
	 */
	private Path ringPath;
	private Matrix ringMatrix;
	private Path circlePath;
	private Matrix circleMatrix;
	private Matrix innerMatrix;
	private Path barPath;
	private Matrix barMatrix;
	private Path barOutlinePath;
	private Matrix barOutlineMatrix;
	private Matrix spareMatrix1;
	private Matrix spareMatrix2;
	private Matrix spareMatrix3;
	/**
	 * Set by initObjects and cleared by release; while it is true, initObjects allocates nothing.
	 */
	private boolean initialized;

	/**
	 * May be null, in which case drawContent takes its matrix from the canvas instead.
	 */
	private final View hostView;

	/**
	 * Static, so one array is shared by every instance of this class; each mapPoints call in
	 * drawContent rewrites its eight values (four x,y pairs) in place.
	 */
	private static final float[] scratchPoints = { 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f };

	/**
	 * Allocates the drawing objects up front so the first drawContent finds them ready.
	 */
	public RingBadgeIcon(View view) {
		hostView = view;
		initObjects();
	}
	/**
	 * Nulls every Paint, Path and Matrix field and clears initialized, so the next drawContent
	 * runs initObjects in full and allocates them again; typeface and hostView are kept.
	 */
	@Override
	public void release() {
		paint = null;
		ringPath = null;
		circlePath = null;
		barPath = null;
		barOutlinePath = null;
		canvasMatrix = null;
		viewMatrix = null;
		ringMatrix = null;
		circleMatrix = null;
		innerMatrix = null;
		barMatrix = null;
		barOutlineMatrix = null;
		spareMatrix1 = null;
		spareMatrix2 = null;
		spareMatrix3 = null;
		initialized = false;
	}
	/**
	 * Order: allocate if needed, save and apply the design-to-pixel scale, configure the paint,
	 * pick viewMatrix, then fill the ring, ring outline, bar and bar outline in that order, each
	 * inside its own save/restore, so later shapes paint over earlier ones.
	 */
	@Override
	public void drawContent(Canvas canvas, int width, int height, int color3Int, float count) {
		initObjects();
		canvas.save();
		// Maps the design square onto the target size: width 100 gives scaleX = 100 / 588.51996 ≈
		// 0.170, so the ring's bottom point at y 588.019 lands near 99.9 px. A width or height of
		// 0 collapses that axis.
		float scaleX = width / 588.51996f;
		float scaleY = height / 588.51996f;
		canvas.scale(scaleX, scaleY);
		// Reset clears any earlier settings so each draw starts from the same paint state; the
		// FILL style makes every shape below a solid area rather than a stroked line.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(0xff000000);
		paint.setTextSize(16.0f);
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		// Reset to identity, so concatenating it leaves the canvas transform unchanged.
		canvasMatrix.reset();
		canvas.concat(canvasMatrix);
		canvas.concat(canvasMatrix);

		// With a host view, viewMatrix becomes a new Matrix holding a copy of that view's own
		// transform. Without one, it is the canvas's current matrix, which already includes the
		// scale applied above.
		if (hostView != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(hostView.getMatrix());
		} else
			viewMatrix = canvas.getMatrix();
		canvas.save();
		// Outer contour: a closed curve around the center (294.26, 294.26) with a radius of about
		// 293.76, running from the lower left through the bottom, right, top and left back to the
		// start.
		ringPath.reset();
		ringPath.moveTo(23.594002f, 408.61102f);
		ringPath.cubicTo(38.391003f, 443.59302f, 59.569004f, 475.00702f, 86.541f, 501.98004f);
		ringPath.cubicTo(113.512f, 528.95105f, 144.926f, 550.12805f, 179.909f, 564.92505f);
		ringPath.cubicTo(216.13899f, 580.249f, 254.613f, 588.01904f, 294.261f, 588.01904f);
		ringPath.cubicTo(333.909f, 588.01904f, 372.382f, 580.249f, 408.61298f, 564.92505f);
		ringPath.cubicTo(443.59497f, 550.12805f, 475.00897f, 528.9501f, 501.982f, 501.98004f);
		ringPath.cubicTo(528.953f, 475.00705f, 550.13f, 443.59305f, 564.927f, 408.61102f);
		ringPath.cubicTo(580.251f, 372.381f, 588.021f, 333.90802f, 588.021f, 294.25903f);
		ringPath.cubicTo(588.021f, 254.61203f, 580.251f, 216.13803f, 564.927f, 179.90703f);
		ringPath.cubicTo(550.13f, 144.92403f, 528.952f, 113.510025f, 501.982f, 86.539024f);
		ringPath.cubicTo(475.009f, 59.567024f, 443.595f, 38.389027f, 408.61298f, 23.592022f);
		ringPath.cubicTo(372.381f, 8.27f, 333.90802f, 0.5f, 294.25998f, 0.5f);
		ringPath.cubicTo(254.61298f, 0.5f, 216.13898f, 8.27f, 179.90797f, 23.594002f);
		ringPath.cubicTo(144.92497f, 38.390003f, 113.51197f, 59.569004f, 86.53997f, 86.541f);
		ringPath.cubicTo(59.56797f, 113.512f, 38.389973f, 144.926f, 23.592968f, 179.909f);
		ringPath.cubicTo(8.27f, 216.139f, 0.5f, 254.61201f, 0.5f, 294.25998f);
		ringPath.cubicTo(0.5f, 333.90802f, 8.27f, 372.381f, 23.594002f, 408.61102f);
		ringPath.close();
		// Inner contour with a radius of about 250.92, traced in the opposite rotational direction
		// to the outer one. Under WINDING fill this leaves the central disc empty and paints only
		// the band between the two radii.
		ringPath.moveTo(63.049004f, 196.59702f);
		ringPath.cubicTo(75.686005f, 166.72002f, 93.781006f, 139.88301f, 116.832f, 116.83201f);
		ringPath.cubicTo(139.883f, 93.781006f, 166.72f, 75.686005f, 196.59702f, 63.049007f);
		ringPath.cubicTo(227.51701f, 49.97101f, 260.376f, 43.340004f, 294.26f, 43.340004f);
		ringPath.cubicTo(328.143f, 43.340004f, 361.002f, 49.971004f, 391.924f, 63.050003f);
		ringPath.cubicTo(421.799f, 75.686005f, 448.63702f, 93.782005f, 471.68802f, 116.83301f);
		ringPath.cubicTo(494.739f, 139.884f, 512.83405f, 166.72101f, 525.471f, 196.59802f);
		ringPath.cubicTo(538.549f, 227.51802f, 545.18f, 260.377f, 545.18f, 294.26f);
		ringPath.cubicTo(545.18f, 328.143f, 538.549f, 361.002f, 525.471f, 391.924f);
		ringPath.cubicTo(512.834f, 421.799f, 494.739f, 448.63702f, 471.68802f, 471.68802f);
		ringPath.cubicTo(448.63702f, 494.739f, 421.799f, 512.83405f, 391.924f, 525.471f);
		ringPath.cubicTo(361.002f, 538.549f, 328.143f, 545.18f, 294.26f, 545.18f);
		ringPath.cubicTo(260.377f, 545.18f, 227.518f, 538.549f, 196.59702f, 525.471f);
		ringPath.cubicTo(166.72002f, 512.834f, 139.88301f, 494.739f, 116.83201f, 471.68802f);
		ringPath.cubicTo(93.781006f, 448.63702f, 75.686005f, 421.799f, 63.049007f, 391.922f);
		ringPath.cubicTo(49.97101f, 361.00198f, 43.340004f, 328.143f, 43.340004f, 294.26f);
		ringPath.cubicTo(43.34f, 260.376f, 49.971f, 227.518f, 63.049004f, 196.59702f);
		ringPath.close();
		// invert writes the inverse of viewMatrix into ringMatrix when viewMatrix is invertible
		// (otherwise ringMatrix stays identity). preConcat then forms that result times
		// viewMatrix, and mapPoints applies it in place to the shared scratchPoints.
		ringMatrix.reset();
		viewMatrix.invert(ringMatrix);
		ringMatrix.preConcat(viewMatrix);
		ringMatrix.mapPoints(scratchPoints);
		ringPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(ringPath, paint);
		canvas.restore();

		canvas.save();
		// Four closed contours form two bands, each 1 unit wide: the first pair has radii 294.26
		// and 293.26, the second pair 251.42 and 250.42. Within each pair the contours run in
		// opposite directions, so WINDING paints only the band, which straddles a ring edge at
		// about 293.76 or 250.92.
		circlePath.reset();
		circlePath.moveTo(294.25998f, 588.51996f);
		circlePath.cubicTo(254.54398f, 588.51996f, 216.00497f, 580.73694f, 179.71397f, 565.38696f);
		circlePath.cubicTo(144.67097f, 550.56494f, 113.20397f, 529.35095f, 86.18797f, 502.33395f);
		circlePath.cubicTo(59.17097f, 475.31595f, 37.95697f, 443.84995f, 23.133968f, 408.80594f);
		circlePath.cubicTo(7.783f, 372.514f, 0.0f, 333.975f, 0.0f, 294.25998f);
		circlePath.cubicTo(0.0f, 254.54495f, 7.783f, 216.00697f, 23.133001f, 179.71397f);
		circlePath.cubicTo(37.955f, 144.67097f, 59.170006f, 113.20397f, 86.187004f, 86.18797f);
		circlePath.cubicTo(113.20401f, 59.16997f, 144.67001f, 37.95597f, 179.71301f, 23.133968f);
		circlePath.cubicTo(216.00601f, 7.783f, 254.54501f, 0.0f, 294.25998f, 0.0f);
		circlePath.cubicTo(333.97495f, 0.0f, 372.51398f, 7.783f, 408.80597f, 23.133001f);
		circlePath.cubicTo(443.84897f, 37.955f, 475.31696f, 59.170006f, 502.33398f, 86.187004f);
		circlePath.cubicTo(529.35f, 113.203f, 550.563f, 144.669f, 565.38696f, 179.71301f);
		circlePath.cubicTo(580.73694f, 216.005f, 588.51996f, 254.544f, 588.51996f, 294.25903f);
		circlePath.cubicTo(588.51996f, 333.97406f, 580.73694f, 372.51404f, 565.38696f, 408.80505f);
		circlePath.cubicTo(550.56494f, 443.84805f, 529.35095f, 475.31604f, 502.33395f, 502.33307f);
		circlePath.cubicTo(475.31595f, 529.3501f, 443.84894f, 550.56305f, 408.80594f, 565.3851f);
		circlePath.cubicTo(372.515f, 580.736f, 333.976f, 588.51996f, 294.25998f, 588.51996f);
		circlePath.close();
		circlePath.moveTo( 294.25998f, 1.0f);
		circlePath.cubicTo(254.67998f, 1.0f, 216.27197f, 8.757f, 180.10297f, 24.054f);
		circlePath.cubicTo(145.17897f, 38.825f, 113.81896f, 59.968002f, 86.89396f, 86.894f);
		circlePath.cubicTo(59.968956f, 113.819f, 38.82596f, 145.179f, 24.053959f, 180.103f);
		circlePath.cubicTo(8.757f, 216.272f, 1.0f, 254.68f, 1.0f, 294.25998f);
		circlePath.cubicTo(1.0f, 333.83997f, 8.757f, 372.248f, 24.054f, 408.417f);
		circlePath.cubicTo(38.826f, 443.341f, 59.969f, 474.701f, 86.894f, 501.62698f);
		circlePath.cubicTo(113.819f, 528.552f, 145.179f, 549.693f, 180.103f, 564.46497f);
		circlePath.cubicTo(216.26999f, 579.76294f, 254.679f, 587.51996f, 294.26f, 587.51996f);
		circlePath.cubicTo(333.841f, 587.51996f, 372.24902f, 579.76294f, 408.41702f, 564.46497f);
		circlePath.cubicTo(443.34003f, 549.694f, 474.7f, 528.55194f, 501.627f, 501.62695f);
		circlePath.cubicTo(528.552f, 474.69995f, 549.693f, 443.33997f, 564.465f, 408.41696f);
		circlePath.cubicTo(579.763f, 372.24896f, 587.52f, 333.84094f, 587.52f, 294.25995f);
		circlePath.cubicTo(587.52f, 254.67896f, 579.763f, 216.27094f, 564.465f, 180.10294f);
		circlePath.cubicTo(549.69403f, 145.17793f, 528.551f, 113.81793f, 501.627f, 86.89393f);
		circlePath.cubicTo(474.7f, 59.967926f, 443.34003f, 38.825928f, 408.41702f, 24.053928f);
		circlePath.cubicTo(372.24802f, 8.757f, 333.84f, 1.0f, 294.25998f, 1.0f);
		circlePath.close();
		// Second pair, outlining the ring's inner edge.
		circlePath.moveTo( 294.25998f, 545.68f);
		circlePath.cubicTo(260.30798f, 545.68f, 227.38498f, 539.035f, 196.40298f, 525.932f);
		circlePath.cubicTo(166.46698f, 513.27f, 139.57698f, 495.138f, 116.47998f, 472.04102f);
		circlePath.cubicTo(93.38398f, 448.945f, 75.252975f, 422.05502f, 62.58998f, 392.11603f);
		circlePath.cubicTo(49.484f, 361.135f, 42.84f, 328.21103f, 42.84f, 294.25998f);
		circlePath.cubicTo(42.84f, 260.30997f, 49.485f, 227.38599f, 62.589f, 196.40298f);
		circlePath.cubicTo(75.251f, 166.46698f, 93.382f, 139.57698f, 116.479004f, 116.47998f);
		circlePath.cubicTo(139.576f, 93.38298f, 166.466f, 75.25198f, 196.40201f, 62.58998f);
		circlePath.cubicTo(227.38501f, 49.48598f, 260.30902f, 42.84098f, 294.259f, 42.84098f);
		circlePath.cubicTo(328.21f, 42.84098f, 361.134f, 49.48598f, 392.117f, 62.59098f);
		circlePath.cubicTo(422.05402f, 75.25298f, 448.943f, 93.38398f, 472.04f, 116.48098f);
		circlePath.cubicTo(495.138f, 139.57898f, 513.269f, 166.46898f, 525.931f, 196.40399f);
		circlePath.cubicTo(539.03503f, 227.38599f, 545.679f, 260.31f, 545.679f, 294.261f);
		circlePath.cubicTo(545.679f, 328.21198f, 539.034f, 361.136f, 525.931f, 392.119f);
		circlePath.cubicTo(513.268f, 422.056f, 495.13702f, 448.94598f, 472.04004f, 472.042f);
		circlePath.cubicTo(448.94403f, 495.139f, 422.05405f, 513.27f, 392.11703f, 525.932f);
		circlePath.cubicTo(361.135f, 539.03503f, 328.21103f, 545.68f, 294.25998f, 545.68f);
		circlePath.close();
		circlePath.moveTo( 294.25998f, 43.84f);
		circlePath.cubicTo(260.44397f, 43.84f, 227.65097f, 50.458f, 196.79198f, 63.510002f);
		circlePath.cubicTo(166.97498f, 76.122f, 140.19098f, 94.181f, 117.185974f, 117.186005f);
		circlePath.cubicTo(94.18097f, 140.19101f, 76.12097f, 166.975f, 63.50997f, 196.792f);
		circlePath.cubicTo(50.45797f, 227.651f, 43.839973f, 260.444f, 43.839973f, 294.26f);
		circlePath.cubicTo(43.839973f, 328.07602f, 50.457973f, 360.86902f, 63.50997f, 391.72803f);
		circlePath.cubicTo(76.12297f, 421.54602f, 94.18198f, 448.33102f, 117.185974f, 471.33405f);
		circlePath.cubicTo(140.19197f, 494.34006f, 166.97498f, 512.3981f, 196.79198f, 525.0101f);
		circlePath.cubicTo(227.64998f, 538.0621f, 260.443f, 544.68005f, 294.25998f, 544.68005f);
		circlePath.cubicTo(328.076f, 544.68005f, 360.869f, 538.0621f, 391.72998f, 525.0101f);
		circlePath.cubicTo(421.546f, 512.3981f, 448.33f, 494.33908f, 471.33398f, 471.33408f);
		circlePath.cubicTo(494.33798f, 448.32907f, 512.397f, 421.54608f, 525.01f, 391.73007f);
		circlePath.cubicTo(538.062f, 360.8701f, 544.68f, 328.07706f, 544.68f, 294.26007f);
		circlePath.cubicTo(544.68f, 260.44305f, 538.062f, 227.65106f, 525.01f, 196.79306f);
		circlePath.cubicTo(512.399f, 166.97705f, 494.34f, 140.19305f, 471.334f, 117.18706f);
		circlePath.cubicTo(448.329f, 94.18205f, 421.54602f, 76.123055f, 391.73f, 63.511055f);
		circlePath.cubicTo(360.86902f, 50.458004f, 328.07602f, 43.84f, 294.25998f, 43.84f);
		circlePath.close();

		// Same invert, preConcat and mapPoints sequence as for the ring, again rewriting
		// scratchPoints.
		circleMatrix.reset();
		viewMatrix.invert(circleMatrix);
		circleMatrix.preConcat(viewMatrix);
		circleMatrix.mapPoints(scratchPoints);
		circlePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(circlePath, paint);
		canvas.restore();

		innerMatrix.reset();
		viewMatrix.invert(innerMatrix);
		innerMatrix.preConcat(viewMatrix);
		innerMatrix.mapPoints(scratchPoints);
		canvas.save();
		// Horizontal capsule centered on y 294.26, with straight edges at y 315.68 and 272.84
		// spanning x 160.87 to 426.426. Its round ends have radius 21.42 and reach x 139.45 and
		// 447.846. As a single contour, it fills solid.
		barPath.reset();
		barPath.moveTo( 160.87f, 315.68f);
		barPath.lineTo( 426.426f, 315.68f);
		barPath.cubicTo( 438.25598f, 315.68f, 447.846f, 306.09f, 447.846f, 294.25998f);
		barPath.cubicTo( 447.846f, 282.43f, 438.256f, 272.83997f, 426.426f, 272.83997f);
		barPath.lineTo( 160.87f, 272.83997f);
		barPath.cubicTo( 149.04f, 272.83997f, 139.45f, 282.42996f, 139.45f, 294.25998f);
		barPath.cubicTo( 139.45f, 306.09f, 149.04f, 315.68f, 160.87f, 315.68f);
		barPath.close();

		barMatrix.reset();
		viewMatrix.invert(barMatrix);
		barMatrix.preConcat(viewMatrix);
		barMatrix.mapPoints(scratchPoints);
		barPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barPath, paint);
		canvas.restore();
		canvas.save();
		// Outer contour of a 1-unit border lying 0.5 outside the bar's edges (y 316.18 and 272.34,
		// x 138.95 to 448.346), traced in the opposite direction to the inner contour that
		// follows.
		barOutlinePath.reset();
		barOutlinePath.moveTo( 426.42603f, 316.18f);
		barOutlinePath.lineTo( 160.87f, 316.18f);
		barOutlinePath.cubicTo( 148.78299f, 316.18f, 138.95f, 306.347f, 138.95f, 294.25998f);
		barOutlinePath.cubicTo( 138.95f, 282.17297f, 148.78299f, 272.33997f, 160.87f, 272.33997f);
		barOutlinePath.lineTo( 426.426f, 272.33997f);
		barOutlinePath.cubicTo( 438.513f, 272.33997f, 448.346f, 282.17297f, 448.346f, 294.25998f);
		barOutlinePath.cubicTo( 448.346f, 306.347f, 438.51303f, 316.18f, 426.42603f, 316.18f);
		barOutlinePath.close();
		// Inner contour lying 0.5 inside the bar's edges (y 315.18 and 273.34); its opposite
		// direction leaves its interior unpainted, so only the border band is filled over the
		// solid bar.
		barOutlinePath.moveTo( 160.87f, 273.34f);
		barOutlinePath.cubicTo( 149.33499f, 273.34f, 139.95f, 282.725f, 139.95f, 294.26f);
		barOutlinePath.cubicTo( 139.95f, 305.795f, 149.33499f, 315.18002f, 160.87f, 315.18002f);
		barOutlinePath.lineTo( 426.426f, 315.18002f);
		barOutlinePath.cubicTo( 437.961f, 315.18002f, 447.346f, 305.795f, 447.346f, 294.26f);
		barOutlinePath.cubicTo( 447.346f, 282.725f, 437.961f, 273.34f, 426.426f, 273.34f);
		barOutlinePath.lineTo( 160.87f, 273.34f);
		barOutlinePath.close();

		barOutlineMatrix.reset();
		viewMatrix.invert(barOutlineMatrix);
		barOutlineMatrix.preConcat(viewMatrix);
		barOutlineMatrix.mapPoints(scratchPoints);
		barOutlinePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barOutlinePath, paint);
		canvas.restore();
		// Three further repetitions of the same matrix sequence, each again rewriting
		// scratchPoints in place.
		spareMatrix1.reset();
		viewMatrix.invert(spareMatrix1);
		spareMatrix1.preConcat(viewMatrix);
		spareMatrix1.mapPoints(scratchPoints);
		spareMatrix2.reset();
		viewMatrix.invert(spareMatrix2);
		spareMatrix2.preConcat(viewMatrix);
		spareMatrix2.mapPoints(scratchPoints);
		spareMatrix3.reset();
		viewMatrix.invert(spareMatrix3);
		spareMatrix3.preConcat(viewMatrix);
		spareMatrix3.mapPoints(scratchPoints);
		// Pops the save made right after initObjects, removing the scale so the caller's canvas
		// transform is as it was before drawContent.
		canvas.restore();
	}
	/**
	 * Runs once per instance until release, guarded by the initialized flag. Both the constructor and each
	 * draw call it.
	 */
	@SuppressLint("WrongConstant")
	protected void initObjects() {
		// Returning here keeps repeated drawContent calls from allocating new objects on every
		// frame.
		if (initialized)
			return;

		initialized = true;
		paint = new Paint();
		// release does not null typeface, so after a release this line replaces it with a newly
		// created one.
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		canvasMatrix = new Matrix();
		ringPath = new Path();
		ringMatrix = new Matrix();
		circlePath = new Path();
		circleMatrix = new Matrix();
		innerMatrix = new Matrix();
		barPath = new Path();
		barMatrix = new Matrix();
		barOutlinePath = new Path();
		barOutlineMatrix = new Matrix();
		spareMatrix1 = new Matrix();
		spareMatrix2 = new Matrix();
		spareMatrix3 = new Matrix();
	}


}
