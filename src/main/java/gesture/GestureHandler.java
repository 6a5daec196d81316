package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns flings into swipes in four directions and hands them to a GestureEventListener. It never
 * consumes an event, so the view it listens on still scrolls and clicks as usual.
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureEventListener listener;

    /**
     * The listener may be null; swipes are then dropped.
     */
    public void setGestureEventListener(GestureEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        GestureEventListener l = listener;
        if (l == null || e1 == null || e2 == null)
            return false;
        float diffX = e2.getX() - e1.getX();
        float diffY = e2.getY() - e1.getY();
        // The larger displacement picks the axis; a tie counts as horizontal.
        if (Math.abs(diffX) >= Math.abs(diffY)) {
            if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffX > 0)
                    l.onSwipeRight();
                else
                    l.onSwipeLeft();
            }
        } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffY > 0)
                l.onSwipeDown();
            else
                l.onSwipeUp();
        }
        return false;
    }

    /**
     * Receives the swipes a GestureHandler recognises.
     */
    public interface GestureEventListener {
        void onSwipeLeft();

        void onSwipeRight();

        void onSwipeUp();

        void onSwipeDown();
    }
}
