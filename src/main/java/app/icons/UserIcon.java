/*
 * Builds and fills a two-contour vector outline, laid out in a 489-unit square, scaled to whatever
 * width and height the caller passes. The constructor and every drawContent call go through
 * ensureInitialized, which allocates the reusable Paint, Path and Matrix fields once; release
 * nulls them and clears the flag, so the next draw reallocates them. Each draw saves the canvas,
 * scales it, resets and reconfigures the shared paint, rebuilds the path from scratch, fills it
 * and restores the canvas to its entry state. The mappedPoints array is static, so every instance
 * shares it.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/**
 * Keeps its drawing objects in fields so each draw resets and reuses them instead of allocating
 * new ones.
 */
public class UserIcon extends VectorIconBase {
  /**
   * May be null; drawContent then takes its matrix from the canvas instead.
   */
  private final View view;

  private Paint paint;
  private Typeface typeface;
  private Path path;
  private Matrix baseMatrix;
  private Matrix viewMatrix;
  private Matrix inverseMatrix;
  private Matrix localMatrix;
  /**
   * Guards ensureInitialized so allocation happens once per lifetime or once after each release.
   */
  private boolean initialized;

  /**
   * Eight floats, read as four x,y pairs by Matrix.mapPoints.
   */
  private static final float[] mappedPoints = new float[8];

  public UserIcon(View view) {
    this.view = view;
    // Allocating here means the fields are non-null before the first draw.
    ensureInitialized();
  }

  @Override
  public void release() {
    // Drops the reusable objects and clears the initialized flag; typeface is left as it is.
    initialized = false;
    paint = null;
    path = null;
    baseMatrix = null;
    viewMatrix = null;
    inverseMatrix = null;
    localMatrix = null;
  }

