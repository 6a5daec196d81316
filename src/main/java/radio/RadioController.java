package radio;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.radio.RadioBrowser;
import app.ui.decor.StickyHeaderDecoration2;
import app.ui.tracker.HttpFetcher;
import app.ui.tracker.ListController;
import app.ui.tracker.PlaybackController;

/**
 * The radio list of SongListFragment's mode 0: browses the radio directory through RadioBrowser.
 * The header decoration follows the list's section changes.
 */
public class RadioController extends PlaybackController<RadioBrowser> {

    public RadioController(Context context,
                           RecyclerView recycler,
                           StateListener stateListener,
                           ListController.ListListener listListener,
                           HttpFetcher.ErrorListener errorListener,
                           StickyHeaderDecoration2 decoration) {
        super(context, recycler, stateListener, decoration);
        listController = new RadioBrowser(this, errorListener);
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
