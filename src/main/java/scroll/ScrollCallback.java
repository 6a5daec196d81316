package scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll listener that asks for more items once the list is scrolled down to its last item. It
 * asks once per list length, so it asks again only after items were added.
 */
public abstract class ScrollCallback extends RecyclerView.OnScrollListener {
    private int requestedAtCount = -1;

    /** Called when the last item comes into view while scrolling down. */
    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0)
            return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager))
            return;
        int count = lm.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1 && count != requestedAtCount) {
            requestedAtCount = count;
            onLoadMore();
        }
    }
}
