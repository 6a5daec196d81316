/*
 * Fills a rounded rectangle with a grid of square and bar cutouts above a downward-pointing
 * triangle, drawn in a 24-unit square that is scaled to w×h pixels. All shapes are contours of a
 * single Path filled with WINDING in color c. The paint, path and matrices are allocated once by
 * ensureInitialized, which the constructor calls, and drawContent resets them on each draw.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class KeyboardIcon extends VectorIconBase {

	private final View view;

	private static final float[] ZERO_POINTS = new float[] { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };

	/**
	 * Guards ensureInitialized so its allocations happen only once.
	 */
	private boolean initialized;
	private Matrix baseMatrix;
	private Matrix inverseMatrix;
	private Matrix viewMatrix;
	private Paint fillPaint;
	private Path keyPath;

	public KeyboardIcon(View view) {
		this.view = view;
		ensureInitialized();
	}

	@Override
	public void release() {
		this.fillPaint = null;
		this.keyPath = null;
		this.baseMatrix = null;
		this.viewMatrix = null;
		this.inverseMatrix = null;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h, int c, float a) {
		canvas.save();
		canvas.scale(w / 24.0F, h / 24.0F);
		Paint fillPaint = this.fillPaint;
		// Clears settings left from the previous draw before the flags, fill style and c are
		// applied.
		fillPaint.reset();
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(c);
		this.baseMatrix.reset();
		canvas.concat(this.baseMatrix);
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
		Path keyPath = this.keyPath;
		// The outer rounded rectangle runs leftward along its top edge, while every key square and
		// the wide bar at y 13–15 run rightward along theirs, so under WINDING the keys come out
		// as holes. The triangle at y 19–23 lies outside the rectangle and is filled solid.
		keyPath.reset();
		keyPath.moveTo(20.0F, 3.0F);
		keyPath.lineTo(4.0F, 3.0F);
		keyPath.cubicTo(2.9F, 3.0F, 2.01F, 3.9F, 2.01F, 5.0F);
		keyPath.lineTo(2.0F, 15.0F);
		keyPath.cubicTo(2.0F, 16.1F, 2.9F, 17.0F, 4.0F, 17.0F);
		keyPath.lineTo(20.0F, 17.0F);
		keyPath.cubicTo(21.1F, 17.0F, 22.0F, 16.1F, 22.0F, 15.0F);
		keyPath.lineTo(22.0F, 5.0F);
		keyPath.cubicTo(22.0F, 3.9F, 21.1F, 3.0F, 20.0F, 3.0F);
		keyPath.close();
		keyPath.moveTo(11.0F, 6.0F);
		keyPath.lineTo(13.0F, 6.0F);
		keyPath.lineTo(13.0F, 8.0F);
		keyPath.lineTo(11.0F, 8.0F);
		keyPath.lineTo(11.0F, 6.0F);
		keyPath.close();
		keyPath.moveTo(11.0F, 9.0F);
		keyPath.lineTo(13.0F, 9.0F);
		keyPath.lineTo(13.0F, 11.0F);
		keyPath.lineTo(11.0F, 11.0F);
		keyPath.lineTo(11.0F, 9.0F);
		keyPath.close();
		keyPath.moveTo(8.0F, 6.0F);
		keyPath.lineTo(10.0F, 6.0F);
		keyPath.lineTo(10.0F, 8.0F);
		keyPath.lineTo(8.0F, 8.0F);
		keyPath.lineTo(8.0F, 6.0F);
		keyPath.close();
		keyPath.moveTo(8.0F, 9.0F);
		keyPath.lineTo(10.0F, 9.0F);
		keyPath.lineTo(10.0F, 11.0F);
		keyPath.lineTo(8.0F, 11.0F);
		keyPath.lineTo(8.0F, 9.0F);
		keyPath.close();
		keyPath.moveTo(7.0F, 11.0F);
		keyPath.lineTo(5.0F, 11.0F);
		keyPath.lineTo(5.0F, 9.0F);
		keyPath.lineTo(7.0F, 9.0F);
		keyPath.lineTo(7.0F, 11.0F);
		keyPath.close();
		keyPath.moveTo(7.0F, 8.0F);
		keyPath.lineTo(5.0F, 8.0F);
		keyPath.lineTo(5.0F, 6.0F);
		keyPath.lineTo(7.0F, 6.0F);
		keyPath.lineTo(7.0F, 8.0F);
		keyPath.close();
		keyPath.moveTo(16.0F, 15.0F);
		keyPath.lineTo(8.0F, 15.0F);
		keyPath.lineTo(8.0F, 13.0F);
		keyPath.lineTo(16.0F, 13.0F);
		keyPath.lineTo(16.0F, 15.0F);
		keyPath.close();
		keyPath.moveTo(16.0F, 11.0F);
		keyPath.lineTo(14.0F, 11.0F);
		keyPath.lineTo(14.0F, 9.0F);
		keyPath.lineTo(16.0F, 9.0F);
		keyPath.lineTo(16.0F, 11.0F);
		keyPath.close();
		keyPath.moveTo(16.0F, 8.0F);
		keyPath.lineTo(14.0F, 8.0F);
		keyPath.lineTo(14.0F, 6.0F);
		keyPath.lineTo(16.0F, 6.0F);
		keyPath.lineTo(16.0F, 8.0F);
		keyPath.close();
		keyPath.moveTo(19.0F, 11.0F);
		keyPath.lineTo(17.0F, 11.0F);
		keyPath.lineTo(17.0F, 9.0F);
		keyPath.lineTo(19.0F, 9.0F);
		keyPath.lineTo(19.0F, 11.0F);
		keyPath.close();
		keyPath.moveTo(19.0F, 8.0F);
		keyPath.lineTo(17.0F, 8.0F);
		keyPath.lineTo(17.0F, 6.0F);
		keyPath.lineTo(19.0F, 6.0F);
		keyPath.lineTo(19.0F, 8.0F);
		keyPath.close();
		keyPath.moveTo(12.0F, 23.0F);
		keyPath.lineTo(16.0F, 19.0F);
		keyPath.lineTo(8.0F, 19.0F);
		keyPath.lineTo(12.0F, 23.0F);
		keyPath.close();
		Matrix inverseMatrix = this.inverseMatrix;
		inverseMatrix.reset();
		concatM.invert(inverseMatrix);
		inverseMatrix.preConcat(concatM);
		inverseMatrix.mapPoints(ZERO_POINTS);
		keyPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(keyPath, fillPaint);
		canvas.restore();
		canvas.restore();
	}
	
	/**
	 * Allocates the paint, base matrix, path and inverse matrix; viewMatrix is not created here
	 * because drawContent assigns it a fresh matrix on each call.
	 */
	protected void ensureInitialized() {
		if (this.initialized)
			return;
		this.initialized = true;
		this.fillPaint = new Paint();
		this.baseMatrix = new Matrix();
		this.keyPath = new Path();
		this.inverseMatrix = new Matrix();
	}
}
