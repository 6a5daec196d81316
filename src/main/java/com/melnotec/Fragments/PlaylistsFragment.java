/*
 * Lists MediaStore playlists in a RecyclerView, with a fixed first row. The list is loaded first
 * by loader 10 and then re-queried through the adapter's filter provider whenever the search text
 * or sort order changes. Both paths broadcast the real playlist count before merging in the extra
 * row. sortMode is the only sort state; it is read when each query is built, so changing it takes
 * effect on the next query. Views are built in onCreateView, the FAB click is attached in
 * onViewCreated, and listeners and the cursor are released in onDestroy.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PlaylistAdapter;
import app.cursor.SongCursorLoader;
import app.touch.RecyclerGestureListener;
import app.ui.decor.SelectionDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.callback.RefreshListener;
import animation.ScaleItemAnimator;
import app.db.PlaylistCursor;

import com.melnotec.R;
import com.melnykov.fab.FloatingActionButton;

/**
 * Playlist list backed by MediaStore, with a synthetic "Favourite" row always placed first. The
 * FAB switches between the two sort modes. Playlist counts go to the header via the
 * "com.melnotec.totalsongsfilter" broadcast.
 */
public class PlaylistsFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<PlaylistCursor>, RefreshListener {
    protected PlaylistAdapter adapter;
    private RecyclerView recyclerView6;
    private RecyclerGestureListener scrollListener;
    private FloatingActionButton fab;
    String filterQuery;
    private ScaleItemAnimator itemAnimator;
    // 0 = date added, 1 = name
    private int sortMode = 0;
    private CharSequence query;
    private final String[] projection = new String[]{
            "_id", "name", "date_modified"
    };

    /**
     * The extra row uses the same three columns as projection, so MergeCursor can line them up.
     * Its _id of -1 cannot clash with a MediaStore id, and its date is null.
     */
    private PlaylistCursor withFavourite(Cursor c) {
        MatrixCursor favCursor = new MatrixCursor(new String[] {"_id", "name", "date_modified"});
        favCursor.addRow(new String[]{"-1", "Favourite", null});

        Cursor[] cursors = new Cursor[]{favCursor, c};
        MergeCursor mergeCursor = new MergeCursor(cursors);
        return new PlaylistCursor(mergeCursor);
    }

    private void scrollToTopIfNeeded() {
        // Makes the adapter's current row fully visible. If that row is not laid out, nothing
        // happens.
        final int position = adapter.getCurrentPosition();
        final RecyclerView.ViewHolder child = recyclerView6.findViewHolderForAdapterPosition(position);
        if (child == null) {
            return;
        }

        final int top = child.itemView.getTop();
        // A negative top means the row is partly above the list. Scrolling by that negative amount
        // moves it back into view; for example, a top of -40 scrolls up 40 px.
        if(top < 0) {
            recyclerView6.smoothScrollBy(0, top);
        }
    }

    private void updateSortIcon() {
        if (sortMode == 1) {
            // sorted by name
            fab.setImageBitmap(MediaRepository.getInstance().themeManager.nameSortIcon);
        } else {
            // sorted by date added
            fab.setImageBitmap(MediaRepository.getInstance().themeManager.dateSortIcon);
        }
    }

    private String getSortColumn() {
        // Used as the ORDER BY clause, so it must be a column that the playlists provider accepts.
        return sortMode == 1 ? "name" : "date_added";
    }

    /**
     * Runs as the adapter's filter query provider. A null constraint becomes "", which gives the
     * pattern "%%" and matches every name. The text "rock" gives "%rock%", which is a
     * case-insensitive substring match on name in SQLite for ASCII text.
     */
    private Cursor queryPlaylists(CharSequence constraint) {
        if (constraint == null) {
            constraint = "";
        }
        adapter.removeHeader();

        this.query = constraint;
        adapter.setFilterText(constraint);
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = host.getContentResolver();
        String arg = "%" + constraint.toString() + "%";

        Cursor playlists = new CursorWrapper(resolver.query(Uri.parse(uri.toString()), projection, "name LIKE ? ",
                new String[]{arg},getSortColumn()));
        try {
            Intent outcomeIntent = new Intent();
            outcomeIntent.setAction("com.melnotec.totalsongsfilter");
            // This count is taken before the extra row is merged in, so the header shows only real
            // playlists. Broadcast failures are ignored so the query still returns.
            outcomeIntent.putExtra("lists", playlists.getCount());
            host.getApplicationContext().sendBroadcast(outcomeIntent);
        } catch (Exception e) {
        }

        return withFavourite(playlists);
    }

    private void toggleSortOrder(View view) {
        // (sortMode + 1) % 2 flips the mode, so 0 becomes 1 and 1 becomes 0.
        sortMode = (sortMode + 1) % 2;
        updateSortIcon();
        // re-run the filter so the query uses the new order
        adapter.setFilterText(query);
        // Re-filtering with the saved query rebuilds the cursor through queryPlaylists with the
        // new sort column, without restarting the loader.
        adapter.getFilter().filter(query);
    }

