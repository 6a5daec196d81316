/*
 * Lists audio rows from the platform media store in a RecyclerView, loaded by loader 101 and
 * narrowed by typed text through queryAlbums, which the adapter calls as its filter query
 * provider. A floating button cycles sortMode through three values. sortColumn turns sortMode into
 * the ORDER BY column used by the loader, the filter query, the adapter and the playback service.
 * Both the loader result and each filter query broadcast a row count on the
 * "com.melnotec.totalsongsfilter" action. onCreateView builds the adapter, decoration, animator
 * and touch listener and starts the loader, onViewCreated then wires the sort click, and onDestroy
 * detaches these and closes the adapter's cursor.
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AllSongsAdapter;
import animation.ScaleItemAnimator;
import app.callback.RefreshListener;
import app.cursor.FileCursorLoader;
import app.db.FileCursor;
import app.touch.RecyclerGestureListener;
import app.ui.decor.SelectionDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.linearlayoutmanager.VerticalLinearLayoutManager;
import com.melnykov.fab.FloatingActionButton;

public class AlbumsFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<FileCursor>, RefreshListener {

    // 0 = date added, 1 = artist, 2 = title
    private int sortMode = 0;
    private ScaleItemAnimator itemAnimator;
    protected AllSongsAdapter albumAdapter;
    /**
     * Last constraint given to queryAlbums; it is still null before the first filter run, and
     * onSortClick passes it back through the filter, where queryAlbums turns null into an empty
     * string.
     */
    private CharSequence filterText;
    private FloatingActionButton fab;
    String filterQuery;
    private RecyclerGestureListener scrollListener;

    /**
     * Shared by onCreateLoader and queryAlbums, so cursors from the loader and from filtering have
     * the same columns for the adapter.
     */
    private final String[] projection = {MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_MODIFIED};

    /**
     * Reads the fab field, so it may only run once onCreateView has found the button. Any sortMode
     * other than 1 or 2 shows the date icon, matching sortColumn's default.
     */
    private void updateFabIcon() {
        switch (sortMode) {
            case 0:
            default:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.dateSortIcon);
                break;
            case 1:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.artistSortIcon);
                break;
            case 2:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.nameSortIcon);
                break;
        }
    }

    private String sortColumn() {
        switch (sortMode) {
            case 1:
                return MediaStore.Audio.Media.ARTIST;
            case 2:
                return MediaStore.Audio.Media.TITLE;
            case 0:
            default:
                return MediaStore.Audio.Media.DATE_ADDED;
        }
    }

    /**
     * The adapter is collapsed and given the text before the query runs, so an expanded row never
     * refers to the cursor being replaced.
     */
    private Cursor queryAlbums(CharSequence constraint) {
        if (constraint == null)
            constraint = "";

        albumAdapter.collapse();
        filterText = constraint;
        albumAdapter.setFilterText(filterText);

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String filterSelection = MediaRepository.getAudioFilterSelection();

        // The text clause stands alone when the repository has no base selection, and is otherwise
        // ANDed to it; the parentheses keep its OR from binding across the base filter. For text
        // "ab" the arguments are "%ab%" twice, and empty text gives "%%", which matches every
        // non-null title or artist.
        if (filterSelection == null)
            filterSelection = " ( ";
        else
            filterSelection += " AND (";
        filterSelection += MediaStore.Audio.Media.TITLE + " LIKE ? "
                + " OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?"
                + " )";
        String[] filterSelectionArgs = new String[]{"%" + constraint.toString() + "%", "%" + constraint.toString() + "%"};

        String sort = sortColumn();

        CursorWrapper cursor =
                new CursorWrapper(host.getContentResolver().query(Uri.parse(uri.toString()), projection,
                        filterSelection, filterSelectionArgs, sort));
        // The count goes out under the "total" extra; any failure is swallowed so filtering still
        // returns the cursor.
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("total", cursor.getCount());
            host.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Example: sortMode 2 becomes (2 + 1) % 3 = 0, back to date order. The icon, the adapter order
     * and the service's list are updated first, and then the current text is filtered again, so
     * queryAlbums requeries with the new sortColumn. A RemoteException is only logged and the list
     * is still re-sorted.
     */
    private void onSortClick(View v) {
        sortMode = (sortMode + 1) % 3;
        updateFabIcon();
        albumAdapter.setSortOrder(sortColumn());
        try {
            MainActivity.playbackService.setAllMediaList(sortColumn());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        albumAdapter.setFilterText(filterText);
        albumAdapter.getFilter().filter(filterText);
    }

    /**
     * Unlike queryAlbums, this adds no text clause and no arguments, so the loader returns every
     * row the repository selection allows, in the current sort.
     */
    @Override
    public Loader<FileCursor> onCreateLoader(int id, Bundle args) {
        String filterSelection = MediaRepository.getAudioFilterSelection();
        String sort = sortColumn();
        return new FileCursorLoader(host, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, filterSelection, null, sort);
    }

    /**
     * Swapping in null first stops the adapter from using the cursor, and only then is the
     * returned cursor closed.
     */
    @Override
    public void onLoaderReset(Loader<FileCursor> loader) {
        CursorWrapper cursorWrapper = albumAdapter.swapCursor2(null);
        if (cursorWrapper != null)
            cursorWrapper.close();
    }

    /**
     * Runs as the item animator's refresh listener; the list is scrolled only while no row is
     * expanded.
     */
    @Override
    public void onRefresh() {
        if (!albumAdapter.isExpanded())
            scrollToCurrent();
    }

    public View getFab() {
        return fab;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_recycleralbums, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // Create an empty adapter we will use to display the loaded data.
        albumAdapter = new AllSongsAdapter(host);
        albumAdapter.setFilterQueryProvider(this::queryAlbums);


        // Missing theme attributes fall back to 0x40CCCCCC. The same decoration object is given to
        // the adapter as expand listener and to the RecyclerView as decoration, so expand events
        // change what it draws.
        TypedArray t = host.getTheme().obtainStyledAttributes(new int[]{R.attr.color43, R.attr.expandclr});
        int highlight_background_color = t.getColor(0, 0x40CCCCCC);
        int attr_expand_color = t.getColor(1, 0x40CCCCCC);
        t.recycle();
        SelectionDecoration decoration = new SelectionDecoration(highlight_background_color, attr_expand_color);
        albumAdapter.setExpandListener(decoration);

        VerticalLinearLayoutManager layoutManager = new VerticalLinearLayoutManager(host,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Animation runs 1500 ms with scale factor 3; this fragment is the refresh listener, so
        // onRefresh is driven by it.
        itemAnimator = new ScaleItemAnimator((int) host.getResources().getDimension(R.dimen.buttonAnimatorHeight));
        itemAnimator.setDuration(1500);
        itemAnimator.setScaleFactor(3.0F);
        itemAnimator.setRefreshListener(this);
        recyclerView.setItemAnimator(itemAnimator);

        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(albumAdapter);

        // Kept in scrollListener so onDestroy can remove and release the same instance.
        recyclerView.addOnItemTouchListener(scrollListener = new RecyclerGestureListener(host, (MainActivity) host));

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView);
        updateFabIcon();

        // restartLoader rather than initLoader, so every new view queries again with the current
        // sortMode instead of reusing an earlier result.
        LoaderManager.getInstance(this).restartLoader(101, null, this);

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);

        // The current song id is highlighted only when MPType is 0 and MPStatus is not 2; a
        // RemoteException is logged and nothing is highlighted.
        try {
            int type = MainActivity.playbackService.MPType();
            if (MainActivity.playbackService.MPStatus() != 2 && type == 0) {
                String curPlayed = MainActivity.playbackService.getCurPlayedSongID();
                highlightAlbum(curPlayed);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Each field is null-checked because onDestroy can run without onCreateView having set it; a
     * failure closing the cursor is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (fab != null)
            fab.setOnClickListener(null);
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(scrollListener);
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
        }

        if (scrollListener != null)
            scrollListener.release();

        if (itemAnimator != null) {
            itemAnimator.setRefreshListener(null);
            itemAnimator = null;
        }

        if (albumAdapter != null) {
            albumAdapter.setFilterQueryProvider(null);
            try {
                if (albumAdapter.getCursor() != null)
                    albumAdapter.getCursor().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here rather than in onCreateView, once the view and fab exist.
        fab.setOnClickListener(this::onSortClick);
    }

    /**
     * Returns the adapter's cursor row count.
     */
    int getCurrentPosition() {
        return albumAdapter.getCursorCount();
    }

    /**
     * Builds a new fragment carrying title and pos arguments; the instance it is called on is left
     * unchanged.
     */
    public Fragment newInstance(String title, int pos) {
        Fragment f = new AlbumsFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("pos", pos);
        f.setArguments(args);
        return f;
    }

    /**
     * The count goes out under the "albums" extra. The new cursor is moved to its first row before
     * the swap, and the cursor the adapter gives back is closed; errors in that step are ignored.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<FileCursor> loader, FileCursor data) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.melnotec.totalsongsfilter");
            intent.putExtra("albums", data.getCount());
            host.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (data != null)
                data.moveToFirst();

            CursorWrapper old = albumAdapter.swapCursor2(data);
            if (old != null)
                old.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The null check lets callers use this before onCreateView has created the adapter.
     */
    void highlightAlbum(String id) {
        if (albumAdapter != null)
            albumAdapter.setSelectedSongId(id);
    }

    /**
     * Scrolls only when the current row's view is attached and its top is above the list top.
     * Example: top -40 scrolls by -40 pixels, so the row's top meets the list top; a row off
     * screen gives no view holder and no scroll.
     */
    private void scrollToCurrent() {
        int pos = albumAdapter.getCurrentPosition();
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
        if (vh == null)
            return;
        View itemToScrollTo = vh.itemView;
        int itemPos = itemToScrollTo.getTop();
        if (itemPos < 0)
            recyclerView.smoothScrollBy(0, itemPos);
    }

    /**
     * Collapsing first keeps an expanded row from pointing at data the restarted loader 101 will
     * replace.
     */
    public void reloadLoader() {
        if (albumAdapter != null)
            albumAdapter.collapse();
        LoaderManager.getInstance(this).restartLoader(101, null, this);
    }
}
