/*
 * Receives a new array of indices whenever they change.
 */
package app.callback;

public interface IndicesListener {
    void onIndicesChanged(int[] indices);
}
