/*
 * Aspect ratio helpers, with ratios taken as width over height.
 */
package app.kenburns;

import android.graphics.RectF;

/**
 * Static helpers for computing and comparing the aspect ratios of rectangles.
 */
public final class RectUtils {

    protected static float aspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

    protected static boolean isSameRatio(RectF rect1, RectF rect2) {
        // Ratios rounded to three decimals count as equal within 0.01, so 1.333 and 1.34 match.
        float delta = roundTo(aspectRatio(rect1), 3) - roundTo(aspectRatio(rect2), 3);
        float epsilon = 0.01f;
        return Math.abs(delta) <= epsilon;
    }

    /**
     * Example: 0.756 to 2 decimals is 75.6, rounded to 76, then 0.76.
     */
    protected static float roundTo(float number, int decimal) {
        float x = (float) Math.pow(10, decimal);
        number *= x;
        number = Math.round(number);
        number /= x;
        return number;
    }
}
