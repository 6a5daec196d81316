/*
 * Two hooks, one called on start and one on stop.
 */
package app.callback;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
