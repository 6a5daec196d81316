/*
 * Animates a float between two bounds, passing each frame's value to an UpdateListener; create
 * always returns the ValueAnimator-backed subclass, and the package-private constructor limits
 * subclasses to this package.
 */
package app.compat;

public abstract class FloatAnimator {

    public interface UpdateListener {
        void onUpdate(float value);
    }

    FloatAnimator() {
    }

    public abstract void cancel();

    public static FloatAnimator create(float min, float max, UpdateListener updateListener) {
        return new ValueFloatAnimator(min, max, updateListener);
    }

    public abstract boolean isRunning();

    public abstract void setDuration(int duration);

    public abstract void start();
}
