/*
 * Draws a thick rounded frame with a diagonal two-headed arrow inside it, as filled vector paths
 * in the color passed to drawContent. The geometry is authored in a 511-unit space. SCALE_VALUES
 * maps that space down to 16 units, and drawContent then scales those 16 units to the requested
 * w×h pixels. Paints, paths and matrices are allocated once in ensureInitialized, which the
 * constructor calls, and each draw resets and rebuilds them so no geometry carries over from one
 * frame to the next.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class FullscreenIcon extends VectorIconBase {

	/**
	 * Row-major 3×3 values for Matrix.setValues: scaleX and scaleY of 0.03131115 with a tiny y
	 * translation. Since 511 × 0.03131115 ≈ 16, the frame's far corner (511, 471) lands near
	 * (16.0, 14.75), inside the 16-unit box that canvas.scale sets up in drawContent.
	 */
	private static final float[] SCALE_VALUES = new float[] { 0.03131115f, 0.0F, 0.0F, 0.0F, 0.03131115f, 8.359270E-05f, 0.0F, 0.0F, 1.0F };

	/**
	 * Eight floats forming four x,y pairs; mapPoints(float[]) writes its results back into this
	 * same array.
	 */
	private static final float[] ZERO_POINTS = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };

	/**
	 * Supplies the transform read during drawContent; when it is null, the canvas's current matrix
	 * is read instead.
	 */
	private final View view;

	/**
	 * Set to true at the start of ensureInitialized, so the allocations there run once per
	 * instance.
	 */
	private boolean initialized;
	private Paint textPaint;
	private Typeface typeface;
	private Matrix rootMatrix;
	private Matrix baseMatrix;
	private Matrix frameInverseMatrix;
	private Matrix viewInverseMatrix;
	private Path framePath;
	private Matrix scaleMatrix;
	private Path arrowPath;
	private Matrix arrowInverseMatrix;
	private Matrix layer1Matrix;
	private Matrix layer2Matrix;
	private Matrix layer3Matrix;
	private Matrix layer4Matrix;
	private Matrix layer5Matrix;
	private Matrix layer6Matrix;
	private Matrix layer7Matrix;
	private Matrix layer8Matrix;
	private Matrix layer9Matrix;
	private Matrix layer10Matrix;
	private Matrix layer11Matrix;
	private Matrix layer12Matrix;
	private Matrix layer13Matrix;
	private Matrix layer14Matrix;
	private Matrix layer15Matrix;

	/**
	 * The view may be null; allocating here means drawContent finds its objects ready on the first
	 * frame.
	 */
	public FullscreenIcon(View view) {
		this.view = view;
		ensureInitialized();
	}

	@Override
	public void release() {
		this.textPaint = null;
		this.framePath = null;
		this.baseMatrix = null;
		this.scaleMatrix = null;
		this.layer1Matrix = null;
		this.layer2Matrix = null;
		this.layer3Matrix = null;
		this.layer4Matrix = null;
		this.layer5Matrix = null;
		this.layer6Matrix = null;
		this.layer7Matrix = null;
		this.layer8Matrix = null;
		this.layer9Matrix = null;
		this.layer10Matrix = null;
		this.layer11Matrix = null;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h, int c, float a) {
		ensureInitialized();
		canvas.save();
		// The scale factors come from the pixel size: w = 48 gives 3 pixels per icon unit.
		canvas.scale(w / 16.0F, h / 16.0F);
		Matrix matrix = this.baseMatrix;
		// baseMatrix is reset before preConcat so the scale is applied once per frame instead of
		// compounding across draws.
		matrix.reset();
		matrix = this.scaleMatrix;
		matrix.reset();
		matrix.setValues(SCALE_VALUES);
		Matrix baseMatrix = this.baseMatrix;
		baseMatrix.preConcat(matrix);
		matrix = this.layer1Matrix;
		// Each layer matrix is reset before its translation, so the -495 offset does not
		// accumulate over repeated draws.
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer2Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer3Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer4Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer5Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer6Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer7Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer8Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer9Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer10Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer11Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer12Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer13Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer14Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		matrix = this.layer15Matrix;
		matrix.reset();
		matrix.preTranslate(0.0F, -495.0F);
		Paint textPaint = this.textPaint;
		// Clears whatever the previous draw left on the shared paint before the fill settings are
		// applied.
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(c);
		textPaint.setTextSize(16.0F);
		textPaint.setTypeface(this.typeface);
		textPaint.setStrikeThruText(false);
		textPaint.setUnderlineText(false);
		Matrix rootMatrix = this.rootMatrix;
		rootMatrix.reset();
		canvas.concat(rootMatrix);
		Matrix postM;
		// Uses the view's matrix when a view was given, otherwise the canvas's current matrix.
		if (view != null)  {
			postM = new Matrix();
			postM.set(view.getMatrix());
		} else {
			postM = canvas.getMatrix();
		}
		// This save scopes baseMatrix to the frame and the arrow; the restore that follows the
		// arrow removes it.
		canvas.save();
		canvas.concat(baseMatrix);
		Matrix concatM;
		if (view != null)  {
			concatM = new Matrix();
			concatM.set(view.getMatrix());
		} else {
			concatM = canvas.getMatrix();
		}
		canvas.save();
		Path framePath = this.framePath;
		// The frame is two contours: an outer rounded rectangle from (0, 40) to (511, 471) with
		// corner radius 55.5, and an inner one inset by 15 units. The outer contour runs leftward
		// along its top edge and the inner one runs rightward, so under WINDING their winding
		// numbers cancel inside and only a 15-unit band is filled. Reversing either contour would
		// fill the whole rectangle.
		framePath.reset();
		framePath.moveTo(455.5F, 40.0F);
		framePath.lineTo(55.5F, 40.0F);
		framePath.cubicTo(24.897001F, 40.0F, 0.0F, 64.897F, 0.0F, 95.5F);
		framePath.lineTo(0.0F, 415.5F);
		framePath.cubicTo(0.0F, 446.10303F, 24.897001F, 471.0F, 55.5F, 471.0F);
		framePath.lineTo(455.5F, 471.0F);
		framePath.cubicTo(486.103F, 471.0F, 511.0F, 446.103F, 511.0F, 415.5F);
		framePath.lineTo(511.0F, 95.5F);
		framePath.cubicTo(511.0F, 64.897F, 486.10303F, 40.0F, 455.5F, 40.0F);
		framePath.close();
		framePath.moveTo(496.0F, 415.5F);
		framePath.cubicTo(496.0F, 437.832F, 477.832F, 456.0F, 455.5F, 456.0F);
		framePath.lineTo(55.5F, 456.0F);
		framePath.cubicTo(33.168003F, 456.0F, 15.0F, 437.83203F, 15.0F, 415.5F);
		framePath.lineTo(15.0F, 95.5F);
		framePath.cubicTo(15.0F, 73.16801F, 33.168003F, 55.0F, 55.5F, 55.0F);
		framePath.lineTo(455.5F, 55.0F);
		framePath.cubicTo(477.832F, 55.0F, 496.0F, 73.168F, 496.0F, 95.5F);
		framePath.close();
		Matrix frameInverseMatrix = this.frameInverseMatrix;
		frameInverseMatrix.reset();
		concatM.invert(frameInverseMatrix);
		frameInverseMatrix.preConcat(concatM);
		frameInverseMatrix.mapPoints(ZERO_POINTS);
		framePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(framePath, textPaint);
		canvas.restore();
		// A separate save for the arrow, so it draws under exactly the same baseMatrix as the
		// frame.
		canvas.save();
		Path arrowPath = this.arrowPath;
		// One closed outline, 15 units wide, running from an L-shaped head at the top-right corner
		// near (407, 104) to one at the bottom-left near (108, 403). The shaft lies between two
		// 45° edges, (381.393, 119)–(123, 377.393) and (133.607, 388)–(392, 129.607), whose x+y
		// values differ by 21.214, which is 15 units measured perpendicular to the shaft.
		arrowPath.reset();
		arrowPath.moveTo(399.5F, 104.0F);
		arrowPath.lineTo(311.5F, 104.0F);
		arrowPath.cubicTo(307.358F, 104.0F, 304.0F, 107.357F, 304.0F, 111.5F);
		arrowPath.cubicTo(304.0F, 115.643F, 307.358F, 119.0F, 311.5F, 119.0F);
		arrowPath.lineTo(381.393F, 119.0F);
		arrowPath.lineTo(123.0F, 377.393F);
		arrowPath.lineTo(123.0F, 307.5F);
		arrowPath.cubicTo(123.0F, 303.357F, 119.642F, 300.0F, 115.5F, 300.0F);
		arrowPath.cubicTo(111.358F, 300.0F, 108.0F, 303.357F, 108.0F, 307.5F);
		// The run of short cubics that follows rounds the outer corner of the bottom-left head,
		// from (108, 395.5) to (115.5, 403): a quarter turn of radius 7.5.
		arrowPath.lineTo(108.0F, 395.498F);
		arrowPath.cubicTo(108.0F, 395.74597F, 108.013F, 395.994F, 108.037F, 396.24197F);
		arrowPath.cubicTo(108.047005F, 396.34897F, 108.068F, 396.45297F, 108.083F, 396.55896F);
		arrowPath.cubicTo(108.103F, 396.69495F, 108.119F, 396.83197F, 108.146F, 396.96695F);
		arrowPath.cubicTo(108.170006F, 397.09094F, 108.205F, 397.20996F, 108.235F, 397.33096F);
		arrowPath.cubicTo(108.264F, 397.44696F, 108.29F, 397.56396F, 108.324F, 397.67795F);
		arrowPath.cubicTo(108.36F, 397.79794F, 108.405F, 397.91394F, 108.448F, 398.03094F);
		arrowPath.cubicTo(108.489F, 398.14496F, 108.526F, 398.25894F, 108.572F, 398.37094F);
		arrowPath.cubicTo(108.617F, 398.48093F, 108.671F, 398.58594F, 108.721F, 398.69293F);
		arrowPath.cubicTo(108.775F, 398.80792F, 108.826004F, 398.92294F, 108.886F, 399.03592F);
		arrowPath.cubicTo(108.941F, 399.13892F, 109.004F, 399.2379F, 109.064F, 399.33792F);
		arrowPath.cubicTo(109.129005F, 399.44693F, 109.191F, 399.55792F, 109.263F, 399.66492F);
		arrowPath.cubicTo(109.337F, 399.7759F, 109.42F, 399.8799F, 109.5F, 399.9869F);
		arrowPath.cubicTo(109.567F, 400.0759F, 109.629F, 400.1679F, 109.7F, 400.2549F);
		arrowPath.cubicTo(109.848F, 400.4359F, 110.005F, 400.6079F, 110.169F, 400.77393F);
		arrowPath.cubicTo(110.179F, 400.78394F, 110.187F, 400.79492F, 110.197F, 400.80493F);
		arrowPath.cubicTo(110.208F, 400.81592F, 110.221F, 400.82593F, 110.232F, 400.83694F);
		arrowPath.cubicTo(110.396F, 400.99994F, 110.567F, 401.15494F, 110.746F, 401.30194F);
		arrowPath.cubicTo(110.833F, 401.37296F, 110.924F, 401.43494F, 111.013F, 401.50095F);
		arrowPath.cubicTo(111.12F, 401.58093F, 111.224F, 401.66394F, 111.336F, 401.73795F);
		arrowPath.cubicTo(111.441F, 401.80896F, 111.550995F, 401.86896F, 111.659F, 401.93396F);
		arrowPath.cubicTo(111.760994F, 401.99496F, 111.861F, 402.05896F, 111.965996F, 402.11597F);
		arrowPath.cubicTo(112.076F, 402.17496F, 112.188995F, 402.22397F, 112.301994F, 402.27795F);
		arrowPath.cubicTo(112.410995F, 402.32996F, 112.519F, 402.38394F, 112.631F, 402.42996F);
		arrowPath.cubicTo(112.741F, 402.47498F, 112.853F, 402.51196F, 112.964F, 402.55197F);
		arrowPath.cubicTo(113.083F, 402.59497F, 113.201996F, 402.64096F, 113.324F, 402.67798F);
		arrowPath.cubicTo(113.435F, 402.71097F, 113.547F, 402.736F, 113.659F, 402.76398F);
		arrowPath.cubicTo(113.784F, 402.796F, 113.908F, 402.83096F, 114.035995F, 402.856F);
		arrowPath.cubicTo(114.16499F, 402.88098F, 114.296F, 402.89697F, 114.425995F, 402.916F);
		arrowPath.cubicTo(114.537994F, 402.93198F, 114.646996F, 402.95297F, 114.759995F, 402.964F);
		arrowPath.cubicTo(115.006F, 402.98798F, 115.25299F, 403.00098F, 115.49999F, 403.00098F);
		arrowPath.lineTo(203.5F, 403.00098F);
		arrowPath.cubicTo(207.642F, 403.00098F, 211.0F, 399.64398F, 211.0F, 395.50098F);
		arrowPath.cubicTo(211.0F, 391.35797F, 207.642F, 388.00098F, 203.5F, 388.00098F);
		arrowPath.lineTo(133.60701F, 388.00098F);
		arrowPath.lineTo(392.0F, 129.60701F);
		arrowPath.lineTo(392.0F, 199.5F);
		arrowPath.cubicTo(392.0F, 203.643F, 395.358F, 207.0F, 399.5F, 207.0F);
		arrowPath.cubicTo(403.642F, 207.0F, 407.0F, 203.643F, 407.0F, 199.5F);
		arrowPath.lineTo(407.0F, 111.5F);
		arrowPath.cubicTo(407.0F, 107.357F, 403.642F, 104.0F, 399.5F, 104.0F);
		arrowPath.close();
		Matrix arrowInverseMatrix = this.arrowInverseMatrix;
		arrowInverseMatrix.reset();
		concatM.invert(arrowInverseMatrix);
		arrowInverseMatrix.preConcat(concatM);
		arrowInverseMatrix.mapPoints(ZERO_POINTS);
		arrowPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(arrowPath, textPaint);
		canvas.restore();

		Matrix viewInverseMatrix = this.viewInverseMatrix;
		viewInverseMatrix.reset();
		postM.invert(viewInverseMatrix);
		viewInverseMatrix.preConcat(concatM);
		viewInverseMatrix.mapPoints(ZERO_POINTS);

		canvas.restore();
		// Each layer matrix is concatenated inside its own save/restore pair, so none of them
		// remains on the canvas afterward.
		canvas.save();
		canvas.concat(this.layer1Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer2Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer3Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer4Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer5Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer6Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer7Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer8Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer9Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer10Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer11Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer12Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer13Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer14Matrix);
		canvas.restore();
		canvas.save();
		canvas.concat(this.layer15Matrix);
		canvas.restore();
		// Matches the first save in drawContent, removing the w/16 by h/16 scale before returning.
		canvas.restore();
	}
	
	@SuppressLint("WrongConstant")
	protected void ensureInitialized() {
		if (this.initialized)
			return;
		this.initialized = true;
		this.baseMatrix = new Matrix();
		this.scaleMatrix = new Matrix();
		this.layer1Matrix = new Matrix();
		this.layer2Matrix = new Matrix();
		this.layer3Matrix = new Matrix();
		this.layer4Matrix = new Matrix();
		this.layer5Matrix = new Matrix();
		this.layer6Matrix = new Matrix();
		this.layer7Matrix = new Matrix();
		this.layer8Matrix = new Matrix();
		this.layer9Matrix = new Matrix();
		this.layer10Matrix = new Matrix();
		this.layer11Matrix = new Matrix();
		this.layer12Matrix = new Matrix();
		this.layer13Matrix = new Matrix();
		this.layer14Matrix = new Matrix();
		this.layer15Matrix = new Matrix();
		this.textPaint = new Paint();
		this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		this.rootMatrix = new Matrix();
		this.framePath = new Path();
		this.frameInverseMatrix = new Matrix();
		this.arrowPath = new Path();
		this.arrowInverseMatrix = new Matrix();
		this.viewInverseMatrix = new Matrix();
	}
}
