/*
 * Animates a rectangle from a start to an end rectangle of the same aspect ratio over a fixed
 * duration. The constructor checks the ratios and precomputes size and center differences, and
 * computeRect turns elapsed time into an interpolated rectangle.
 */
package app.kenburns;

import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.flaviofaria.kenburnsview.IncompatibleRatioException;

public class Transition {

    private final RectF startRect;
    private final RectF endRect;
    /**
     * The time, in milliseconds, in which the transition should complete.
     */
    private final long duration;
    private final Interpolator interpolator;
    /**
     * Differences between the destination and source rectangles, used while interpolating.
     */
    private final float widthDelta;
    /**
     * The current values of the rectangle. This value is recalculated with each computeRect
     * call.
     */
    private final RectF currentRect = new RectF();
    private final float heightDelta;
    private final float centerXDelta;
    private final float centerYDelta;

    public Transition(RectF startRect, RectF endRect, long duration, Interpolator interpolator) {
        // Rectangles whose ratios differ beyond the isSameRatio tolerance make construction throw
        // IncompatibleRatioException.
        if (RectUtils.isSameRatio(startRect, endRect)) {
            this.startRect = startRect;
            this.endRect = endRect;
            this.duration = duration;
            this.interpolator = interpolator;
            widthDelta = endRect.width() - startRect.width();
            heightDelta = endRect.height() - startRect.height();
            centerXDelta = endRect.centerX() - startRect.centerX();
            centerYDelta = endRect.centerY() - startRect.centerY();
        } else {
            throw new IncompatibleRatioException();
        }
    }

    public RectF getEndRect() {
        return endRect;
    }

    public long getDuration() {
        return duration;
    }

    public RectF computeRect(long elapsedTime) {
        // Progress is clamped at 1, so with a 10000 ms duration 5000 ms gives 0.5 and anything
        // past 10000 ms holds the end rectangle.
        float deltaTime = Math.min((float) elapsedTime / duration, 1);
        float interpolatedTime = interpolator.getInterpolation(deltaTime);
        float width = startRect.width() + interpolatedTime * widthDelta;
        float height = startRect.height() + interpolatedTime * heightDelta;
        float centerX = startRect.centerX() + interpolatedTime * centerXDelta;
        float centerY = startRect.centerY() + interpolatedTime * centerYDelta;
        // Size and center are interpolated, then corners are rebuilt around the center, so the
        // rectangle scales about its moving center.
        float x = centerX - width / 2;
        float y = centerY - height / 2;
        // The same currentRect instance is refilled and returned on every call; a caller keeping a
        // value must copy it.
        currentRect.set(x, y, x + width, y + height);
        return currentRect;
    }
}
