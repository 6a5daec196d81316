/*
 * Draws a fixed vector icon onto a Canvas in one color, scaled to the width and height it is
 * given. The constructor and drawContent both call initPaints, which allocates the paint,
 * typeface, paths and matrices and then sets a flag so later calls skip the allocation. release
 * drops those members and clears the flag, so the next draw allocates them again. Each draw
 * rebuilds two paths from constant coordinates. The first is a filled shape of two rounded,
 * right-pointing triangular rings. The second is a one-unit band along every edge of that shape,
 * and both are drawn between balanced canvas save and restore calls.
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
 * Keeps its Path, Matrix and Paint objects as fields and resets them on each draw instead of
 * allocating new ones, except viewMatrix, which drawContent replaces on every call.
 */
public class IconPainter2 extends VectorIconBase
{
    /**
     * May be null; drawContent then takes its reference matrix from the canvas instead of from
     * this view.
     */
    private final View view;
    /**
     * True from the time initPaints allocates the members until release clears them; initPaints
     * returns early while it is set.
     */
    private boolean initialized;

    /**
     * Reset and reconfigured at the start of every drawContent, so settings left by a previous
     * draw do not carry over.
     */
    private Paint paint;
    private Typeface typeface;
    /**
     * Reset to identity before the canvas concatenates it, so it leaves the canvas transform
     * unchanged.
     */
    private Matrix transform;

    private Path outerPath;
    /**
     * drawContent assigns a new or copied matrix here on every call.
     */
    private Matrix viewMatrix;
    private Matrix outerInverse;

    private Path innerPath;
    private Matrix innerInverse;

    private Matrix extraMatrixA;
    private Matrix extraMatrixB;
    private Matrix extraMatrixC;

    /**
     * Four x,y pairs in a static array, so every instance shares the same storage.
     */
    private static final float[] scratchPoints = new float[8];

    public IconPainter2(View view)
    {
        this.view = view;

        // Allocates the drawing objects now, so the first drawContent finds them ready.
        initPaints();
    }

    @Override
    public void release()
    {
        // Drops the paint, paths and matrices; the view reference and typeface are kept.
        paint = null;
        outerPath = null;
        innerPath = null;
        transform = null;
        viewMatrix = null;
        outerInverse = null;
        innerInverse = null;
        extraMatrixA = null;
        extraMatrixB = null;
        extraMatrixC = null;
        // drawContent calls initPaints first, so clearing this makes the next draw reallocate
        // every nulled member; while it stays true, the draw would use the nulled fields.
        initialized = false;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int color, float alpha)
    {
        // release may have nulled the members since the last draw, so they are restored here;
        // otherwise the call returns at once.
        initPaints();

        // The final restore at the end of this method matches this save and removes the scaling
        // before the caller continues.
        canvas.save();
        // Maps path space, whose right edge sits at x 593.91, onto the target size, with each axis
        // scaled on its own. For width 96 the factor is about 0.1616, so the point (564.34,
        // 246.61) lands near (91.2, 39.9) pixels.
        canvas.scale(width / 593.91205f, height / 593.91205f);

        // reset() clears any settings a previous frame left behind. Only the flags, style and
        // color affect the path fills below; text size, typeface and text decorations apply only
        // to drawing text.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(color);
        paint.setTextSize(16.0f);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);

        // Concatenating a freshly reset identity matrix leaves the scale set above unchanged.
        transform.reset();
        canvas.concat(transform);

        // With a view, the reference is the view's own transform. Without one, canvas.getMatrix
        // returns a copy of the canvas's current matrix, which already includes the scale applied
        // above.
        if (view != null)
        {
            // Matrix.set copies the values into a fresh Matrix, so later changes to the view do
            // not alter it during this draw.
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        }
        else
        {
            viewMatrix = canvas.getMatrix();
        }

        // Filled shape

        canvas.save();

