/*
 * Draws a three-bar icon in one color into a box of the given width and height, each bar a thin
 * 2.5-unit vertical stroke with a round knob. drawContent scales the canvas from a 90.708664-unit
 * design box, applies a fixed 1.066667 scale and two translations, then fills three hard-coded
 * paths. Each path has its own Paint, copied from one shared base Paint. ensureInitialized creates
 * the Paints, Paths and Matrices once, guarded by the initialized flag, and the constructor calls
 * it so they exist before the first draw. Every canvas save in drawContent has a matching restore,
 * so the caller's canvas state is unchanged afterwards.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class BarsIcon extends VectorIconBase {
  /**
   * Optional; when non-null, each draw copies this view's transform matrix instead of reading the
   * canvas matrix.
   */
  private final View view;
  private Matrix layerOneMatrix;
  private Matrix layerTwoMatrix;
  /**
   * Static, so all instances share it, and each draw maps its points in place.
   */
  private static final float[] scratchPoints =
      new float[] {
        0f,
        0f,
        0f,
        0f,
        0f,
        0f,
        0f,
        0f,
      };
  private Matrix scaleMatrix;
  private Paint strokePaint;
  private Typeface typeface;
  private Matrix viewMatrixA;
  private Path upperPath;
  private Paint upperPaint;
  private Matrix viewMatrixB;
  private Paint middlePaint;
  private Path middlePath;
  private Path lowerPath;
  private Paint lowerPaint;
  private Matrix upperMatrix;
  private Matrix middleMatrix;
  private Matrix lowerMatrix;
  private Matrix inverseViewMatrix;
  private Matrix baseInverseMatrix;
  /**
   * Guards ensureInitialized so the objects are created once per instance.
   */
  private boolean initialized;

  /**
   * view may be null; drawContent then reads its transforms from the canvas.
   */
  public BarsIcon(View view) {

    this.view = view;

    ensureInitialized();
  }

  @Override
  public void release() {
    strokePaint = null;
    upperPath = null;
    layerOneMatrix = null;
    layerTwoMatrix = null;
    scaleMatrix = null;
    viewMatrixA = null;
    viewMatrixB = null;
  }

  @Override
  public void drawContent(Canvas c, int width, int height, int color, float textSize) {
    ensureInitialized();
    // Calculate scaling factor for accurate vector drawing
    final float scaleX = (width) / 90.708664f;
    final float scaleY = (height) / 90.708664f;

    // Save canvas state before scaling
    c.save();

    // Scale canvas to native vector dimensions for accurate drawing
    c.scale(scaleX, scaleY);

    // The two translations shift every path by (-399.98578, -677.06625) in total. For example, the
    // top of the rightmost knob at (464.94678, 688.00165) lands at (64.961, 10.935) before the
    // 1.066667 scale is applied.
    layerOneMatrix.reset();
    layerOneMatrix.preTranslate(0, -967.32275f);
    layerTwoMatrix.reset();
    layerTwoMatrix.preTranslate(-399.98578f, 290.2565f);

    // Base paint for all three bars is an anti-aliased fill in the caller's color, and each bar
    // paint copies it with set. The text size and typeface settings do not change how the paths
    // fill.
    strokePaint.reset();
    strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    strokePaint.setStyle(Paint.Style.FILL);
    strokePaint.setTypeface(Typeface.DEFAULT);
    strokePaint.setColor(color);
    strokePaint.setTextSize(16.0f * 1.0f);
    strokePaint.setTypeface(typeface);
    strokePaint.setStrikeThruText(false);
    strokePaint.setUnderlineText(false);
    scaleMatrix.reset();
    // Reset first so repeated draws do not compound the scale. After it, the shifted paths span
    // roughly x 14.6 to 76.0 and y 11.7 to 75.7 of the 90.7-unit box, leaving about 12 to 15 units
    // of margin on each side.
    scaleMatrix.preScale(1.066667f, 1.066667f);
    c.concat(scaleMatrix);

    Matrix baseViewMatrix;

    // With a view, a fresh copy of the view's own transform is taken; without one, the canvas
    // matrix at this point is used, which already includes both scales applied above.
    if (view != null) {
      baseViewMatrix = new Matrix();
      baseViewMatrix.set((view).getMatrix()); // Capture current view matrix
    } else {
      baseViewMatrix = c.getMatrix();
    }

    // Second nesting level; the translations stay in force until the matching restores at the end.
    c.save();
    c.concat(layerOneMatrix);

    if (view != null) {
      viewMatrixA = new Matrix();
      viewMatrixA.set((view).getMatrix()); // Capture current view matrix
    } else {
      viewMatrixA = c.getMatrix();
    }

    c.save();
    c.concat(layerTwoMatrix);

    if (view != null) {
      viewMatrixB = new Matrix();
      viewMatrixB.set((view).getMatrix()); // Capture current view matrix
    } else {
      viewMatrixB = c.getMatrix();
    }

    // Draw main layer
    c.save();
    // Bar with its knob at the top: a circle of radius about 6.25 centred near (464.95, 694.24),
    // with the 2.5-unit stem running down to y 743.0.
    upperPaint.reset();
    upperPaint.set(strokePaint);
    upperPaint.setColor(color);
    upperPath.reset();
    upperPath.moveTo(464.94678f, 688.00165f);
    upperPath.cubicTo(461.4955f, 688.00165f, 458.69678f, 690.7891f, 458.69678f, 694.23914f);
    upperPath.cubicTo(458.69678f, 697.26416f, 460.84427f, 699.7891f, 463.69678f, 700.36414f);
    upperPath.lineTo(463.69678f, 743.0016f);
    upperPath.lineTo(466.19678f, 743.0016f);
    upperPath.lineTo(466.19678f, 700.36414f);
    upperPath.cubicTo(469.05054f, 699.7891f, 471.19678f, 697.26416f, 471.19678f, 694.23914f);
    upperPath.cubicTo(471.19678f, 690.7891f, 468.39804f, 688.00165f, 464.94678f, 688.00165f);

    upperMatrix.reset();
    viewMatrixB.invert(upperMatrix);
    upperMatrix.preConcat(viewMatrixB);
    upperMatrix.mapPoints(scratchPoints);

    // The outline ends at its start point, so the fill treats knob and stem as one solid closed
    // shape.
    upperPath.setFillType(Path.FillType.WINDING);
    c.drawPath(upperPath, upperPaint);
    // Restoring after each bar means every bar starts from the same translated canvas.
    c.restore();
    c.save();
    // Leftmost bar at x 419.95, with the knob at the bottom centred near y 741.75. Its stem runs
    // from y 693.0 down to 735.63, where it meets the knob.
    middlePaint.reset();
    middlePaint.set(strokePaint);
    middlePaint.setColor(color);
    middlePath.reset();
    middlePath.moveTo(421.19678f, 735.6267f);
    middlePath.lineTo(421.19678f, 693.0017f);
    middlePath.lineTo(418.69678f, 693.0017f);
    middlePath.lineTo(418.69678f, 735.6267f);
    middlePath.cubicTo(415.84427f, 736.2017f, 413.69678f, 738.7267f, 413.69678f, 741.7517f);
    middlePath.cubicTo(413.69678f, 745.2017f, 416.49677f, 748.0017f, 419.94678f, 748.0017f);
    middlePath.cubicTo(423.39804f, 748.0017f, 426.19678f, 745.2017f, 426.19678f, 741.7517f);
    middlePath.cubicTo(426.19678f, 738.7267f, 424.05054f, 736.2017f, 421.19678f, 735.6267f);

    middleMatrix.reset();
    viewMatrixB.invert(middleMatrix);
    middleMatrix.preConcat(viewMatrixB);
    middleMatrix.mapPoints(scratchPoints);

    middlePath.setFillType(Path.FillType.WINDING);
    c.drawPath(middlePath, middlePaint);
    c.restore();
    c.save();
    // Centre bar at x 442.45, traced as one outline: stem pieces from y 693.0 to 711.88 and from
    // 724.13 to 743.0, joined by a knob centred near y 718.0.
    lowerPaint.reset();
    lowerPaint.set(strokePaint);
    lowerPaint.setColor(color);
    lowerPath.reset();
    lowerPath.moveTo(443.69678f, 711.8767f);
    lowerPath.lineTo(443.69678f, 693.0017f);
    lowerPath.lineTo(441.19678f, 693.0017f);
    lowerPath.lineTo(441.19678f, 711.8767f);
    lowerPath.cubicTo(438.34427f, 712.4517f, 436.19678f, 714.9767f, 436.19678f, 718.0017f);
    lowerPath.cubicTo(436.19678f, 721.01416f, 438.34427f, 723.5392f, 441.19678f, 724.1267f);
    lowerPath.lineTo(441.19678f, 743.0017f);
    lowerPath.lineTo(443.69678f, 743.0017f);
    lowerPath.lineTo(443.69678f, 724.1267f);
    lowerPath.cubicTo(446.55054f, 723.5392f, 448.69678f, 721.0142f, 448.69678f, 718.0017f);
    lowerPath.cubicTo(448.69678f, 714.9767f, 446.55054f, 712.4517f, 443.69678f, 711.8767f);

    lowerMatrix.reset();
    viewMatrixB.invert(lowerMatrix);
    lowerMatrix.preConcat(viewMatrixB);
    lowerMatrix.mapPoints(scratchPoints);

    lowerPath.setFillType(Path.FillType.WINDING);
    c.drawPath(lowerPath, lowerPaint);
    c.restore();
    inverseViewMatrix.reset();
    viewMatrixA.invert(inverseViewMatrix);
    inverseViewMatrix.preConcat(viewMatrixB);
    inverseViewMatrix.mapPoints(scratchPoints);
    // Closes the layerTwo level; the next two restores close layerOne and the first scale save,
    // matching the three outer saves.
    c.restore();
    baseInverseMatrix.reset();
    baseViewMatrix.invert(baseInverseMatrix);
    baseInverseMatrix.preConcat(viewMatrixB);
    baseInverseMatrix.mapPoints(scratchPoints);
    c.restore();
    c.restore();
  }

  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (this.initialized) return;
    this.initialized = true;
    layerOneMatrix = new Matrix();
    layerTwoMatrix = new Matrix();
    strokePaint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    scaleMatrix = new Matrix();
    upperPaint = new Paint();
    upperPath = new Path();
    upperMatrix = new Matrix();
    middlePaint = new Paint();
    middlePath = new Path();
    middleMatrix = new Matrix();
    lowerPaint = new Paint();
    lowerPath = new Path();
    lowerMatrix = new Matrix();
    inverseViewMatrix = new Matrix();
    baseInverseMatrix = new Matrix();
  }
}
