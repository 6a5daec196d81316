/*
 * Draws one filled path on a 20-unit grid: three rings joined by two straight bands. drawContent
 * runs init, then maps the target size through two scales and a vertical shift so the path, laid
 * out between y = 277 and 296, lands inside the grid. It fills the path with a paint copied from
 * the base paint. When a View is given, the two tracking matrices are copied from that view's own
 * matrix instead of the canvas, and release clears the initialized flag so the next draw rebuilds
 * its objects through init.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class ShareIcon extends VectorIconBase {

    private boolean initialized;
    // Scratch points mapped through each shape's matrix
    private static final float[] points = {0, 0, 0, 0, 0, 0, 0, 0};
    private Paint paint;
    private Typeface typeface;
    private Matrix scaleMatrix;
    private Paint fillPaint;
    private Path iconPath;
    private Matrix invViewMatrix;
    private Matrix canvasMatrix;
    private Matrix viewMatrix;
    private Matrix translateMatrix;
    private Matrix invCanvasMatrix;
    /**
     * May be null; decides where canvasMatrix and viewMatrix come from on each draw.
     */
    private final View view;

    public ShareIcon(View view) {
        this.view = view;
        init();
    }

    @Override
    public void release() {
        // Clearing the flag lets init rebuild these objects on the next draw; viewMatrix and
        // canvasMatrix are assigned again by drawContent itself.
        initialized = false;
        paint = null;
        iconPath = null;
        translateMatrix = null;
        scaleMatrix = null;
        canvasMatrix = null;
        viewMatrix = null;
        invViewMatrix = null;
        invCanvasMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height, int colorArgb, float alpha) {
        init();

        canvas.save();
        // Combined with the 3.779528 scale below, the factor is width / 20, since 75.59055 /
        // 3.779528 = 20; at 40 pixels wide a point at x = 16.62 lands at about 33.2 pixels.
        canvas.scale(width / 75.59055f, height / 75.59055f);

        translateMatrix.reset();
        // Concatenated only after scaleMatrix, inside the inner save, so the −277 shift applies in
        // grid units: the path's y range of about 277.7 to 296.1 becomes 0.7 to 19.1, within the
        // 20-unit grid.
        translateMatrix.preTranslate(0, -277f);
        paint.reset();
        paint.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(colorArgb);
        paint.setTextSize(16);
        paint.setTypeface(typeface);
        paint.setStrikeThruText(false);
        paint.setUnderlineText(false);
        scaleMatrix.reset();
        scaleMatrix.preScale(3.779528f, 3.779528f);

        canvas.concat(scaleMatrix);
        // With a view, a new Matrix is allocated on each draw and filled from the view's own
        // transform; without one, the canvas's current transform is captured after the scale.
        if (view != null) {
            canvasMatrix = new Matrix();
            canvasMatrix.set(view.getMatrix());
        } else {
            canvasMatrix = canvas.getMatrix();
        }

        canvas.save();

        canvas.concat(translateMatrix);

        // Taken after the translate, so when no view is given it differs from canvasMatrix by
        // exactly the −277 shift; with a view both hold the same view matrix.
        if (view != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(view.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }

        canvas.save();
        fillPaint.reset();
        fillPaint.set(paint);
        fillPaint.setColor(colorArgb);
        // The first three contours are circles of radius about 2.12 centred at (16.62, 280.56),
        // (3.21, 286.20) and (13.09, 293.26), each traced clockwise on screen.
        iconPath.reset();
        iconPath.moveTo(16.617933f, 282.67236f);
        iconPath.cubicTo(15.450593f, 282.67236f, 14.501273f, 281.7227f, 14.501273f, 280.55533f);
        iconPath.cubicTo(14.501273f, 279.38834f, 15.450593f, 278.43866f, 16.617933f, 278.43866f);
        iconPath.cubicTo(17.784924f, 278.43866f, 18.734604f, 279.38834f, 18.734604f, 280.55533f);
        iconPath.cubicTo(18.734604f, 281.72266f, 17.784924f, 282.67236f, 16.617933f, 282.67236f);
        iconPath.close();
        iconPath.moveTo(3.212382f, 288.31647f);
        iconPath.cubicTo(2.045041f, 288.31647f, 1.095716f, 287.36716f, 1.095716f, 286.1998f);
        iconPath.cubicTo(1.095716f, 285.0328f, 2.045041f, 284.08313f, 3.212382f, 284.08313f);
        iconPath.cubicTo(4.379372f, 284.08313f, 5.329049f, 285.0328f, 5.329049f, 286.1998f);
        iconPath.cubicTo(5.329049f, 287.36716f, 4.379372f, 288.31647f, 3.212382f, 288.31647f);
        iconPath.close();
        iconPath.moveTo(13.090163f, 291.13867f);
        iconPath.cubicTo(14.257154f, 291.13867f, 15.206823f, 292.08835f, 15.206823f, 293.255f);
        iconPath.cubicTo(15.206823f, 294.42233f, 14.257154f, 295.37204f, 13.090163f, 295.37204f);
        iconPath.cubicTo(11.922813f, 295.37204f, 10.973494f, 294.42236f, 10.973494f, 293.255f);
        iconPath.cubicTo(10.973494f, 292.08838f, 11.922813f, 291.13867f, 13.090163f, 291.13867f);
        iconPath.close();
        // Outer contour: circles of radius about 2.82 round the same centres, traced the opposite
        // way and joined by two bands; it ends without close, and a fill closes it implicitly.
        iconPath.moveTo(16.617933f, 277.73312f);
        iconPath.cubicTo(15.059363f, 277.73312f, 13.795713f, 278.99713f, 13.795713f, 280.55536f);
        iconPath.cubicTo(13.795713f, 280.82593f, 13.835914f, 281.087f, 13.906843f, 281.33466f);
        iconPath.lineTo(5.656075f, 284.79294f);
        iconPath.cubicTo(5.168182f, 283.94803f, 4.257309f, 283.3776f, 3.212383f, 283.3776f);
        iconPath.cubicTo(1.654165f, 283.3776f, 0.39016f, 284.6416f, 0.39016f, 286.19983f);
        iconPath.cubicTo(0.39016f, 287.75842f, 1.654165f, 289.02206f, 3.212383f, 289.02206f);
        iconPath.cubicTo(4.028709f, 289.02206f, 4.762486f, 288.67316f, 5.277894f, 288.1186f);
        iconPath.lineTo(10.594254f, 291.93954f);
        iconPath.cubicTo(10.386474f, 292.33252f, 10.267934f, 292.77985f, 10.267934f, 293.25507f);
        iconPath.cubicTo(10.267934f, 294.814f, 11.531944f, 296.07764f, 13.090164f, 296.07764f);
        iconPath.cubicTo(14.648384f, 296.07764f, 15.912384f, 294.814f, 15.912384f, 293.25507f);
        iconPath.cubicTo(15.912384f, 291.69684f, 14.648384f, 290.4332f, 13.090164f, 290.4332f);
        iconPath.cubicTo(12.261134f, 290.4332f, 11.517834f, 290.79337f, 11.001364f, 291.3624f);
        iconPath.lineTo(5.692058f, 287.54782f);
        iconPath.cubicTo(5.910427f, 287.14706f, 6.034604f, 286.6881f, 6.034604f, 286.19986f);
        iconPath.cubicTo(6.034604f, 285.93774f, 5.995804f, 285.6848f, 5.929125f, 285.44385f);
        iconPath.lineTo(14.185884f, 281.98276f);
        iconPath.cubicTo(14.676253f, 282.8167f, 15.580423f, 283.378f, 16.617933f, 283.378f);
        iconPath.cubicTo(18.176514f, 283.378f, 19.440163f, 282.11435f, 19.440163f, 280.55542f);
        iconPath.cubicTo(19.440163f, 278.9972f, 18.176514f, 277.73322f, 16.617933f, 277.73322f);
        invViewMatrix.reset();
        // Starts from identity; preConcat gives inverse × viewMatrix, which mapPoints applies to
        // the shared points array.
        viewMatrix.invert(invViewMatrix);
        invViewMatrix.preConcat(viewMatrix);
        invViewMatrix.mapPoints(points);
        // Under nonzero winding the clockwise inner circles cancel the opposite outer winding, so
        // they become holes and the fill shows three rings.
        iconPath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(iconPath, fillPaint);
        canvas.restore();

        invCanvasMatrix.reset();
        canvasMatrix.invert(invCanvasMatrix);
        // The product is inverse(canvasMatrix) × viewMatrix: the −277 translate when no view is
        // given, and identity when both come from the same invertible view matrix.
        invCanvasMatrix.preConcat(viewMatrix);
        invCanvasMatrix.mapPoints(points);
        canvas.restore();
        // The two restores match the inner save after the scale and the outer save before it,
        // returning the caller's canvas transform.
        canvas.restore();
    }

    @SuppressLint("WrongConstant")
    protected void init() {
        // The early return keeps draws from reallocating; canvasMatrix and viewMatrix are not
        // created here because drawContent assigns them.
        if (initialized) {
            return;
        }
        initialized = true;
        translateMatrix = new Matrix();
        paint = new Paint();
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        scaleMatrix = new Matrix();
        fillPaint = new Paint();
        iconPath = new Path();
        invViewMatrix = new Matrix();
        invCanvasMatrix = new Matrix();
    }
}
