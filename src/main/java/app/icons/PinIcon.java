/*
 * Draws a filled shape of two rounded lobes meeting at a point at the bottom, in one color, scaled
 * into a width-by-height area of a canvas. The constructor and drawContent call ensureInitialized,
 * which builds the paints, path and matrices once. drawContent rebuilds the path on each call
 * inside balanced canvas saves, so the canvas transform is unchanged when it returns. release
 * nulls these objects but leaves initialized set, so ensureInitialized does not recreate them
 * afterwards.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class PinIcon extends VectorIconBase {
  /**
   * Static, so every PinIcon instance maps points into the same eight floats.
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

  public PinIcon(View view) {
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
    // Combined with the 3.779527 scale below, 18 path units span the width (68.031494 / 3.779527 =
    // 18). For example, width 36 gives 0.52917 × 3.779527 = 2 px per unit.
    float scale = width / 68.031494f;
    float scaleY = height / 68.031494f;
    canvas.scale(scale, scaleY);
    translateMatrix.reset();
    // Shifting y by -279 turns the path's y range of 280.30 to 296.12 into about 1.30 to 17.12,
    // inside the 18-unit square.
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
    // The outline starts at the right lobe's top and dips to (8.976, 282.21) between the lobes. It
    // goes round the left lobe, down to the tip at (8.976, 296.12), and back up the right side. At
    // 2 px per unit the tip lands near (17.95, 34.24) px.
    iconPath.moveTo(12.87111f, 280.3032f);
    iconPath.cubicTo(11.319242f, 280.3032f, 9.894021f, 281.02393f, 8.976446f, 282.2117f);
    iconPath.cubicTo(8.059223f, 281.02393f, 6.634f, 280.3032f, 5.081779f, 280.3032f);
    iconPath.cubicTo(2.366448f, 280.3032f, 0.157001f, 282.51227f, 0.157001f, 285.22797f);
    iconPath.cubicTo(0.157001f, 286.50397f, 0.644541f, 287.71436f, 1.530366f, 288.63687f);
    iconPath.lineTo(8.476207f, 295.61765f);
    iconPath.lineTo(8.976447f, 296.12f);
    iconPath.lineTo(9.476685f, 295.61765f);
    iconPath.lineTo(16.290941f, 288.76953f);
    iconPath.cubicTo(17.257198f, 287.84207f, 17.795889999999997f, 286.58054f, 17.795889999999997f, 285.22797f);
    iconPath.cubicTo(17.795889999999997f, 282.5123f, 15.586795f, 280.3032f, 12.871111f, 280.3032f);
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
    // These two restores undo the translation and then both scales, in reverse order of their
    // saves.
    canvas.restore();
    canvas.restore();
  }
}
