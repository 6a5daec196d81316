/*
 * Draws a microphone glyph in the caller's color: a hollow capsule head and a U-shaped cradle with
 * a stem and a base bar. drawContent maps an 80-unit square onto the view. It then stacks a
 * uniform scale, a translation and an offset so the paths' raw coordinates land inside that
 * square, taking canvas snapshots at each stage. Every save is matched by a restore, so the
 * caller's canvas state comes back intact.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class MicIcon extends VectorIconBase {

    private boolean initialized;
    private Paint fillPaint;
    private Typeface typeface;
    private Paint pathPaint;
    private Path bodyPath;
    private Paint stemPaint;
    private Path stemPath;

    private Matrix translateMatrix;
    private Matrix offsetMatrix;
    private Matrix scaleMatrix;
    private Matrix canvasMatrix;
    private Matrix invertMatrix;
    private Matrix stemMatrix;
    private Matrix bodyMatrix;
    private Matrix savedMatrixInverse;

    private static final float[] mapBuffer = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The view argument is not stored; only the lazy setup runs.
     */
    public MicIcon(View ignored) {
        ensureInit();
    }

    @Override
    public void release() {
        fillPaint = null;
        bodyPath = null;
        translateMatrix = null;
        offsetMatrix = null;
        scaleMatrix = null;
        canvasMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height,
                            int primaryColor, float ignored) {
        ensureInit();

        canvas.save();

        // A width and height of 80 give a scale of 1; a size of 160 doubles every unit.
        float sx = width / 80.0f;
        float sy = height / 80.0f;
        canvas.scale(sx, sy);

        translateMatrix.reset();
        translateMatrix.preTranslate(0.0f, -275.8333f);
        offsetMatrix.reset();
        offsetMatrix.preTranslate(-5.197218f, 4.904903f);

        // Typeface, text size and text flags don't change how the paths are filled; the set calls
        // below copy them into pathPaint and stemPaint.
        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(Typeface.DEFAULT);
        fillPaint.setColor(primaryColor);
        fillPaint.setTextSize(16.0f);
        fillPaint.setTypeface(typeface);
        fillPaint.setStrikeThruText(false);
        fillPaint.setUnderlineText(false);

        // Transforms compose so that a point is offset first, then translated, then scaled:
        // (15.69, 281.91) becomes (10.49, 286.81), then (10.49, 10.98), then about (39.7, 41.5),
        // near the middle of the 80-unit square.
        float scale = 3.779527f;
        scaleMatrix.reset();
        scaleMatrix.preScale(scale, scale);
        canvas.concat(scaleMatrix);
        // getMatrix returns a copy, so canvasMatrix, translatedMatrix and offsetCanvasMatrix are
        // snapshots that do not follow later concat calls.
        canvasMatrix = canvas.getMatrix();

        canvas.save();
        canvas.concat(translateMatrix);
        Matrix translatedMatrix = canvas.getMatrix();

        canvas.save();
        canvas.concat(offsetMatrix);
        Matrix offsetCanvasMatrix = canvas.getMatrix();

        canvas.save();

        pathPaint.reset();
        pathPaint.set(fillPaint);
        pathPaint.setColor(primaryColor);

        // There are two capsule contours traced in opposite directions, so WINDING fill paints
        // only the thin band between them and leaves the head hollow. The open second contour is
        // closed implicitly when filled.
        bodyPath.reset();
        bodyPath.moveTo(12.514603f, 274.85306f);
        bodyPath.cubicTo(12.514603f, 273.10257f, 13.938766f, 271.6784f, 15.689603f, 271.6784f);
        bodyPath.cubicTo(17.44044f, 271.6784f, 18.864601f, 273.10257f, 18.864601f, 274.85306f);
        bodyPath.lineTo(18.864601f, 281.90933f);
        bodyPath.cubicTo(18.864601f, 283.6602f, 17.440437f, 285.08432f, 15.689602f, 285.08432f);
        bodyPath.cubicTo(13.938766f, 285.08432f, 12.514602f, 283.66016f, 12.514602f, 281.90933f);
        bodyPath.close();
        bodyPath.moveTo(15.689603f, 285.7899f);
        bodyPath.cubicTo(17.832375f, 285.7899f, 19.570158f, 284.05246f, 19.570158f, 281.90933f);
        bodyPath.lineTo(19.570158f, 274.85306f);
        bodyPath.cubicTo(19.570158f, 272.70993f, 17.832375f, 270.97287f, 15.689603f, 270.97287f);
        bodyPath.cubicTo(13.54683f, 270.97287f, 11.809047f, 272.70996f, 11.809047f, 274.85306f);
        bodyPath.lineTo(11.809047f, 281.90933f);
        bodyPath.cubicTo(11.809047f, 284.05246f, 13.546829f, 285.7899f, 15.689603f, 285.7899f);

        invertMatrix.reset();
        offsetCanvasMatrix.invert(invertMatrix);
        invertMatrix.preConcat(offsetCanvasMatrix);
        invertMatrix.mapPoints(mapBuffer);

        bodyPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(bodyPath, pathPaint);
        // Restoring here drops back to the offset transform, so the stem is drawn in the same
        // space as the body.
        canvas.restore();

        canvas.save();
        stemPaint.reset();
        stemPaint.set(fillPaint);
        stemPaint.setColor(primaryColor);

        // This is a single contour: the cradle arc under the head, a stem down from its bottom and
        // a bar at the base, each about 0.7 units thick.
        stemPath.reset();
        stemPath.moveTo(20.979506f, 278.3812f);
        stemPath.lineTo(20.979506f, 281.90933f);
        stemPath.cubicTo(20.979506f, 284.82715f, 18.605663f, 287.201f, 15.687839f, 287.201f);
        stemPath.cubicTo(12.769661f, 287.201f, 10.396172f, 284.82715f, 10.396172f, 281.90933f);
        stemPath.lineTo(10.396172f, 278.3812f);
        stemPath.lineTo(9.690618f, 278.3812f);
        stemPath.lineTo(9.690618f, 281.90933f);
        stemPath.cubicTo(9.690618f, 285.1129f, 12.217565f, 287.73016f, 15.381981f, 287.89102f);
        stemPath.lineTo(15.336821f, 287.89102f);
        stemPath.lineTo(15.336821f, 291.44244f);
        stemPath.lineTo(12.160057f, 291.44244f);
        stemPath.lineTo(12.160057f, 292.14798f);
        stemPath.lineTo(19.215612f, 292.14798f);
        stemPath.lineTo(19.215612f, 291.44244f);
        stemPath.lineTo(16.042377f, 291.44244f);
        stemPath.lineTo(16.042377f, 287.89102f);
        stemPath.lineTo(15.993697f, 287.89102f);
        stemPath.cubicTo(19.158113f, 287.73016f, 21.68506f, 285.1129f, 21.68506f, 281.90933f);
        stemPath.lineTo(21.68506f, 278.3812f);
        stemPath.lineTo(20.979506f, 278.3812f);

        stemMatrix.reset();
        offsetCanvasMatrix.invert(stemMatrix);
        stemMatrix.preConcat(offsetCanvasMatrix);
        stemMatrix.mapPoints(mapBuffer);

        stemPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(stemPath, stemPaint);
        canvas.restore();

        bodyMatrix.reset();
        translatedMatrix.invert(bodyMatrix);
        bodyMatrix.preConcat(offsetCanvasMatrix);
        bodyMatrix.mapPoints(mapBuffer);
        // This restore and the two below unwind, in reverse order, the offset, the translation,
        // and finally both scales.
        canvas.restore();

        savedMatrixInverse.reset();
        canvasMatrix.invert(savedMatrixInverse);
        savedMatrixInverse.preConcat(offsetCanvasMatrix);
        savedMatrixInverse.mapPoints(mapBuffer);
        canvas.restore();

        canvas.restore();
    }

    /**
     * Allocates everything once behind the flag. canvasMatrix is left out because drawContent
     * replaces it with a snapshot on each call.
     */
    @SuppressLint("WrongConstant")
    protected void ensureInit() {
        if (initialized) {
            return;
        }
        initialized = true;

        translateMatrix = new Matrix();
        offsetMatrix = new Matrix();
        fillPaint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        pathPaint = new Paint();
        bodyPath = new Path();
        invertMatrix = new Matrix();
        stemPaint = new Paint();
        stemPath = new Path();
        stemMatrix = new Matrix();
        bodyMatrix = new Matrix();
        savedMatrixInverse = new Matrix();
    }
}
