/*
 * Fills a tinted ring with a rounded handle running to the lower right, laid out in a 30.239002
 * unit square stretched to the viewport. The constructor builds the paint, typeface, path and
 * matrices through ensureInitialized. drawContent reuses them and rebuilds the path on every call,
 * and release drops them. After the fill, a second matrix goes through the same invert and map
 * step with no path drawn, and each canvas save is matched by a restore.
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
 * Vector icon drawn from one path, scaled from a 30.239002 unit square to the requested size.
 */
public class SearchIcon extends VectorIconBase {

    private Paint paint;
    private Typeface typeface;
    private Matrix preMatrix;
    private Path fillPath;
    private Matrix fillInverseMatrix;
    private Matrix strokeInverseMatrix;

    private Matrix viewMatrix;

    private boolean initialized;

    private final View view;
    /**
     * Static, so all instances of this class share these eight floats; the mapPoints calls
     * overwrite them in place.
     */
    private static final float[] tmpPoints = new float[8];

    public SearchIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    @Override
    public void release() {
        paint = null;
        fillPath = null;
        preMatrix = null;
        viewMatrix = null;
        fillInverseMatrix = null;
        strokeInverseMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int viewportWidth, int viewportHeight, int tint, float density) {
        ensureInitialized();
        final float[] points = tmpPoints;

        final float intrinsicWidth = 30.239002f;
        final float intrinsicHeight = 30.239002f;
        // Per-axis scale from design units to pixels: a 60 pixel square viewport gives sx = sy =
        // 60 / 30.239002, about 1.984.
        float sx = (float) viewportWidth / intrinsicWidth;
        float sy = (float) viewportHeight / intrinsicHeight;
        canvas.save();
        canvas.scale(sx, sy);

        final Paint paint = this.paint;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);

        paint.setColor(tint);
        paint.setTextSize(16f);
        // Replaces the default typeface set above, so the paint keeps this sans-serif face.
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);

        preMatrix.reset();
        canvas.concat(preMatrix);
        // With a view, its transform is copied into a new Matrix on each call; without one, the
        // canvas matrix is taken, which already includes the scale.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        canvas.save();

        final Path fillPath = this.fillPath;
        final Matrix fillInverseMatrix = this.fillInverseMatrix;

        fillPath.reset();
        // The outer ring with its handle runs counterclockwise on screen and the inner circle
        // below runs clockwise, so WINDING fill cancels inside the circle and leaves only the ring
        // and handle filled.
        fillPath.moveTo(20.194f, 3.46f);
        fillPath.cubicTo(15.580999f, -1.153f, 8.073f, -1.153f, 3.459999f, 3.46f);
        fillPath.cubicTo(-1.152001f, 8.074f, -1.152001f, 15.581f, 3.459999f, 20.195f);
        fillPath.cubicTo(7.567999f, 24.302f, 13.966f, 24.742f, 18.576f, 21.535f);
        fillPath.cubicTo(18.673f, 21.994f, 18.895f, 22.432f, 19.252f, 22.789f);
        fillPath.lineTo(25.970001f, 29.507f);
        fillPath.cubicTo(26.949001f, 30.484f, 28.531002f, 30.484f, 29.505001f, 29.507f);
        fillPath.cubicTo(30.483002f, 28.529f, 30.483002f, 26.947f, 29.505001f, 25.972f);
        fillPath.lineTo(22.787f, 19.252f);
        fillPath.cubicTo(22.432001f, 18.898f, 21.993f, 18.675001f, 21.534f, 18.578001f);
        fillPath.cubicTo(24.743002f, 13.967001f, 24.303001f, 7.57f, 20.194f, 3.46f);
        fillPath.close();
        fillPath.moveTo(18.073f, 18.074001f);
        fillPath.cubicTo(14.629f, 21.518002f, 9.023999f, 21.518002f, 5.580999f, 18.074001f);
        fillPath.cubicTo(2.138999f, 14.630001f, 2.138999f, 9.026001f, 5.580999f, 5.582001f);
        fillPath.cubicTo(9.023999f, 2.139001f, 14.629f, 2.139001f, 18.073f, 5.582001f);
        fillPath.cubicTo(21.517f, 9.026f, 21.517f, 14.63f, 18.073f, 18.074001f);
        fillPath.close();

        // Pass the scratch points through the view matrix and its inverse
        fillInverseMatrix.reset();
        // If the view matrix is invertible the product is the identity and the points keep their
        // values; otherwise invert returns false and the points are mapped by the view matrix
        // itself.
        viewMatrix.invert(fillInverseMatrix);
        fillInverseMatrix.preConcat(viewMatrix);
        fillInverseMatrix.mapPoints(points);

        fillPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(fillPath, paint);
        // Back to the scaled state; the step below uses only matrices, not the canvas.
        canvas.restore();

        final Matrix strokeInverseMatrix = this.strokeInverseMatrix;
        strokeInverseMatrix.reset();
        viewMatrix.invert(strokeInverseMatrix);
        strokeInverseMatrix.preConcat(viewMatrix);
        strokeInverseMatrix.mapPoints(points);
        // Undoes the first save, removing the scale before returning to the caller.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;

        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        preMatrix = new Matrix();
        fillPath = new Path();
        fillInverseMatrix = new Matrix();
        strokeInverseMatrix = new Matrix();
    }
}