  @Override
  public void drawContent(Canvas c, int width, int height, int color, float alpha) {
    // Required because release nulls the fields; without it, a draw after release would throw a
    // NullPointerException at paint.reset().
    ensureInitialized();
    // Restoring to this count at the end undoes the scale and every nested save, whatever happens
    // in between.
    final int canvasSaveCount = c.save();

    // Path coordinates are laid out in a 489x489 viewport.
    c.scale(
      width / 489f,
      height / 489f
    );

    Paint p = paint;
    // The paint is reused across draws, so reset clears any state left from the previous call
    // before the fields are set again.
    p.reset();
    p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    p.setStyle(Paint.Style.FILL);
    p.setTypeface(Typeface.DEFAULT);
    // Filled with the caller's color as given, including that color's own alpha channel.
    p.setColor(color);
    p.setTextSize(16);
    // Replaces the DEFAULT typeface set a few lines above, so the sans-serif one is what the paint
    // keeps.
    p.setTypeface(typeface);
    p.setStrikeThruText(false);
    p.setUnderlineText(false);

    Matrix baseMatrix = this.baseMatrix;
    // An identity matrix, so the concat that follows leaves the canvas transform unchanged.
    baseMatrix.reset();
    c.concat(baseMatrix);

    Matrix viewMatrix;
    // A fresh copy is taken on each draw and stored in the field, so later changes to the view's
    // own matrix do not alter it.
    if (view != null) {
      viewMatrix = new Matrix();
      viewMatrix.set(view.getMatrix());
    } else {
      viewMatrix = c.getMatrix();
    }
    this.viewMatrix = viewMatrix;

    // The inner save scopes the path drawing; it is restored before the outer save count.
    int efcs = c.save();
    Path path = this.path;
    // The path is rebuilt on every draw; reset keeps the same object instead of allocating a new
    // one.
    path.reset();
    // Outer contour, spanning x 11.2 to 477.7 and y 0 to 488.9 within the 489-unit square.
    path.moveTo(477.7f, 454.80002f);
    path.lineTo(477.7f, 428.80002f);
    path.cubicTo(477.7f, 402.30002f, 465.30002f, 376.80002f, 444.6f, 360.7f);
    path.cubicTo(396.4f, 323.30002f, 347.3f, 297.2f, 330.1f, 288.5f);
    path.lineTo(330.1f, 258.8f);
    path.cubicTo(333.6f, 250.99998f, 336.5f, 242.49998f, 338.7f, 233.29999f);
    path.cubicTo(351.5f, 228.69998f, 358.5f, 209.9f, 363.2f, 193.29999f);
    path.cubicTo(369.5f, 171.19998f, 368.80002f, 155.69998f, 361.40002f, 147.09999f);
    path.cubicTo(369.2f, 104.59999f, 365.7f, 73.29999f, 351.10004f, 53.999992f);
    path.cubicTo(343.40002f, 43.899994f, 334.40002f, 39.59999f, 328.40002f, 37.69999f);
    path.cubicTo(324.10004f, 31.69999f, 315.40002f, 21.599989f, 300.7f, 13.499989f);
    path.cubicTo(285.5f, 4.5f, 268.4f, 0.0f, 249.6f, 0.0f);
    path.cubicTo(246.20001f, 0.0f, 242.8f, 0.2f, 239.8f, 0.4f);
    path.cubicTo(231.40001f, 0.8f, 223.1f, 2.4f, 214.90001f, 5.1f);
    path.cubicTo(214.8f, 5.1f, 214.70001f, 5.2f, 214.6f, 5.2f);
    path.cubicTo(205.6f, 8.3f, 196.8f, 12.8f, 188.3f, 18.6f);
    path.cubicTo(178.6f, 24.800001f, 169.7f, 32.2f, 162.0f, 40.4f);
    path.cubicTo(146.9f, 55.9f, 136.9f, 73.4f, 132.6f, 92.100006f);
    path.cubicTo(128.5f, 107.600006f, 128.20001f, 123.200005f, 131.6f, 138.5f);
    path.cubicTo(129.8f, 139.8f, 128.20001f, 141.3f, 126.8f, 143.1f);
    path.cubicTo(119.9f, 152.20001f, 119.600006f, 166.5f, 125.700005f, 188.20001f);
    path.cubicTo(129.90001f, 203.20001f, 135.5f, 218.50002f, 145.0f, 225.40001f);
    path.cubicTo(147.8f, 239.8f, 152.5f, 252.90001f, 158.8f, 264.5f);
    path.lineTo(158.8f, 288.6f);
    path.cubicTo(141.6f, 297.30002f, 92.5f, 323.30002f, 44.300003f, 360.80002f);
    path.cubicTo(23.600002f, 376.90002f, 11.200001f, 402.30002f, 11.200001f, 428.90002f);
    path.lineTo(11.200001f, 454.90002f);
    path.cubicTo(11.200001f, 473.7f, 26.5f, 488.90002f, 45.2f, 488.90002f);
    path.lineTo(443.7f, 488.90002f);
    path.cubicTo(462.4f, 488.9f, 477.7f, 473.6f, 477.7f, 454.80002f);
    path.close();
    // Inner contour, sitting about 24.5 units inside the outer one at the sides and bottom. Under
    // WINDING fill it leaves its area empty only if it winds opposite to the outer contour.
    path.moveTo(35.600002f, 454.80002f);
    path.lineTo(35.600002f, 428.80002f);
    path.cubicTo(35.600002f, 409.80002f, 44.4f, 391.6f, 59.200005f, 380.1f);
    path.cubicTo(111.200005f, 339.80002f, 164.1f, 313.2f, 174.20001f, 308.3f);
    path.cubicTo(179.80002f, 305.59998f, 183.30002f, 300.0f, 183.30002f, 293.69998f);
    path.lineTo(183.30002f, 261.19998f);
    path.cubicTo(183.30002f, 258.99997f, 182.70001f, 256.9f, 181.60002f, 254.99998f);
    path.cubicTo(175.00002f, 243.79999f, 170.40002f, 230.39998f, 168.10002f, 215.09998f);
    path.cubicTo(167.30002f, 210.19998f, 163.70003f, 206.29997f, 159.00002f, 205.09998f);
    path.cubicTo(157.70001f, 203.59998f, 154.00002f, 198.19998f, 149.30002f, 181.49997f);
    path.cubicTo(145.40002f, 167.69997f, 145.70001f, 161.29997f, 146.10002f, 158.99997f);
    path.cubicTo(150.00002f, 159.19997f, 153.90002f, 157.39996f, 156.40002f, 154.29997f);
    path.cubicTo(159.00003f, 150.99997f, 159.70003f, 146.59998f, 158.30002f, 142.69997f);
    path.cubicTo(153.10002f, 128.19997f, 152.50002f, 113.299965f, 156.50002f, 98.09996f);
    path.cubicTo(159.90001f, 83.49996f, 167.70001f, 69.89996f, 179.80002f, 57.499958f);
    path.cubicTo(186.30002f, 50.499958f, 193.80002f, 44.399956f, 201.80002f, 39.299957f);
    path.cubicTo(201.90002f, 39.19996f, 202.10002f, 39.099957f, 202.20001f, 38.999958f);
    path.cubicTo(208.90001f, 34.299957f, 215.90001f, 30.799957f, 222.80002f, 28.399958f);
    path.cubicTo(222.90002f, 28.399958f, 223.00002f, 28.299957f, 223.00002f, 28.299957f);
    path.cubicTo(228.90001f, 26.299957f, 235.00002f, 25.199957f, 241.40001f, 24.899958f);
    path.cubicTo(258.90002f, 23.399958f, 274.6f, 26.699957f, 288.5f, 34.799957f);
    path.cubicTo(303.7f, 43.19996f, 309.9f, 54.19996f, 309.9f, 54.19996f);
    path.cubicTo(311.8f, 58.09996f, 315.19998f, 60.39996f, 319.6f, 60.69996f);
    path.cubicTo(319.9f, 60.69996f, 326.4f, 61.69996f, 332.0f, 69.59996f);
    path.cubicTo(337.9f, 77.99996f, 346.3f, 99.59996f, 335.8f, 149.99997f);
    path.cubicTo(334.59998f, 155.59998f, 337.5f, 161.19997f, 342.59998f, 163.59998f);
    path.cubicTo(343.09998f, 165.39998f, 343.89996f, 171.49997f, 339.59998f, 186.69998f);
    path.cubicTo(335.8f, 200.09998f, 332.69998f, 206.19998f, 330.89996f, 208.89998f);
    path.cubicTo(328.59998f, 208.49998f, 326.19995f, 208.69998f, 323.99997f, 209.69998f);
    path.cubicTo(320.19998f, 211.29999f, 317.39996f, 214.79999f, 316.69998f, 218.79999f);
    path.cubicTo(314.59998f, 230.79999f, 311.19998f, 241.59999f, 306.8f, 250.79999f);
    path.cubicTo(306.0f, 252.49998f, 305.59998f, 254.29999f, 305.59998f, 256.09998f);
    path.lineTo(305.59998f, 293.69998f);
    path.cubicTo(305.59998f, 299.99997f, 309.09998f, 305.49997f, 314.69998f, 308.3f);
    path.cubicTo(324.8f, 313.19998f, 377.69998f, 339.9f, 429.59998f, 380.09998f);
    path.cubicTo(444.39996f, 391.59998f, 453.19998f, 409.8f, 453.19998f, 428.8f);
    path.lineTo(453.19998f, 454.8f);
    path.cubicTo(453.19998f, 460.0f, 448.9f, 464.3f, 443.69998f, 464.3f);
    path.lineTo(45.2f, 464.3f);
    path.cubicTo(39.9f, 464.4f, 35.600002f, 460.1f, 35.600002f, 454.80002f);
    path.close();
    Matrix contentMatrix = this.inverseMatrix;
    contentMatrix.reset();
    viewMatrix.invert(contentMatrix);
    contentMatrix.preConcat(viewMatrix);
    float[] mappedPoints = UserIcon.mappedPoints;
    contentMatrix.mapPoints(mappedPoints);
    // Set after both contours are added and applies to the whole path.
    path.setFillType(Path.FillType.WINDING);
    c.drawPath(path, p);
    c.restoreToCount(efcs);

    Matrix canvasMatrix = localMatrix;
    canvasMatrix.reset();
    viewMatrix.invert(canvasMatrix);
    canvasMatrix.preConcat(viewMatrix);
    canvasMatrix.mapPoints(mappedPoints);

    // Returns the canvas to its state on entry, undoing the scale.
    c.restoreToCount(canvasSaveCount);
  }

  /**
   * Idempotent: the flag makes repeat calls return at once. viewMatrix is not allocated here
   * because drawContent assigns a new matrix on every draw. The typeface is recreated whenever the
   * flag has been cleared, even though release leaves the old one in place.
   */
  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (initialized) {
      return;
    }
    initialized = true;

    paint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    baseMatrix = new Matrix();
    path = new Path();
    inverseMatrix = new Matrix();
    localMatrix = new Matrix();
  }
}
