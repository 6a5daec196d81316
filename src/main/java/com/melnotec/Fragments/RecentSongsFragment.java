/*
 * Shows the recent-play list from RecentListContentProvider in pos order through loader 1001, and
 * routes typed text through filterRecent as the adapter's filter query provider. Rows can be
 * swiped away through SwipeRemoveSongCallback, and the trash button resets the recent list in the
 * database and reloads it. The loader result and each filter query both broadcast a row count
 * under the "recent" extra. filterRecent, onFabClick and reloadLoader call markFirstLoad on the
 * adapter before the data is requeried.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RecentListAdapter;
import app.callback.RefreshListener;
import app.cursor.VideoCursorLoader;
import app.db.VideoCursor;
import app.swipe.SwipeRemoveSongCallback;
import app.touch.RecyclerGestureListener;
import animation.ScaleItemAnimator;
import app.ui.decor.SelectionDecoration;
import app.util.LiquidDatabaseHelper;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.linearlayoutmanager.VerticalLinearLayoutManager;
import com.melnykov.fab.FloatingActionButton;

public class RecentSongsFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<VideoCursor>, RefreshListener {

    public RecentListAdapter songAdapter;
    private ItemTouchHelper touchHelper;
    private ScaleItemAnimator itemAnimator;
    private FloatingActionButton fab;
    String filterQuery;
    private ItemTouchHelper.Callback swipeCallback;
    private RecyclerGestureListener scrollListener;


    /**
     * Columns of the recent-list provider; pos holds the list order that both queries sort on with
     * "pos ASC".
     */
    private final String[] projection = {"_id",
            "pos",
            "mediaID",
            "TITLE",
            "ARTIST",
            "status"};

    /**
     * Same rule as a plain scroll check: only an attached row whose top is above the list top is
     * scrolled into view. Example: top -25 scrolls by -25 pixels; a row off screen gives no view
     * holder and nothing happens.
     */
    private void scrollToCurrent() {
        int pos = songAdapter.getSavedPosition();
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
        if (vh == null)
            return;
        View itemToScrollTo = vh.itemView;
        int itemPos = itemToScrollTo.getTop();
        if (itemPos < 0)
            recyclerView.smoothScrollBy(0, itemPos);
    }

    /**
     * The database list is reset and the loader restarted before the filter is cleared. The empty
     * filter then runs filterRecent with "", so the adapter ends up with the full, now reset,
     * list. A new database helper is made on every click.
     */
    private void onFabClick(View v) {
        LiquidDatabaseHelper liquidDatabaseHelper = new LiquidDatabaseHelper(host);
        songAdapter.markFirstLoad();
        liquidDatabaseHelper.resetRecentList();
        reloadLoader();
        songAdapter.setFilterText("");
        songAdapter.collapse();
        songAdapter.getFilter().filter("");
    }

    /**
     * There is no base selection here, so empty text gives "%%" on both columns and returns every
     * row with a non-null title or artist, in pos order. The adapter is marked, collapsed and
     * given the text before the query, and a failed count broadcast is swallowed.
     */
    private Cursor filterRecent(CharSequence constraint) {
        if (constraint == null)
            constraint = "";

        songAdapter.markFirstLoad();
        songAdapter.collapse();
        songAdapter.setFilterText(constraint);

        Uri uri = RecentListContentProvider.recentListUri;
        CursorWrapper cursor =
                new CursorWrapper(host.getContentResolver().query(Uri.parse(uri.toString()), projection,
                        "TITLE LIKE ? OR ARTIST LIKE ?",
                        new String[]{"%" + constraint.toString() + "%", "%" + constraint.toString() + "%"},
                        "pos ASC"));
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("recent", cursor.getCount());
            host.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * No selection or arguments, so the loader returns the whole recent list in pos order.
     */
    @Override
    public Loader<VideoCursor> onCreateLoader(int id, Bundle args) {
        return new VideoCursorLoader(host, RecentListContentProvider.recentListUri, projection, null, null, "pos ASC");
    }

    /**
     * Called by the item animator; scrolls only while no row is expanded.
     */
    @Override
    public void onRefresh() {
        if (!songAdapter.isExpanded())
            scrollToCurrent();
    }

    /**
     * Replaces any playlist with this name by a new one and copies the recent list into it. If
     * createPlaylist returns -1 or less nothing is copied; otherwise the playlists tab is
     * reloaded, but only if it exists.
     */
    void removeRecent(String name) {
        MediaRepository.getInstance().deletePlaylistByName(name, host);
        int id = MediaRepository.getInstance().createPlaylist(name, host);
        if (id > -1) {
            MediaRepository.getInstance().copyRecentToPlaylist(host, id);
            MainPagerFragment2 songsPager = ((MainActivity) host).playbackFragment.getSongsFragment();
            if (songsPager.getPlaylistsFragment() != null)
                songsPager.getPlaylistsFragment().reloadPlaylists();
        }
    }

    /**
     * After onDestroy itemAnimator is null, so this call does nothing then.
     */
    public void stopFabAnimation() {
        if (itemAnimator != null)
            itemAnimator.stop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_recycleralbums, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);

        // Create an empty adapter we will use to display the loaded data.
        songAdapter = new RecentListAdapter(host);
        songAdapter.setFilterQueryProvider(this::filterRecent);

        // The cast means the host must be MainActivity; its playbackFragment receives the
        // adapter's edit events.
        songAdapter.setEditListener(((MainActivity) host).playbackFragment);

        // The third colour, color10, is used only as the swipe callback's background.
        TypedArray t = host.getTheme().obtainStyledAttributes(new int[]{R.attr.color43,R.attr.expandclr,R.attr.color10});
        int highlight_background_color = t.getColor(0,0x40CCCCCC);
        int attr_expand_color = t.getColor(1, 0x40CCCCCC);
        int attr_background_color = t.getColor(2, 0x40CCCCCC);
        t.recycle();
        SelectionDecoration decoration = new SelectionDecoration(highlight_background_color,attr_expand_color);
        songAdapter.setExpandListener(decoration);

        VerticalLinearLayoutManager layoutManager = new VerticalLinearLayoutManager(host,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        itemAnimator = new ScaleItemAnimator((int) host.getResources().getDimension(R.dimen.buttonAnimatorHeight));
        itemAnimator.setDuration(1500);
        itemAnimator.setScaleFactor(3.0F);
        itemAnimator.setRefreshListener(this);
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(songAdapter);

        recyclerView.addOnItemTouchListener(scrollListener = new RecyclerGestureListener(host, (MainActivity) host));

        fab = view.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView);
        fab.setImageBitmap(MediaRepository.getInstance().themeManager.trashIcon);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);

        // The swipe callback works directly on songAdapter, and the touch helper attaches it to
        // the list.
        swipeCallback = new SwipeRemoveSongCallback(songAdapter, host, -1, attr_background_color);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Highlights the current song only when MPType is 0, MPStatus is not 2 and the id is not
        // null; a RemoteException is only logged.
        try {
            int type = MainActivity.playbackService.MPType();
            if (MainActivity.playbackService.MPStatus() != 2 && type == 0) {
                String curPlayed = MainActivity.playbackService.getCurPlayedSongID();
                if (curPlayed != null)
                    highlightSong(curPlayed);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // initLoader reuses the data of an existing loader 1001 instead of querying again, unlike
        // reloadLoader.
        LoaderManager.getInstance(this).initLoader(1001, null, this);

        return view;
    }

    /**
     * The adapter's listeners are cleared and its cursor closed before the views are detached. The
     * swipe callback's bitmaps are released last, once the list no longer uses it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (songAdapter != null) {
            songAdapter.setEditListener(null);
            songAdapter.setFilterQueryProvider(null);
            songAdapter.setExpandListener(null);
            try {
                if (songAdapter.getCursor() != null)
                    songAdapter.getCursor().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fab != null)
            fab.setOnClickListener(null);
        if (touchHelper != null)
            touchHelper = null;
        if (itemAnimator != null) {
            itemAnimator.setRefreshListener(null);
            itemAnimator = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(scrollListener);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
        }

        if (scrollListener != null)
            scrollListener.release();

        if (swipeCallback != null)
            ((SwipeRemoveSongCallback) swipeCallback).releaseBitmaps();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here, once onCreateView has found the fab.
        fab.setOnClickListener(this::onFabClick);
    }

    /**
     * No-op once onDestroy has cleared itemAnimator.
     */
    public void startFabAnimation() {
        if (itemAnimator != null)
            itemAnimator.start();
    }

    public View getFab() {
        return fab;
    }

    /**
     * Returns the adapter's cursor row count.
     */
    int getCurrentPosition() {
        return songAdapter.getCursorCount();
    }

    /**
     * Builds a new fragment with title and pos arguments; the instance it is called on is
     * untouched.
     */
    public Fragment newInstance(String title, int pos) {
        Fragment f = new RecentSongsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    /**
     * moveToFirst runs only on an open, non-null cursor. The cursor then goes to swapCursor, and
     * no returned cursor is closed here; errors from the swap are ignored.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<VideoCursor> loader, VideoCursor data) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("recent", data.getCount());
            host.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (data != null && !data.isClosed())
                data.moveToFirst();

            songAdapter.swapCursor(data);
        } catch (Exception ignored) {
        }

    }

    /**
     * Left empty; the adapter keeps its cursor until onDestroy closes it.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<VideoCursor> loader) {
    }

    /**
     * The null check allows calls before the adapter exists.
     */
    void highlightSong(String id) {
        if (songAdapter != null)
            songAdapter.setSelectedMediaId(id);
    }

    /**
     * After the filter text and header state are reset, restarting the loader brings back the
     * unfiltered list.
     */
    public void clearFilter() {
        if (songAdapter == null)
            return;
        songAdapter.setFilterText("");
        songAdapter.resetHeaderState();
        reloadLoader();
    }

    /**
     * The adapter is marked before the restart so it treats the next cursor as a first load.
     * restartLoader drops the earlier result and queries again, and any exception is swallowed.
     */
    public void reloadLoader() {
        try {
            // Always re-get the cursor!
            songAdapter.markFirstLoad();
            LoaderManager.getInstance(this).restartLoader(1001, null, this);
        } catch (Exception ignored) {

        }

    }
}