        // The first contour traces the outside of both triangles. The left one spans x 0.5 to
        // 246.8 and the right one runs from 246.8 to a rounded tip near x 593.4, both covering y
        // 105.8 to 488.1.
        outerPath.reset();
        outerPath.moveTo(564.33997f, 246.60501f);
        outerPath.lineTo(334.045f, 113.644005f);
        outerPath.cubicTo(325.19302f, 108.533005f, 315.14902f, 105.831f, 304.99802f, 105.831f);
        outerPath.lineTo(304.99802f, 105.831f);
        outerPath.lineTo(304.99802f, 105.831f);
        outerPath.cubicTo(272.927f, 105.831f, 246.83502f, 131.924f, 246.83502f, 163.994f);
        outerPath.lineTo(246.83502f, 205.51501f);
        outerPath.lineTo(87.70901f, 113.644005f);
        outerPath.cubicTo(78.85701f, 108.533005f, 68.813f, 105.831f, 58.663006f, 105.831f);
        outerPath.lineTo(58.663006f, 105.831f);
        outerPath.lineTo(58.663006f, 105.831f);
        outerPath.cubicTo(26.592003f, 105.831f, 0.500004f, 131.924f, 0.500004f, 163.994f);
        outerPath.lineTo(0.500004f, 429.917f);
        outerPath.cubicTo(0.500004f, 461.987f, 26.592005f, 488.081f, 58.664005f, 488.081f);
        outerPath.cubicTo(68.813f, 488.081f, 78.85701f, 485.378f, 87.70901f, 480.26898f);
        outerPath.lineTo(246.83603f, 388.396f);
        outerPath.lineTo(246.83603f, 429.917f);
        outerPath.cubicTo(246.83603f, 461.987f, 272.92804f, 488.081f, 305.00003f, 488.081f);
        outerPath.cubicTo(315.15002f, 488.081f, 325.19302f, 485.378f, 334.04504f, 480.26898f);
        outerPath.lineTo(564.34204f, 347.30597f);
        outerPath.cubicTo(573.502f, 342.01697f, 581.03705f, 334.36496f, 586.129f, 325.17697f);
        outerPath.cubicTo(590.895f, 316.57898f, 593.41205f, 306.82196f, 593.41205f, 296.95596f);
        outerPath.cubicTo(593.41205f, 287.08896f, 590.89404f, 277.33096f, 586.129f, 268.73395f);
        outerPath.cubicTo(581.03503f, 259.54602f, 573.502f, 251.89401f, 564.33997f, 246.60501f);
        outerPath.close();
        // This contour and the one at x 43.34 run opposite to the outer contour, so under nonzero
        // winding they cut holes. The right triangle becomes a ring about 43 units thick along its
        // left edge.
        outerPath.moveTo(542.922f, 310.20602f);
        outerPath.lineTo(312.625f, 443.16702f);
        outerPath.cubicTo(310.16f, 444.59103f, 307.547f, 445.239f, 305.0f, 445.239f);
        outerPath.cubicTo(297.007f, 445.239f, 289.676f, 438.84802f, 289.676f, 429.91702f);
        outerPath.lineTo(289.676f, 363.66302f);
        outerPath.lineTo(289.676f, 314.19403f);
        outerPath.lineTo(289.676f, 279.71603f);
        outerPath.lineTo(289.676f, 230.24902f);
        outerPath.lineTo(289.676f, 163.99503f);
        outerPath.cubicTo(289.676f, 155.06302f, 297.008f, 148.67203f, 305.0f, 148.67102f);
        outerPath.cubicTo(307.547f, 148.67102f, 310.16f, 149.32101f, 312.625f, 150.74402f);
        outerPath.lineTo(542.922f, 283.70602f);
        outerPath.cubicTo(553.12103f, 289.59402f, 553.12103f, 304.31702f, 542.922f, 310.20602f);
        outerPath.close();
        // The line x 246.836, from y 255.0 to 338.9, closes the left triangle's hole on its right
        // side. This leaves a solid wall between the two holes that runs from that line to x
        // 289.676.
        outerPath.moveTo(66.29f, 443.16702f);
        outerPath.cubicTo(63.825f, 444.59103f, 61.21f, 445.239f, 58.664f, 445.239f);
        outerPath.cubicTo(50.671f, 445.239f, 43.34f, 438.84802f, 43.34f, 429.91702f);
        outerPath.lineTo(43.34f, 163.99501f);
        outerPath.cubicTo(43.34f, 155.063f, 50.672f, 148.67201f, 58.664f, 148.671f);
        outerPath.cubicTo(61.211002f, 148.671f, 63.825f, 149.321f, 66.29f, 150.744f);
        outerPath.lineTo(246.836f, 254.98201f);
        outerPath.lineTo(246.836f, 338.928f);
        outerPath.lineTo(66.29f, 443.16702f);
        outerPath.close();

