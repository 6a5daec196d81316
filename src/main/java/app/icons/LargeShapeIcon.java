/*
 * Fills a tinted rounded outline with two left-pointing rounded triangles cut out of it, laid out
 * in a 593.91205 unit square stretched to the viewport. It then fills a band about one unit wide
 * along every edge of that shape in the same color. The constructor and each drawContent call go
 * through ensureInitialized, and release nulls the objects and clears the flag, so drawing after
 * release rebuilds them. drawContent rebuilds both paths on every call and runs the same invert
 * and map step on five matrices against a shared scratch array. It matches each canvas save with a
 * restore.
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
 * Vector icon drawn from two paths, scaled from a 593.91205 unit square to the requested size.
 */
public class LargeShapeIcon extends VectorIconBase {

    private Paint paint;
    /**
     * Created once in ensureInitialized and applied to the paint on each draw after the default
     * typeface, so it is the face the paint ends up with.
     */
    private Typeface typeface;
    private Matrix preMatrix;
    private Path fillPath;
    private Matrix fillInverseMatrix;
    private Path strokePath;
    private Matrix strokeInverseMatrix;
    /**
     * These three get the same invert, preConcat and mapPoints sequence at the end of drawContent
     * but have no path of their own.
     */
    private Matrix cornerInverseMatrix;
    private Matrix ringInverseMatrix;
    private Matrix dotInverseMatrix;

    /**
     * Replaced on every draw, either by a copy of the view's transform or by the canvas matrix.
     */
    private Matrix viewMatrix;
    
    private boolean initialized;

    private final View view;
    /**
     * Static, so all instances of this class share these eight floats; each mapPoints call in
     * drawContent overwrites them in place.
     */
    private static final float[] tmpPoints = new float[8];

    public LargeShapeIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    @Override
    public void release() {
        paint = null;
        fillPath = null;
        strokePath = null;
        preMatrix = null;
        viewMatrix = null;
        fillInverseMatrix = null;
        strokeInverseMatrix = null;
        cornerInverseMatrix = null;
        ringInverseMatrix = null;
        dotInverseMatrix = null;
        initialized = false;
    }

    @Override
    public void drawContent(Canvas canvas, int viewportWidth, int viewportHeight, int tint, float density) {
        // Returns at once when the objects exist; after release it rebuilds them before the paint,
        // paths or matrices are touched.
        ensureInitialized();
        final float[] points = tmpPoints;

        final float intrinsicWidth = 593.91205f;
        final float intrinsicHeight = 593.91205f;
        // Per-axis scale from design units to pixels: a 96 pixel square viewport gives sx = sy =
        // 96 / 593.91205, about 0.162.
        float sx = (float) viewportWidth / intrinsicWidth;
        float sy = (float) viewportHeight / intrinsicHeight;
        canvas.save();
        canvas.scale(sx, sy);

        final Paint paint = this.paint;
        // Reset clears whatever the previous call left on the reused paint before the color, fill
        // style and anti-aliasing are set again.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);

        paint.setColor(tint);
        paint.setTextSize(16f);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);

        preMatrix.reset();
        // After reset preMatrix is the identity, so this concat leaves the scaled canvas
        // unchanged.
        canvas.concat(preMatrix);
        // With a view, its transform is copied into a new Matrix on each call; without one, the
        // canvas matrix is taken, which already includes the scale from above.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        // This inner save is undone right after the fill is drawn, so the outline pass starts
        // again from the scaled state.
        canvas.save();

        final Path fillPath = this.fillPath;
        final Matrix fillInverseMatrix = this.fillInverseMatrix;

