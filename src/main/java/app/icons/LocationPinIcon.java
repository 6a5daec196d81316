/*
 * Fills a teardrop pin with a circular opening and two shapes inside that opening, in a 20-unit
 * square scaled to w×h pixels. Everything is one Path with WINDING fill, drawn by tintPaint.
 * tintPaint copies fillPaint's settings and then takes a fixed color, so the pin's color does not
 * follow c. ensureInitialized, called from the constructor and at the start of drawContent,
 * allocates the paints, path and matrices once.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class LocationPinIcon extends VectorIconBase {

	/**
	 * Four x,y pairs that mapPoints(float[]) overwrites in place.
	 */
	private static final float[] ZERO_POINTS = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };

	private final View view;

	/**
	 * Set to true at the start of ensureInitialized, so the allocations there happen once.
	 */
	private boolean initialized;
	private Paint fillPaint;
	private Typeface typeface;
	private Paint tintPaint;
	private Matrix viewMatrix;
	private Matrix pathInverseMatrix;
	private Path pinPath;
	private Matrix fillInverseMatrix;

	public LocationPinIcon(View view) {
		this.view = view;
		ensureInitialized();
	}

	@Override
	public void release() {
		this.fillPaint = null;
		this.pinPath = null;
		this.viewMatrix = null;
		this.fillInverseMatrix = null;
		this.pathInverseMatrix = null;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h, int c, float a) {
		ensureInitialized();
		canvas.save();
		canvas.scale(w / 20.0F, h / 20.0F);
		Paint fillPaint = this.fillPaint;
		// Clears the previous draw's settings before the flags, fill style, color c and typeface
		// are set.
		fillPaint.reset();
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setTypeface(Typeface.DEFAULT);
		fillPaint.setColor(c);
		fillPaint.setTextSize(16.0F);
		fillPaint.setTypeface(this.typeface);
		fillPaint.setStrikeThruText(false);
		fillPaint.setUnderlineText(false);
		Matrix concatM;
		// Uses the view's matrix when a view was supplied, otherwise the canvas's current matrix;
		// the result is kept in viewMatrix.
		if (view != null)  {
			concatM = new Matrix();
			concatM.set(view.getMatrix());
		} else {
			concatM = canvas.getMatrix();
		}
		this.viewMatrix = concatM;
		canvas.save();
		Paint tintPaint = this.tintPaint;
		tintPaint.reset();
		// Copying fillPaint first gives tintPaint the anti-alias flag and fill style; the fixed
		// color then replaces c.
		tintPaint.set(fillPaint);
		tintPaint.setColor(-16580348);
		Path pinPath = this.pinPath;
		// On screen, the outer teardrop from (10.117, 0) down to its tip at (10.117, 20.234) runs
		// counterclockwise, and the circle of radius about 5.5 around (10.138, 7.849) runs
		// clockwise, so under WINDING the circle is cut out. Inside that opening, the bar at x
		// 6.776–8.325 and the shape at x 9.664–14.567 are filled. The small loop at x 11.19–13.04,
		// y 5.83–7.95 runs opposite to the shape enclosing it and stays empty.
		pinPath.reset();
		pinPath.moveTo(6.776F, 4.72F);
		pinPath.lineTo(8.325001F, 4.72F);
		pinPath.lineTo(8.325001F, 11.547F);
		pinPath.lineTo(6.776F, 11.547F);
		pinPath.lineTo(6.776F, 4.72F);
		pinPath.close();
		pinPath.moveTo(11.751F, 4.669F);
		pinPath.cubicTo(10.809F, 4.669F, 10.141001F, 4.73F, 9.664001F, 4.812F);
		pinPath.lineTo(9.664001F, 11.547001F);
		pinPath.lineTo(11.194F, 11.547001F);
		pinPath.lineTo(11.194F, 9.106001F);
		pinPath.cubicTo(11.337F, 9.126001F, 11.518001F, 9.137001F, 11.721001F, 9.137001F);
		pinPath.cubicTo(12.632001F, 9.137001F, 13.412001F, 8.913001F, 13.939001F, 8.416001F);
		pinPath.cubicTo(14.344001F, 8.030002F, 14.567001F, 7.464001F, 14.567001F, 6.795001F);
		pinPath.cubicTo(14.567001F, 6.127001F, 14.272001F, 5.561001F, 13.838001F, 5.216001F);
		pinPath.cubicTo(13.382001F, 4.851F, 12.702001F, 4.669F, 11.751F, 4.669F);
		pinPath.close();
		pinPath.moveTo(11.709001F, 7.95F);
		pinPath.cubicTo(11.487F, 7.95F, 11.324F, 7.94F, 11.193001F, 7.909F);
		pinPath.lineTo(11.193001F, 5.895F);
		pinPath.cubicTo(11.304001F, 5.865F, 11.517001F, 5.834001F, 11.832001F, 5.834001F);
		pinPath.cubicTo(12.601001F, 5.834001F, 13.037001F, 6.209001F, 13.037001F, 6.836F);
		pinPath.cubicTo(13.037001F, 7.535F, 12.53F, 7.95F, 11.709001F, 7.95F);
		pinPath.close();
		pinPath.moveTo(10.117001F, 0.0F);
		pinPath.cubicTo(5.523F, 0.0F, 1.8F, 3.723F, 1.8F, 8.316F);
		pinPath.cubicTo(1.8F, 12.908999F, 10.117001F, 20.234001F, 10.117001F, 20.234001F);
		pinPath.cubicTo(10.117001F, 20.234001F, 18.434002F, 12.910001F, 18.434002F, 8.317F);
		pinPath.cubicTo(18.434002F, 3.724F, 14.711F, 0.0F, 10.117001F, 0.0F);
		pinPath.close();
		pinPath.moveTo(10.138F, 13.373001F);
		pinPath.cubicTo(7.088F, 13.373001F, 4.616F, 10.900002F, 4.616F, 7.849001F);
		pinPath.cubicTo(4.616F, 4.799001F, 7.089F, 2.327001F, 10.138F, 2.327001F);
		pinPath.cubicTo(13.189001F, 2.327001F, 15.660001F, 4.800001F, 15.660001F, 7.849001F);
		pinPath.cubicTo(15.66F, 10.899F, 13.188001F, 13.373001F, 10.138F, 13.373001F);
		pinPath.close();
		Matrix fillInverseMatrix = this.fillInverseMatrix;
		fillInverseMatrix.reset();
		concatM.invert(fillInverseMatrix);
		fillInverseMatrix.preConcat(concatM);
		fillInverseMatrix.mapPoints(ZERO_POINTS);
		pinPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(pinPath, tintPaint);
		canvas.restore();
		Matrix pathInverseMatrix = this.pathInverseMatrix;
		pathInverseMatrix.reset();
		concatM.invert(pathInverseMatrix);
		pathInverseMatrix.preConcat(concatM);
		pathInverseMatrix.mapPoints(ZERO_POINTS);
		canvas.restore();
	}
	
	@SuppressLint("WrongConstant")
	protected void ensureInitialized() {
		if (this.initialized)
			return;
		this.initialized = true;
		this.fillPaint = new Paint();
		this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		this.tintPaint = new Paint();
		this.pinPath = new Path();
		this.fillInverseMatrix = new Matrix();
		this.pathInverseMatrix = new Matrix();
	}
}
