package app.kenburns;

import android.graphics.RectF;

/**
 * Produces the next Transition for the given drawable bounds and viewport.
 */
public interface TransitionGenerator {

    /**
     * Called for each new transition; implementations may reuse previous state.
     */
    Transition generateTransition(RectF drawableBounds, RectF viewport);
}
