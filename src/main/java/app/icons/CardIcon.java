/*
 * Draws a line-art figure from six filled paths, all in the caller's color, scaled from a
 * 451.19-unit square design space to the requested width and height. drawContent rebuilds the
 * paths one after another, each between its own canvas save and restore, and fills each with
 * nonzero winding using one shared paint. Every path is made of bands 21.485 design units wide;
 * open bands end in semicircular caps of radius 10.742, and closed ones carry an inner contour
 * traced the opposite way that stays empty. ensureInitialized creates the paint, paths and
 * matrices on first use and again after release, and the constructor calls it too.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class CardIcon extends VectorIconBase {

    private boolean initialized;
    private Paint paint;
    private Typeface typeface;
    private Path outerPath;
    private Path innerPath;
    private Path slotPath;
    private Path ringPath;
    private Path arrowPath;
    private Path penPath;
    /**
     * Optional; when null, drawContent reads its reference matrix from the canvas instead of from
     * this view.
     */
    private final View view;
    private Matrix baseMatrix;
    private Matrix viewMatrix;
    private Matrix outerMatrix;
    private Matrix innerMatrix;
    private Matrix slotMatrix;
    private Matrix ringMatrix;
    private Matrix arrowMatrix;
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Matrix spareMatrixA;
    private Matrix spareMatrixB;

    public CardIcon(View view) {
        this.view = view;
        ensureInitialized();
    }

    /**
     * Clearing initialized makes the next drawContent call ensureInitialized, which creates fresh
     * paint, paths and matrices before anything is drawn.
     */
    @Override public void release() {
        initialized = false;
        paint = null;
        outerPath = null;
        baseMatrix = null;
        viewMatrix = null;
        outerMatrix = null;
        innerMatrix = null;
        slotMatrix = null;
        ringMatrix = null;
        arrowMatrix = null;
        spareMatrixA = null;
        spareMatrixB = null;
    }

    @Override public void drawContent(Canvas canvas, int width, int height, int color, float alpha) {
        ensureInitialized();
        // The final restoreToCount returns here, undoing the scale and any per-path saves still
        // open.
        int previousState = canvas.save();
        // A 48-pixel target gives 48 / 451.19 ≈ 0.1064, so the 21.485-unit bands come out about
        // 2.29 pixels thick; unequal width and height stretch the figure.
        final float scaleX = width / 451.19f;
        final float scaleY = height / 451.19f;
        canvas.scale(scaleX, scaleY);
        paint.reset();
        // setFlags replaces all flags at once, and reset above clears state from the previous
        // call, so each draw starts from the same paint.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        // This single paint is passed to all six drawPath calls, so every part gets the caller's
        // color.
        paint.setColor(color);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        baseMatrix.reset();
        canvas.concat(baseMatrix);
        // Read anew on every draw: with a view, a new Matrix is set from the view's transform;
        // without one, the canvas's current matrix, which already includes the scale above, is
        // used.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }
        int save;
        // Each path sits inside its own save and restoreToCount pair, so canvas changes made while
        // drawing one path do not carry into the next.
        save = canvas.save();
        outerPath.reset();
        // Outer band: a rounded rectangle from x 0 to 406.074 and y 22.555 to 428.63 with corner
        // radius 73.655, traced as a 21.485-wide band whose top-right corner is left open. The
        // band stops at x 332.423 on the top edge and at y 96.207 on the right edge.
        outerPath.moveTo(332.423f, 428.63f);
        outerPath.lineTo(73.65501f, 428.63f);
        outerPath.cubicTo(
                33.042f,
                428.63f,
                0,
                395.59103f,
                0,
                354.97803f);
        outerPath.lineTo(0, 96.20701f);
        outerPath.cubicTo(
                0,
                55.594006f,
                33.042f,
                22.555008f,
                73.65501f,
                22.555008f);
        outerPath.lineTo(
                332.423f,
                22.555008f);
        // Cap closing the top-edge end: a half circle about 332.423, 33.297 with radius 10.742,
        // half the band width, turning from the outer edge at y 22.555 onto the inner edge at y
        // 44.039.
        outerPath.cubicTo(
                338.354f,
                22.555008f,
                343.165f,
                27.367008f,
                343.165f,
                33.29701f);
        outerPath.cubicTo(
                343.165f,
                39.22701f,
                338.353f,
                44.03901f,
                332.423f,
                44.03901f);
        outerPath.lineTo(
                73.65501f,
                44.03901f);
        // The inner edge goes back around the corners with radius 52.17 (73.655 − 21.485), which
        // keeps the band 21.485 wide all the way round.
        outerPath.cubicTo(
                44.889008f,
                44.03901f,
                21.485008f,
                67.44001f,
                21.485008f,
                96.20601f);
        outerPath.lineTo(
                21.485008f,
                354.97705f);
        outerPath.cubicTo(
                21.485008f,
                383.74304f,
                44.890007f,
                407.14404f,
                73.65501f,
                407.14404f);
        outerPath.lineTo(332.423f,
                407.14404f);
        outerPath.cubicTo(
                361.189f,
                407.14404f,
                384.59f,
                383.74304f,
                384.59f,
                354.97705f);
        outerPath.lineTo(384.59f,
                96.20701f);
        // Second cap, centered at 395.332, 96.207, closes the right-edge end the same way before
        // the outer edge runs down to the bottom.
        outerPath.cubicTo(
                384.59f,
                90.27601f,
                389.402f,
                85.46501f,
                395.332f,
                85.46501f);
        outerPath.cubicTo(
                401.262f,
                85.46501f,
                406.074f,
                90.27701f,
                406.074f,
                96.207016f);
        outerPath.lineTo(
                406.074f,
                354.97803f);
        outerPath.cubicTo(
                406.075f,
                395.59103f,
                373.036f,
                428.63f,
                332.423f,
                428.63f);
        outerPath.close();
        outerMatrix.reset();
        viewMatrix.invert(outerMatrix);
        outerMatrix.preConcat(viewMatrix);
        outerMatrix.mapPoints(points);

        outerPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(outerPath, paint);
        canvas.restoreToCount(save);

        save = canvas.save();
        innerPath.reset();
        // Broken ring about 203.041, 225.592: outer radius 124.696 (203.041 − 78.345) and inner
        // radius 103.211, so again 21.485 wide. The gap lies in the lower right, between the right
        // end near 326.54, 242.87 and the bottom point 203.041, 350.285.
        innerPath.moveTo(203.04102f, 350.285f);
        innerPath.cubicTo(
                134.285f,
                350.285f,
                78.34501f,
                294.349f,
                78.34501f,
                225.592f);
        innerPath.cubicTo(
                78.34501f,
                156.83499f,
                134.285f,
                100.89199f,
                203.04102f,
                100.89199f);
        innerPath.cubicTo(
                271.80103f,
                100.89199f,
                327.73703f,
                156.83499f,
                327.73703f,
                225.592f);
        innerPath.cubicTo(
                327.73703f,
                231.37599f,
                327.33804f,
                237.18799f,
                326.54102f,
                242.874f);
        // Rounded right end: the outline crosses from the outer radius to the inner one at 305.27,
        // 239.91 before the inner edge runs back round through the top and left.
        innerPath.cubicTo(
                325.72302f,
                248.749f,
                320.27502f,
                252.84f,
                314.42102f,
                252.02899f);
        innerPath.cubicTo(
                308.54602f,
                251.211f,
                304.44803f,
                245.784f,
                305.26602f,
                239.909f);
        innerPath.cubicTo(
                305.91602f,
                235.202f,
                306.252f,
                230.39f,
                306.252f,
                225.593f);
        innerPath.cubicTo(
                306.252f,
                168.677f,
                259.953f,
                122.378f,
                203.04102f,
                122.378f);
        innerPath.cubicTo(
                146.12903f,
                122.378f,
                99.829994f,
                168.677f,
                99.829994f,
                225.59201f);
        innerPath.cubicTo(
                99.829994f,
                282.501f,
                146.129f,
                328.80002f,
                203.041f,
                328.80002f);
        // Rounded bottom end, centered at 203.041, 339.542 with radius 10.742, joining the inner
        // edge at y 328.8 back to the start at y 350.285.
        innerPath.cubicTo(
                208.975f,
                328.80002f,
                213.783f,
                333.61203f,
                213.783f,
                339.54202f);
        innerPath.cubicTo(
                213.783f,
                345.47202f,
                208.975f,
                350.285f,
                203.04102f,
                350.285f);
        innerPath.close();
        innerMatrix.reset();
        viewMatrix.invert(innerMatrix);
        innerMatrix.preConcat(viewMatrix);
        innerMatrix.mapPoints(points);

        innerPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(innerPath, paint);
        canvas.restoreToCount(save);

        save = canvas.save();
        slotPath.reset();
        // Frame: a rounded rectangle 321.681–451.184 by 22.556–106.949 with corner radius 10.742.
        // Both ends of the outer band lie under its border: the top cap at x 332.423 and the right
        // cap at y 96.207.
        slotPath.moveTo(440.44202f, 106.949005f);
        slotPath.lineTo(332.423f, 106.949005f);
        slotPath.cubicTo(
                326.492f,
                106.949005f,
                321.681f,
                102.13701f,
                321.681f,
                96.207f);
        slotPath.lineTo(321.681f, 33.298f);
        slotPath.cubicTo(
                321.681f,
                27.367f,
                326.493f,
                22.556f,
                332.423f,
                22.556f);
        slotPath.lineTo(440.44202f, 22.556f);
        slotPath.cubicTo(
                446.37302f,
                22.556f,
                451.18402f,
                27.368f,
                451.18402f,
                33.298f);
        slotPath.lineTo(451.18402f, 96.207f);
        slotPath.cubicTo(
                451.18503f,
                102.13801f,
                446.37302f,
                106.949005f,
                440.44202f,
                106.949005f);
        slotPath.close();
        // Inner rectangle 343.165–429.7 by 44.04–85.464, traced opposite to the outer one, so
        // nonzero winding leaves it empty and a 21.485-wide border is filled.
        slotPath.moveTo(343.165f, 85.464005f);
        slotPath.lineTo(429.7f, 85.464005f);
        slotPath.lineTo(429.7f, 44.04f);
        slotPath.lineTo(343.16602f, 44.04f);
        slotPath.lineTo(343.16602f, 85.464005f);
        slotPath.close();
        slotMatrix.reset();
        viewMatrix.invert(slotMatrix);
        slotMatrix.preConcat(viewMatrix);
        slotMatrix.mapPoints(points);

        slotPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(slotPath, paint);
        canvas.restoreToCount(save);

        save = canvas.save();
        ringPath.reset();
        // Disc of radius 40.935 about the same center as innerPath, then from 496 a second circle
        // of radius 19.45 traced the other way; their counts cancel inside it, leaving a ring
        // 21.485 wide.
        ringPath.moveTo(203.04102f, 266.527f);
        ringPath.cubicTo(
                180.46802f,
                266.527f,
                162.10602f,
                248.16101f,
                162.10602f,
                225.59201f);
        ringPath.cubicTo(
                162.10602f,
                203.02301f,
                180.46802f,
                184.65701f,
                203.04102f,
                184.65701f);
        ringPath.cubicTo(
                225.61401f,
                184.65701f,
                243.97202f,
                203.02301f,
                243.97202f,
                225.59201f);
        ringPath.cubicTo(
                243.97202f,
                248.16101f,
                225.613f,
                266.527f,
                203.04102f,
                266.527f);
        ringPath.close();
        ringPath.moveTo(203.04102f, 206.143f);
        ringPath.cubicTo(
                192.31601f,
                206.143f,
                183.59102f,
                214.871f,
                183.59102f,
                225.593f);
        ringPath.cubicTo(
                183.59102f,
                236.315f,
                192.31602f,
                245.043f,
                203.04102f,
                245.043f);
        ringPath.cubicTo(
                213.76302f,
                245.043f,
                222.48701f,
                236.315f,
                222.48701f,
                225.593f);
        ringPath.cubicTo(
                222.48701f,
                214.871f,
                213.76201f,
                206.143f,
                203.04102f,
                206.143f);
        ringPath.close();
        ringMatrix.reset();
        viewMatrix.invert(ringMatrix);
        ringMatrix.preConcat(viewMatrix);
        ringMatrix.mapPoints(points);

        ringPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(ringPath, paint);
        canvas.restoreToCount(save);

        save = canvas.save();
        arrowPath.reset();
        // Bent band: it starts at a rounded end near 255, 335, runs up to the right along a
        // straight diagonal to 429.7, 222.753, then goes straight up to a rounded top end centered
        // at 440.442, 96.207, which lies under the frame's bottom border.
        arrowPath.moveTo(260.065f, 344.613f);
        arrowPath.cubicTo(
                256.358f,
                344.613f,
                252.742f,
                342.69f,
                250.756f,
                339.242f);
        // Rounded start, going from the lower edge at 250.756, 339.242 round to the upper edge at
        // 254.687, 324.569.
        arrowPath.cubicTo(
                247.791f,
                334.102f,
                249.54599f,
                327.534f,
                254.687f,
                324.569f);
        // Upper edge of the diagonal; its slope, −95.41 / 165.243 ≈ −0.577, is a 30-degree rise.
        arrowPath.lineTo(419.93f, 229.159f);
        arrowPath.lineTo(429.69998f, 222.75299f);
        arrowPath.lineTo(429.69998f, 96.20701f);
        arrowPath.cubicTo(
                429.69998f,
                90.27601f,
                434.512f,
                85.46501f,
                440.442f,
                85.46501f);
        arrowPath.cubicTo(
                446.37198f,
                85.46501f,
                451.184f,
                90.27701f,
                451.184f,
                96.207016f);
        arrowPath.lineTo(451.184f, 228.55803f);
        // Outer corner where the vertical stretch meets the diagonal, rounded from 451.184,
        // 228.558 to 446.323, 237.545. The lower edge then runs parallel to the upper one, back to
        // 265.428, 343.172.
        arrowPath.cubicTo(
                451.184f,
                232.18103f,
                449.35898f,
                235.56602f,
                446.323f,
                237.54503f);
        arrowPath.lineTo(431.181f, 247.44803f);
        arrowPath.lineTo(265.42798f, 343.17203f);
        arrowPath.cubicTo(
                263.737f,
                344.15103f,
                261.88998f,
                344.613f,
                260.065f,
                344.613f);
        arrowPath.close();
        arrowMatrix.reset();
        viewMatrix.invert(arrowMatrix);
        arrowMatrix.preConcat(viewMatrix);
        arrowMatrix.mapPoints(points);

        arrowPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(arrowPath, paint);
        canvas.restoreToCount(save);

        save = canvas.save();
        penPath.reset();
        // Rounded rectangle tilted at the same 30-degree slope as the diagonal band. Its top edge,
        // 227.634, 290.488 to 275.702, 262.744, has slope −27.744 / 48.068 ≈ −0.577.
        penPath.moveTo(245.27301f, 350.285f);
        penPath.lineTo(245.27301f, 350.285f);
        penPath.cubicTo(
                234.83101f,
                350.285f,
                225.11002f,
                344.676f,
                219.89201f,
                335.64f);
        penPath.lineTo(216.92302f, 330.5f);
        penPath.cubicTo(
                208.84502f,
                316.526f,
                213.65002f,
                298.573f,
                227.63402f,
                290.488f);
        penPath.lineTo(275.70203f, 262.74402f);
        penPath.cubicTo(
                280.15002f,
                260.17f,
                285.20703f,
                258.81302f,
                290.32602f,
                258.81302f);
        penPath.cubicTo(
                300.768f,
                258.81302f,
                310.49603f,
                264.42902f,
                315.71402f,
                273.47202f);
        penPath.lineTo(318.67902f, 278.59802f);
        penPath.cubicTo(
                322.58902f,
                285.38202f,
                323.631f,
                293.27103f,
                321.60202f,
                300.83102f);
        penPath.cubicTo(
                319.574f,
                308.38403f,
                314.72702f,
                314.7f,
                307.95703f,
                318.60904f);
        penPath.lineTo(259.89603f, 346.36005f);
        penPath.cubicTo(
                255.449f,
                348.928f,
                250.39201f,
                350.285f,
                245.27301f,
                350.285f);
        penPath.close();
        // Inner contour, 21.485 inside the outer one and traced the opposite way, so nonzero
        // winding fills only the border between them.
        penPath.moveTo(290.32703f, 280.298f);
        penPath.cubicTo(
                288.95602f,
                280.298f,
                287.64804f,
                280.655f,
                286.44504f,
                281.34702f);
        penPath.lineTo(238.38403f, 309.091f);
        penPath.cubicTo(
                236.58003f,
                310.133f,
                235.29303f,
                311.819f,
                234.74704f,
                313.833f);
        penPath.cubicTo(
                234.20804f,
                315.84702f,
                234.48804f,
                317.952f,
                235.53004f,
                319.75f);
        penPath.lineTo(238.49504f, 324.897f);
        penPath.cubicTo(
                239.88704f,
                327.303f,
                242.48105f,
                328.80002f,
                245.27203f,
                328.80002f);
        penPath.lineTo(245.27203f, 328.80002f);
        penPath.cubicTo(
                246.64304f,
                328.80002f,
                247.95103f,
                328.45f,
                249.15404f,
                327.75803f);
        penPath.lineTo(297.21503f, 300.00702f);
        penPath.cubicTo(
                299.019f,
                298.96503f,
                300.31302f,
                297.27902f,
                300.85202f,
                295.265f);
        penPath.cubicTo(
                301.39102f,
                293.251f,
                301.118f,
                291.153f,
                300.07602f,
                289.34802f);
        penPath.lineTo(297.104f, 284.21503f);
        penPath.cubicTo(
                295.712f,
                281.795f,
                293.118f,
                280.298f,
                290.32703f,
                280.298f);
        penPath.close();
        spareMatrixA.reset();
        viewMatrix.invert(spareMatrixA);
        spareMatrixA.preConcat(viewMatrix);
        spareMatrixA.mapPoints(points);

        penPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(penPath, paint);
        canvas.restoreToCount(save);

        spareMatrixB.reset();
        viewMatrix.invert(spareMatrixB);
        spareMatrixB.preConcat(viewMatrix);
        spareMatrixB.mapPoints(points);

        // Returns the canvas to its state on entry, removing the scale along with anything later
        // saves left open.
        canvas.restoreToCount(previousState);
    }

    @SuppressLint("WrongConstant")
    protected void ensureInitialized() {
        // Skips setup once done; release clears this, so drawContent can still be called after
        // release.
        if (initialized) { return; }
        initialized = true;
        // These objects are reset and reused on every draw. viewMatrix is not created here because
        // drawContent assigns it on each call.
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        baseMatrix = new Matrix();
        outerPath = new Path();
        outerMatrix = new Matrix();
        innerPath = new Path();
        innerMatrix = new Matrix();
        slotPath = new Path();
        slotMatrix = new Matrix();
        ringPath = new Path();
        ringMatrix = new Matrix();
        arrowPath = new Path();
        arrowMatrix = new Matrix();
        penPath = new Path();
        spareMatrixA = new Matrix();
        spareMatrixB = new Matrix();
    }

}
