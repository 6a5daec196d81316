/*
 * Draws a soft grey shadow crescent around a disc, then fills the disc in the caller's color with
 * a left-pointing arrow cut out of it. The radial gradient is built once in the constructor from
 * the radius and canvasScale given. drawContent sizes the shadow from width alone and the vector
 * part from width and height. The shadow is drawn first and its centre then erased with CLEAR, so
 * the disc sits in a hole ringed by the shadow. drawContent uses the paint, path and matrices
 * created by the constructor's ensureInitialized call, and restores every canvas save it makes.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public class ShadowCircleIcon extends VectorIconBase {
  private final View view;
  /**
   * Built once; its centre and radius do not follow the width later passed to drawContent.
   */
  private final RadialGradient shadowGradient;

  private final float[] mappedPoints =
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

  private Paint paint;
  private Path path;
  private Matrix baseMatrix;
  private Matrix viewMatrix;
  private Matrix inverseMatrix;
  private Matrix localMatrix;
  private boolean initialized;

  /**
   * Opaque grey from the centre to half the radius, then fading to fully transparent at the edge;
   * CLAMP repeats the edge color beyond the radius.
   */
  private int[] gradientColors =
      new int[] {
        0xFFC7C7C7,
        0xFFC7C7C7,
        0x00777777
      };

  private float[] gradientStops =
      new float[] {
        0.0f,
        0.5f,
        1.0f
      };

  /**
   * Example: radius 100 and canvasScale 2 give a gradient centre of (51, 52.5) and a gradient
   * radius of 52.5, placing the shade slightly right of and below a 50-unit circle.
   */
  public ShadowCircleIcon(View view, int radius, float canvasScale) {
    this.view = view;
    ensureInitialized();
    shadowGradient =
        new RadialGradient(
            radius / 2f + 0.5f * canvasScale,
            radius / 2f + 1.25f * canvasScale,
            radius / 2f + 1.25f * canvasScale,
            gradientColors,
            gradientStops,
            Shader.TileMode.CLAMP);
  }

  @Override
  public void release() {
    paint = null;
    path = null;
    baseMatrix = null;
    viewMatrix = null;
    inverseMatrix = null;
    localMatrix = null;
    gradientColors = null;
    gradientStops = null;
  }

  @Override
  public void drawContent(Canvas c, int width, int height, int color, float textSize) {
    // Radial shadow layer
    paint.reset();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setShader(shadowGradient);
    // Only width sizes the shadow and the cleared circle; height changes only the vertical scale
    // of the vector below.
    final float size = width;
    final float center = size / 2f;
    final float shadowRadius = 1.1f * center;
    // Example: width 100 gives center 50 and shadowRadius 55, so this circle spans x -5 to 105 and
    // y 0 to 110. That is 10 units past the bottom of a 100-unit box and 5 past each side.
    c.drawCircle(center, shadowRadius, shadowRadius, paint);
    // Clear the inner circle so only the shadow ring remains
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    // CLEAR ignores the color and makes every covered pixel transparent, removing the shadow there
    // and anything the caller had drawn beneath.
    paint.setColor(0xFF000000);
    c.drawCircle(center, center, center, paint);
    // Removing the xfermode and shader keeps the later reset paint plain. The crescent left over
    // is widest at the bottom: 10 units at width 100, 5 at the sides and none at the top.
    paint.setXfermode(null);
    paint.setShader(null);

    // Calculate scaling factor for accurate vector drawing
    final float scaleX = (size) / 416.97903f;
    // When width equals height, the 416.979-unit disc scales to exactly the cleared circle: at 100
    // pixels the scale is about 0.2398.
    final float scaleY = (height) / 416.97903f;

    // Save canvas state before scaling
    c.save();

    // Scale canvas to native vector dimensions for accurate drawing
    c.scale(scaleX, scaleY);
    paint.reset();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    baseMatrix.reset();
    // baseMatrix is identity after reset, so the concat below leaves the scaled canvas unchanged.
    baseMatrix.reset();
    c.concat(baseMatrix);

    // Save view matrix
    if (view != null) {
      viewMatrix = new Matrix();
      viewMatrix.set(view.getMatrix());
    } else {
      viewMatrix = c.getMatrix();
    }

    // Draw main layer
    c.save();

    // The outer disc is traced right, top, left, bottom, and the arrow is traced bottom, tip, top,
    // right, the opposite direction. Under WINDING the arrow region therefore sums to zero and
    // stays unfilled as a hole.
    path.reset();
    path.moveTo(416.97903f, 208.48901f);
    path.cubicTo(416.97903f, 93.343f, 323.63303f, 0f, 208.48901f, 0f);
    path.cubicTo(93.344f, 0f, 0f, 93.343f, 0f, 208.48901f);
    path.cubicTo(0f, 323.635f, 93.343f, 416.97803f, 208.48901f, 416.97803f);
    path.cubicTo(323.635f, 416.97803f, 416.97903f, 323.635f, 416.97903f, 208.48901f);
    path.close();
    // The arrow tip is at x 93.743 on the centre line y 208.489; the shaft runs right to x 323.234
    // between y 173.489 and 243.489.
    path.moveTo(219.451f, 289.738f);
    path.lineTo(101.242f, 221.479f);
    path.cubicTo(96.601f, 218.798f, 93.743f, 213.847f, 93.743f, 208.489f);
    path.cubicTo(93.743f, 203.13f, 96.601f, 198.179f, 101.242f, 195.499f);
    path.lineTo(219.451f, 127.23999f);
    path.cubicTo(224.093f, 124.55999f, 229.81f, 124.55999f, 234.451f, 127.23899f);
    path.cubicTo(239.09401f, 129.91899f, 241.953f, 134.87f, 241.953f, 140.23f);
    path.lineTo(241.953f, 173.489f);
    path.lineTo(308.234f, 173.489f);
    path.cubicTo(316.519f, 173.489f, 323.234f, 180.205f, 323.234f, 188.489f);
    path.lineTo(323.234f, 228.489f);
    path.cubicTo(323.234f, 236.773f, 316.519f, 243.489f, 308.234f, 243.489f);
    path.lineTo(241.953f, 243.489f);
    path.lineTo(241.953f, 276.748f);
    path.cubicTo(241.953f, 282.107f, 239.09401f, 287.059f, 234.451f, 289.73898f);
    path.cubicTo(229.811f, 292.418f, 224.09302f, 292.418f, 219.451f, 289.738f);
    path.close();

    inverseMatrix.reset();
    viewMatrix.invert(inverseMatrix);
    inverseMatrix.preConcat(viewMatrix);
    inverseMatrix.mapPoints(mappedPoints);

    path.setFillType(Path.FillType.WINDING);
    c.drawPath(path, paint);
    c.restore();

    localMatrix.reset();
    viewMatrix.invert(localMatrix);
    localMatrix.preConcat(viewMatrix);
    localMatrix.mapPoints(mappedPoints);
    // Together with the restore above, this matches the two saves, returning the canvas to the
    // caller's state.
    c.restore();
  }

  /**
   * Creates paint, path and the base, inverse and local matrices once; viewMatrix is not created
   * here because drawContent assigns it on every call.
   */
  protected void ensureInitialized() {
    if (initialized) return;
    initialized = true;
    paint = new Paint();
    baseMatrix = new Matrix();
    path = new Path();
    inverseMatrix = new Matrix();
    localMatrix = new Matrix();
  }
}
