package songs;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.decor.StickyHeaderDecoration2;
import app.ui.tracker.HttpFetcher;
import app.ui.tracker.ListController;
import app.ui.tracker.PlaybackController;

import fetch.RadioListLoader;

/**
 * The list of SongListFragment's mode 1 (the other server): browses the second radio directory
 * through fetch.RadioListLoader. The header decoration follows the list's section changes.
 */
public class SongController extends PlaybackController<RadioListLoader> {

    public SongController(Context context,
                          RecyclerView recycler,
                          StateListener stateListener,
                          ListController.ListListener listListener,
                          HttpFetcher.ErrorListener errorListener,
                          StickyHeaderDecoration2 decoration) {
        super(context, recycler, stateListener, decoration);
        listController = new RadioListLoader(this, errorListener);
        listController.setListener(listListener);
    }

    /**
     * After a cancel the list starts again from the directory's genres.
     */
    @Override
    public void onRefresh() {
        dispatchAction(4, null, false, 0, false);
    }
}
