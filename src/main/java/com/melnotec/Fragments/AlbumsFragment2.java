/*
 * Shows the device's albums from the media store in a list, first through a loader (ID 112) and
 * then through the adapter's filter, which calls queryAlbums with the typed text. Both paths use
 * the same projection and the same sort column from sortMode, and the floating button cycles that
 * mode. After each load or filter query, the album count is broadcast under the extra "albums".
 * onCreateView must run before onViewCreated, the sort button or any refresh, because it creates
 * the adapter, the list and the button they use.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumSongsAdapter;

import com.melnotec.R;
import com.melnykov.fab.FloatingActionButton;

import app.callback.RefreshListener;
import app.cursor.AudioCursorLoader;
import app.ui.decor.SelectionDecoration;
import app.touch.RecyclerGestureListener;
import app.util.MainActivity;
import app.util.MediaRepository;
import animation.ScaleItemAnimator;
import app.db.AlbumCursor;

public class AlbumsFragment2 extends GestureFragment
        implements LoaderManager.LoaderCallbacks<AlbumCursor>,
                    RefreshListener {

    /**
     * Fed by the loader through swapCursor2 and by queryAlbums through the adapter's filter.
     */
    protected AlbumSongsAdapter albumAdapter;
    private RecyclerView recyclerView3;
    private FloatingActionButton fab;
    String filterQuery;
    /**
     * Ranges over 0..2 and is advanced modulo 3 by cycleSortMode; getSortColumn and updateFabIcon
     * read it.
     */
    private int sortMode = 0;
    private RecyclerGestureListener itemTouchListener;
    private ScaleItemAnimator adapterFooter;
    /**
     * The last filter text, kept so that a sort change can run the same filter again in the new
     * order.
     */
    private CharSequence filterText;
    /**
     * Shared by the loader and queryAlbums so that every cursor swapped into the adapter has the
     * same columns.
     */
    private final String[] projection = {
            BaseColumns._ID,
            AlbumColumns.ALBUM,
            AlbumColumns.ARTIST,
            AlbumColumns.ALBUM_ART,
            AlbumColumns.ALBUM_KEY

    };
    /**
     * Creates and returns a separate fragment rather than configuring this one; the title and
     * position go into its arguments under "title" and "pos".
     */
    public Fragment newInstance(String title, int position) {

        Bundle args = new Bundle();
        args.putString("title",title);
        args.putInt("pos",position);
        Fragment fragment = new AlbumsFragment2();
        fragment.setArguments(args);
        return fragment;

    }
    /**
     * Works only when the adapter's current row is laid out; if its top lies above the list's top,
     * it scrolls by that negative offset. For example, a top of -40 px scrolls up 40 px so the
     * row's top edge becomes visible; an off-screen row is left alone.
     */
    private void scrollToTopIfNeeded(){
        int playingPosition = albumAdapter.getCurrentPosition();
        RecyclerView.ViewHolder holder = recyclerView3.findViewHolderForAdapterPosition(playingPosition);
         if(holder==null)return;
        int verticalOffset = holder.itemView.getTop();
        if( verticalOffset < 0)
            recyclerView3.smoothScrollBy(0,verticalOffset);
    }

    /**
     * Only mode 1 shows the artist icon; modes 0 and 2 both show the name icon.
     */
    private void updateFabIcon(){
        switch(sortMode){
            case 2:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.nameSortIcon);
                break;
            case 1:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.artistSortIcon);
                break;
            default:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.nameSortIcon);
        }
    }
    /**
     * Turns the mode into an ORDER BY column: 0 gives the album key, 1 gives the plain "artist"
     * column and 2 gives the album title.
     */
    private String getSortColumn(){
        String order;
        switch(sortMode){
            case 1:
                order = "artist";
                break;
            case 2:
                order = AlbumColumns.ALBUM ;
                break;
            default:
                order = AlbumColumns.ALBUM_KEY;
        }
        return order;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater,container,savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_recycleralbums, container, false);
        recyclerView3=(RecyclerView)rootView.findViewById(R.id.recyclerview);


        albumAdapter = new AlbumSongsAdapter(host);
        albumAdapter.setFilterQueryProvider(this::queryAlbums);

        // Reads two theme colours, falling back to 0x40CCCCCC when an attribute is missing; the
        // TypedArray is recycled once both are read.
        final TypedArray attributes = host.getTheme().obtainStyledAttributes(new int[]{
                R.attr.color43,
                R.attr.expandclr});
        int colorPrimary = attributes.getColor(0, 0x40CCCCCC);
        int colorAccent = attributes.getColor(1, 0x40CCCCCC);
        attributes.recycle();
        SelectionDecoration mDivider = new SelectionDecoration(colorPrimary,colorAccent);

        // One decoration object serves both as the adapter's listener and as the list's item
        // decoration.
        albumAdapter.setListener(mDivider);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(host);

        recyclerView3.setLayoutManager(linearLayoutManager);
        // The animator is sized from a dimension resource, runs for 1500 ms at scale 3, and calls
        // back into onRefresh.
        adapterFooter =  new ScaleItemAnimator(
                (int) host.getResources().getDimension(R.dimen.buttonAnimatorHeight)
        );
        adapterFooter.setDuration(1500);
        adapterFooter.setScaleFactor(3.0F);
        adapterFooter.setRefreshListener(this);
        recyclerView3.setItemAnimator(adapterFooter);
        recyclerView3.addItemDecoration( mDivider);

        recyclerView3.setAdapter(albumAdapter);
        // The cast requires the host to be a MainActivity.
        itemTouchListener = new RecyclerGestureListener(host,(MainActivity)host);
        recyclerView3.addOnItemTouchListener(itemTouchListener);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView3);
        updateFabIcon();
        // restartLoader, not initLoader, so each new view runs a fresh query with the current
        // sortMode; refreshAlbums reuses ID 112.
        LoaderManager.getInstance(this).restartLoader(112, null, this);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView3);
        return rootView;

    }
    public View getFab(){ return fab;}
    @Override
    public void onDestroy() {
        // Detaches the listeners, the adapter and the animator from the list so they no longer
        // refer to one another, then closes the adapter's cursor.
        super.onDestroy();
        if(fab!=null)
            fab.setOnClickListener(null);
        if(itemTouchListener!=null)
            itemTouchListener.release();
        if(recyclerView3!=null){
            if(itemTouchListener!=null)
                recyclerView3.removeOnItemTouchListener(itemTouchListener);
            recyclerView3.setLayoutManager(null);
            recyclerView3.setItemAnimator(null);
            recyclerView3.setAdapter(null);
        }

        if(adapterFooter !=null){
            adapterFooter.setRefreshListener(null);
            adapterFooter =null;
        }
        if(albumAdapter !=null){
            albumAdapter.setListener(null);
            albumAdapter.setFilterQueryProvider(null);
            // A failure to close is only printed.
            try{
                if(albumAdapter.getCursor()!=null)albumAdapter.getCursor().close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here because the button exists only once onCreateView has run.
        fab.setOnClickListener(this::cycleSortMode);
    }

    int getAlbumCount() {
        return albumAdapter.getRowCount();
    }
    /**
     * A null filter becomes "", so both LIKE arguments are "%%" and every row with a non-null
     * artist or album matches. For "ab" both arguments become "%ab%", which matches albums whose
     * artist or title contains "ab", ordered by getSortColumn.
     */
    private Cursor queryAlbums(CharSequence filter){
        CursorWrapper c ;
        if(filter==null)filter= "";
        albumAdapter.removeHeader();
        filterText = filter;
        albumAdapter.setFilterText(filterText);
        Uri qUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = host.getContentResolver();
        String[] selArgs = new String[] { "%"
                + filter.toString()
                + "%", "%"
                + filter.toString()
                + "%"};
        // The query result is wrapped before being returned to the adapter's filter.
        c = new CursorWrapper(
                resolver.query(
                        Uri
                                .parse(qUri.toString()),
                        projection,
                        "artist LIKE ? OR album LIKE ? ",
                        selArgs,
                        getSortColumn()
                )
        );
        // The count is broadcast with the application context, and any failure is ignored.
        try{
            Intent i = new Intent();
            i.setAction("com.melnotec.totalsongsfilter");
            i.putExtra("albums",c.getCount());
            host.getApplicationContext().sendBroadcast(i);}catch (Exception ignored){
        }
        return c;
    }
    private void cycleSortMode(View v){
        // Cycles 0 → 1 → 2 → 0.
        sortMode = (sortMode+1 )% 3;
        updateFabIcon();
        albumAdapter.setFilterText(filterText);
        // Runs the saved filter again, so queryAlbums queries with the new sort column.
        albumAdapter.getFilter().filter(filterText);
    }

    @Override
    public Loader<AlbumCursor> onCreateLoader(final int i, final Bundle bundle) {

        // No selection is given, so the loader returns every album, sorted by the current mode.
        return new AudioCursorLoader(
                host,
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                getSortColumn()
        );
    }

    @Override
    public void onLoadFinished(final Loader<AlbumCursor> cursorLoader, final AlbumCursor albumCursor) {
        try{
        Intent i = new Intent();
        i.setAction("com.melnotec.totalsongsfilter");
        i.putExtra("albums",albumCursor.getCount());
        host.getApplicationContext().sendBroadcast(i);}catch (Exception ignored){
    }
        // The cursor is moved to its first row before it is swapped in, and any failure is
        // ignored.
        try{
            if(albumCursor!=null)
                albumCursor.moveToFirst();
            albumAdapter.swapCursor2(albumCursor);}catch (Exception ignored){
        }
    }

    @Override
    public void onLoaderReset(final Loader<AlbumCursor> cursorLoader) {

        // swapCursor2 returns the previous cursor, which is closed here once the adapter has let
        // go of it.
        CursorWrapper oldCursor = albumAdapter.swapCursor2(null);
        if(oldCursor!=null)
            oldCursor.close();
    }
    /**
     * Passes the string to the adapter's current-song id; nothing happens before the adapter
     * exists.
     */
    void applyFilter(String currentFilter){
        if(albumAdapter !=null){
            albumAdapter.setCurrentSongId(currentFilter);

        }
    }

    @Override
    public void onRefresh() {
        // Scrolling is skipped while the adapter is suspended.
        if(!albumAdapter.isSuspended()){
            scrollToTopIfNeeded();
        }
    }

    /**
     * Removes the header, then reloads with the current sort order and no text filter.
     */
    public void refreshAlbums(){
        if (albumAdapter!=null)albumAdapter.removeHeader();
        LoaderManager.getInstance(this).restartLoader(112, null, this);
    }
}
