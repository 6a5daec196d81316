/*
 * Draws a 33-by-33-unit icon scaled to the requested size: a rounded square outline, a
 * glyph-shaped outline in the middle and three small dots along the top, all filled with one paint
 * in the given color. ensureObjects builds the paint, typeface, paths and matrices once, guarded
 * by initialized, and drawContent calls it before drawing. For each shape, drawContent resets and
 * rebuilds its path, multiplies the inverse of a view matrix snapshot by the snapshot, and maps a
 * static point array through that product. Shapes are drawn body, frame, then dots, each inside
 * its own save and restore pair, and the outer save is restored last.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class TextFormatIcon extends VectorIconBase {

    /**
     * Static and shared by every instance; mapPoints writes its results back into this array and
     * the other point arrays below.
     */
    private static final float zeroPoints[] = new float[] {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Four corners of the first dot's bounding box, x 7.977 to 10.523 and y 3.5 to 6.046, matching
     * the circle that dotPath1 traces.
     */
    private static final float dotPoints1[] = new float[] {7.977f, 3.5000002f, 10.523001f, 3.5000002f, 10.523001f, 6.0460005f, 7.977f, 6.0460005f};
    private static final float dotPoints2[] = new float[] {15.227f, 3.5000002f, 17.773f, 3.5000002f, 17.773f, 6.0460005f, 15.227f, 6.0460005f};
    private static final float dotPoints3[] = new float[] {22.477f, 3.5000002f, 25.022999f, 3.5000002f, 25.022999f, 6.0460005f, 22.477f, 6.0460005f};
    /**
     * Box from the origin to (25.022999, 6.0460005), whose right and bottom edges match those of
     * the third dot.
     */
    private static final float framePoints[] = new float[] {0, 0, 25.022999f, 0, 25.022999f, 6.0460005f, 0, 6.0460005f};
    /**
     * May be null; drawContent then snapshots the canvas matrix instead.
     */
    private final View view;

    /**
     * Replaced with a new snapshot on every drawContent call; the instance created in
     * ensureObjects is not reused.
     */
    private Matrix viewMatrix;
    private Matrix textMatrixInverse;
    private Matrix textMatrix;
    private Matrix dotMatrix3;
    private Matrix dotMatrix2;
    private Matrix dotMatrix1;
    private Path dotPath3;
    private Path dotPath2;
    private Path dotPath1;
    private Matrix frameMatrix;
    private Path framePath;
    private Matrix bodyMatrix;
    private Path bodyPath;
    private Matrix baseMatrix;
    private Typeface typeface;
    private Paint paint;

    private boolean initialized;

    /**
     * Allocates all drawing objects immediately through ensureObjects.
     */
    public TextFormatIcon(View view) {
        this.view = view;
        ensureObjects();
    }

    @Override
    public void release() {
        // Drops references to the paint, body path and matrices.
        paint = null;
        bodyPath = null;
        baseMatrix = null;
        viewMatrix = null;
        bodyMatrix = null;
        frameMatrix = null;
        dotMatrix1 = null;
        dotMatrix2 = null;
        dotMatrix3 = null;
        textMatrix = null;
        textMatrixInverse = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
        ensureObjects();

        canvas.save();

        // Maps the 33-unit design box onto the target, e.g. a 66-pixel width gives a factor of 2
        // per unit.
        canvas.scale(width / 33f, height / 33f);

        // Reset clears settings left by the previous draw before the fill style and the caller's
        // color are applied again.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(color);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);

        // After reset this matrix is the identity, so concatenating it leaves the canvas transform
        // as scaled above.
        baseMatrix.reset();
        canvas.concat(baseMatrix);

        // With a view this is a copy of the view's matrix, independent of the canvas scale;
        // otherwise it is the canvas matrix after scaling.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }

        canvas.save();

        // Single closed outline spanning about x 11.943 to 21.064 and y 11.631 to 26.074, roughly
        // centred in the 33-unit box.
        bodyPath.reset();
        bodyPath.moveTo(18.721f, 18.411001f);
        bodyPath.lineTo(18.721f, 18.371f);
        bodyPath.cubicTo(19.373001f, 18.225f, 19.873001f, 17.894001f, 20.221f, 17.381f);
        bodyPath.cubicTo(20.567001f, 16.868f, 20.741001f, 16.251001f, 20.741001f, 15.531f);
        bodyPath.cubicTo(20.741001f, 14.158f, 20.403002f, 13.164f, 19.731f, 12.551001f);
        bodyPath.cubicTo(19.057001f, 11.938001f, 18.02f, 11.631001f, 16.621f, 11.631001f);
        bodyPath.cubicTo(15.048f, 11.631001f, 13.894f, 11.978001f, 13.161f, 12.671f);
        bodyPath.cubicTo(12.441f, 13.338f, 12.081f, 14.378f, 12.081f, 15.791f);
        bodyPath.lineTo(15.081f, 15.791f);
        bodyPath.cubicTo(15.081f, 14.991f, 15.205f, 14.451f, 15.451f, 14.171f);
        bodyPath.cubicTo(15.697001f, 13.891001f, 16.008f, 13.751f, 16.381f, 13.751f);
        bodyPath.cubicTo(16.768f, 13.751f, 17.051f, 13.881001f, 17.232f, 14.141001f);
        bodyPath.cubicTo(17.412f, 14.402f, 17.502f, 14.811001f, 17.502f, 15.371f);
        bodyPath.cubicTo(17.502f, 16.064001f, 17.402f, 16.591f, 17.202002f, 16.951f);
        bodyPath.cubicTo(17.002f, 17.31f, 16.622002f, 17.491001f, 16.062002f, 17.491001f);
        bodyPath.lineTo(15.142002f, 17.491001f);
        bodyPath.lineTo(15.142002f, 19.611f);
        bodyPath.lineTo(15.942002f, 19.611f);
        bodyPath.cubicTo(16.275002f, 19.611f, 16.552002f, 19.644001f, 16.772003f, 19.711f);
        bodyPath.cubicTo(16.992004f, 19.778f, 17.172003f, 19.895f, 17.313004f, 20.061f);
        bodyPath.cubicTo(17.453003f, 20.229f, 17.552004f, 20.458f, 17.612003f, 20.751001f);
        bodyPath.cubicTo(17.673004f, 21.045002f, 17.703003f, 21.418001f, 17.703003f, 21.871002f);
        bodyPath.cubicTo(17.703003f, 22.671001f, 17.596003f, 23.218002f, 17.383003f, 23.511002f);
        bodyPath.cubicTo(17.170004f, 23.805002f, 16.849003f, 23.951002f, 16.423004f, 23.951002f);
        bodyPath.cubicTo(16.170004f, 23.951002f, 15.963004f, 23.889002f, 15.803004f, 23.761002f);
        bodyPath.cubicTo(15.643004f, 23.635002f, 15.516005f, 23.468002f, 15.423004f, 23.261002f);
        bodyPath.cubicTo(15.329004f, 23.055002f, 15.266005f, 22.811f, 15.233005f, 22.532001f);
        bodyPath.cubicTo(15.199004f, 22.252f, 15.183004f, 21.952002f, 15.183004f, 21.632002f);
        bodyPath.lineTo(11.943005f, 21.632002f);
        bodyPath.cubicTo(11.943005f, 22.539001f, 12.053004f, 23.279001f, 12.273005f, 23.852001f);
        bodyPath.cubicTo(12.493005f, 24.426f, 12.809005f, 24.875002f, 13.223004f, 25.204f);
        bodyPath.cubicTo(13.636004f, 25.531f, 14.126004f, 25.758001f, 14.693005f, 25.884f);
        bodyPath.cubicTo(15.259005f, 26.011002f, 15.896005f, 26.074001f, 16.603004f, 26.074001f);
        bodyPath.cubicTo(17.216005f, 26.074001f, 17.796005f, 25.994001f, 18.343004f, 25.834002f);
        bodyPath.cubicTo(18.890003f, 25.674002f, 19.363005f, 25.424002f, 19.763004f, 25.084002f);
        bodyPath.cubicTo(20.163004f, 24.744001f, 20.480003f, 24.304f, 20.713005f, 23.765001f);
        bodyPath.cubicTo(20.946005f, 23.224f, 21.064005f, 22.576002f, 21.064005f, 21.814001f);
        bodyPath.cubicTo(21.064005f, 20.814001f, 20.883005f, 20.044f, 20.523005f, 19.504002f);
        bodyPath.cubicTo(20.16f, 18.961f, 19.561f, 18.598001f, 18.721f, 18.411001f);
        bodyPath.close();
        bodyMatrix.reset();
        // Builds the inverse of viewMatrix multiplied by viewMatrix and maps the shared zero
        // points through it.
        viewMatrix.invert(bodyMatrix);
        bodyMatrix.preConcat(viewMatrix);
        bodyMatrix.mapPoints(zeroPoints);
        bodyPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(bodyPath, paint);
        canvas.restore();

        canvas.save();

        // Outer contour: a 33-by-33 square with 4.5-radius corners, traced leftward along the top
        // edge first.
        framePath.reset();
        framePath.moveTo(28.5f, 0);
        framePath.lineTo(4.5f, 0);
        framePath.cubicTo(2.019f, 0, 0, 2.019f, 0, 4.5f);
        framePath.lineTo(0, 28.5f);
        framePath.cubicTo(0, 30.98f, 2.019f, 33, 4.5f, 33);
        framePath.lineTo(28.5f, 33);
        framePath.cubicTo(30.98f, 33, 33, 30.98f, 33, 28.5f);
        framePath.lineTo(33, 4.5f);
        framePath.cubicTo(33, 2.019f, 30.98f, 0, 28.5f, 0);
        framePath.close();
        // Inner contour: inset by 1.5 with 3.0-radius corners and traced in the opposite
        // direction, so winding fill leaves a 1.5-wide border.
        framePath.moveTo(31.5f, 28.5f);
        framePath.cubicTo(31.5f, 30.148f, 30.15f, 31.5f, 28.5f, 31.5f);
        framePath.lineTo(4.5f, 31.5f);
        framePath.cubicTo(2.85f, 31.5f, 1.5f, 30.148f, 1.5f, 28.5f);
        framePath.lineTo(1.5f, 4.5f);
        framePath.cubicTo(1.5f, 2.851f, 2.85f, 1.5f, 4.5f, 1.5f);
        framePath.lineTo(28.5f, 1.5f);
        framePath.cubicTo(30.15f, 1.5f, 31.5f, 2.851f, 31.5f, 4.5f);
        framePath.lineTo(31.5f, 28.5f);
        framePath.close();
        frameMatrix.reset();
        viewMatrix.invert(frameMatrix);
        frameMatrix.preConcat(viewMatrix);
        frameMatrix.mapPoints(zeroPoints);
        framePath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(framePath, paint);
        canvas.restore();

        canvas.save();

        // Circle of radius 1.273 centred at (9.25, 4.773); the next two dots repeat it shifted
        // right by 7.25 each.
        dotPath1.reset();
        dotPath1.moveTo(9.25f, 3.5f);
        dotPath1.cubicTo(9.953058f, 3.5f, 10.523f, 4.069942f, 10.523f, 4.773f);
        dotPath1.cubicTo(10.523f, 5.476059f, 9.953058f, 6.046f, 9.25f, 6.046f);
        dotPath1.cubicTo(8.546942f, 6.046f, 7.977f, 5.476059f, 7.977f, 4.773f);
        dotPath1.cubicTo(7.977f, 4.069942f, 8.546942f, 3.5f, 9.25f, 3.5f);
        dotPath1.close();
        dotMatrix1.reset();
        viewMatrix.invert(dotMatrix1);
        dotMatrix1.preConcat(viewMatrix);
        // Maps the first dot's bounding corners through the same inverse-times-snapshot product
        // used for the other shapes.
        dotMatrix1.mapPoints(dotPoints1);
        canvas.drawPath(dotPath1, paint);
        canvas.restore();

        canvas.save();

        dotPath2.reset();
        dotPath2.moveTo(16.5f, 3.5f);
        dotPath2.cubicTo(17.203058f, 3.5f, 17.773f, 4.069942f, 17.773f, 4.773f);
        dotPath2.cubicTo(17.773f, 5.476059f, 17.203058f, 6.046f, 16.5f, 6.046f);
        dotPath2.cubicTo(15.796942f, 6.046f, 15.227f, 5.476059f, 15.227f, 4.773f);
        dotPath2.cubicTo(15.227f, 4.069942f, 15.796942f, 3.5f, 16.5f, 3.5f);
        dotPath2.close();
        dotMatrix2.reset();
        viewMatrix.invert(dotMatrix2);
        dotMatrix2.preConcat(viewMatrix);
        // Maps the second dot's bounding corners, x 15.227 to 17.773, through the same product.
        dotMatrix2.mapPoints(dotPoints2);
        canvas.drawPath(dotPath2, paint);
        canvas.restore();

        canvas.save();

        dotPath3.reset();
        dotPath3.moveTo(23.75f, 3.5f);
        dotPath3.cubicTo(24.453058f, 3.5f, 25.023f, 4.069942f, 25.023f, 4.773f);
        dotPath3.cubicTo(25.023f, 5.476059f, 24.453058f, 6.046f, 23.75f, 6.046f);
        dotPath3.cubicTo(23.046942f, 6.046f, 22.477f, 5.476059f, 22.477f, 4.773f);
        dotPath3.cubicTo(22.477f, 4.069942f, 23.046942f, 3.5f, 23.75f, 3.5f);
        dotPath3.close();
        dotMatrix3.reset();
        viewMatrix.invert(dotMatrix3);
        dotMatrix3.preConcat(viewMatrix);
        // Maps the third dot's bounding corners, x 22.477 to 25.023, through the same product.
        dotMatrix3.mapPoints(dotPoints3);
        canvas.drawPath(dotPath3, paint);
        canvas.restore();

        // textMatrix and textMatrixInverse are built identically, so framePoints goes through the
        // same product twice, in place.
        textMatrix.reset();
        viewMatrix.invert(textMatrix);
        textMatrix.preConcat(viewMatrix);
        textMatrix.mapPoints(framePoints);
        textMatrixInverse.reset();
        viewMatrix.invert(textMatrixInverse);
        textMatrixInverse.preConcat(viewMatrix);
        textMatrixInverse.mapPoints(framePoints);
        // Pops the outer save made right after entering drawContent, undoing the size scale.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void ensureObjects() {
        if (initialized) {
            return;
        }
        initialized = true;

        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        baseMatrix = new Matrix();
        bodyPath = new Path();
        bodyMatrix = new Matrix();
        framePath = new Path();
        frameMatrix = new Matrix();
        dotPath1 = new Path();
        dotMatrix1 = new Matrix();
        dotPath2 = new Path();
        dotMatrix2 = new Matrix();
        dotPath3 = new Path();
        dotMatrix3 = new Matrix();
        textMatrix = new Matrix();
        textMatrixInverse = new Matrix();
    }
}
