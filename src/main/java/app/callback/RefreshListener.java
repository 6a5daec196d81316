/*
 * Single hook invoked when a refresh is requested.
 */
package app.callback;

public interface RefreshListener {
    void onRefresh();
}
