package com.melnotec.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Averages the colours of a bitmap, reading a grid of at most about 100 x 100 pixels.
 */
public class ColorSampler {
    private final Bitmap bitmap;

    public ColorSampler(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The mean of each ARGB channel over the sampled pixels; 0 for a missing or empty bitmap.
     */
    public int averageColor() {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return 0;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int step = Math.max(1, Math.max(width, height) / 100);
        long a = 0, r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                final int pixel = bitmap.getPixel(x, y);
                a += Color.alpha(pixel);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                count++;
            }
        }
        return Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
    }
}
