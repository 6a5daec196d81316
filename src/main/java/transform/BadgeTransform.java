package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Centre-crops the image and draws a translucent red corner ribbon carrying the badge text across
 * its top-right corner.
 */
public class BadgeTransform extends BitmapTransformation {
    private static final String ID = "transform.BadgeTransform";
    private static final float SQRT2 = (float) Math.sqrt(2);

    private final String text;

    public BadgeTransform(String text) {
        this.text = text;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, new Paint(TransformationUtils.PAINT_FLAGS));
        if (source != toTransform) {
            pool.put(source);
        }

        // The ribbon square takes half the shorter side; the text is a fifth of that square.
        float side = Math.min(w, h) / 2f;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(side / 5f);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);

        // The band runs at 45°; its perpendicular width is the text height plus a margin above and
        // below, which spans that width times sqrt2 along each side of the square.
        float bandWidth = bounds.height() * 1.8f;
        float bandLength = bandWidth * SQRT2;
        Paint ribbonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ribbonPaint.setARGB(0x8C, 0xFF, 0x00, 0x00);
        ribbonPaint.setStyle(Paint.Style.FILL);
        Path ribbon = new Path();
        ribbon.moveTo(w - side, 0);
        ribbon.lineTo(w - side + bandLength, 0);
        ribbon.lineTo(w, side - bandLength);
        ribbon.lineTo(w, side);
        ribbon.close();
        canvas.drawPath(ribbon, ribbonPaint);

        canvas.save();
        canvas.translate(w - side, 0);
        canvas.rotate(45);
        canvas.drawText(text, SQRT2 * side / 2 - bounds.width() / 2f,
                -(bandWidth - bounds.height()) / 2f, textPaint);
        canvas.restore();
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BadgeTransform && ((BadgeTransform) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return (ID + text).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + text).getBytes(CHARSET));
    }
}
