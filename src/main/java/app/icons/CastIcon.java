/*
 * Draws a fixed vector icon on a Canvas. The icon is a 24-unit design, inset by 6 inside a 36-unit
 * square that drawContent scales to the requested width and height. It is made of a small filled
 * corner, two arc bands around the point (1, 21) and a partly open rounded frame. The constructor
 * and drawContent both call ensureInitialized, which allocates the Paint, Typeface, Path and
 * Matrix objects once; each draw then resets and refills them, and only the transform snapshots
 * are allocated anew. release nulls several held objects and clears the flag, so the next
 * drawContent allocates fresh ones before use.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class CastIcon extends VectorIconBase {
   private final View view;
   /**
    * Set by ensureInitialized and cleared by release; while it is false, the next
    * ensureInitialized call allocates every drawing object again.
    */
   private boolean initialized;
   private Paint paint;
   private Typeface typeface;
   private Path dotPath;
   private Paint fillPaint;
   private Paint circlePaint;
   private Paint strokePaintB;
   private Path linePath;
   private Path circlePath;
   private Paint stagePaint;
   private Path boxPath;
   private Matrix insetMatrix;
   private Matrix centerMatrix;
   private Matrix lowerMatrix;
   private Matrix baseMatrix;
   private Matrix viewMatrix;
   private Matrix parentMatrix;
   /**
    * These inversion matrices are per-step scratch space in drawContent, reset and recomputed on
    * every draw.
    */
   private Matrix dotInvert;
   private Matrix lineInvert;
   private Matrix circleInvert;
   private Matrix boxInvert;
   private Matrix pointInvert;
   private Matrix pointInvertB;
   private Matrix pointInvertC;
   private Matrix viewMatrixB;
   private Matrix restoreInvert;
   /**
    * Static, so every instance shares this array; each mapPoints call on it in drawContent writes
    * its results back into the same array.
    */
   private static final float[] scratchPoints = new float[8];
   /**
    * Corners of the 24x24 design square as x,y pairs, clockwise from (0, 0). It is static and is
    * rewritten in place by each mapPoints call on it near the end of drawContent.
    */
   private static final float[] boundsPoints = new float[]{0.0F, 0.0F, 24.0F, 0.0F, 24.0F, 24.0F, 0.0F, 24.0F};

   /**
    * A null view is allowed: drawContent then takes its transform snapshots from the canvas
    * instead of from the view.
    */
   public CastIcon(View view) {
      this.view = view;
      this.ensureInitialized();
   }

   @Override
   public void release() {
      // Clearing the flag makes the next drawContent's ensureInitialized call recreate the nulled
      // objects before they are dereferenced.
      this.initialized = false;
      this.paint = null;
      this.dotPath = null;
      this.insetMatrix = null;
      this.centerMatrix = null;
      this.lowerMatrix = null;
      this.baseMatrix = null;
      this.viewMatrix = null;
      this.parentMatrix = null;
      this.dotInvert = null;
      this.lineInvert = null;
      this.circleInvert = null;
      this.boxInvert = null;
      this.pointInvert = null;
      this.pointInvertB = null;
      this.pointInvertC = null;
      this.viewMatrixB = null;
      this.restoreInvert = null;
   }

   @Override
   public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
      // Recreates the drawing objects if release has run since the last draw.
      this.ensureInitialized();
      canvas.save();
      // Scale the 36x36 design space to the requested size.
      canvas.scale(width / 36.0F, height / 36.0F);
      // The inset moves the 24-unit icon to the middle of the 36-unit space, leaving a 6-unit
      // margin on each side. For width 72 the scale above is 2, so the icon covers pixels 12 to
      // 60.
      this.insetMatrix.reset();
      this.insetMatrix.preTranslate(6.0F, 6.0F);
      this.centerMatrix.reset();
      // centerMatrix and lowerMatrix together shift by (-208, 8). They are applied only around the
      // viewMatrixB snapshot near the end, and nothing is drawn under them.
      this.centerMatrix.preTranslate(-208.0F, -106.0F);
      this.lowerMatrix.reset();
      this.lowerMatrix.preTranslate(0.0F, 114.0F);
      Paint paint = this.paint;
      // Reset first so that settings from the previous draw cannot carry over. Each layer paint
      // below copies this one, which is why flags, color and typeface are set here once.
      paint.reset();
      paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setTypeface(Typeface.DEFAULT);
      paint.setColor(color);
      paint.setTextSize(16.0F);
      paint.setTypeface(this.typeface);
      paint.setStrikeThruText(false);
      paint.setUnderlineText(false);
      // Reset to identity, so concatenating it leaves the canvas transform as it is.
      this.baseMatrix.reset();
      canvas.concat(this.baseMatrix);
      // With a view, the snapshot is a fresh copy of the view's own transform, independent of the
      // canvas. Without one, canvas.getMatrix returns a copy of the canvas's current matrix, which
      // here includes the scale above.
      if (this.view != null) {
         this.viewMatrix = new Matrix();
         this.viewMatrix.set(this.view.getMatrix());
      } else {
         this.viewMatrix = canvas.getMatrix();
      }

      // Second save level: everything up to its restore near the end is drawn in the inset 24-unit
      // coordinates.
      canvas.save();
      canvas.concat(this.insetMatrix);
      // Without a view, this snapshot is taken after the inset, so it includes the 6-unit
      // translation. With a view, it holds the same view transform as viewMatrix.
      if (this.view != null) {
         this.parentMatrix = new Matrix();
         this.parentMatrix.set(this.view.getMatrix());
      } else {
         this.parentMatrix = canvas.getMatrix();
      }

      // Each of the four layers has its own save/restore pair and fills with its own copy of the
      // shared paint, so one layer's settings never reach the next.
      canvas.save();
      Paint layerPaint = this.fillPaint;
      layerPaint.reset();
      layerPaint.set(paint);
      layerPaint.setColor(color);
      Path path = this.dotPath;
      path.reset();
      // Quarter-disc of radius 3 centred on (1, 21): straight edges down the left side and along
      // the bottom, then a curve back to the start.
      path.moveTo(1.0F, 18.0F);
      path.lineTo(1.0F, 21.0F);
      path.lineTo(4.0F, 21.0F);
      path.cubicTo(4.0F, 19.34F, 2.66F, 18.0F, 1.0F, 18.0F);
      path.close();
      // Becomes inverse(parent) preConcat parent, which is the identity when parent is invertible.
      // If inversion fails, Matrix.invert leaves the reset matrix untouched and the result is
      // parent itself. mapPoints then rewrites the shared scratch array in place.
      Matrix matrix = this.dotInvert;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      float[] points = scratchPoints;
      matrix.mapPoints(points);
      // For a single contour that does not cross itself, EVEN_ODD fills the same area as WINDING
      // would.
      path.setFillType(Path.FillType.EVEN_ODD);
      canvas.drawPath(path, layerPaint);
      canvas.restore();
      canvas.save();
      layerPaint = this.strokePaintB;
      layerPaint.reset();
      layerPaint.set(paint);
      layerPaint.setColor(color);
      path = this.linePath;
      path.reset();
      // Band between radius 5 and radius 6 around (1, 21): the inner edge runs from (1, 16) to (6,
      // 21), and the outer edge comes back from (7, 21) to (1, 15).
      path.moveTo(1.0F, 15.0F);
      path.lineTo(1.0F, 16.0F);
      path.cubicTo(2.339703F, 16.0F, 3.556886F, 16.527773F, 4.454842F, 17.386606F);
      path.cubicTo(5.406817F, 18.297108F, 6.0F, 19.579704F, 6.0F, 21.0F);
      path.lineTo(7.0F, 21.0F);
      path.cubicTo(7.0F, 19.043226F, 6.564197F, 17.96208F, 5.272727F, 16.692629F);
      path.cubicTo(4.009998F, 15.451429F, 2.913226F, 15.0F, 1.0F, 15.0F);
      path.close();
      matrix = this.lineInvert;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.EVEN_ODD);
      canvas.drawPath(path, layerPaint);
      canvas.restore();
      canvas.save();
      layerPaint = this.circlePaint;
      layerPaint.reset();
      layerPaint.set(paint);
      layerPaint.setColor(color);
      path = this.circlePath;
      path.reset();
      // A wider band of the same kind, built from many short cubic segments. Its inner edge has
      // radius 9, from (1, 12) to (10, 21). Its outer edge has a radius of about 10.14 to 10.17,
      // running from (11.17, 21) back to (1, 10.86).
      path.moveTo(1.0F, 10.862909F);
      path.lineTo(1.0F, 11.415254F);
      path.lineTo(1.0F, 12.0F);
      path.cubicTo(1.445236F, 12.0F, 1.882928F, 12.03234F, 2.310854F, 12.09481F);
      path.cubicTo(2.746823F, 12.158449F, 3.172656F, 12.253347F, 3.586003F, 12.377163F);
      path.cubicTo(4.120053F, 12.537134F, 4.633263F, 12.745371F, 5.120564F, 12.996809F);
      path.cubicTo(5.577613F, 13.232638F, 6.011872F, 13.50647F, 6.419159F, 13.814125F);
      path.cubicTo(6.845414F, 14.136107F, 7.242126F, 14.495135F, 7.604504F, 14.886418F);
      path.cubicTo(7.921965F, 15.229201F, 8.213076F, 15.596739F, 8.474615F, 15.985807F);
      path.cubicTo(8.740811F, 16.381805F, 8.976373F, 16.80011F, 9.177902F, 17.237322F);
      path.cubicTo(9.388456F, 17.694113F, 9.561862F, 18.171543F, 9.694245F, 18.665741F);
      path.cubicTo(9.793529F, 19.036373F, 9.86974F, 19.416435F, 9.921242F, 19.804295F);
      path.cubicTo(9.973189F, 20.195488F, 10.0F, 20.594616F, 10.0F, 21.0F);
      path.lineTo(10.627119F, 21.0F);
      path.lineTo(11.173045F, 21.0F);
      path.cubicTo(11.173045F, 20.48697F, 11.143846F, 19.996368F, 11.085586F, 19.525318F);
      path.cubicTo(11.027816F, 19.058249F, 10.941483F, 18.610403F, 10.826708F, 18.178974F);
      path.cubicTo(10.685118F, 17.64675F, 10.500249F, 17.139511F, 10.272352F, 16.651993F);
      path.cubicTo(10.058181F, 16.19383F, 9.806004F, 15.753084F, 9.516031F, 15.325385F);
      path.cubicTo(9.225016F, 14.896147F, 8.895934F, 14.48005F, 8.528996F, 14.072677F);
      path.cubicTo(8.099097F, 13.595408F, 7.657506F, 13.175655F, 7.197258F, 12.810606F);
      path.cubicTo(6.784037F, 12.482858F, 6.355778F, 12.199207F, 5.907443F, 11.957618F);
      path.cubicTo(5.382267F, 11.674622F, 4.829543F, 11.449344F, 4.241175F, 11.278513F);
      path.cubicTo(3.76775F, 11.141055F, 3.271247F, 11.038849F, 2.747448F, 10.970192F);
      path.cubicTo(2.196769F, 10.898011F, 1.61592F, 10.862909F, 1.0F, 10.862909F);
      path.close();
      matrix = this.circleInvert;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.EVEN_ODD);
      canvas.drawPath(path, layerPaint);
      canvas.restore();
      canvas.save();
      layerPaint = this.stagePaint;
      layerPaint.reset();
      layerPaint.set(paint);
      layerPaint.setColor(color);
      path = this.boxPath;
      path.reset();
      // Frame of width 1 with outer corner radius 2, spanning x 1 to 23 and y 3 to 21. The contour
      // turns back at (1, 8) and (14, 21), so the frame covers the top and the right side. It
      // covers the left side only down to y 8 and the bottom only from x 14, leaving the
      // lower-left corner open for the arcs.
      path.moveTo(21.0F, 3.0F);
      path.lineTo(3.0F, 3.0F);
      path.cubicTo(1.9F, 3.0F, 1.0F, 3.9F, 1.0F, 5.0F);
      path.lineTo(1.0F, 8.0F);
      path.lineTo(2.0F, 8.0F);
      path.lineTo(2.0F, 4.0F);
      path.lineTo(22.0F, 4.0F);
      path.lineTo(22.0F, 20.0F);
      path.lineTo(14.0F, 20.0F);
      path.lineTo(14.0F, 21.0F);
      path.lineTo(21.0F, 21.0F);
      path.cubicTo(22.1F, 21.0F, 23.0F, 20.1F, 23.0F, 19.0F);
      path.lineTo(23.0F, 5.0F);
      path.cubicTo(23.0F, 3.9F, 22.1F, 3.0F, 21.0F, 3.0F);
      path.close();
      matrix = this.boxInvert;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      matrix.mapPoints(points);
      path.setFillType(Path.FillType.EVEN_ODD);
      canvas.drawPath(path, layerPaint);
      canvas.restore();
      // Three more matrices are built the same way as the layer ones, and each maps boundsPoints
      // in place, one after another.
      matrix = this.pointInvert;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      float[] bounds = boundsPoints;
      matrix.mapPoints(bounds);
      matrix = this.pointInvertB;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      matrix.mapPoints(bounds);
      matrix = this.pointInvertC;
      matrix.reset();
      this.parentMatrix.invert(matrix);
      matrix.preConcat(this.parentMatrix);
      matrix.mapPoints(bounds);
      // These two nested saves apply centerMatrix and then lowerMatrix only so that the
      // viewMatrixB snapshot is taken under them. Both are restored right away with nothing drawn.
      canvas.save();
      canvas.concat(this.centerMatrix);
      canvas.save();
      canvas.concat(this.lowerMatrix);
      Matrix copy;
      if (this.view != null) {
         copy = new Matrix();
         this.viewMatrixB = copy;
         this.viewMatrixB.set(this.view.getMatrix());
      } else {
         this.viewMatrixB = canvas.getMatrix();
      }

      canvas.restore();
      canvas.restore();
      // Built as inverse(viewMatrix) preConcat viewMatrixB, relating the first snapshot to the
      // last one. As above, a failed inversion leaves the reset identity in place.
      matrix = this.restoreInvert;
      matrix.reset();
      this.viewMatrix.invert(matrix);
      matrix.preConcat(this.viewMatrixB);
      matrix.mapPoints(bounds);
      // These two restores close the inset save and the opening scale save, so the caller gets the
      // canvas back in the state it passed in.
      canvas.restore();
      canvas.restore();
   }

   @SuppressLint({"WrongConstant"})
   protected void ensureInitialized() {
      // The flag guard means the repeated calls from the constructor and from every drawContent
      // allocate only once per release cycle.
      if (!this.initialized) {
         this.initialized = true;
         this.insetMatrix = new Matrix();
         this.centerMatrix = new Matrix();
         this.lowerMatrix = new Matrix();
         this.paint = new Paint();
         // Sans-serif normal typeface, applied to the shared paint on every draw.
         this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
         this.baseMatrix = new Matrix();
         this.fillPaint = new Paint();
         this.dotPath = new Path();
         this.dotInvert = new Matrix();
         this.strokePaintB = new Paint();
         this.linePath = new Path();
         this.lineInvert = new Matrix();
         this.circlePaint = new Paint();
         this.circlePath = new Path();
         this.circleInvert = new Matrix();
         this.stagePaint = new Paint();
         this.boxPath = new Path();
         this.boxInvert = new Matrix();
         this.pointInvert = new Matrix();
         this.pointInvertB = new Matrix();
         this.pointInvertC = new Matrix();
         this.restoreInvert = new Matrix();
      }

   }
}
