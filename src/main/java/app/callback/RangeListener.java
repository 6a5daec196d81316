/*
 * Mirrors list edits: ranges added, removed or changed, single removals, and full clears.
 */
package app.callback;

public interface RangeListener {
    void onRangeAdded(int positionStart, int itemCount);

    void onRangeRemoved(int positionStart, int itemCount);

    void onItemRemoved(int index);

    void onRangeChanged(int positionStart, int itemCount);

    void onCleared();
}
