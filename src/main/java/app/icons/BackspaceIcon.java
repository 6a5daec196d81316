/*
 * Fills a tinted box with rounded right corners, a pointed left end and a cross cut out of it,
 * laid out in a 24 unit square stretched to the viewport. The constructor builds the paint, path
 * and matrices once. drawContent reuses them and rebuilds the path on every call, and release
 * drops them. Each canvas save in drawContent is matched by a restore.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/**
 * Vector icon drawn from one path, scaled from a 24 unit square to the requested size.
 */
public class BackspaceIcon extends VectorIconBase {

    private Paint paint;
    private Matrix preMatrix;
    private Path path;
    private Matrix inverseMatrix;

    private Matrix viewMatrix;
    
    private boolean initialized;

    private final View view;
    /**
     * Static, so all instances of this class share these eight floats, which mapPoints overwrites
     * in place.
     */
    private static final float[] tmpPoints = new float[8];

    public BackspaceIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    @Override
    public void release() {
        paint = null;
        path = null;
        preMatrix = null;
        viewMatrix = null;
        inverseMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int viewportWidth, int viewportHeight, int tint, float density) {
        final float[] points = tmpPoints;

        final float intrinsicWidth = 24f;
        final float intrinsicHeight = 24f;
        // Per-axis scale from design units to pixels: a 48 by 36 viewport gives sx = 2 and sy =
        // 1.5, which stretches the shape.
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
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);

        preMatrix.reset();
        canvas.concat(preMatrix);
        // With a view, its transform is copied into a fresh Matrix on each call; without one, the
        // canvas matrix is taken, which by now includes the scale.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        canvas.save();

        final Path path = this.path;
        final Matrix inverseMatrix = this.inverseMatrix;

        path.reset();
        path.moveTo(22f, 3f);
        path.lineTo(7f, 3f);
        path.cubicTo(6.31f, 3f, 5.77f, 3.35f, 5.41f, 3.88f);
        path.lineTo(0f, 12f);
        path.lineTo(5.41f, 20.11f);
        path.cubicTo(5.77f, 20.64f, 6.31f, 21f, 7f, 21f);
        path.lineTo(22f, 21f);
        path.cubicTo(23.1f, 21f, 24f, 20.1f, 24f, 19f);
        path.lineTo(24f, 5f);
        path.cubicTo(24f, 3.9f, 23.1f, 3f, 22f, 3f);
        path.close();
        // The outline above runs counterclockwise on screen and this cross runs clockwise, so
        // under WINDING fill their counts cancel and the cross stays empty.
        path.moveTo(19f, 15.59f);
        path.lineTo(17.59f, 17f);
        path.lineTo(14f, 13.41f);
        path.lineTo(10.41f, 17f);
        path.lineTo(9f, 15.59f);
        path.lineTo(12.59f, 12f);
        path.lineTo(9f, 8.41f);
        path.lineTo(10.41f, 7f);
        path.lineTo(14f, 10.59f);
        path.lineTo(17.59f, 7f);
        path.lineTo(19f, 8.41f);
        path.lineTo(15.41f, 12f);
        path.lineTo(19f, 15.59f);
        path.close();
        // Pass the scratch points through the view matrix and its inverse
        inverseMatrix.reset();
        // When the view matrix is invertible the product is the identity and the points keep their
        // values; otherwise invert returns false, the reset identity stays, and the points are
        // mapped by the view matrix itself.
        viewMatrix.invert(inverseMatrix);
        inverseMatrix.preConcat(viewMatrix);
        inverseMatrix.mapPoints(points);

        path.setFillType(Path.FillType.WINDING);
        canvas.drawPath(path, paint);
        canvas.restore();
        canvas.restore();
    }

    protected void ensureInitialized() {
        if (initialized) {
            return;
        }
        initialized = true;

        paint = new Paint();
        preMatrix = new Matrix();
        path = new Path();
        inverseMatrix = new Matrix();
    }
}
