/*
 * Draws a record button: a solid disc in the primary color filling the view and, through draw, the
 * label "rec" centred on it in a separate text color. drawContent scales a 22-unit circle path to
 * the view and restores the canvas before returning. As a result, draw places the label in the
 * caller's unscaled coordinates. Objects are built lazily by ensureInit, and release clears the
 * flag so the next drawing call rebuilds them.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import app.util.MediaRepository;

public class RecordIcon extends VectorIconBase {

    private final View hostView;
    private boolean initialized;
    private Paint fillPaint;
    private Paint textPaint;
    private Typeface typeface;
    private Paint strokePaint;
    private Path circlePath;

    private Matrix baseMatrix;
    private Matrix viewMatrix;
    private Matrix invertMatrix;
    private Matrix inverseMatrix;
    private Matrix offsetMatrix;

    private static final float[] mapBuffer = new float[]{0, 0, 0, 0, 0, 0, 0, 0};

    public RecordIcon(View hostView) {
        this.hostView = hostView;
        ensureInit();
    }

    @Override
    public void release() {
        initialized = false;
        fillPaint = null;
        circlePath = null;
        strokePaint = null;
        baseMatrix = null;
        viewMatrix = null;
        invertMatrix = null;
        inverseMatrix = null;
        offsetMatrix = null;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height,
                            int primaryColor, float ignored) {
        ensureInit();

        canvas.save();
        // The path is a circle of diameter 22 centred at (11, 11); width 44 gives a scale of 2 and
        // a disc that exactly fills the view.
        float sx = width / 22.0f;
        float sy = height / 22.0f;
        canvas.scale(sx, sy);

        fillPaint.reset();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(Typeface.DEFAULT);
        fillPaint.setColor(primaryColor);
        fillPaint.setTypeface(typeface);
        fillPaint.setStrikeThruText(false);
        fillPaint.setUnderlineText(false);

        baseMatrix.reset();
        canvas.concat(baseMatrix);

        if (hostView != null) {
            viewMatrix = new Matrix();
            viewMatrix.set(hostView.getMatrix());
        } else {
            viewMatrix = canvas.getMatrix();
        }

        canvas.save();
        strokePaint.reset();
        // The copy keeps the FILL style, so the circle is painted solid.
        strokePaint.set(fillPaint);
        strokePaint.setColor(primaryColor);

        circlePath.reset();
        circlePath.moveTo(11.0f, 0.0f);
        circlePath.cubicTo(4.926f, 0.0f, 0.0f, 4.926f, 0.0f, 11.0f);
        circlePath.cubicTo(0.0f, 17.074f, 4.926f, 22.0f, 11.0f, 22.0f);
        circlePath.cubicTo(17.074f, 22.0f, 22.0f, 17.074f, 22.0f, 11.0f);
        circlePath.cubicTo(22.0f, 4.926001f, 17.074001f, 0.0f, 11.0f, 0.0f);
        circlePath.close();

        invertMatrix.reset();
        viewMatrix.invert(invertMatrix);
        invertMatrix.preConcat(viewMatrix);
        invertMatrix.mapPoints(mapBuffer);

        circlePath.setFillType(Path.FillType.WINDING);
        canvas.drawPath(circlePath, strokePaint);
        canvas.restore();

        inverseMatrix.reset();
        viewMatrix.invert(inverseMatrix);
        inverseMatrix.preConcat(viewMatrix);
        inverseMatrix.mapPoints(mapBuffer);

        offsetMatrix.reset();
        viewMatrix.invert(offsetMatrix);
        offsetMatrix.preConcat(viewMatrix);
        offsetMatrix.mapPoints(mapBuffer);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, int width, int height,
                     int primaryColor, int textColor, float scale) {
        // The scale argument does not affect the disc; it only sizes the label, so scale 0.5 gives
        // a text size of 10.
        drawContent(canvas, width, height, primaryColor, scale);

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(20.0f * scale);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        // Center the label horizontally and vertically on the circle
        float textStart = -textPaint.measureText("rec") * 0.5f;
        Rect bounds = new Rect();
        // The ink height of "r" is taken as the label's height. Adding half of it to the vertical
        // centre as the baseline places the letters' middle near the disc's centre; height 100
        // with a bounds height of 12 gives baseline 56.
        textPaint.getTextBounds("r", 0, 1, bounds);

        // The shifts halve by integer division, so an odd width such as 101 centres on 50.
        canvas.drawText("rec", (width >> 1) + textStart, (height >> 1) + (bounds.height() >> 1), textPaint);
    }

    /**
     * Runs once after construction or release, guarded by the flag. The typeface is fetched here and reused for both paints.
     */
    protected void ensureInit() {
        if (initialized) {
            return;
        }
        initialized = true;

        fillPaint = new Paint();
        textPaint = new Paint();
        typeface = MediaRepository.getInstance().getCondensedTypeface();
        baseMatrix = new Matrix();
        strokePaint = new Paint();
        circlePath = new Path();
        invertMatrix = new Matrix();
        inverseMatrix = new Matrix();
        offsetMatrix = new Matrix();
    }
}