        // Three subpaths: a rounded outline spanning about x 0.5 to 593.4 and y 105.8 to 488.1,
        // then two left-pointing triangles. The outline runs counterclockwise on screen and both
        // triangles run clockwise, so WINDING fill leaves the triangles as holes.
        fillPath.reset();
        fillPath.moveTo(535.249f, 105.831f);
        fillPath.cubicTo(525.099f, 105.831f, 515.05505f, 108.533005f, 506.20203f, 113.643005f);
        fillPath.lineTo(347.07602f, 205.51501f);
        fillPath.lineTo(347.07602f, 163.99402f);
        fillPath.cubicTo(347.07602f, 131.92302f, 320.98303f, 105.83002f, 288.91202f, 105.83002f);
        fillPath.cubicTo(278.76202f, 105.83002f, 268.71802f, 108.53202f, 259.86603f, 113.64201f);
        fillPath.lineTo(29.57f, 246.60501f);
        fillPath.cubicTo(20.409f, 251.89401f, 12.875999f, 259.54602f, 7.782999f, 268.73502f);
        fillPath.cubicTo(3.019f, 277.33102f, 0.5f, 287.08902f, 0.5f, 296.95602f);
        fillPath.cubicTo(0.5f, 306.821f, 3.019f, 316.57904f, 7.783f, 325.17703f);
        fillPath.cubicTo(12.876001f, 334.36603f, 20.409f, 342.01904f, 29.570002f, 347.30603f);
        fillPath.lineTo(259.86502f, 480.26703f);
        fillPath.cubicTo(268.71802f, 485.37802f, 278.76202f, 488.08102f, 288.911f, 488.08102f);
        fillPath.cubicTo(320.98203f, 488.08102f, 347.075f, 461.98703f, 347.075f, 429.91702f);
        fillPath.lineTo(347.075f, 388.39603f);
        fillPath.lineTo(506.20102f, 480.26703f);
        fillPath.cubicTo(515.054f, 485.37802f, 525.09705f, 488.08102f, 535.247f, 488.08102f);
        fillPath.cubicTo(567.318f, 488.08102f, 593.411f, 461.98703f, 593.411f, 429.91702f);
        fillPath.lineTo(593.411f, 163.99501f);
        fillPath.cubicTo(593.413f, 131.923f, 567.32f, 105.831f, 535.249f, 105.831f);
        fillPath.close();
        // The left triangle's straight right edge at x = 304.234 is drawn as several collinear
        // segments, which still form one straight line.
        fillPath.moveTo(304.23502f, 363.66302f);
        fillPath.lineTo(304.23502f, 429.91702f);
        fillPath.cubicTo(304.23502f, 438.84903f, 296.90402f, 445.239f, 288.91202f, 445.239f);
        fillPath.cubicTo(286.36502f, 445.239f, 283.75003f, 444.591f, 281.286f, 443.16702f);
        fillPath.lineTo(50.989998f, 310.20602f);
        fillPath.cubicTo(40.789997f, 304.31702f, 40.789997f, 289.59402f, 50.989998f, 283.70502f);
        fillPath.lineTo(281.285f, 150.744f);
        fillPath.cubicTo(283.75f, 149.321f, 286.364f, 148.671f, 288.911f, 148.671f);
        fillPath.cubicTo(296.902f, 148.671f, 304.234f, 155.063f, 304.234f, 163.994f);
        fillPath.lineTo(304.234f, 230.24802f);
        fillPath.lineTo(304.234f, 279.71503f);
        fillPath.lineTo(304.234f, 314.19302f);
        fillPath.lineTo(304.234f, 363.66302f);
        fillPath.close();
        fillPath.moveTo(550.572f, 429.91702f);
        fillPath.cubicTo(550.572f, 438.84903f, 543.241f, 445.239f, 535.249f, 445.239f);
        fillPath.cubicTo(532.702f, 445.239f, 530.08704f, 444.591f, 527.622f, 443.16702f);
        fillPath.lineTo(347.07602f, 338.92902f);
        fillPath.lineTo(347.07602f, 254.983f);
        fillPath.lineTo(527.622f, 150.74399f);
        fillPath.cubicTo(530.08704f, 149.32098f, 532.701f, 148.67099f, 535.248f, 148.67099f);
        fillPath.cubicTo(543.239f, 148.67099f, 550.57196f, 155.06299f, 550.57196f, 163.99399f);
        fillPath.lineTo(550.57196f, 429.91702f);
        fillPath.lineTo(550.572f, 429.91702f);
        fillPath.lineTo(550.572f, 429.91702f);
        fillPath.close();

