/*
 * Turns a Drawable or Bitmap into a bitmap that keeps the source's alpha shape but is filled with
 * one opaque tint colour. draw stretches it to the bounds, using scale factors set in
 * onBoundsChange. A null or unconvertible source leaves bitmap null, and draw then does nothing.
 */
package com.melnotec.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class TintedBitmapDrawable extends Drawable {
    private final int tintColor;
    private final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private Bitmap scratchBitmap = null;
    private Bitmap bitmap;
    private float scaleX;
    private float scaleY;

    TintedBitmapDrawable(int tintColor, Drawable resource) {
        this.tintColor = tintColor;

        bitmap = toBitmap(resource);
        bitmap = tint(bitmap);
    }

    TintedBitmapDrawable(int tintColor, Bitmap bitmap) {
        this.tintColor = tintColor;

        this.bitmap = tint(bitmap);
    }

    private Bitmap tint(Bitmap src) {
        if (src == null) {
            return null;
        }

        // Copies into a mutable ARGB_8888 bitmap so it can be painted over. With SRC_IN each pixel
        // keeps its alpha and takes the tint, whose own alpha is replaced by 0xFF, so 0x80FF0000
        // paints as opaque red.
        scratchBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(scratchBitmap).drawColor(0xFF000000 | (tintColor & 0x00FFFFFF),
                PorterDuff.Mode.SRC_IN);

        return scratchBitmap;
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            // Renders other drawables at their intrinsic size. A non-positive size makes
            // createBitmap throw IllegalArgumentException, and that or running out of memory gives
            // null. The passed drawable's bounds are changed as a side effect.
            scratchBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), bitmapConfig);

            Canvas canvas = new Canvas(scratchBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            drawable.draw(canvas);
            return scratchBitmap;
        }
        catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            final Rect bounds = getBounds();

            matrix.postScale(scaleX, scaleY);
            // Scale is applied first so the move to the bounds' corner is not itself scaled.
            matrix.postTranslate(bounds.left, bounds.top);

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.setBounds(bounds);

        scaleX = 1.0f;
        scaleY = 1.0f;

        if (bitmap != null) {
            // A 24 by 24 bitmap in 48 by 36 bounds gives scaleX 2 and scaleY 1.5, so the aspect
            // ratio is not kept.
            scaleX = (float) bounds.width() / (float) bitmap.getWidth();
            scaleY = (float) bounds.height() / (float) bitmap.getHeight();
        }
    }
}
