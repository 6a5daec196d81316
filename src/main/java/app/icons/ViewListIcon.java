/*
 * Draws the outline of a 67.5 by 50 rectangle, 2.5 units thick, with two solid 2.5-unit bars
 * stacked above it, filled with color c and scaled to a w by h area. After translation, every
 * shape lands where StackedBarsIcon places its counterpart, with a frame in place of the solid
 * rectangle. init() allocates the paints, paths and matrices once and drawContent reuses them. Six
 * canvas saves are matched by six restores, one pair around each shape.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class ViewListIcon extends VectorIconBase {
	public ViewListIcon(View v) {
		view = v;
		
		init();
	}
	
	@Override
	public void release() {
		textPaint = null;
		outlinePath = null;
		baseMatrix = null;
		offsetMatrix = null;
		scaleMatrix = null;
		viewMatrix = null;
		parentMatrix = null;
	}

	@Override
  public void drawContent(Canvas canvas, int w, int h, int c, float op) {
		init();
		
		canvas.save();
		// Maps a 90.708664-unit square onto w by h, the same box StackedBarsIcon uses.
		canvas.scale(w/90.708664f, h/90.708664f);
		
		baseMatrix.reset();
		baseMatrix.preTranslate(0, -967.32275f);
		offsetMatrix.reset();
		// Together with baseMatrix, this moves each point by (−228.27003, −781.11195), so the
		// frame's outer edge lands at x 9.71 to 77.21, y 20.94 to 70.94.
		offsetMatrix.preTranslate(-228.27003f, 186.2108f);
		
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
		// Scales by 1.066667 before the shapes, so the frame's right edge at 77.21 ends near 82.36
		// inside the 90.708664 box.
		scaleMatrix.preScale(1.066667f, 1.066667f);
		canvas.concat(scaleMatrix);
		
		Matrix canvasMatrix;
		// As in StackedBarsIcon, canvasMatrix, viewMatrix and parentMatrix capture the canvas
		// transform after the scales, after baseMatrix and after offsetMatrix. With a view set,
		// they are three copies of the view's transform instead.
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
		
		fillPaint.reset();
		fillPaint.set(textPaint);
		fillPaint.setColor(c);
		
		outlinePath.reset();
		// The inner contour, 62.5 by 45, runs clockwise on screen starting from its bottom-right
		// corner.
		outlinePath.moveTo(302.98102f, 849.54736f);
		outlinePath.lineTo(240.48102f, 849.54736f);
		outlinePath.lineTo(240.48102f, 804.54736f);
		outlinePath.lineTo(302.98102f, 804.54736f);
		outlinePath.lineTo(302.98102f, 849.54736f);
		outlinePath.close();
		// The outer contour, 67.5 by 50, runs counterclockwise, so the winding numbers inside the
		// inner rectangle sum to +1 − 1 = 0. Only the 2.5-unit band between the two contours is
		// filled.
		outlinePath.moveTo(237.98102f, 802.04736f);
		outlinePath.lineTo(237.98102f, 852.04736f);
		outlinePath.lineTo(305.48102f, 852.04736f);
		outlinePath.lineTo(305.48102f, 802.04736f);
		outlinePath.lineTo(237.98102f, 802.04736f);
		
		invertMatrix.reset();
		parentMatrix.invert(invertMatrix);
		invertMatrix.preConcat(parentMatrix);
		invertMatrix.mapPoints(scratchPoints);
		
		// If both contours ran the same way, the inside would have winding number 2 and would be
		// filled solid.
		outlinePath.setFillType(Path.FillType.WINDING);
		canvas.drawPath(outlinePath, fillPaint);
		
		canvas.restore();
		
		canvas.save();
		
		barPaint.reset();
		barPaint.set(textPaint);
		barPaint.setColor(c);
		
		barPath.reset();
		// A 57.5 by 2.5 bar lying 2.5 above the frame's top edge at y 802.05.
		barPath.moveTo(300.48102f, 797.0474f);
		barPath.lineTo(242.98102f, 797.0474f);
		barPath.lineTo(242.98102f, 799.5474f);
		barPath.lineTo(300.48102f, 799.5474f);
		barPath.lineTo(300.48102f, 797.0474f);
		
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
		// The narrowest bar, 47.5 wide, sits 2.5 above the previous one and is highest on screen.
		lowerBarPath.moveTo(295.48102f, 792.0474f);
		lowerBarPath.lineTo(247.98102f, 792.0474f);
		lowerBarPath.lineTo(247.98102f, 794.5474f);
		lowerBarPath.lineTo(295.48102f, 794.5474f);
		lowerBarPath.lineTo(295.48102f, 792.0474f);
		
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
		
		// Undoes the offsetMatrix concat; the final two restores undo baseMatrix and then the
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
	 * Allocates only while initialized is false. The constructor's call sets it, so the call at
	 * the start of drawContent normally returns at once.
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
		outlinePath = new Path();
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
	 * May be null; drawContent then reads its matrices from the canvas.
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
	
	private Path outlinePath;
	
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