        outerInverse.reset();
        viewMatrix.invert(outerInverse);
        outerInverse.preConcat(viewMatrix);
        outerInverse.mapPoints(scratchPoints);

        // The holes rely on the opposite contour directions noted above; nonzero winding fills
        // only where the directions do not cancel.
        outerPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(outerPath, paint);

        canvas.restore();

        // Outline

        canvas.save();

        // Each pair of contours below follows one edge of the filled shape, one half a unit
        // outside it and one half a unit inside, wound in opposite directions. The result is a
        // band one unit wide centred on that edge, about 0.16 pixels at width 96.
        innerPath.reset();
        innerPath.moveTo(305.0f, 488.58102f);
        innerPath.cubicTo(272.652f, 488.58102f, 246.336f, 462.265f, 246.336f, 429.91702f);
        innerPath.lineTo(246.336f, 389.26202f);
        innerPath.lineTo(87.95901f, 480.70102f);
        innerPath.cubicTo(79.02901f, 485.85602f, 68.89801f, 488.58102f, 58.664005f, 488.58102f);
        innerPath.cubicTo(26.316002f, 488.58102f, 0.0f, 462.265f, 0.0f, 429.91702f);
        innerPath.lineTo(0.0f, 163.994f);
        innerPath.cubicTo(0.0f, 131.647f, 26.316002f, 105.331f, 58.663002f, 105.331f);
        innerPath.cubicTo(68.901f, 105.331f, 79.032005f, 108.056f, 87.96001f, 113.211f);
        innerPath.lineTo(246.33601f, 204.649f);
        innerPath.lineTo(246.33601f, 163.994f);
        innerPath.cubicTo(246.33601f, 131.647f, 272.652f, 105.331f, 304.99902f, 105.331f);
        innerPath.cubicTo(315.23703f, 105.331f, 325.368f, 108.056f, 334.29602f, 113.211f);
        innerPath.lineTo(564.58997f, 246.17201f);
        innerPath.cubicTo(573.82794f, 251.505f, 581.428f, 259.22302f, 586.56696f, 268.492f);
        innerPath.cubicTo(591.373f, 277.161f, 593.91296f, 287.004f, 593.91296f, 296.956f);
        innerPath.cubicTo(593.91296f, 306.90698f, 591.373f, 316.749f, 586.56696f, 325.419f);
        innerPath.cubicTo(581.43097f, 334.686f, 573.83295f, 342.403f, 564.592f, 347.738f);
        innerPath.lineTo(334.295f, 480.70102f);
        innerPath.cubicTo(325.364f, 485.85602f, 315.234f, 488.58102f, 305.0f, 488.58102f);
        innerPath.close();
        // Same outline as the previous contour, inset by one unit (x 1 instead of 0, y 106.3
        // instead of 105.3) and traced the other way round.
        innerPath.moveTo(247.33601f, 387.52902f);
        innerPath.lineTo(247.33601f, 429.91702f);
        innerPath.cubicTo(247.33601f, 461.713f, 273.204f, 487.58102f, 305.0f, 487.58102f);
        innerPath.cubicTo(315.06f, 487.58102f, 325.017f, 484.90204f, 333.795f, 479.83603f);
        innerPath.lineTo(564.09204f, 346.87302f);
        innerPath.cubicTo(573.17505f, 341.62802f, 580.645f, 334.04202f, 585.692f, 324.93503f);
        innerPath.cubicTo(590.416f, 316.41302f, 592.913f, 306.73804f, 592.913f, 296.95602f);
        innerPath.cubicTo(592.913f, 287.17303f, 590.416f, 277.49802f, 585.692f, 268.97702f);
        innerPath.cubicTo(580.641f, 259.86703f, 573.171f, 252.28102f, 564.09f, 247.03902f);
        innerPath.lineTo(333.795f, 114.077f);
        innerPath.cubicTo(325.02002f, 109.01f, 315.062f, 106.331f, 304.99802f, 106.331f);
        innerPath.cubicTo(273.203f, 106.331f, 247.33502f, 132.199f, 247.33502f, 163.994f);
        innerPath.lineTo(247.33502f, 206.382f);
        innerPath.lineTo(87.45901f, 114.077f);
        innerPath.cubicTo(78.68301f, 109.01f, 68.725006f, 106.331f, 58.663006f, 106.331f);
        innerPath.cubicTo(26.868002f, 106.33201f, 1.0f, 132.199f, 1.0f, 163.994f);
        innerPath.lineTo(1.0f, 429.917f);
        innerPath.cubicTo(1.0f, 461.71298f, 26.868002f, 487.581f, 58.664f, 487.581f);
        innerPath.cubicTo(68.723f, 487.581f, 78.681f, 484.902f, 87.459f, 479.836f);
        innerPath.lineTo(247.33601f, 387.52902f);
        innerPath.close();
        // This pair outlines the right triangle's hole at x 289.176 and 290.176, one on each side
        // of its edge at 289.676.
        innerPath.moveTo(305.0f, 445.739f);
        innerPath.cubicTo(296.274f, 445.739f, 289.176f, 438.64102f, 289.176f, 429.91702f);
        innerPath.lineTo(289.176f, 163.99501f);
        innerPath.cubicTo(289.176f, 155.27101f, 296.275f, 148.17201f, 305.0f, 148.171f);
        innerPath.lineTo(305.0f, 148.171f);
        innerPath.cubicTo(307.766f, 148.171f, 310.41602f, 148.891f, 312.875f, 150.311f);
        innerPath.lineTo(543.172f, 283.273f);
        innerPath.cubicTo(548.118f, 286.12802f, 551.071f, 291.24402f, 551.071f, 296.95502f);
        innerPath.cubicTo(551.071f, 302.66803f, 548.118f, 307.78302f, 543.172f, 310.639f);
        innerPath.lineTo(312.875f, 443.6f);
        innerPath.cubicTo(310.41803f, 445.02f, 307.768f, 445.739f, 305.0f, 445.739f);
        innerPath.close();
        innerPath.moveTo(305.0f, 149.171f);
        innerPath.cubicTo(296.826f, 149.17201f, 290.176f, 155.822f, 290.176f, 163.99501f);
        innerPath.lineTo(290.176f, 429.91705f);
        innerPath.cubicTo(290.176f, 438.09006f, 296.826f, 444.73904f, 305.0f, 444.73904f);
        innerPath.cubicTo(307.59f, 444.73904f, 310.071f, 444.06406f, 312.375f, 442.73404f);
        innerPath.lineTo(542.672f, 309.773f);
        innerPath.cubicTo(547.30597f, 307.09702f, 550.071f, 302.306f, 550.071f, 296.95502f);
        innerPath.cubicTo(550.071f, 291.605f, 547.30396f, 286.81403f, 542.672f, 284.139f);
        innerPath.lineTo(312.375f, 151.177f);
        innerPath.cubicTo(310.069f, 149.84601f, 307.588f, 149.171f, 305.0f, 149.171f);
        innerPath.lineTo(305.0f, 149.171f);
        innerPath.close();
        // This pair does the same for the left triangle's hole, at x 42.84 and 43.84 around its
        // edge at 43.34.
        innerPath.moveTo(58.664f, 445.739f);
        innerPath.cubicTo(49.938f, 445.739f, 42.84f, 438.64102f, 42.84f, 429.91702f);
        innerPath.lineTo(42.84f, 163.99501f);
        innerPath.cubicTo(42.84f, 155.27101f, 49.939f, 148.17201f, 58.664f, 148.171f);
        innerPath.lineTo(58.664f, 148.171f);
        innerPath.cubicTo(61.43f, 148.171f, 64.08f, 148.891f, 66.54f, 150.311f);
        innerPath.lineTo(247.336f, 254.694f);
        innerPath.lineTo(247.336f, 339.21802f);
        innerPath.lineTo(247.086f, 339.36203f);
        innerPath.lineTo(66.54f, 443.6f);
        innerPath.cubicTo(64.082f, 445.02f, 61.432003f, 445.739f, 58.664f, 445.739f);
        innerPath.close();
        innerPath.moveTo(58.664f, 149.171f);
        innerPath.cubicTo(50.49f, 149.17201f, 43.84f, 155.822f, 43.84f, 163.99501f);
        innerPath.lineTo(43.84f, 429.91705f);
        innerPath.cubicTo(43.84f, 438.09006f, 50.489998f, 444.73904f, 58.664f, 444.73904f);
        innerPath.cubicTo(61.255f, 444.73904f, 63.736f, 444.06406f, 66.04f, 442.73404f);
        innerPath.lineTo(246.335f, 338.63998f);
        innerPath.lineTo(246.335f, 255.27098f);
        innerPath.lineTo(66.04f, 151.177f);
        innerPath.cubicTo(63.734f, 149.84601f, 61.252003f, 149.171f, 58.664f, 149.171f);
        innerPath.lineTo(58.664f, 149.171f);
        innerPath.close();