        // Pass the scratch points through the view matrix and its inverse
        fillInverseMatrix.reset();
        // If the view matrix is invertible the product is the identity and the points keep their
        // values; if not, invert returns false, the reset identity stays, and the points are
        // mapped by the view matrix itself.
        viewMatrix.invert(fillInverseMatrix);
        fillInverseMatrix.preConcat(viewMatrix);
        fillInverseMatrix.mapPoints(points);

        fillPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(fillPath, paint);
        canvas.restore();
        canvas.save();

        final Path strokePath = this.strokePath;
        final Matrix strokeInverseMatrix = this.strokeInverseMatrix;

        // Each edge of the fill is traced twice, half a unit outside and half a unit inside, in
        // opposite directions, so WINDING fills only the strip between each pair. For example, the
        // fill's right edge at x = 593.411 lies between this subpath's 593.912 and the next one's
        // 592.912.
        strokePath.reset();
        strokePath.moveTo(535.24805f, 488.58102f);
        strokePath.cubicTo(525.01306f, 488.58102f, 514.882f, 485.855f, 505.95206f, 480.69904f);
        strokePath.lineTo(347.57605f, 389.26105f);
        strokePath.lineTo(347.57605f, 429.91605f);
        strokePath.cubicTo(347.57605f, 462.26404f, 321.26004f, 488.58005f, 288.91205f, 488.58005f);
        strokePath.cubicTo(278.67706f, 488.58005f, 268.54605f, 485.85403f, 259.61606f, 480.69806f);
        strokePath.lineTo(29.32f, 347.738f);
        strokePath.cubicTo(20.081f, 342.406f, 12.483f, 334.68802f, 7.344999f, 325.419f);
        strokePath.cubicTo(2.54f, 316.747f, 0.0f, 306.90503f, 0.0f, 296.95602f);
        strokePath.cubicTo(0.0f, 287.00504f, 2.54f, 277.16302f, 7.346f, 268.493f);
        strokePath.cubicTo(12.483f, 259.225f, 20.082f, 251.50702f, 29.321001f, 246.17201f);
        strokePath.lineTo(259.616f, 113.21f);
        strokePath.cubicTo(268.54498f, 108.056f, 278.675f, 105.331f, 288.912f, 105.331f);
        strokePath.cubicTo(321.25998f, 105.331f, 347.576f, 131.647f, 347.576f, 163.995f);
        strokePath.lineTo(347.576f, 204.649f);
        strokePath.lineTo(505.952f, 113.21f);
        strokePath.cubicTo(514.881f, 108.056f, 525.012f, 105.331f, 535.249f, 105.331f);
        strokePath.cubicTo(550.89404f, 105.331f, 565.61804f, 111.44f, 576.711f, 122.533005f);
        strokePath.cubicTo(587.804f, 133.625f, 593.912f, 148.35f, 593.912f, 163.99501f);
        strokePath.lineTo(593.912f, 429.91705f);
        strokePath.cubicTo(593.91205f, 462.265f, 567.596f, 488.58102f, 535.24805f, 488.58102f);
        strokePath.close();
        // Inner copy of the outline, run counterclockwise against the clockwise copy above, which
        // leaves a ring about one unit wide between them.
        strokePath.moveTo(346.57602f, 387.52902f);
        strokePath.lineTo(347.32602f, 387.963f);
        strokePath.lineTo(506.45203f, 479.834f);
        strokePath.cubicTo(515.23004f, 484.902f, 525.187f, 487.58102f, 535.24805f, 487.58102f);
        strokePath.cubicTo(567.04407f, 487.58102f, 592.91205f, 461.713f, 592.91205f, 429.91702f);
        strokePath.lineTo(592.91205f, 163.99501f);
        strokePath.cubicTo(592.91205f, 148.61801f, 586.908f, 134.14401f, 576.004f, 123.240005f);
        strokePath.cubicTo(565.101f, 112.336006f, 550.627f, 106.33101f, 535.249f, 106.33101f);
        strokePath.cubicTo(525.187f, 106.33101f, 515.229f, 109.00901f, 506.45203f, 114.07601f);
        strokePath.lineTo(346.57602f, 206.38101f);
        strokePath.lineTo(346.57602f, 163.99402f);
        strokePath.cubicTo(346.57602f, 132.19801f, 320.708f, 106.33002f, 288.91202f, 106.33002f);
        strokePath.cubicTo(278.85f, 106.33002f, 268.89203f, 109.00802f, 260.11603f, 114.07502f);
        strokePath.lineTo(29.82f, 247.03801f);
        strokePath.cubicTo(20.737999f, 252.28201f, 13.268999f, 259.868f, 8.219999f, 268.97702f);
        strokePath.cubicTo(3.497f, 277.5f, 1.0f, 287.174f, 1.0f, 296.95602f);
        strokePath.cubicTo(1.0f, 306.73602f, 3.497f, 316.411f, 8.221001f, 324.93503f);
        strokePath.cubicTo(13.27f, 334.045f, 20.739002f, 341.63104f, 29.821001f, 346.87302f);
        strokePath.lineTo(260.11603f, 479.83405f);
        strokePath.cubicTo(268.89502f, 484.90204f, 278.85202f, 487.58105f, 288.91202f, 487.58105f);
        strokePath.cubicTo(320.708f, 487.58105f, 346.57602f, 461.71304f, 346.57602f, 429.91705f);
        strokePath.lineTo(346.57602f, 387.52902f);
        strokePath.close();
        // The next two subpaths pair around the right triangle's edge at x = 550.572, at 551.072
        // here and 550.072 in the following one, traced in opposite directions.
        strokePath.moveTo(535.249f, 445.739f);
        strokePath.cubicTo(532.479f, 445.739f, 529.82904f, 445.019f, 527.372f, 443.599f);
        strokePath.lineTo(346.57602f, 339.21802f);
        strokePath.lineTo(346.57602f, 254.69402f);
        strokePath.lineTo(346.82602f, 254.54901f);
        strokePath.lineTo(527.372f, 150.31f);
        strokePath.cubicTo(529.83203f, 148.89f, 532.481f, 148.17f, 535.248f, 148.17f);
        strokePath.cubicTo(543.974f, 148.17f, 551.07196f, 155.268f, 551.07196f, 163.993f);
        strokePath.lineTo(551.07196f, 429.91602f);
        strokePath.cubicTo(551.072f, 438.64203f, 543.974f, 445.739f, 535.249f, 445.739f);
        strokePath.close();
        strokePath.moveTo(347.57602f, 338.63998f);
        strokePath.lineTo(527.872f, 442.735f);
        strokePath.cubicTo(530.176f, 444.06497f, 532.657f, 444.74f, 535.249f, 444.74f);
        strokePath.cubicTo(543.42303f, 444.74f, 550.072f, 438.091f, 550.072f, 429.918f);
        strokePath.lineTo(550.072f, 163.994f);
        strokePath.cubicTo(550.072f, 155.821f, 543.422f, 149.171f, 535.24805f, 149.171f);
        strokePath.cubicTo(532.65906f, 149.171f, 530.17804f, 149.84601f, 527.8721f, 151.177f);
        strokePath.lineTo(347.57602f, 255.27101f);
        strokePath.lineTo(347.57602f, 338.63998f);
        strokePath.close();
        // Same pairing for the left triangle: its fill edge at x = 304.234 lies between 304.734
        // here and 303.734 in the next subpath.
        strokePath.moveTo(288.91202f, 445.739f);
        strokePath.cubicTo(286.143f, 445.739f, 283.493f, 445.019f, 281.036f, 443.599f);
        strokePath.lineTo(50.739998f, 310.639f);
        strokePath.cubicTo(45.793f, 307.784f, 42.839996f, 302.668f, 42.839996f, 296.956f);
        strokePath.cubicTo(42.839996f, 291.24298f, 45.793995f, 286.128f, 50.739998f, 283.272f);
        strokePath.lineTo(281.035f, 150.31099f);
        strokePath.cubicTo(283.49402f, 148.89099f, 286.144f, 148.17099f, 288.911f, 148.17099f);
        strokePath.cubicTo(297.63602f, 148.17099f, 304.734f, 155.269f, 304.734f, 163.99399f);
        strokePath.lineTo(304.734f, 429.91602f);
        strokePath.cubicTo(304.73502f, 438.64203f, 297.63702f, 445.739f, 288.91202f, 445.739f);
        strokePath.close();
        strokePath.moveTo(288.91202f, 149.171f);
        strokePath.cubicTo(286.32303f, 149.171f, 283.841f, 149.84601f, 281.536f, 151.177f);
        strokePath.lineTo(51.239998f, 284.138f);
        strokePath.cubicTo(46.606f, 286.813f, 43.839996f, 291.605f, 43.839996f, 296.956f);
        strokePath.cubicTo(43.839996f, 302.307f, 46.606995f, 307.098f, 51.239998f, 309.77298f);
        strokePath.lineTo(281.535f, 442.734f);
        strokePath.cubicTo(283.839f, 444.064f, 286.32f, 444.739f, 288.911f, 444.739f);
        strokePath.cubicTo(297.08502f, 444.739f, 303.734f, 438.09003f, 303.734f, 429.91702f);
        strokePath.lineTo(303.734f, 163.99501f);
        strokePath.cubicTo(303.73502f, 155.82101f, 297.08603f, 149.171f, 288.91202f, 149.171f);
        strokePath.close();

