/*
 * Shows the load-more view only while the bound LoadMoreItem reports hasMore.
 */
package app.ui.holder;

import android.view.View;

import model.LoadMoreItem;
import com.melnotec.R;

public class LoadMoreHolder extends BaseParallaxHolder {

  public View loadMoreView;

  public LoadMoreHolder(View itemView) {
    super(itemView);
    loadMoreView = itemView.findViewById(R.id.loadmore);
  }

  public void bindLoadMore(Object item) {
    try {
      // A null or non-LoadMoreItem item throws and is swallowed, leaving the visibility as it was.
      LoadMoreItem data = (LoadMoreItem) item;
      loadMoreView.setVisibility(data.hasMore() ? View.VISIBLE : View.GONE);
    } catch (Exception ignored) { }
  }
}
