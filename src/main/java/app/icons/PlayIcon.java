/*
 * Fills one right-pointing triangle with rounded corners, designed in a 232-unit square that
 * drawContent scales to the requested width and height. ensureInitialized allocates the paint,
 * typeface, path and matrices once behind the initialized flag. drawContent resets and refills
 * them in the caller's color on each call, and release nulls the held objects.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class PlayIcon extends VectorIconBase {
   private final View view;
   private boolean initialized;
   private Paint paint;
   private Typeface typeface;
   private Path path;
   private Matrix baseMatrix;
   private Matrix viewMatrix;
   private Matrix invertMatrix;
   private Matrix tempMatrix;
   /**
    * Static, so every instance shares it, and mapPoints rewrites it in place.
    */
   private static final float[] scratchPoints = new float[8];

   public PlayIcon(View view) {
      this.view = view;
      this.ensureInitialized();
   }

   @Override
   public void release() {
      this.paint = null;
      this.path = null;
      this.baseMatrix = null;
      this.viewMatrix = null;
      this.invertMatrix = null;
      this.tempMatrix = null;
   }

   @Override
   public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
      this.ensureInitialized();
      canvas.save();
      // Scale the 232x232 design space to the requested size.
      canvas.scale(width / 232.0F, height / 232.0F);
      // This paint draws the path directly, so the color set here is the one that appears on
      // screen.
      Paint paint = this.paint;
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(Typeface.DEFAULT);
      paint.setColor(color);
      paint.setTextSize(16.0F);
      paint.setTypeface(this.typeface);
      paint.setStrikeThruText(false);
      paint.setUnderlineText(false);
      this.baseMatrix.reset();
      canvas.concat(this.baseMatrix);
      if (this.view != null) {
         this.viewMatrix = new Matrix();
         this.viewMatrix.set(this.view.getMatrix());
      } else {
         this.viewMatrix = canvas.getMatrix();
      }

      canvas.save();
      Path path = this.path;
      path.reset();
      // The tip is at about (214.3, 116.1), the vertical middle of the design square. The flat
      // left side runs along x 17.73 from y 16.6 to 215.5, with curved corners reaching about y 0
      // and 232.1. At width 48 the scale is about 0.207, which puts the tip near pixel x 44.3.
      path.moveTo(203.79102F, 99.628006F);
      path.lineTo(49.307003F, 2.294F);
      path.cubicTo(44.74F, -0.425F, 39.069F, 0.028F, 34.786003F, 0.028F);
      path.cubicTo(17.654003F, 0.028F, 17.730001F, 13.255F, 17.730001F, 16.606F);
      path.lineTo(17.730001F, 215.546F);
      path.cubicTo(17.730001F, 218.379F, 17.655F, 232.125F, 34.786003F, 232.125F);
      path.cubicTo(39.069004F, 232.125F, 44.741005F, 232.576F, 49.307003F, 229.858F);
      path.lineTo(203.79001F, 132.525F);
      path.cubicTo(216.47F, 124.979996F, 214.279F, 116.07599F, 214.279F, 116.07599F);
      path.cubicTo(214.279F, 116.07599F, 216.47101F, 107.172005F, 203.79102F, 99.628006F);
      path.close();
      // inverse(viewMatrix) preConcat viewMatrix is the identity when inversion succeeds. On
      // failure the reset matrix stays as it is, leaving viewMatrix. mapPoints writes back into
      // the shared array.
      Matrix matrix = this.invertMatrix;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      float[] points = scratchPoints;
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.EVEN_ODD);
      canvas.drawPath(path, paint);
      canvas.restore();
      matrix = this.tempMatrix;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      matrix.mapPoints(points);
      // Closes the opening save, so the scale does not remain on the caller's canvas.
      canvas.restore();
   }

   @SuppressLint({"WrongConstant"})
   protected void ensureInitialized() {
      // Allocation happens only while the flag is false, so the calls from the constructor and
      // from each draw after the first create nothing.
      if (!this.initialized) {
         this.initialized = true;
         this.paint = new Paint();
         this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
         this.baseMatrix = new Matrix();
         this.path = new Path();
         this.invertMatrix = new Matrix();
         this.tempMatrix = new Matrix();
      }

   }
}
