/*
 * Produces Ken Burns style transitions by picking random crop rectangles inside a drawable. Each
 * rectangle has the viewport's aspect ratio, is 75 to 100 percent of the largest such rectangle
 * that fits the drawable, and sits at a random position. generateTransition chains transitions: a
 * new one starts at the previous end rectangle unless the drawable bounds or the viewport ratio
 * changed, and it stores the transition and bounds for the next call.
 */
package app.kenburns;

import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Random;

/**
 * Generator of completely arbitrary and random transitions.
 */
public class RandomTransitionGenerator implements TransitionGenerator {

    /**
     * Seeded with the current time, so each instance yields a different sequence.
     */
    private final Random random = new Random(System.currentTimeMillis());
    private long duration;
    private Interpolator interpolator;
    private Transition currentTransition;
    private RectF lastRect;

    public RandomTransitionGenerator() {
        this(10000L, new AccelerateDecelerateInterpolator());
    }

    public RandomTransitionGenerator(long transitionDuration, Interpolator transitionInterpolator) {
        setDuration(transitionDuration);
        setInterpolator(transitionInterpolator);
    }

    private RectF generateRect(RectF drawableBounds, RectF viewport) {
        // Calculate the full frame size appropriately to the Drawable ratio
        RectF fullFrameRect;
        // A drawable wider than the viewport is height-bound: for a 2000x1000 drawable and a
        // 1000x1000 viewport, h is 1000 and w is 1000, the largest viewport-shaped frame inside
        // the drawable.
        if (RectUtils.aspectRatio(drawableBounds) > RectUtils.aspectRatio(viewport)) {
            float h = drawableBounds.height();
            float w = drawableBounds.height() / viewport.height() * viewport.width();
            fullFrameRect = new RectF(0, 0, w, h);
        } else {
            float w = drawableBounds.width();
            float h = drawableBounds.width() / viewport.width() * viewport.height();
            fullFrameRect = new RectF(0, 0, w, h);
        }
        // Scale the full frame to a rect with a random scale
        RectF scaledFrameRect;
        {
            // The rounded random value lies in 0.00 to 1.00, so scale runs from 0.75 to 1.0; 0.5
            // gives 0.875.
            float scale = 0.75f + RectUtils.roundTo(random.nextFloat(), 2) * 0.25f;
            float w = fullFrameRect.width() * scale;
            float h = fullFrameRect.height() * scale;
            scaledFrameRect = new RectF(0, 0, w, h);
        }
        // Pan the frame to a random position
        RectF newRect;
        {
            // Slack is truncated to int; with no slack the frame sits at 0, otherwise nextInt
            // picks 0 to slack minus one.
            int xMaxDecay = (int) (drawableBounds.width() - scaledFrameRect.width());
            int yMaxDecay = (int) (drawableBounds.height() - scaledFrameRect.height());
            float x = xMaxDecay > 0 ? random.nextInt(xMaxDecay) : 0;
            float y = yMaxDecay > 0 ? random.nextInt(yMaxDecay) : 0;
            newRect = new RectF(x, y, x + scaledFrameRect.width(), y + scaledFrameRect.height());
        }
        return newRect;
    }

    @Override
    public Transition generateTransition(RectF drawableBounds, RectF viewport) {
        // Determine whether it's worth changing the starting point of the new transition
        boolean isFirstTransition = currentTransition == null;
        RectF sourceRect = null;
        if (!isFirstTransition) {
            sourceRect = currentTransition.getEndRect();
            boolean hasViewportChanged = !drawableBounds.equals(lastRect);
            // Both generated rectangles take the viewport ratio, so reusing an old end rectangle
            // of another ratio would make the Transition constructor throw; starting afresh avoids
            // that.
            boolean hasRatioChanged = !RectUtils.isSameRatio(sourceRect, viewport);
            if (hasViewportChanged || hasRatioChanged) isFirstTransition = true;
        }
        // Setup the source (starting) rectangle
        sourceRect = isFirstTransition ? generateRect(drawableBounds, viewport) : sourceRect;
        // Setup the destination (ending) rectangle
        RectF destinationRect = generateRect(drawableBounds, viewport);
        // Create the new transition
        currentTransition = new Transition(sourceRect, destinationRect, duration, interpolator);
        lastRect = new RectF(drawableBounds);
        // Return the transition
        return currentTransition;
    }

    public void setDuration(long ms) {
        duration = ms;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
