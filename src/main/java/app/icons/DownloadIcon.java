/*
 * Draws a download icon, a downward arrow above an open tray, filled in one color into a box of
 * the given size. drawContent scales the canvas from a 460-unit design box, shifts by 0.096008
 * units, and fills two hard-coded paths. Each path's Paint is copied along a chain from one base
 * Paint. ensureInitialized allocates the reusable Paints, Paths and Matrices, guarded by the
 * initialized flag. release clears that flag along with some references, so the next draw rebuilds
 * everything. Saves and restores are balanced, leaving the caller's canvas as it was.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

public class DownloadIcon extends VectorIconBase {
  /**
   * Sixteen group translations. Only layer1Matrix is in force while shapes are drawn; the others
   * are concatenated and restored with no drawing between.
   */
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
  private Matrix layer16Matrix;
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
  private Matrix trayInverseMatrix;
  private Matrix rootInverseMatrix;
  private Paint textPaint;
  private Typeface typeface;
  private Matrix baseMatrix;
  private Paint fillPaint;
  private Paint strokePaint;
  private Paint shadowPaint;
  private Path arrowShapePath;
  private Matrix arrowInverseMatrix;
  private Matrix arrowGroupInverseMatrix;
  private Paint outlinePaint;
  private Paint trayPaint;
  private Path arrowPath;
  private Matrix trayShapeInverseMatrix;
  /**
   * Guards ensureInitialized; release clears it, so the objects are allocated again on the next
   * draw.
   */
  private boolean initialized;

  /**
   * Allocates the drawing objects up front so drawContent finds them ready.
   */
  public DownloadIcon() {
    ensureInitialized();
  }

  @Override
  public void release() {
    textPaint = null;
    arrowShapePath = null;
    layer1Matrix = null;
    layer2Matrix = null;
    layer3Matrix = null;
    layer4Matrix = null;
    initialized = false;
  }

  @Override
  public void drawContent(Canvas c, int width, int height, int color, float textSize) {
    // Fields are created on first use or after release(); otherwise this call returns at once.
    ensureInitialized();
    // Calculate scaling factor for accurate vector drawing
    final float scaleX = (width) / 460.00000f;
    // Example: a 46-pixel square target gives a scale of 0.1 on both axes, so the
    // 459.904-unit-wide tray becomes about 46 pixels wide.
    final float scaleY = (height) / 460.00000f;

    // Save canvas state before scaling
    c.save();

    // Scale canvas to native vector dimensions for accurate drawing
    c.scale(scaleX, scaleY);

    // Every layer matrix gets the same downward shift of 0.096008 units, about 0.01 pixel at 0.1
    // scale. Each is reset first so repeated draws do not accumulate translations.
    layer1Matrix.reset();
    layer1Matrix.preTranslate(0, 0.096008f);
    layer2Matrix.reset();
    layer2Matrix.preTranslate(0, 0.096008f);
    layer3Matrix.reset();
    layer3Matrix.preTranslate(0, 0.096008f);
    layer4Matrix.reset();
    layer4Matrix.preTranslate(0, 0.096008f);
    layer5Matrix.reset();
    layer5Matrix.preTranslate(0, 0.096008f);
    layer6Matrix.reset();
    layer6Matrix.preTranslate(0, 0.096008f);
    layer7Matrix.reset();
    layer7Matrix.preTranslate(0, 0.096008f);
    layer8Matrix.reset();
    layer8Matrix.preTranslate(0, 0.096008f);
    layer9Matrix.reset();
    layer9Matrix.preTranslate(0, 0.096008f);
    layer10Matrix.reset();
    layer10Matrix.preTranslate(0, 0.096008f);
    layer11Matrix.reset();
    layer11Matrix.preTranslate(0, 0.096008f);
    layer12Matrix.reset();
    layer12Matrix.preTranslate(0, 0.096008f);
    layer13Matrix.reset();
    layer13Matrix.preTranslate(0, 0.096008f);
    layer14Matrix.reset();
    layer14Matrix.preTranslate(0, 0.096008f);
    layer15Matrix.reset();
    layer15Matrix.preTranslate(0, 0.096008f);
    layer16Matrix.reset();
    layer16Matrix.preTranslate(0, 0.096008f);

    // Base paint is an anti-aliased fill in the caller's color. The typeface and text size
    // settings do not change how paths fill.
    textPaint.reset();
    textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    textPaint.setStyle(Paint.Style.FILL);

    textPaint.setTypeface(Typeface.DEFAULT);
    textPaint.setColor(color);
    textPaint.setTextSize(16.0f * 1.0f);
    textPaint.setTypeface(typeface);
    textPaint.setStrikeThruText(false);
    textPaint.setUnderlineText(false);
    // Reset to identity, so this concat leaves the scaled canvas unchanged.
    baseMatrix.reset();

    c.concat(baseMatrix);

    // Captured after scaling but before layer1Matrix, so it holds the root transform that
    // rootInverseMatrix later inverts.
    Matrix viewMatrix = c.getMatrix();

    // Draw main layer
    c.save();
    fillPaint.reset();
    // Each copy in the chain fillPaint, strokePaint, shadowPaint, outlinePaint, trayPaint sets
    // the same color, so both shapes draw in one color.
    fillPaint.set(textPaint);
    fillPaint.setColor(color);

    // Applies the 0.096008 shift to both shapes; it stays in force until the restore after the
    // tray.
    c.concat(layer1Matrix);

    Matrix layerViewMatrix = c.getMatrix();

    strokePaint.reset();
    strokePaint.set(fillPaint);
    strokePaint.setColor(color);

    // Arrow
    c.save();

    shadowPaint.reset();
    shadowPaint.set(strokePaint);
    shadowPaint.setColor(color);
    // Arrow outline: starts at the lower left of the tip near (216.46, 326.14) and passes the tip
    // near y 331.7 around x 229.9. It then runs up the right edge of the head and shaft to the top
    // at y 23.71, and back down the left side.
    arrowShapePath.reset();
    arrowShapePath.moveTo(216.45999f, 326.13602f);
    arrowShapePath.cubicTo(223.91399f, 333.574f, 235.95999f, 333.574f, 243.398f, 326.13602f);
    arrowShapePath.lineTo(349.878f, 219.65602f);
    arrowShapePath.cubicTo(355.324f, 214.19402f, 356.957f, 206.00803f, 354.024f, 198.91502f);
    arrowShapePath.cubicTo(351.06f, 191.79102f, 344.132f, 187.15002f, 336.425f, 187.15002f);
    arrowShapePath.lineTo(289.88f, 187.15002f);
    arrowShapePath.lineTo(289.88f, 49.079002f);
    arrowShapePath.cubicTo(289.88f, 35.071003f, 278.522f, 23.713001f, 264.529f, 23.713001f);
    arrowShapePath.lineTo(195.32898f, 23.713001f);
    arrowShapePath.cubicTo(181.33598f, 23.713001f, 169.97697f, 35.071003f, 169.97697f, 49.079002f);
    arrowShapePath.lineTo(169.97697f, 187.14899f);
    arrowShapePath.lineTo(123.45f, 187.14899f);
    arrowShapePath.cubicTo(115.743f, 187.14899f, 108.828995f, 191.79f, 105.865f, 198.91399f);
    arrowShapePath.cubicTo(102.917f, 206.00699f, 104.548996f, 214.19398f, 109.996994f, 219.65498f);
    // close draws the straight left edge of the arrowhead, from (109.997, 219.655) back to the
    // start point.
    arrowShapePath.close();

    arrowInverseMatrix.reset();
    layerViewMatrix.invert(arrowInverseMatrix);
    arrowInverseMatrix.preConcat(layerViewMatrix);
    arrowInverseMatrix.mapPoints(scratchPoints);

    // A WINDING fill of this single outline gives a solid arrow; the restore after it drops only
    // the arrow's own save.
    arrowShapePath.setFillType(Path.FillType.WINDING);
    c.drawPath(arrowShapePath, shadowPaint);
    c.restore();

    arrowGroupInverseMatrix.reset();
    layerViewMatrix.invert(arrowGroupInverseMatrix);
    arrowGroupInverseMatrix.preConcat(layerViewMatrix);
    arrowGroupInverseMatrix.mapPoints(scratchPoints);

    outlinePaint.reset();
    // Copies fillPaint, not strokePaint, so the tray branch starts from the same base paint as the
    // arrow branch.
    outlinePaint.set(fillPaint);
    outlinePaint.setColor(color);

    // Tray
    c.save();

    trayPaint.reset();
    trayPaint.set(outlinePaint);
    trayPaint.setColor(color);
    // Holds the tray outline: a U shape spanning x 0 to 459.904 and y 220.045 to 436.191, with
    // walls about 45.7 units thick, rounded top ends and bottom corners of outer radius about
    // 97.7.
    arrowPath.reset();
    arrowPath.moveTo(437.03702f, 220.04501f);
    arrowPath.cubicTo(424.42f, 220.04501f, 414.18402f, 230.28201f, 414.18402f, 242.91202f);
    arrowPath.lineTo(414.18402f, 338.51202f);
    arrowPath.cubicTo(414.18402f, 367.15503f, 390.868f, 390.47202f, 362.22302f, 390.47202f);
    arrowPath.lineTo(97.679f, 390.47202f);
    arrowPath.cubicTo(69.035f, 390.47202f, 45.734997f, 367.15503f, 45.734997f, 338.51202f);
    arrowPath.lineTo(45.734997f, 242.91202f);
    arrowPath.cubicTo(45.734997f, 230.28201f, 35.482994f, 220.04501f, 22.866995f, 220.04501f);
    arrowPath.cubicTo(10.237f, 220.04501f, 0f, 230.28201f, 0f, 242.91202f);
    arrowPath.lineTo(0f, 338.51202f);
    arrowPath.cubicTo(0f, 392.38702f, 43.819f, 436.19104f, 97.679f, 436.19104f);
    arrowPath.lineTo(362.22302f, 436.19104f);
    arrowPath.cubicTo(416.084f, 436.19104f, 459.90402f, 392.38702f, 459.90402f, 338.51202f);
    arrowPath.lineTo(459.90402f, 242.91202f);
    arrowPath.cubicTo(459.90402f, 230.28201f, 449.66803f, 220.04501f, 437.03702f, 220.04501f);
    // The last curve already ends at the start point, so close only seals the outline.
    arrowPath.close();

    trayShapeInverseMatrix.reset();
    layerViewMatrix.invert(trayShapeInverseMatrix);
    trayShapeInverseMatrix.preConcat(layerViewMatrix);
    trayShapeInverseMatrix.mapPoints(scratchPoints);

    arrowPath.setFillType(Path.FillType.WINDING);
    c.drawPath(arrowPath, trayPaint);
    c.restore();

    trayInverseMatrix.reset();
    layerViewMatrix.invert(trayInverseMatrix);
    trayInverseMatrix.preConcat(layerViewMatrix);
    trayInverseMatrix.mapPoints(scratchPoints);

    rootInverseMatrix.reset();
    viewMatrix.invert(rootInverseMatrix);
    rootInverseMatrix.preConcat(layerViewMatrix);
    rootInverseMatrix.mapPoints(scratchPoints);
    // Closes the save made before layer1Matrix, removing the shift before the group saves below.
    c.restore();

    // Empty groups
    c.save();
    c.concat(layer2Matrix);
    c.restore();
    c.save();
    c.concat(layer3Matrix);
    c.restore();
    c.save();
    c.concat(layer4Matrix);
    c.restore();
    c.save();
    c.concat(layer5Matrix);
    c.restore();
    c.save();
    c.concat(layer6Matrix);
    c.restore();
    c.save();
    c.concat(layer7Matrix);
    c.restore();
    c.save();
    c.concat(layer8Matrix);
    c.restore();
    c.save();
    c.concat(layer9Matrix);
    c.restore();
    c.save();
    c.concat(layer10Matrix);
    c.restore();
    c.save();
    c.concat(layer11Matrix);
    c.restore();
    c.save();
    c.concat(layer12Matrix);
    c.restore();
    c.save();
    c.concat(layer13Matrix);
    c.restore();
    c.save();
    c.concat(layer14Matrix);
    c.restore();
    c.save();
    c.concat(layer15Matrix);
    c.restore();
    c.save();
    c.concat(layer16Matrix);
    c.restore();
    // Matches the save made before the first scale.
    c.restore();
  }

  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (this.initialized) return;
    this.initialized = true;
    layer1Matrix = new Matrix();
    layer2Matrix = new Matrix();
    layer3Matrix = new Matrix();
    layer4Matrix = new Matrix();
    layer5Matrix = new Matrix();
    layer6Matrix = new Matrix();
    layer7Matrix = new Matrix();
    layer8Matrix = new Matrix();
    layer9Matrix = new Matrix();
    layer10Matrix = new Matrix();
    layer11Matrix = new Matrix();
    layer12Matrix = new Matrix();
    layer13Matrix = new Matrix();
    layer14Matrix = new Matrix();
    layer15Matrix = new Matrix();
    layer16Matrix = new Matrix();
    textPaint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    baseMatrix = new Matrix();
    fillPaint = new Paint();
    strokePaint = new Paint();
    shadowPaint = new Paint();
    arrowShapePath = new Path();
    arrowInverseMatrix = new Matrix();
    arrowGroupInverseMatrix = new Matrix();
    outlinePaint = new Paint();
    trayPaint = new Paint();
    arrowPath = new Path();
    trayShapeInverseMatrix = new Matrix();
    trayInverseMatrix = new Matrix();
    rootInverseMatrix = new Matrix();
  }
}
