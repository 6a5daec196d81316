/*
 * Single hook invoked when a timeout fires.
 */
package app.callback;

public interface TimeoutListener {
    void onTimeout();
}
