/*
 * Fills a fixed vector outline onto a Canvas in the given color, scaled so that the icon's
 * 90.708664-unit design square fits the requested width and height. initPaints builds the paints,
 * path and matrices lazily, and every drawContent call reuses them. release drops them and clears
 * the flag, so the next draw builds them again. When a View is supplied, its transform matrix
 * stands in for the canvas matrix in the point-mapping steps; otherwise the canvas's own matrix is
 * read. Canvas saves and restores are balanced, so the caller's canvas state is left as it was.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class IconPainter extends VectorIconBase {
    /**
     * Four x,y pairs shared by every instance; drawContent maps them in place twice per call.
     */
    private static final float[] points = new float[8];
    private final View view;
    private Matrix canvasMatrix;
    /**
     * Guards initPaints; release sets it back to false.
     */
    private boolean initialized;
    private Matrix invertMatrix;
    private Matrix mapMatrix;
    private Paint textPaint;
    private Path path;
    private Paint fillPaint;
    private Matrix translateMatrix;
    private Typeface typeface;
    private Matrix scaleMatrix;

    /**
     * The view may be null, in which case drawContent reads its matrices from the canvas instead.
     */
    public IconPainter(View view) {
        this.view = view;
        initPaints();
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int textColor, float alpha) {
        // Rebuilds the drawing objects if release ran since the last draw; otherwise it returns at
        // once.
        initPaints();
        canvas.save();
        // Maps the 90.708664-unit design square onto the target; for a width of 180 the x factor
        // is 180 / 90.708664 ≈ 1.984.
        canvas.scale(width / 90.708664f, height / 90.708664f);
        translateMatrix.reset();
        // Path y values lie between 979.7582 and 1042.2582. Shifting by -970.8948 brings them to
        // about 8.86..71.36, and the later 1.066667 scale puts the bottom near 76.12, inside the
        // 90.7 square.
        translateMatrix.preTranslate(0.0f, -970.8948f);
        // fillPaint copies this paint below, so the path is drawn with the anti-aliasing, FILL
        // style and color set here. The second setTypeface replaces the default one.
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(textColor);
        textPaint.setTextSize(16.0f);
        textPaint.setTypeface(typeface);
        textPaint.setStrikeThruText(false);
        textPaint.setUnderlineText(false);
        scaleMatrix.reset();
        scaleMatrix.preScale(1.066667f, 1.066667f);
        canvas.concat(scaleMatrix);
        // This snapshot is taken before the translation is concatenated; the mapping at the end
        // compares it with the later snapshot.
        if (view != null) {
            canvasMatrix = new Matrix();
            canvasMatrix.set(view.getMatrix());
        } else {
            canvasMatrix = canvas.getMatrix();
        }
        // This save, the one above and the one below are matched by the three restores at the end.
        canvas.save();
        canvas.concat(translateMatrix);
        Matrix view2canvasMatrix;
        if (view != null) {
            view2canvasMatrix = new Matrix();
            view2canvasMatrix.set(view.getMatrix());
        } else {
            view2canvasMatrix = canvas.getMatrix();
        }
        canvas.save();
        fillPaint.reset();
        fillPaint.set(textPaint);
        fillPaint.setColor(textColor);
        // The path is reused, so reset drops the previous call's contours before they are added
        // again.
        path.reset();
        // Circle of radius 8.75 around (42.961, 1011.0082): 51.711 - 42.961 = 8.75.
        path.moveTo(42.961002f, 1019.7607f);
        path.cubicTo(38.12725f, 1019.7607f, 34.211002f, 1015.842f, 34.211002f, 1011.0082f);
        path.cubicTo(34.211002f, 1006.17316f, 38.12725f, 1002.25696f, 42.961002f, 1002.25696f);
        path.cubicTo(47.796f, 1002.25696f, 51.711002f, 1006.17316f, 51.711002f, 1011.0082f);
        path.cubicTo(51.711002f, 1015.842f, 47.796f, 1019.7607f, 42.961002f, 1019.7607f);
        path.lineTo(42.961002f, 1019.7607f);
        path.close();
        // Outer outline spanning x 11.71 to 74.21 and y 979.76 to 1042.26, with tabs around its
        // edge.
        path.moveTo(49.211002f, 979.7582f);
        path.lineTo(36.711002f, 979.7582f);
        path.lineTo(36.711002f, 986.4144f);
        path.cubicTo(34.3235f, 987.0307f, 32.079754f, 987.98566f, 30.024754f, 989.23315f);
        path.lineTo(25.283504f, 984.4919f);
        path.lineTo(16.446005f, 993.3306f);
        path.lineTo(21.287254f, 998.1719f);
        path.cubicTo(20.118504f, 1000.2056f, 19.236004f, 1002.41693f, 18.674755f, 1004.7581f);
        path.lineTo(11.711005f, 1004.7581f);
        path.lineTo(11.711005f, 1017.2581f);
        path.lineTo(18.887255f, 1017.2581f);
        path.cubicTo(19.504755f, 1019.4931f, 20.422255f, 1021.5944f, 21.598505f, 1023.5319f);
        path.lineTo(16.446005f, 1028.6844f);
        path.lineTo(25.283504f, 1037.5256f);
        path.lineTo(30.537254f, 1032.2694f);
        path.cubicTo(32.451004f, 1033.3694f, 34.522255f, 1034.2119f, 36.711006f, 1034.7756f);
        path.lineTo(36.711006f, 1042.2582f);
        path.lineTo(49.211006f, 1042.2582f);
        path.lineTo(49.211006f, 1034.7756f);
        path.cubicTo(51.399757f, 1034.2119f, 53.472256f, 1033.3694f, 55.386005f, 1032.2694f);
        path.lineTo(60.639755f, 1037.5244f);
        path.lineTo(69.47726f, 1028.6844f);
        path.lineTo(64.32476f, 1023.5319f);
        path.cubicTo(65.50101f, 1021.5944f, 66.41851f, 1019.4931f, 67.03601f, 1017.2581f);
        path.lineTo(74.21101f, 1017.2581f);
        path.lineTo(74.21101f, 1004.7581f);
        path.lineTo(67.24851f, 1004.7581f);
        path.cubicTo(66.68726f, 1002.41693f, 65.80476f, 1000.2056f, 64.63601f, 998.1719f);
        path.lineTo(69.47726f, 993.3306f);
        path.lineTo(60.639755f, 984.4919f);
        path.lineTo(55.898506f, 989.23315f);
        path.cubicTo(53.842255f, 987.98566f, 51.599754f, 987.03064f, 49.211006f, 986.4144f);
        path.lineTo(49.211006f, 979.7582f);
        path.lineTo(49.211006f, 979.7582f);
        path.close();
        // Circle of radius 11.25 around the same center, traced in the opposite direction from the
        // 8.75 circle.
        path.moveTo(42.961002f, 1022.2607f);
        path.cubicTo(49.164753f, 1022.2607f, 54.211002f, 1017.2132f, 54.211002f, 1011.0082f);
        path.cubicTo(54.211002f, 1004.8045f, 49.164753f, 999.75696f, 42.961002f, 999.75696f);
        path.cubicTo(36.758503f, 999.75696f, 31.711002f, 1004.8045f, 31.711002f, 1011.0082f);
        path.cubicTo(31.711002f, 1017.2132f, 36.758503f, 1022.2607f, 42.961002f, 1022.2607f);
        // Inner outline, inset 2.5 units from the outer one (979.76 to 982.26, 11.71 to 14.21) and
        // traced in the opposite direction.
        path.moveTo(46.711002f, 982.2582f);
        path.lineTo(46.711002f, 986.4144f);
        path.lineTo(46.711002f, 988.3507f);
        path.lineTo(48.586002f, 988.8345f);
        path.cubicTo(50.708504f, 989.38324f, 52.732254f, 990.2345f, 54.602253f, 991.3707f);
        path.lineTo(56.279755f, 992.38824f);
        path.lineTo(57.666004f, 991.00073f);
        path.lineTo(60.639755f, 988.02826f);
        path.lineTo(65.94225f, 993.33075f);
        path.lineTo(62.868504f, 996.4045f);
        path.lineTo(61.514755f, 997.75696f);
        path.lineTo(62.468506f, 999.41693f);
        path.cubicTo(63.526005f, 1001.2582f, 64.31601f, 1003.25195f, 64.81725f, 1005.3407f);
        path.lineTo(65.27725f, 1007.2582f);
        path.lineTo(67.248505f, 1007.2582f);
        path.lineTo(71.711006f, 1007.2582f);
        path.lineTo(71.711006f, 1014.7582f);
        path.lineTo(67.036f, 1014.7582f);
        path.lineTo(65.13351f, 1014.7582f);
        path.lineTo(64.62601f, 1016.592f);
        path.cubicTo(64.07976f, 1018.5707f, 63.259758f, 1020.4695f, 62.187256f, 1022.2345f);
        path.lineTo(61.169754f, 1023.9132f);
        path.lineTo(62.557255f, 1025.2996f);
        path.lineTo(65.94225f, 1028.6846f);
        path.lineTo(60.639755f, 1033.987f);
        path.lineTo(57.153503f, 1030.5021f);
        path.lineTo(55.799755f, 1029.1483f);
        path.lineTo(54.141006f, 1030.1022f);
        path.cubicTo(52.419758f, 1031.0922f, 50.551006f, 1031.8497f, 48.587257f, 1032.3558f);
        path.lineTo(46.711006f, 1032.8384f);
        path.lineTo(46.711006f, 1034.7759f);
        path.lineTo(46.711006f, 1039.7584f);
        path.lineTo(39.211006f, 1039.7584f);
        path.lineTo(39.211006f, 1034.7759f);
        path.lineTo(39.211006f, 1032.8384f);
        path.lineTo(37.334755f, 1032.3558f);
        path.cubicTo(35.372253f, 1031.8496f, 33.503506f, 1031.0922f, 31.782255f, 1030.1022f);
        path.lineTo(30.122255f, 1029.1483f);
        path.lineTo(28.769756f, 1030.5021f);
        path.lineTo(25.283506f, 1033.9883f);
        path.lineTo(19.981007f, 1028.6846f);
        path.lineTo(23.366007f, 1025.2996f);
        path.lineTo(24.753508f, 1023.91327f);
        path.lineTo(23.736008f, 1022.23456f);
        path.cubicTo(22.663507f, 1020.46954f, 21.843508f, 1018.57074f, 21.296007f, 1016.59204f);
        path.lineTo(20.789757f, 1014.75824f);
        path.lineTo(18.887257f, 1014.75824f);
        path.lineTo(14.211006f, 1014.75824f);
        path.lineTo(14.211006f, 1007.25824f);
        path.lineTo(18.674755f, 1007.25824f);
        path.lineTo(20.646006f, 1007.25824f);
        path.lineTo(21.106005f, 1005.34076f);
        path.cubicTo(21.606005f, 1003.2521f, 22.397255f, 1001.25824f, 23.454754f, 999.417f);
        path.lineTo(24.408504f, 997.757f);
        path.lineTo(23.054754f, 996.40454f);
        path.lineTo(19.981005f, 993.3308f);
        path.lineTo(25.283504f, 988.0283f);
        path.lineTo(28.257254f, 991.0008f);
        path.lineTo(29.643503f, 992.3883f);
        path.lineTo(31.321003f, 991.3708f);
        path.cubicTo(33.191f, 990.23456f, 35.214752f, 989.3833f, 37.336002f, 988.83453f);
        path.lineTo(39.211002f, 988.35077f);
        path.lineTo(39.211002f, 986.4145f);
        path.lineTo(39.211002f, 982.25824f);
        path.lineTo(46.711002f, 982.25824f);
        // With an invertible matrix this is the inverse times the matrix itself, so the points
        // come out unchanged up to rounding. If invert fails, invertMatrix stays identity and the
        // points are mapped through view2canvasMatrix.
        invertMatrix.reset();
        view2canvasMatrix.invert(invertMatrix);
        invertMatrix.preConcat(view2canvasMatrix);
        invertMatrix.mapPoints(points);
        // Under WINDING the opposite directions cancel. The band between the outer and inner
        // outlines is filled and the space inside the inner outline is empty. The 11.25 circle
        // adds a filled disc and the 8.75 circle cuts a hole in it, leaving a ring 2.5 units wide.
        path.setFillType(Path.FillType.WINDING);
        canvas.drawPath(path, fillPaint);
        canvas.restore();
        // With no view, canvasMatrix is the canvas matrix C before the translation and
        // view2canvasMatrix is C times translateMatrix, so inverse(C) times that is just the y
        // shift of -970.8948. With a view, both are copies of its matrix and the product is
        // identity.
        mapMatrix.reset();
        canvasMatrix.invert(mapMatrix);
        mapMatrix.preConcat(view2canvasMatrix);
        mapMatrix.mapPoints(points);
        canvas.restore();
        canvas.restore();
    }

    // Allocates the drawing objects only once.
    @SuppressLint("WrongConstant")
    protected void initPaints() {
        // release clears the flag, so the next call allocates fresh objects.
        if (initialized) {
            return;
        }
        initialized = true;
        translateMatrix = new Matrix();
        textPaint = new Paint();
        // Applied to textPaint on every draw, after the default typeface.
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        fillPaint = new Paint();
        path = new Path();
        invertMatrix = new Matrix();
        mapMatrix = new Matrix();
    }

    @Override
    public void release() {
        // fillPaint and typeface keep their objects, but initPaints replaces them too on the next
        // use.
        textPaint = null;
        path = null;
        translateMatrix = null;
        scaleMatrix = null;
        canvasMatrix = null;
        invertMatrix = null;
        mapMatrix = null;
        // Without this, initPaints would return early and drawContent would use the null fields.
        initialized = false;
    }
}