        strokeInverseMatrix.reset();
        viewMatrix.invert(strokeInverseMatrix);
        strokeInverseMatrix.preConcat(viewMatrix);
        strokeInverseMatrix.mapPoints(points);

        strokePath.setFillType(Path.FillType.WINDING);
        // Drawn with the same paint as the fill, so the strips widen the outline and narrow each
        // hole by about half a unit on every edge.
        canvas.drawPath(strokePath, paint);
        // Returns the canvas to the scaled state set up before the fill pass.
        canvas.restore();

        // Each of the next three blocks repeats the invert, preConcat and mapPoints step on its
        // own matrix; no path is drawn between them.
        final Matrix cornerInverseMatrix = this.cornerInverseMatrix;
        cornerInverseMatrix.reset();
        viewMatrix.invert(cornerInverseMatrix);
        cornerInverseMatrix.preConcat(viewMatrix);
        cornerInverseMatrix.mapPoints(points);

        final Matrix ringInverseMatrix = this.ringInverseMatrix;
        ringInverseMatrix.reset();
        viewMatrix.invert(ringInverseMatrix);
        ringInverseMatrix.preConcat(viewMatrix);
        ringInverseMatrix.mapPoints(points);

        final Matrix dotInverseMatrix = this.dotInverseMatrix;
        dotInverseMatrix.reset();
        viewMatrix.invert(dotInverseMatrix);
        dotInverseMatrix.preConcat(viewMatrix);
        dotInverseMatrix.mapPoints(points);
        // Undoes the first save in drawContent, removing the scale so the caller's canvas is as it
        // was.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void ensureInitialized() {
        // Later calls return here until release clears the flag, so each set of objects is created
        // once.
        if (initialized) {
            return;
        }
        initialized = true;

        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        preMatrix = new Matrix();
        fillPath = new Path();
        fillInverseMatrix = new Matrix();
        strokePath = new Path();
        strokeInverseMatrix = new Matrix();
        cornerInverseMatrix = new Matrix();
        ringInverseMatrix = new Matrix();
        dotInverseMatrix = new Matrix();
    }
}
