/*
 * Draws a ring with a right-pointing rounded triangle inside it, designed in a 476.738-unit square
 * that drawContent scales to the requested width and height. ensureInitialized allocates the
 * paints, paths and matrices once. drawContent resets and rebuilds both paths on each call and
 * fills them in the given color. release nulls the objects and clears the flag, so the next draw
 * allocates fresh ones. The transform snapshot comes from the view when one is given, and from the
 * canvas otherwise.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class ChevronCircleIcon extends VectorIconBase {
   private final View view;
   private boolean initialized;
   private Paint paint;
   private Typeface typeface;
   private Path innerPath;
   private Paint innerPaint;
   private Paint strokePaint;
   private Path outerPath;
   private Matrix baseMatrix;
   private Matrix viewMatrix;
   private Matrix outerInvert;
   private Matrix innerInvert;
   private Matrix tempMatrixA;
   private Matrix tempMatrixB;
   private Matrix tempMatrixC;
   private Matrix tempMatrixD;
   /**
    * Static and shared by every instance; each mapPoints call in drawContent writes back into it.
    */
   private static final float[] scratchPoints = new float[8];

   public ChevronCircleIcon(View view) {
      this.view = view;
      this.ensureInitialized();
   }

   @Override
   public void release() {
      this.initialized = false;
      this.paint = null;
      this.strokePaint = null;
      this.innerPaint = null;
      this.outerPath = null;
      this.innerPath = null;
      this.baseMatrix = null;
      this.viewMatrix = null;
      this.outerInvert = null;
      this.innerInvert = null;
      this.tempMatrixA = null;
      this.tempMatrixB = null;
      this.tempMatrixC = null;
      this.tempMatrixD = null;
   }

   @Override
   public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
      this.ensureInitialized();
      canvas.save();
      // Scale the design space to the requested size.
      canvas.scale(width / 476.738F, height / 476.738F);
      // The base paint is set to black, but both drawn layers copy it and then set the caller's
      // color, so the black itself never reaches drawPath.
      Paint paint = this.paint;
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(Typeface.DEFAULT);
      paint.setColor(Color.BLACK);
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
      Paint strokePaint = this.strokePaint;
      strokePaint.reset();
      strokePaint.set(paint);
      strokePaint.setColor(color);
      Path path = this.outerPath;
      path.reset();
      // Outer circle of radius 238.369 centred on (238.369, 238.369), so it touches all four edges
      // of the design square. At width 96 the scale is about 0.2014, and the ring spans the full
      // 96 pixels.
      path.moveTo(238.36902F, 0.0F);
      path.cubicTo(106.726006F, 0.0F, 0.0F, 106.726006F, 0.0F, 238.36902F);
      path.cubicTo(0.0F, 370.044F, 106.726006F, 476.73804F, 238.36902F, 476.73804F);
      path.cubicTo(370.044F, 476.73804F, 476.73804F, 370.04404F, 476.73804F, 238.36902F);
      path.cubicTo(476.73703F, 106.726006F, 370.04303F, 0.0F, 238.36902F, 0.0F);
      path.close();
      // Inner circle of radius about 206.586, which is 31.783 smaller, traced in the opposite
      // direction to the outer circle. Under WINDING the two cancel inside, so only a ring 31.783
      // units thick is filled.
      path.moveTo(238.36902F, 444.95502F);
      path.cubicTo(124.46101F, 444.95502F, 31.783005F, 352.277F, 31.783005F, 238.369F);
      path.cubicTo(31.783005F, 124.461F, 124.46F, 31.782001F, 238.36902F, 31.782001F);
      path.cubicTo(352.27805F, 31.782001F, 444.95502F, 124.46001F, 444.95502F, 238.36801F);
      path.cubicTo(444.95502F, 352.276F, 352.277F, 444.95502F, 238.36902F, 444.95502F);
      path.close();
      // Identity when viewMatrix is invertible. If it is not, Matrix.invert leaves the reset
      // matrix alone and the result is viewMatrix itself. mapPoints writes into the shared scratch
      // array.
      Matrix matrix = this.outerInvert;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      float[] points = scratchPoints;
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.WINDING);
      canvas.drawPath(path, strokePaint);
      canvas.restore();
      canvas.save();
      Paint innerPaint = this.innerPaint;
      innerPaint.reset();
      innerPaint.set(paint);
      innerPaint.setColor(color);
      path = this.innerPath;
      path.reset();
      // Rounded triangle pointing right, with its tip near (349, 238) and its flat left side along
      // x 190.695 from about y 141 to 335. It lies inside the ring's hole.
      path.moveTo(343.759F, 227.97601F);
      path.lineTo(221.20601F, 130.87999F);
      path.cubicTo(214.309F, 125.47699F, 203.12201F, 125.47699F, 196.225F, 130.87999F);
      path.lineTo(196.06601F, 131.03899F);
      path.cubicTo(192.76102F, 133.54999F, 190.695F, 137.04599F, 190.695F, 140.95499F);
      path.lineTo(190.695F, 335.146F);
      path.cubicTo(190.695F, 339.119F, 192.888F, 342.647F, 196.289F, 345.126F);
      path.lineTo(196.225F, 345.19F);
      path.cubicTo(203.12201F, 350.625F, 214.309F, 350.625F, 221.20601F, 345.19F);
      path.lineTo(344.427F, 247.872F);
      path.cubicTo(351.356F, 242.469F, 351.356F, 233.665F, 344.427F, 228.262F);
      path.lineTo(343.759F, 227.97601F);
      path.close();
      matrix = this.innerInvert;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.WINDING);
      canvas.drawPath(path, innerPaint);
      canvas.restore();
      // Four more matrices are built the same way, and each maps the scratch points in place in
      // turn.
      matrix = this.tempMatrixA;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      matrix.mapPoints(points);
      matrix = this.tempMatrixB;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrix);
      matrix.mapPoints(points);
      Matrix tempMatrix = this.tempMatrixC;
      tempMatrix.reset();
      this.viewMatrix.invert(tempMatrix);
      tempMatrix.preConcat(this.viewMatrix);
      tempMatrix.mapPoints(points);
      tempMatrix = this.tempMatrixD;
      tempMatrix.reset();
      this.viewMatrix.invert(tempMatrix);
      tempMatrix.preConcat(this.viewMatrix);
      tempMatrix.mapPoints(points);
      // Closes the save made before the scale; the per-layer save/restore pairs above are already
      // balanced.
      canvas.restore();
   }

   @SuppressLint({"WrongConstant"})
   protected void ensureInitialized() {
      // Allocates once per release cycle; both the constructor and drawContent call it.
      if (!this.initialized) {
         this.initialized = true;
         this.paint = new Paint();
         this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
         this.baseMatrix = new Matrix();
         this.strokePaint = new Paint();
         this.outerPath = new Path();
         this.outerInvert = new Matrix();
         this.innerPaint = new Paint();
         this.innerPath = new Path();
         this.innerInvert = new Matrix();
         this.tempMatrixA = new Matrix();
         this.tempMatrixB = new Matrix();
         this.tempMatrixC = new Matrix();
         this.tempMatrixD = new Matrix();
      }

   }
}
