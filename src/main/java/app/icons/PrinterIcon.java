/*
 * Fills one path drawn on a 90.708664-unit design square that drawContent scales to the requested
 * size. The path is a rectangular frame with a trapezoid stand below it and a triangle rising from
 * the frame's bottom bar. The path coordinates are stored with y between about 986 and 1038. They
 * are brought into view by a translate of -967.32275 and a uniform scale of 1.066667.
 * ensureInitialized creates the objects once per release cycle, drawContent refills them in the
 * caller's color, and release nulls them and clears the flag.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class PrinterIcon extends VectorIconBase {
   private final View view;
   private boolean initialized;
   private Paint paint;
   private Typeface typeface;
   private Path path;
   private Paint fillPaint;
   private Matrix translateMatrix;
   private Matrix scaleMatrix;
   private Matrix viewMatrix;
   private Matrix invertMatrix;
   private Matrix tempMatrix;
   private static final float[] scratchPoints = new float[8];

   public PrinterIcon(View view) {
      this.view = view;
      this.ensureInitialized();
   }

   @Override
   public void release() {
      this.paint = null;
      this.path = null;
      this.translateMatrix = null;
      this.scaleMatrix = null;
      this.viewMatrix = null;
      this.invertMatrix = null;
      this.tempMatrix = null;
      this.initialized = false;
   }

   @Override
   public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
      this.ensureInitialized();
      canvas.save();
      // Scale the design space to the requested size.
      canvas.scale(width / 90.708664F, height / 90.708664F);
      this.translateMatrix.reset();
      // Applied inside the scale below, so the translate acts first. A stored y of 985.7582
      // becomes 18.4355, and scaling by 1.066667 then puts it at about 19.66 design units.
      this.translateMatrix.preTranslate(0.0F, -967.32275F);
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
      this.scaleMatrix.reset();
      // Scales the drawing uniformly about the origin; it is concatenated before the translate, so
      // it applies to the already translated coordinates.
      this.scaleMatrix.preScale(1.066667F, 1.066667F);
      canvas.concat(this.scaleMatrix);
      Matrix groupMatrix;
      if (this.view != null) {
         groupMatrix = new Matrix();
         this.viewMatrix = groupMatrix;
         this.viewMatrix.set(this.view.getMatrix());
      } else {
         this.viewMatrix = canvas.getMatrix();
      }

      canvas.save();
      canvas.concat(this.translateMatrix);
      // Snapshot taken after the translate. With a view, it is a copy of the view transform and
      // ignores the canvas.
      if (this.view != null) {
         groupMatrix = new Matrix();
         groupMatrix.set(this.view.getMatrix());
      } else {
         groupMatrix = canvas.getMatrix();
      }

      canvas.save();
      Paint fillPaint = this.fillPaint;
      fillPaint.reset();
      fillPaint.set(paint);
      fillPaint.setColor(color);
      Path path = this.path;
      path.reset();
      // Inner contour: the frame's hole, 16.2 to 71.2 across and 988.3 to 1020.8 down. A triangle
      // notch with its apex at (43.71, 1012.01) is cut from the hole's bottom edge, so that
      // triangle stays filled.
      path.moveTo(71.211006F, 1020.7582F);
      path.lineTo(51.209755F, 1020.7582F);
      path.lineTo(43.709755F, 1012.0082F);
      path.lineTo(36.209755F, 1020.7582F);
      path.lineTo(16.211006F, 1020.7582F);
      path.lineTo(16.211006F, 988.2582F);
      path.lineTo(71.211006F, 988.2582F);
      path.lineTo(71.211006F, 1020.7582F);
      path.close();
      // Outer contour, traced in the opposite direction to the inner one so that WINDING leaves
      // the hole empty. Its bottom edge dips into a trapezoid reaching x 21.2 to 66.2 at y
      // 1038.26, whose slanted sides are collinear with the notch's sides. It has no close(), but
      // filling treats the open contour as closed.
      path.moveTo(73.711006F, 985.7582F);
      path.lineTo(13.711006F, 985.7582F);
      path.lineTo(13.711006F, 1023.2582F);
      path.lineTo(34.068504F, 1023.2582F);
      path.lineTo(21.211004F, 1038.2582F);
      path.lineTo(66.211006F, 1038.2582F);
      path.lineTo(53.353508F, 1023.2582F);
      path.lineTo(73.711006F, 1023.2582F);
      path.lineTo(73.711006F, 985.7582F);
      // Identity if groupMatrix inverts, otherwise groupMatrix itself; mapPoints writes back into
      // the shared static array.
      Matrix matrix = this.invertMatrix;
      matrix.reset();
      groupMatrix.invert(matrix);
      matrix.preConcat(groupMatrix);
      float[] points = scratchPoints;
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.WINDING);
      canvas.drawPath(path, fillPaint);
      canvas.restore();
      // Combines the two snapshots: the inverse of the outer viewMatrix, preConcat the translated
      // groupMatrix.
      matrix = this.tempMatrix;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(groupMatrix);
      matrix.mapPoints(points);
      // These two restores close the translate save and the opening scale save, so the canvas
      // leaves in the same state it came in.
      canvas.restore();
      canvas.restore();
   }

   @SuppressLint({"WrongConstant"})
   protected void ensureInitialized() {
      // Allocates only while the flag is false, which holds on first use and again after each
      // release.
      if (!this.initialized) {
         this.initialized = true;
         this.translateMatrix = new Matrix();
         this.paint = new Paint();
         this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
         this.scaleMatrix = new Matrix();
         this.fillPaint = new Paint();
         this.path = new Path();
         this.invertMatrix = new Matrix();
         this.tempMatrix = new Matrix();
      }

   }
}