        innerInverse.reset();
        viewMatrix.invert(innerInverse);
        innerInverse.preConcat(viewMatrix);
        innerInverse.mapPoints(scratchPoints);

        innerPath.setFillType(Path.FillType.WINDING);
        // Drawn with the same paint and color as the fill, so the visible shape extends half a
        // unit past each edge of the fill, both outside and into the holes.
        canvas.drawPath(innerPath, paint);

        canvas.restore();

        // Remaining inverse transforms; nothing further is drawn with them

        extraMatrixA.reset();
        viewMatrix.invert(extraMatrixA);
        extraMatrixA.preConcat(viewMatrix);
        extraMatrixA.mapPoints(scratchPoints);

        extraMatrixB.reset();
        viewMatrix.invert(extraMatrixB);
        extraMatrixB.preConcat(viewMatrix);
        extraMatrixB.mapPoints(scratchPoints);

        extraMatrixC.reset();
        viewMatrix.invert(extraMatrixC);
        extraMatrixC.preConcat(viewMatrix);
        extraMatrixC.mapPoints(scratchPoints);

        // Pops the save made at the start of the method, so the caller's canvas gets back the
        // transform it had before the scale.
        canvas.restore();
    }

    /**
     * Allocates every member in one pass after setting the flag. The typeface is a normal-weight
     * sans-serif font that drawContent sets on the paint.
     */
    @SuppressLint("WrongConstant")
    protected void initPaints()
    {
        // The constructor and every draw call this, and the flag limits allocation to the first
        // call after construction or release(). viewMatrix is not created here; drawContent assigns it.
        if (initialized)
            return;

        initialized = true;

        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        transform = new Matrix();
        outerPath = new Path();
        outerInverse = new Matrix();
        innerPath = new Path();
        innerInverse = new Matrix();

        extraMatrixA = new Matrix();
        extraMatrixB = new Matrix();
        extraMatrixC = new Matrix();
    }
}