    @Override
    public Loader<PlaylistCursor> onCreateLoader(int id, Bundle args) {
        // The first load has no selection, so every playlist is returned in the current sort
        // order.
        return new SongCursorLoader(host, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection,
                null, null, getSortColumn());
    }

    @Override
    public void onLoadFinished(Loader<PlaylistCursor> loader, final PlaylistCursor data) {
        try {
            Intent outcomeIntent = new Intent();
            outcomeIntent.setAction("com.melnotec.totalsongsfilter");
            // If data is null, getCount throws and the catch skips the broadcast. The swap below
            // still runs.
            outcomeIntent.putExtra("lists", data.getCount());
            host.getApplicationContext().sendBroadcast(outcomeIntent);
        } catch (Exception e) {
        }
        try {
            if (data != null) {
                data.moveToFirst();
            }
            adapter.swapCursor2(withFavourite(data));
        } catch (Exception e){
        }
    }


    @Override
    public void onLoaderReset(Loader<PlaylistCursor> loader) {
        // swapCursor2 returns the cursor it replaces. That cursor is closed here because the
        // loader no longer owns it.
        CursorWrapper wrapper = adapter.swapCursor2(null);
        if(wrapper != null) {
            wrapper.close();
        }
    }

    @Override
    public void onRefresh() {
        // Called by the item animator through its refresh listener. It does nothing while the
        // adapter is suspended.
        if (adapter.isSuspended()) {
            return;
        }
        scrollToTopIfNeeded();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_recycleralbums, container, false);

        recyclerView6 = (RecyclerView) layout.findViewById(R.id.recyclerview);

        adapter = new PlaylistAdapter(host);

        adapter.setActionListener(((MainActivity)host).playbackFragment);
        adapter.setFilterQueryProvider(this::queryPlaylists);

        Resources.Theme ctxTheme = host.getTheme();
        // Both highlight colours come from the theme. When an attribute is missing, 0x40CCCCCC is
        // used.
        TypedArray ts = ctxTheme.obtainStyledAttributes(new int[] {R.attr.color43, R.attr.expandclr});
        int ind = ts.getColor(0, 0x40CCCCCC);
        int pred = ts.getColor(1, 0x40CCCCCC);
        ts.recycle();


        SelectionDecoration decoration = new SelectionDecoration(ind, pred);
        // Only rows of view types 0 and 2 get the selection decoration.
        decoration.setViewTypes(0, 2);
        adapter.setListener(decoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        recyclerView6.setLayoutManager(layoutManager);
        itemAnimator = new ScaleItemAnimator((int) host.getResources().getDimension(R.dimen.buttonAnimatorHeight));
        itemAnimator.setDuration(1500);
        itemAnimator.setScaleFactor(3f);
        itemAnimator.setRefreshListener(this);
        recyclerView6.setItemAnimator(itemAnimator);
        recyclerView6.addItemDecoration(decoration);
        recyclerView6.setAdapter(adapter);
        scrollListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView6.addOnItemTouchListener(scrollListener);


        fab = (FloatingActionButton) layout.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView6);

        updateSortIcon();
        // restartLoader, not initLoader, so each new view runs a fresh query and does not reuse
        // the last result.
        LoaderManager.getInstance(this).restartLoader(10, null, this);

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView6);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners and the adapter are detached before the adapter's cursor is closed, so no
        // callback can reach this fragment after it is destroyed.
        if (fab != null) {
            fab.setOnClickListener(null);
        }
        if (recyclerView6 != null) {
            recyclerView6.removeOnItemTouchListener(scrollListener);
            recyclerView6.setLayoutManager(null);
            recyclerView6.setItemAnimator(null);
            recyclerView6.setAdapter(null);
        }
        if (scrollListener != null) {
            scrollListener.release();
        }
        if (adapter != null) {
            adapter.setActionListener(null);
            adapter.setListener(null);
            adapter.setFilterQueryProvider(null);

            try {
                if(adapter.getCursor() != null){
                    adapter.getCursor().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (itemAnimator != null) {
            itemAnimator.setRefreshListener(null);
            itemAnimator = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because fab is only assigned in onCreateView, which runs first.
        fab.setOnClickListener(this::toggleSortOrder);
    }

    public View getFab() {
        return fab;
    }

    int getAdapterMode(){
        // Returns the adapter's row count.
        return adapter.getRowCount();
    }

    /**
     * An instance method that builds a separate fragment, with title and pos in its arguments.
     */
    public Fragment newInstance(String title, int pos) {
        Fragment frag = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    void setFilterText(String query) {
        if (adapter != null) {
            // Forwards the string to the adapter's setCurrentSongId. It does not go through the
            // filter path used by queryPlaylists.
            adapter.setCurrentSongId(query);
        }
    }

    public void reloadPlaylists() {
        if (adapter != null) {
            // The header is removed before the loader restarts, and onLoadFinished then swaps in
            // the new cursor with the extra row.
            adapter.removeHeader();
        }
        LoaderManager.getInstance(this).restartLoader(10, null, this);
    }
}
