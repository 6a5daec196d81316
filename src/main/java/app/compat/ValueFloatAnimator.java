/*
 * Adapts an Android ValueAnimator built with ofFloat to FloatAnimator: control calls are forwarded
 * to it unchanged, and each frame's value is relayed to the listener given at construction.
 */
package app.compat;

import android.animation.ValueAnimator;

public class ValueFloatAnimator extends FloatAnimator {

    private final ValueAnimator animator;

    ValueFloatAnimator(float min, float max, final UpdateListener updateListener) {
        this.animator = ValueAnimator.ofFloat(min, max);
        this.animator.addUpdateListener(animation -> dispatchUpdate(updateListener, animation));
    }

    private static void dispatchUpdate(UpdateListener updateListener, ValueAnimator valueAnimator) {
        // The cast holds because an ofFloat animator yields Float animated values; the listener
        // runs once for every frame the animator produces.
        updateListener.onUpdate((Float) valueAnimator.getAnimatedValue());
    }

    @Override
    public void cancel() {
        this.animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return this.animator.isRunning();
    }

    @Override
    public void setDuration(int duration) {
        this.animator.setDuration(duration);
    }

    @Override
    public void start() {
        this.animator.start();
    }
}
