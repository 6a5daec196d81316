package model;

/**
 * The last row of a paged station list; shown while more pages exist.
 */
public class LoadMoreItem {
    private final boolean hasMore;

    public LoadMoreItem(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
