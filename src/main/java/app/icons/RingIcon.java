/*
 * Draws a filled disc in one color with a boxed shape and three arcs cut out of it, scaled into a
 * width-by-height area of a canvas. The constructor and drawContent call ensureInitialized, which
 * creates the paint, path and matrices once. release nulls them and clears initialized, so the
 * next drawContent rebuilds them. drawContent rebuilds the whole multi-contour path on each call
 * and fills it with fillPaint inside two balanced canvas saves.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class RingIcon extends VectorIconBase {
  /**
   * Static, so every RingIcon instance maps points into the same eight floats.
   */
  private static final float[] pointBuffer = new float[8];

  private boolean initialized;
  private Paint fillPaint;
  private Typeface typeface;
  private Matrix scaleMatrix;
  private Matrix viewMatrix;
  private Path iconPath;
  private Matrix inverseMatrix;
  private Matrix pathMatrix;
  private final View view;

  public RingIcon(View view) {
    this.view = view;
    ensureInitialized();
  }

  @Override
  public void release() {
    fillPaint = null;
    iconPath = null;
    scaleMatrix = null;
    viewMatrix = null;
    inverseMatrix = null;
    pathMatrix = null;
    initialized = false;
  }

  @SuppressLint("WrongConstant")
  protected void ensureInitialized() {
    if (initialized) {
      return;
    }
    initialized = true;
    fillPaint = new Paint();
    typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    scaleMatrix = new Matrix();
    iconPath = new Path();
    inverseMatrix = new Matrix();
    pathMatrix = new Matrix();
  }

  @Override
  public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
    ensureInitialized();

    canvas.save();
    // The two divisors differ slightly, so x and y scale by nearly the same amount. For example,
    // width 48 gives about 0.1391, which turns the disc's 172.54 radius into about 24 px so the
    // disc fills the square.
    float scale = width / 345.09f;
    float scaleY = height / 345.08902f;
    canvas.scale(scale, scaleY);
    fillPaint.reset();
    fillPaint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setTypeface(Typeface.DEFAULT);
    fillPaint.setColor(color);
    fillPaint.setTextSize(16.0f);
    fillPaint.setTypeface(typeface);
    fillPaint.setStrikeThruText(false);
    fillPaint.setUnderlineText(false);
    // After reset scaleMatrix is the identity, so the concat below leaves path units mapped only
    // by the outer scale.
    scaleMatrix.reset();
    canvas.concat(scaleMatrix);
    if (view != null) {
      viewMatrix = new Matrix();
      viewMatrix.set(view.getMatrix());
    } else {
      viewMatrix = canvas.getMatrix();
    }
    canvas.save();
    iconPath.reset();
    // The outer disc is four cubics from the top (172.539, 0.003) round the left, bottom and
    // right, centred near (172.54, 172.54). On screen this runs counter-clockwise.
    iconPath.moveTo(172.539f, 0.003f);
    iconPath.cubicTo(77.40501f, 0.003f, 0.0f, 77.40501f, 0.0f, 172.544f);
    iconPath.cubicTo(0.0f, 267.685f, 77.40501f, 345.086f, 172.539f, 345.086f);
    iconPath.cubicTo(267.676f, 345.086f, 345.09003f, 267.685f, 345.09003f, 172.54399f);
    iconPath.cubicTo(345.084f, 77.40501f, 267.67603f, 0.003f, 172.539f, 0.003f);
    iconPath.close();
    // The boxed shape spans x 57.09 to 151.97. It is traced along the bottom, up the left, across
    // the top and down the right, which is clockwise, opposite to the disc.
    iconPath.moveTo(151.973f, 209.49301f);
    iconPath.cubicTo(151.973f, 215.81601f, 149.09401f, 221.598f, 144.524f, 224.445f);
    iconPath.cubicTo(139.95801f, 227.32101f, 134.46f, 226.79301f, 130.323f, 223.057f);
    iconPath.lineTo(99.079994f, 195.03801f);
    iconPath.cubicTo(97.66599f, 195.686f, 96.08399f, 196.08301f, 94.411995f, 196.08301f);
    iconPath.lineTo(68.254005f, 196.08301f);
    iconPath.cubicTo(62.087006f, 196.08301f, 57.088005f, 191.07501f, 57.088005f, 184.908f);
    iconPath.lineTo(57.088005f, 158.742f);
    iconPath.cubicTo(57.088005f, 152.569f, 62.087006f, 147.582f, 68.254005f, 147.582f);
    iconPath.lineTo(94.41101f, 147.582f);
    iconPath.cubicTo(96.48301f, 147.582f, 98.40701f, 148.186f, 100.06101f, 149.162f);
    iconPath.lineTo(130.32202f, 122.002f);
    iconPath.cubicTo(132.69402f, 119.881996f, 135.51003f, 118.802f, 138.34402f, 118.802f);
    iconPath.cubicTo(140.44803f, 118.802f, 142.57402f, 119.408005f, 144.52303f, 120.621f);
    iconPath.cubicTo(149.09302f, 123.503006f, 151.97203f, 129.27701f, 151.97203f, 135.585f);
    iconPath.lineTo(151.97203f, 209.49301f);
    iconPath.close();
    // The first arc is about 19 units thick at y 172.5, from x 187.1 to 206.3. Its inner edge runs
    // up and its outer edge down, so it is also clockwise and is cut out too.
    iconPath.moveTo(186.503f, 206.80202f);
    iconPath.cubicTo(184.04701f, 206.80202f, 181.585f, 205.86002f, 179.712f, 203.98602f);
    iconPath.cubicTo(175.959f, 200.22702f, 175.959f, 194.13802f, 179.712f, 190.39102f);
    iconPath.cubicTo(184.48001f, 185.62302f, 187.10901f, 179.28802f, 187.10901f, 172.53302f);
    iconPath.cubicTo(187.10901f, 165.79602f, 184.479f, 159.45203f, 179.712f, 154.68102f);
    iconPath.cubicTo(175.959f, 150.92801f, 175.959f, 144.84201f, 179.712f, 141.09201f);
    iconPath.cubicTo(183.46501f, 137.33301f, 189.554f, 137.33301f, 193.307f, 141.09201f);
    iconPath.cubicTo(201.70201f, 149.49f, 206.337f, 160.66202f, 206.337f, 172.53302f);
    iconPath.cubicTo(206.337f, 184.42302f, 201.701f, 195.59203f, 193.307f, 203.98602f);
    iconPath.cubicTo(191.421f, 205.86f, 188.97101f, 206.80202f, 186.503f, 206.80202f);
    iconPath.close();
    // The second, larger arc is built and traced the same way.
    iconPath.moveTo(215.356f, 227.09201f);
    iconPath.cubicTo(212.90001f, 227.09201f, 210.432f, 226.15501f, 208.564f, 224.28201f);
    iconPath.cubicTo(204.81099f, 220.52202f, 204.81099f, 214.44002f, 208.564f, 210.686f);
    iconPath.cubicTo(229.599f, 189.658f, 229.581f, 155.436f, 208.552f, 134.405f);
    iconPath.cubicTo(204.799f, 130.655f, 204.799f, 124.565994f, 208.552f, 120.815994f);
    iconPath.cubicTo(212.30501f, 117.065994f, 218.394f, 117.06f, 222.147f, 120.815994f);
    iconPath.cubicTo(250.67601f, 149.347f, 250.67601f, 195.758f, 222.153f, 224.282f);
    iconPath.cubicTo(220.28f, 226.156f, 217.81801f, 227.09201f, 215.356f, 227.09201f);
    iconPath.close();
    // The third and largest arc reaches x 283.39 at y 172.54, well inside the disc's right edge at
    // 345.09.
    iconPath.moveTo(251.00702f, 250.73999f);
    iconPath.cubicTo(249.12701f, 252.61299f, 246.66502f, 253.54999f, 244.21501f, 253.54999f);
    iconPath.cubicTo(241.753f, 253.54999f, 239.28502f, 252.61299f, 237.41801f, 250.73999f);
    iconPath.cubicTo(233.65901f, 246.98f, 233.65901f, 240.90399f, 237.41801f, 237.14398f);
    iconPath.cubicTo(254.67001f, 219.88599f, 264.16302f, 196.95499f, 264.16302f, 172.54398f);
    iconPath.cubicTo(264.16302f, 148.14098f, 254.66302f, 125.19298f, 237.39302f, 107.94197f);
    iconPath.cubicTo(233.64001f, 104.19197f, 233.64001f, 98.10297f, 237.39302f, 94.35297f);
    iconPath.cubicTo(241.15202f, 90.59396f, 247.23502f, 90.59396f, 250.98802f, 94.35297f);
    iconPath.cubicTo(271.885f, 115.24097f, 283.39f, 143.00697f, 283.39f, 172.54398f);
    iconPath.cubicTo(283.385f, 202.09401f, 271.88602f, 229.86101f, 251.00702f, 250.73999f);
    iconPath.close();
    inverseMatrix.reset();
    viewMatrix.invert(inverseMatrix);
    inverseMatrix.preConcat(viewMatrix);
    inverseMatrix.mapPoints(pointBuffer);
    // The disc and all four cut-outs run in opposite directions, so points inside a cut-out get
    // winding number zero and stay unpainted.
    iconPath.setFillType(Path.FillType.WINDING);
    // The path is drawn with fillPaint itself, so the color set above is the one used.
    canvas.drawPath(iconPath, fillPaint);
    canvas.restore();
    pathMatrix.reset();
    viewMatrix.invert(pathMatrix);
    pathMatrix.preConcat(viewMatrix);
    pathMatrix.mapPoints(pointBuffer);
    // This restore matches the first save and undoes the outer scale.
    canvas.restore();
  }
}
