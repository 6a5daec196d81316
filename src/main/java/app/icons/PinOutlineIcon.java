/*
 * Draws the outline of a two-lobed shape that meets at a bottom point, as a band about 0.705 units
 * thick, in one color scaled into a width-by-height area of a canvas. The constructor and
 * drawContent call ensureInitialized, which builds the paints, path and matrices once. drawContent
 * rebuilds a two-contour path on each call inside balanced canvas saves, so the canvas transform
 * is unchanged when it returns. release nulls these objects but leaves initialized set, so
 * ensureInitialized does not recreate them afterwards.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class PinOutlineIcon extends VectorIconBase {
  /**
   * Static, so every PinOutlineIcon instance maps points into the same eight floats.
   */
  private static final float[] pointBuffer = new float[8];

  private boolean initialized;
  private Matrix translateMatrix;
  private Paint fillPaint;
  private Typeface typeface;
  private Matrix scaleMatrix;
  private Matrix savedViewMatrix;
  private Matrix viewMatrix;
  private Paint pathPaint;
  private Path iconPath;
  private Matrix inverseMatrix;
  private Matrix pathMatrix;
  private final View view;

  public PinOutlineIcon(View view) {
    this.view = view;
    ensureInitialized();
  }

  @Override
  public void release() {
    fillPaint = null;
    iconPath = null;
    translateMatrix = null;
    scaleMatrix = null;
    savedViewMatrix = null;
    viewMatrix = null;
    inverseMatrix = null;
    pathMatrix = null;
  }

  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (initialized) {
      return;
    }
    initialized = true;
    translateMatrix = new Matrix();
    fillPaint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    scaleMatrix = new Matrix();
    pathPaint = new Paint();
    iconPath = new Path();
    inverseMatrix = new Matrix();
    pathMatrix = new Matrix();
  }

  @Override
  public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
    ensureInitialized();

    canvas.save();
    // With the 3.779527 scale below, 18 path units span the width. For example, width 36 gives
    // exactly 2 px per unit.
    float scale = width / 68.031494f;
    float scaleY = height / 68.031494f;
    canvas.scale(scale, scaleY);
    translateMatrix.reset();
    // This maps the path's y values near 280.3 to 296.1 onto about 1.3 to 17.1, inside the 18-unit
    // square.
    translateMatrix.preTranslate(0, -279);
    fillPaint.reset();
    fillPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setTypeface(Typeface.DEFAULT);
    fillPaint.setColor(color);
    fillPaint.setTextSize(16.0f);
    fillPaint.setTypeface(typeface);
    fillPaint.setStrikeThruText(false);
    fillPaint.setUnderlineText(false);
    scaleMatrix.reset();
    scaleMatrix.preScale(3.779527f, 3.779527f);
    canvas.concat(scaleMatrix);
    if (view != null) {
      savedViewMatrix = new Matrix();
      savedViewMatrix.set(view.getMatrix());
    } else {
      savedViewMatrix = canvas.getMatrix();
    }
    canvas.save();
    canvas.concat(translateMatrix);
    if (view != null) {
      viewMatrix = new Matrix();
      viewMatrix.set(view.getMatrix());
    } else {
      viewMatrix = canvas.getMatrix();
    }
    canvas.save();
    pathPaint.reset();
    pathPaint.set(fillPaint);
    pathPaint.setColor(color);
    iconPath.reset();
    // The outer contour runs from the right lobe's top to the centre dip, round the left lobe, to
    // the tip, then up the right side. On screen that is counter-clockwise.
    iconPath.moveTo(12.871606f, 280.30365f);
    iconPath.cubicTo(11.319736f, 280.30365f, 9.894505f, 281.02438f, 8.976936f, 282.2122f);
    iconPath.cubicTo(8.059716f, 281.02438f, 6.634497f, 280.30365f, 5.082266f, 280.30365f);
    iconPath.cubicTo(2.366936f, 280.30365f, 0.157496f, 282.5131f, 0.157496f, 285.22842f);
    iconPath.cubicTo(0.157496f, 286.50443f, 0.645026f, 287.71515f, 1.530856f, 288.63733f);
    iconPath.lineTo(8.476696f, 295.6181f);
    iconPath.lineTo(8.976936f, 296.12045f);
    iconPath.lineTo(9.477176f, 295.6181f);
    iconPath.lineTo(16.291426f, 288.77f);
    iconPath.cubicTo(17.257687f, 287.84253f, 17.796375f, 286.58102f, 17.796375f, 285.22845f);
    iconPath.cubicTo(17.796375f, 282.51312f, 15.587285f, 280.30368f, 12.871605f, 280.30368f);
    // close ends the outer contour, so the next moveTo starts a separate inner contour.
    iconPath.close();
    // The inner contour is inset by about 0.705 units (281.00922 - 280.30365) and traced the
    // opposite way: down the right side, across the tip, and up the left. Under WINDING the two
    // directions cancel inside it, so only the band between the contours is filled. At 2 px per
    // unit the band is about 1.4 px wide.
    iconPath.moveTo(12.871606f, 281.00922f);
    iconPath.cubicTo(15.201696f, 281.00922f, 17.090826f, 282.89835f, 17.090826f, 285.22842f);
    iconPath.cubicTo(17.090826f, 286.42538f, 16.591646f, 287.50385f, 15.791186f, 288.2722f);
    iconPath.lineTo(8.976936f, 295.12033f);
    iconPath.lineTo(2.039557f, 288.14874f);
    iconPath.cubicTo(1.311777f, 287.39062f, 0.863046f, 286.36264f, 0.863046f, 285.22845f);
    iconPath.cubicTo(0.863046f, 282.89835f, 2.752526f, 281.00925f, 5.082267f, 281.00925f);
    iconPath.cubicTo(6.836987f, 281.00925f, 8.341227f, 282.08096f, 8.976936f, 283.60535f);
    // The inner contour is left open, and filling joins its last point to its start at nearly the
    // same spot.
    iconPath.cubicTo(9.612995f, 282.081f, 11.117236f, 281.00925f, 12.871607f, 281.00925f);
    inverseMatrix.reset();
    viewMatrix.invert(inverseMatrix);
    inverseMatrix.preConcat(viewMatrix);
    inverseMatrix.mapPoints(pointBuffer);
    iconPath.setFillType(Path.FillType.WINDING);
    canvas.drawPath(iconPath, pathPaint);
    canvas.restore();
    pathMatrix.reset();
    savedViewMatrix.invert(pathMatrix);
    pathMatrix.preConcat(viewMatrix);
    pathMatrix.mapPoints(pointBuffer);
    // These two restores undo the translation and then both scales.
    canvas.restore();
    canvas.restore();
  }
}
