/*
 * Shows either radio entries or songs in a RecyclerView, with the loading logic held by a
 * PlaybackController chosen by mode: 0 builds a RadioController and 1 builds a SongController. The
 * controller is linked both ways with a GenreListAdapter and reports load progress through the
 * ListListener and ErrorListener callbacks, which switch the refresh indicator and the
 * controller's busy flag. Swipe-to-refresh, a floating button that returns to the top and then
 * sends event 5, and a scroll callback that sends event 6 on load-more drive the controller. A
 * broadcast receiver registered in onCreate and removed in onDestroy forwards search strings to
 * it.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.adapter.GenreListAdapter;
import app.ui.tracker.HttpFetcher;
import app.ui.tracker.ListController;
import app.ui.tracker.PlaybackController;
import app.ui.decor.StickyHeaderDecoration2;
import app.ui.holder.SongInfoHolder;
import app.touch.RecyclerGestureListener;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.util.LiquidApplication;
import app.util.UiUtils;
import animation.ScaleItemAnimator;
import scroll.ScrollCallback;
import songs.SongController;
import radio.RadioController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnotec.R;
import com.melnotec.UI.parallax.ParallaxRecyclerView;
import com.melnykov.fab.FloatingActionButton;

public class SongListFragment extends GestureFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ListController.ListListener,
        HttpFetcher.ErrorListener {
    /**
     * Holds the LinearLayoutManager that is also installed on the list; filterSongs casts it back
     * to that type.
     */
    private RecyclerView.LayoutManager layoutManager;
    private GenreListAdapter adapter;
    private ScrollCallback scrollListener;
    private StickyHeaderDecoration2 itemDecoration;
    private String serverLabel;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;
    private SearchReceiver receiver;
    private RecyclerGestureListener pageListener;
    private ParallaxRecyclerView recyclerView7;
    private ForegroundColorSpan highlightSpan;
    /**
     * Replaced on each createAdapter call, with the previous controller released first.
     */
    private PlaybackController<?> songAdapter;
    /**
     * Set when the button starts a scroll to the top, so the scroll callback sends the reload
     * event once the list comes to rest.
     */
    private boolean pendingScrollLoad = false;
    /**
     * Starts at 1, so the first list built uses the song controller; toggleMode alternates between
     * 0 and 1.
     */
    private int mode = 1;
    /**
     * The action that SearchReceiver is registered for.
     */
    private final IntentFilter filter = new IntentFilter("com.melnotec.songlistfilter2");

    public SongListFragment() {
        // The receiver exists from construction so that onCreate can register it.
        receiver = new SearchReceiver();
    }

    private void setRefreshingOnUi(final boolean refreshing) {
        // Posts through the host activity so setRefreshing runs on the UI thread; any exception
        // raised while posting is printed and ignored.
        try {
            host.runOnUiThread(() -> SongListFragment.this.setRefreshing(refreshing));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Scrolls back to the top (jumping close first when far away); when already at the top, reloads
    private void handleScrollPosition(RecyclerView recycler) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int top = layoutManager.findFirstVisibleItemPosition();
        if (top != 0) {
            recycler.stopScroll();
            pendingScrollLoad = true;
            // When far down, the list jumps straight to item 20 so the smooth scroll covers only
            // about 20 items; from position 150 it snaps to 20 and then glides to 0.
            if (top > 20) {
                recycler.scrollToPosition(20);
            }

            recycler.smoothScrollToPosition(0);
        } else {
            pendingScrollLoad = false;
            // Already at the top, no scroll will come to rest, so the flag is cleared and the
            // event is sent at once.
            songAdapter.onEvent(5, "", true, null, 0);
        }
    }

    private void createAdapter() {
        // The old controller is released before a new one is made, so only one is active.
        if (songAdapter != null) {
            songAdapter.release();
            songAdapter = null;
        }
        // Only modes 0 and 1 create a controller; toggleMode keeps mode within those values.
        switch (mode) {
            case 0:
                songAdapter = new RadioController(host, recyclerView7, null, this, this, itemDecoration);
                break;
            case 1:
                songAdapter = new SongController(host, recyclerView7, null, this, this, itemDecoration);
                break;
        }

        // The controller is passed to the adapter twice and gets the adapter back through
        // setPlaylist; onDestroy undoes that link with setPlaylist(null).
        adapter = new GenreListAdapter(this, songAdapter, songAdapter, serverLabel, highlightSpan);
        songAdapter.setPlaylist(adapter);
        recyclerView7.setAdapter(adapter);
        loadMoreIfNeeded();
    }

    private void setRefreshing(boolean refresh) {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(MediaRepository.getInstance().dataCache.isNetworkAvailable(host) && refresh);
    }

    @Override
    public void onFinished() {
        // A finished load clears the cancelled state, hides the spinner and leaves the controller
        // marked busy.
        songAdapter.clearCancelled();
        setRefreshingOnUi(false);
        songAdapter.setBusy(true);
    }

    @Override
    public void onResult(final boolean last, final String msg) {
        setRefreshingOnUi(true);
        songAdapter.setBusy(true);
    }

    void loadMoreIfNeeded() {
        // Calls cancel only when the controller is idle and the network is available; otherwise it
        // does nothing.
        if (!songAdapter.isBusy() && MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {
            songAdapter.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the application context, so onDestroy unregisters it there; host must
        // already be set when onCreate runs.
        host.getApplicationContext().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        float dp = LiquidApplication.density;
        View view = inflater.inflate(R.layout.fragment_streema, container, false);
        recyclerView7 = (ParallaxRecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(host);
        recyclerView7.setLayoutManager((LinearLayoutManager) layoutManager);
        recyclerView7.setItemAnimator(new ScaleItemAnimator(UiUtils.getScreenHeight(host)));

        int headerBackgroundColor = R.attr.color43;
        int expandable = R.attr.expandclr;
        int refreshbackground = R.attr.swiperefreshbackground;
        int streemalabelcolor2 = R.attr.color10;
        int selector = R.attr.pg_style_coloring;

        // Values are read back by their place in this array: 0 selector, 1 header, 2 separator, 3
        // refresh background, 4 label colour, with the fallbacks below used when the theme lacks
        // one; recycle follows the last read.
        TypedArray a = this.host.getTheme().obtainStyledAttributes(
                new int[]{
                        selector,
                        headerBackgroundColor,
                        expandable,
                        refreshbackground,
                        streemalabelcolor2
                });
        int stylepmecolors = a.getResourceId(0, 0);
        headerBackgroundColor = a.getColor(1, 0x40CCCCCC);
        int separatorcolor = a.getColor(2, 0x40CCCCCC);
        int refreshbackgroundcolor = a.getColor(3, 0xffffffff);
        streemalabelcolor2 = a.getColor(4, 0xffffffff);
        a.recycle();
        // Entries 1 to 3 of this array colour the refresh spinner, so it needs at least four
        // entries.
        int[] pmestyle = this.host.getResources().getIntArray(stylepmecolors);

        // The decoration, the server label and the highlight span must exist before createAdapter,
        // which passes them to the controller and the adapter.
        itemDecoration = new StickyHeaderDecoration2(headerBackgroundColor, separatorcolor);

        recyclerView7.addItemDecoration(itemDecoration);
        serverLabel = this.getString(R.string.switchserver);
        highlightSpan = new ForegroundColorSpan(streemalabelcolor2);

        createAdapter();

        scrollListener = new ScrollCallback() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires once per button press, because the flag is cleared before event 5 is sent.
                if (pendingScrollLoad && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pendingScrollLoad = false;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    songAdapter.onEvent(5, "", true, null, 0);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more requests from the scroll callback send event 6.
                songAdapter.onEvent(6, "", true, null, 0);
            }
        };
        pageListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView7.addOnItemTouchListener(pageListener);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeColors(pmestyle[1], pmestyle[2], pmestyle[3]);
        refreshLayout.setProgressBackgroundColorSchemeColor(refreshbackgroundcolor);

        refreshLayout.setOnRefreshListener(this);
        // Sizes are given in dp and scaled by density: at density 3, a pull of 600 px triggers a
        // refresh and the spinner rests 150 px down.
        refreshLayout.setDistanceToTriggerSync((int) (200 * dp));
        refreshLayout.setProgressViewOffset(false, 0, (int) (50 * dp));
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setImageBitmap(MediaRepository.getInstance().themeManager.syncIcon);
        // The scroll callback is handed to the button's attach call, which connects it to scroll
        // events from the list.
        fab.attachToRecyclerView(recyclerView7, null, scrollListener);
        fab.setOnClickListener((View v) -> handleScrollPosition(recyclerView7));

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView7);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: the spinner is hidden, the controller is released and unlinked from the
        // adapter, the adapter's references are cleared, and then listeners and parts of the
        // RecyclerView are detached.
        setRefreshingOnUi(false);
        if (songAdapter != null) {
            songAdapter.clearCancelled();
            songAdapter.refreshOnUiThread();
            songAdapter.release();
            songAdapter.setPlaylist(null);
            songAdapter = null;
        }
        if (adapter != null) {
            adapter.clearReferences();
            adapter = null;
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
        }

        if (recyclerView7 != null) {
            if (pageListener != null) {
                recyclerView7.removeOnItemTouchListener(pageListener);
                pageListener.release();
            }
            recyclerView7.removeOnScrollListener(scrollListener);
            recyclerView7.setLayoutManager(null);
            recyclerView7.setItemAnimator(null);
            recyclerView7.setAdapter(null);
        }
        scrollListener = null;
        if (fab != null) {
            fab.setOnClickListener(null);
        }
        try {
            // unregisterReceiver throws if the receiver is not registered; the exception is caught
            // so teardown goes on, and the field is cleared only after a successful unregister.
            host.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        songAdapter.clearCancelled();
        setRefreshingOnUi(false);
        // Unlike onFinished, an error leaves the controller not busy, so loadMoreIfNeeded can call
        // cancel again.
        songAdapter.setBusy(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume broadcasts the radio genres label under "radios" on the totals action;
        // onRefresh sends the same broadcast.
        Intent intent = new Intent();
        intent.setAction("com.melnotec.totalsongsfilter");
        intent.putExtra("radios", host.getResources().getString(R.string.radio_genres));
        host.getApplicationContext().sendBroadcast(intent);
    }

    public View getFab() {
        return fab;
    }

    @Override
    public void onRefresh() {
        // With network, the controller is cancelled and the totals broadcast is re-sent; without
        // it, the spinner that the swipe started is hidden.
        if (MediaRepository.getInstance().dataCache.isNetworkAvailable(host)) {
            songAdapter.cancel();
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("radios", host.getResources().getString(R.string.radio_genres));
            host.getApplicationContext().sendBroadcast(intent);
        } else {
            setRefreshingOnUi(false);
        }
    }

    public int getMode() {
        return mode;
    }

    public Fragment newInstance(String name, int num) {
        Fragment f = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("title", name);
        args.putInt("pos", num);
        f.setArguments(args);
        return f;
    }

    public void filterSongs(String result) {
        // Visits each visible position from first to last inclusive; only SongInfoHolder rows
        // receive the result together with the controller's dataUrl.
        int start = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int end = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        while (start <= end) {
            RecyclerView.ViewHolder viewHolder = recyclerView7.findViewHolderForLayoutPosition(start);
            if (viewHolder instanceof SongInfoHolder) {
                ((SongInfoHolder) viewHolder).updateStreamInfo(result, songAdapter.dataUrl);
            }
            start++;
        }
    }

    public int toggleMode() {
        // The header state is reset and the old controller and adapter are cleared before the mode
        // flips.
        itemDecoration.reset();
        if (songAdapter != null) {
            songAdapter.clearCancelled();
            songAdapter.refreshOnUiThread();
        }
        if (adapter != null) {
            adapter.clearReferences();
        }
        // Flips 1 to 0 and 0 to 1; createAdapter then releases the old controller and builds the
        // other kind.
        mode = (mode + 1) % 2;
        createAdapter();
        return mode;
    }

    private class SearchReceiver extends BroadcastReceiver {
        SearchReceiver() {
            super();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            String result = bundle.getString("searchstring");
            // Acts only while the radios tab of the host's songs fragment is selected; other
            // broadcasts are ignored.
            if (((MainActivity) host).playbackFragment.getSongsFragment().isRadiosTabSelected()) {
                // With debugEnabled, a non-null result goes to the controller as action 7 unless
                // the controller reports that it is stopped; without it, the repository's
                // showGoProDialog is called instead.
                if (LiquidApplication.debugEnabled) {
                    if (result != null) {
                        if (!songAdapter.getStopped())
                            songAdapter.dispatchAction(7, result, false, 0, false);
                    }
                } else {
                    MediaRepository.getInstance().showGoProDialog(SongListFragment.this.getContext());
                }
            }
        }
    }
}
