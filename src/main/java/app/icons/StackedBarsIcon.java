/*
 * Draws a solid 67.5 by 50 rectangle with two bars stacked above it, filled with color c and
 * scaled to a w by h area. Each bar is 2.5 units tall, sits 2.5 above the shape below and is 5
 * units narrower on each side. init() allocates one paint, path and matrix per shape once and
 * drawContent reuses them on every call. release() nulls some of them and clears initialized, so
 * the next draw allocates all of them again. Six canvas saves are matched by six restores, one
 * pair around each shape.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class StackedBarsIcon extends VectorIconBase {
	public StackedBarsIcon(View v) {
		view = v;
		
		init();
	}
	
	@Override
	public void release() {
		textPaint = null;
		rectPath = null;
		baseMatrix = null;
		offsetMatrix = null;
		scaleMatrix = null;
		viewMatrix = null;
		parentMatrix = null;
		initialized = false;
	}

	@Override
	public void drawContent(Canvas canvas, int w, int h, int c, float op) {
		init();
		
		canvas.save();
		// Maps a 90.708664-unit square onto w by h; at w = 90, one unit is about 0.992 pixels.
		canvas.scale(w/90.708664f, h/90.708664f);
		
		baseMatrix.reset();
		baseMatrix.preTranslate(0, -967.32275f);
		offsetMatrix.reset();
		// Together with baseMatrix, this moves each point by (−415.14822, −660.9038). The
		// rectangle lands at x 9.71 to 77.21, y 20.94 to 70.94, and the highest bar at y 10.94 to
		// 13.44.
		offsetMatrix.preTranslate(-415.14822f, 306.41895f);
		
		textPaint.reset();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(c);
		textPaint.setTextSize(16f);
		textPaint.setTypeface(typeface);
		textPaint.setStrikeThruText(false);
		textPaint.setUnderlineText(false);
		scaleMatrix.reset();
		// The 1.066667 scale turns the rectangle's far corner (77.21, 70.94) into about (82.36,
		// 75.67), still inside the 90.708664 box.
		scaleMatrix.preScale(1.066667f, 1.066667f);
		canvas.concat(scaleMatrix);
		
		Matrix canvasMatrix;
		// canvasMatrix, viewMatrix and parentMatrix capture the canvas transform at three depths:
		// after the scales, after baseMatrix and after offsetMatrix. With a non-null view, all
		// three are copies of the view's transform instead.
		if (view != null) {
			canvasMatrix = new Matrix();
			canvasMatrix.set(view.getMatrix());
		} else {
			canvasMatrix = canvas.getMatrix();
		}
		
		canvas.save();
		
		canvas.concat(baseMatrix);
		
		if (view != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			viewMatrix = canvas.getMatrix();
		}
		
		canvas.save();
		
		canvas.concat(offsetMatrix);
		
		if (view != null) {
			parentMatrix = new Matrix();
			parentMatrix.set(view.getMatrix());
		} else {
			parentMatrix = canvas.getMatrix();
		}
		
		canvas.save();
		
		// Each shape copies textPaint's flags and fill style into its own paint and sets color c
		// again.
		fillPaint.reset();
		fillPaint.set(textPaint);
		fillPaint.setColor(c);
		
		// Corners (424.86, 681.84) and (492.36, 731.84) give a 67.5 by 50 rectangle.
		rectPath.reset();
		rectPath.moveTo(424.85928f, 681.83923f);
		rectPath.lineTo(424.85928f, 731.83923f);
		rectPath.lineTo(492.35928f, 731.83923f);
		rectPath.lineTo(492.35928f, 681.83923f);
		rectPath.lineTo(424.85928f, 681.83923f);
		
		invertMatrix.reset();
		parentMatrix.invert(invertMatrix);
		invertMatrix.preConcat(parentMatrix);
		invertMatrix.mapPoints(scratchPoints);
		
		rectPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(rectPath, fillPaint);
		
		canvas.restore();
		
		canvas.save();
		
		barPaint.reset();
		barPaint.set(textPaint);
		barPaint.setColor(c);
		
		barPath.reset();
		// A 57.5 by 2.5 bar whose bottom at y 679.34 lies 2.5 above the rectangle's top edge.
		barPath.moveTo(487.35925f, 676.83923f);
		barPath.lineTo(429.85925f, 676.83923f);
		barPath.lineTo(429.85925f, 679.33923f);
		barPath.lineTo(487.35925f, 679.33923f);
		barPath.lineTo(487.35925f, 676.83923f);
		
		barMatrix.reset();
		parentMatrix.invert(barMatrix);
		barMatrix.preConcat(parentMatrix);
		barMatrix.mapPoints(scratchPoints);
		
		barPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(barPath, barPaint);
		
		canvas.restore();
		
		canvas.save();
		
		lowerBarPaint.reset();
		lowerBarPaint.set(textPaint);
		lowerBarPaint.setColor(c);
		
		lowerBarPath.reset();
		// The narrowest bar, 47.5 wide, sits 2.5 above the middle bar and is highest on screen.
		lowerBarPath.moveTo(482.35925f, 671.83923f);
		lowerBarPath.lineTo(434.85925f, 671.83923f);
		lowerBarPath.lineTo(434.85925f, 674.33923f);
		lowerBarPath.lineTo(482.35925f, 674.33923f);
		lowerBarPath.lineTo(482.35925f, 671.83923f);
		
		lowerBarMatrix.reset();
		parentMatrix.invert(lowerBarMatrix);
		lowerBarMatrix.preConcat(parentMatrix);
		lowerBarMatrix.mapPoints(scratchPoints);
		
		lowerBarPath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(lowerBarPath, lowerBarPaint);
		
		canvas.restore();
		
		
		viewInverseMatrix.reset();
		viewMatrix.invert(viewInverseMatrix);
		viewInverseMatrix.preConcat(parentMatrix);
		viewInverseMatrix.mapPoints(scratchPoints);
		
		// Undoes the offsetMatrix concat; the last two restores undo baseMatrix and then the
		// opening scales.
		canvas.restore();
		
		canvasInverseMatrix.reset();
		canvasMatrix.invert(canvasInverseMatrix);
		canvasInverseMatrix.preConcat(parentMatrix);
		canvasInverseMatrix.mapPoints(scratchPoints);
		
		canvas.restore();
		canvas.restore();
	}

	/**
	 * Allocates a paint, path and matrix for each of the three shapes plus the shared objects;
	 * viewMatrix and parentMatrix are left for drawContent to assign.
	 */
	@SuppressLint("WrongConstant")
	protected void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		
		baseMatrix = new Matrix();
		offsetMatrix = new Matrix();
		textPaint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		scaleMatrix = new Matrix();
		fillPaint = new Paint();
		rectPath = new Path();
		invertMatrix = new Matrix();
		barPaint = new Paint();
		barPath = new Path();
		barMatrix = new Matrix();
		lowerBarPaint = new Paint();
		lowerBarPath = new Path();
		lowerBarMatrix = new Matrix();
		viewInverseMatrix = new Matrix();
		canvasInverseMatrix = new Matrix();
	}

	/**
	 * May be null; the matrices are then read from the canvas.
	 */
	private final View view;
	
	private boolean initialized;
	
	private Matrix baseMatrix;
	
	private Matrix offsetMatrix;
	
	private Paint textPaint;
	
	private Typeface typeface;
	
	private Matrix scaleMatrix;
	
	private Matrix viewMatrix;
	
	private Matrix parentMatrix;
	
	private Paint fillPaint;
	
	private Path rectPath;
	
	private Matrix invertMatrix;
	
	private Paint barPaint;
	
	private Path barPath;
	
	private Matrix barMatrix;
	
	private Paint lowerBarPaint;
	
	private Path lowerBarPath;
	
	private Matrix lowerBarMatrix;
	
	private Matrix viewInverseMatrix;
	
	private Matrix canvasInverseMatrix;
	
	// Shared scratch buffer the inverse matrices are mapped onto; its values are never read.
	private static final float[] scratchPoints = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
}
