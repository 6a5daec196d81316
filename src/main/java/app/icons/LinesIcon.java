/*
 * Draws a fixed icon filled in one color into a width-by-height area of a canvas: three equal
 * horizontal bars beside a vertical stem that has a curved flag at its top and a rounded head at
 * its lower left. The constructor and drawContent both call ensureInitialized, which builds the
 * paints, paths and matrices once. release nulls several of them and clears initialized, so the
 * next drawContent rebuilds them. drawContent rebuilds every path on each call inside nested
 * canvas saves, so the canvas transform is back as it was when it returns.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class LinesIcon extends VectorIconBase {
  /**
   * Static, so every LinesIcon instance maps points into the same eight floats.
   */
  private static final float[] pointBuffer = new float[8];

  private boolean initialized;
  private Matrix translateMatrix;
  private Matrix secondTranslateMatrix;
  private Paint fillPaint;
  private Typeface typeface;
  private Matrix scaleMatrix;
  private Matrix viewMatrix;
  private Matrix secondViewMatrix;
  private Paint barPaint;
  private Path barPath;
  private Matrix barMatrix;
  private Paint bar2Paint;
  private Path bar2Path;
  private Matrix bar2Matrix;
  private Paint bar3Paint;
  private Path bar3Path;
  private Matrix bar3Matrix;
  private Paint stemPaint;
  private Path stemPath;
  private Matrix stemMatrix;
  private Matrix inverseViewMatrix;
  private Matrix savedInverseMatrix;
  private final View view;

  public LinesIcon(View view) {
    this.view = view;
    ensureInitialized();
  }

  @Override
  public void release() {
    fillPaint = null;
    barPath = null;
    translateMatrix = null;
    secondTranslateMatrix = null;
    scaleMatrix = null;
    viewMatrix = null;
    secondViewMatrix = null;
    // Clearing the flag lets a later drawContent recreate the nulled objects through
    // ensureInitialized.
    initialized = false;
  }

  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (initialized) {
      return;
    }
    initialized = true;
    translateMatrix = new Matrix();
    secondTranslateMatrix = new Matrix();
    fillPaint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    scaleMatrix = new Matrix();
    barPaint = new Paint();
    barPath = new Path();
    barMatrix = new Matrix();
    bar2Paint = new Paint();
    bar2Path = new Path();
    bar2Matrix = new Matrix();
    bar3Paint = new Paint();
    bar3Path = new Path();
    bar3Matrix = new Matrix();
    stemPaint = new Paint();
    stemPath = new Path();
    stemMatrix = new Matrix();
    inverseViewMatrix = new Matrix();
    savedInverseMatrix = new Matrix();
  }

  @Override
  public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
    ensureInitialized();

    canvas.save();
    // The same divisor is used on both axes, so that span of drawing units fills the width and the
    // height. For example, width 181 gives about 1.9954, and a non-square area stretches the icon.
    float scale = width / 90.708664f;
    float scaleY = height / 90.708664f;
    canvas.scale(scale, scaleY);
    // Together with secondTranslateMatrix, this shifts path coordinates by (-363.1203,
    // -672.83752). The first bar's left edge at x 374.8313 lands at about 11.711, and its top at
    // 695.4509 lands near 22.61.
    translateMatrix.reset();
    translateMatrix.preTranslate(0, -970.8948f);
    secondTranslateMatrix.reset();
    secondTranslateMatrix.preTranslate(-363.1203f, 298.05728f);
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
    // This extra scale makes about 85.04 translated units span the width. With width 181 the first
    // bar's edge of 11.711 ends up near 11.711 × 1.066667 × 1.9954 ≈ 24.9 px.
    scaleMatrix.preScale(1.066667f, 1.066667f);
    canvas.concat(scaleMatrix);
    Matrix savedViewMatrix;
    if (view != null) {
      savedViewMatrix = new Matrix();
      savedViewMatrix.set(view.getMatrix());
    } else {
      savedViewMatrix = canvas.getMatrix();
    }
    // The saves pair in reverse with the final restores. The restore after the stem pops
    // secondTranslateMatrix, the next one pops translateMatrix, and the last one pops the starting
    // scale.
    canvas.save();
    canvas.concat(translateMatrix);
    if (view != null) {
      viewMatrix = new Matrix();
      viewMatrix.set(view.getMatrix());
    } else {
      viewMatrix = canvas.getMatrix();
    }
    canvas.save();
    canvas.concat(secondTranslateMatrix);
    if (view != null) {
      secondViewMatrix = new Matrix();
      secondViewMatrix.set(view.getMatrix());
    } else {
      secondViewMatrix = canvas.getMatrix();
    }
    canvas.save();
    // Each shape gets its own Paint copied from fillPaint, so per-shape changes never touch the
    // base paint.
    barPaint.reset();
    barPaint.set(fillPaint);
    barPaint.setColor(color);
    // The first bar is a 32.5 by 2.5 rectangle, and each later bar repeats it 11.25 units lower.
    barPath.reset();
    barPath.moveTo(407.3313f, 695.4509f);
    barPath.lineTo(374.8313f, 695.4509f);
    barPath.lineTo(374.8313f, 697.9509f);
    barPath.lineTo(407.3313f, 697.9509f);
    barPath.lineTo(407.3313f, 695.4509f);
    barMatrix.reset();
    secondViewMatrix.invert(barMatrix);
    barMatrix.preConcat(secondViewMatrix);
    barMatrix.mapPoints(pointBuffer);
    barPath.setFillType(Path.FillType.WINDING);
    canvas.drawPath(barPath, barPaint);
    canvas.restore();
    canvas.save();
    bar2Paint.reset();
    bar2Paint.set(fillPaint);
    bar2Paint.setColor(color);
    bar2Path.reset();
    bar2Path.moveTo(407.3313f, 706.7009f);
    bar2Path.lineTo(374.8313f, 706.7009f);
    bar2Path.lineTo(374.8313f, 709.2009f);
    bar2Path.lineTo(407.3313f, 709.2009f);
    bar2Path.lineTo(407.3313f, 706.7009f);
    bar2Matrix.reset();
    secondViewMatrix.invert(bar2Matrix);
    bar2Matrix.preConcat(secondViewMatrix);
    bar2Matrix.mapPoints(pointBuffer);
    bar2Path.setFillType(Path.FillType.WINDING);
    canvas.drawPath(bar2Path, bar2Paint);
    canvas.restore();
    canvas.save();
    bar3Paint.reset();
    bar3Paint.set(fillPaint);
    bar3Paint.setColor(color);
    bar3Path.reset();
    bar3Path.moveTo(407.3313f, 717.95087f);
    bar3Path.lineTo(374.8313f, 717.95087f);
    bar3Path.lineTo(374.8313f, 720.45087f);
    bar3Path.lineTo(407.3313f, 720.45087f);
    bar3Path.lineTo(407.3313f, 717.95087f);
    bar3Matrix.reset();
    secondViewMatrix.invert(bar3Matrix);
    bar3Matrix.preConcat(secondViewMatrix);
    bar3Matrix.mapPoints(pointBuffer);
    bar3Path.setFillType(Path.FillType.WINDING);
    canvas.drawPath(bar3Path, bar3Paint);
    canvas.restore();
    canvas.save();
    stemPaint.reset();
    stemPaint.set(fillPaint);
    stemPaint.setColor(color);
    // The stem is a 2.5-wide band at x 417.3313 to 419.8313. A cubic flag reaches to x 437.3313 at
    // the top, and a rounded head spans roughly x 399.8 to 421 and y 729.2 to 744.2. After
    // translation it runs from y 8.86 to 71.36, inside the 85.04-unit area.
    stemPath.reset();
    stemPath.moveTo(419.8313f, 696.9509f);
    stemPath.lineTo(437.3313f, 699.2009f);
    stemPath.cubicTo(437.3313f, 686.7009f, 427.3313f, 684.2009f, 417.3313f, 681.7009f);
    stemPath.lineTo(417.3313f, 683.53845f);
    stemPath.lineTo(417.3313f, 696.626f);
    stemPath.lineTo(417.3313f, 729.2009f);
    stemPath.cubicTo(415.83505f, 729.2009f, 413.45505f, 729.2009f, 409.62878f, 729.2009f);
    stemPath.cubicTo(402.28128f, 729.2009f, 399.8313f, 733.08844f, 399.8313f, 736.65094f);
    stemPath.cubicTo(399.8313f, 739.66345f, 402.0863f, 744.2009f, 409.8313f, 744.2009f);
    stemPath.cubicTo(420.9063f, 744.2009f, 419.8313f, 735.3134f, 419.8313f, 729.2009f);
    // The path ends on its start point, so its own segments close the outline.
    stemPath.lineTo(419.8313f, 696.9509f);
    stemMatrix.reset();
    secondViewMatrix.invert(stemMatrix);
    stemMatrix.preConcat(secondViewMatrix);
    stemMatrix.mapPoints(pointBuffer);
    stemPath.setFillType(Path.FillType.WINDING);
    canvas.drawPath(stemPath, stemPaint);
    canvas.restore();
    inverseViewMatrix.reset();
    viewMatrix.invert(inverseViewMatrix);
    inverseViewMatrix.preConcat(secondViewMatrix);
    inverseViewMatrix.mapPoints(pointBuffer);
    canvas.restore();
    savedInverseMatrix.reset();
    savedViewMatrix.invert(savedInverseMatrix);
    savedInverseMatrix.preConcat(secondViewMatrix);
    savedInverseMatrix.mapPoints(pointBuffer);
    canvas.restore();
    canvas.restore();
  }
}
