/*
 * Receives loaded pages of items with their total, and moves between positions.
 */
package app.callback;

import java.util.List;

public interface PageListener<T> {
    void onPageLoaded(int page, List<T> items, int total, String k);

    void onItemsMoved(int src, int dest);
}
