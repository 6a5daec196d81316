/*
 * Lists the device's artists from MediaStore in a grouped RecyclerView. A loader (id 111) supplies
 * the initial cursor; typed filters and sort changes instead go through the adapter's filter,
 * which calls filterArtists to run a LIKE query directly. Both paths broadcast the resulting
 * artist count. The floating button cycles among three sort columns. The item animator calls back
 * onRefresh, which scrolls the selected group's row to the top. onDestroy unhooks listeners and
 * closes the adapter's cursor.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.CursorWrapper;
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

import app.adapter.ArtistGroupAdapter;

import com.melnotec.R;
import com.melnykov.fab.FloatingActionButton;

import app.db.AlbumCursor2;

import app.cursor.AlbumCursorLoader;

import app.callback.RefreshListener;

import app.ui.decor.SelectionDecoration;

import app.touch.RecyclerGestureListener;

import animation.ScaleItemAnimator;

import app.util.MainActivity;
import app.util.MediaRepository;

public class ArtistsFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<AlbumCursor2>, RefreshListener {



    private RecyclerView recyclerView5;
    private RecyclerGestureListener touchListener;
    private FloatingActionButton fab;
    String filterQuery;

    protected ArtistGroupAdapter artistAdapter;
    /**
     * 0 sorts by ARTIST_KEY, 1 by ARTIST and 2 by NUMBER_OF_TRACKS; both the loader and the filter
     * queries use it.
     */
    private int sortMode=0;
    /**
     * Last filter constraint, reapplied when the sort mode changes; it is null until the first
     * filter runs.
     */
    private CharSequence query;
    /**
     * Shared by the loader and filter queries so that the adapter always sees the same columns.
     */
    private final String[] projection = {MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.ARTIST_KEY};
    private ScaleItemAnimator itemAnimator;

    /**
     * Ignores id and args, selects every artist and sorts by the current mode.
     */
    @Override
    public Loader<AlbumCursor2> onCreateLoader(int id, Bundle args) {
        return new AlbumCursorLoader(
                host,
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                getSortColumn());
    }

    /**
     * Works only if the selected group's row is laid out; otherwise it returns. A top of -120
     * scrolls by -120, bringing that row to the top edge. A row already fully below the top is
     * left alone.
     */
    private void scrollToTop(){
        int position = artistAdapter.getGroupPosition();
        RecyclerView.ViewHolder vh=recyclerView5.findViewHolderForAdapterPosition(position);
        if(vh==null){
            return;
        }
        int y = vh.itemView.getTop();
        if(y<0){
            recyclerView5.smoothScrollBy( 0,y);
        }
    }

    /**
     * Modes 0 and 1 share the artist icon; mode 2 shows the name icon.
     */
    private void updateSortIcon(){
        switch (sortMode){
            default:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.artistSortIcon);
                break;
            case 1:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.artistSortIcon);
                break;
            case 2:
                fab.setImageBitmap(MediaRepository.getInstance().themeManager.nameSortIcon);
                break;
        }
    }


    /**
     * Example: sortMode 2 returns NUMBER_OF_TRACKS; any value other than 1 or 2 falls back to
     * ARTIST_KEY.
     */
    private String getSortColumn(){
        String ret=MediaStore.Audio.Artists.ARTIST_KEY;
        switch (sortMode){
            case 1:
                ret=MediaStore.Audio.Artists.ARTIST;
                break;
            case 2:
                ret=MediaStore.Audio.Artists.NUMBER_OF_TRACKS;
                break;

        }
        return ret;
    }

    /**
     * Runs as the adapter's filter query provider. A null constraint becomes "", so the pattern
     * "%%" matches every non-null artist name; "ab" becomes "%ab%", a substring match. The header
     * is removed and the filter text stored before querying.
     */
    private Cursor filterArtists(CharSequence constraint){
        if(constraint==null)
            constraint = "";

        artistAdapter.removeHeader();
        query=constraint;
        artistAdapter.setFilterText( query);

        final Uri uri=MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        final CursorWrapper c = new CursorWrapper(host.getContentResolver().query(
                Uri.parse(uri.toString()),
                projection,
                MediaStore.Audio.Artists.ARTIST + " LIKE ? ",
                new String[]{"%" + constraint.toString() + "%"},
                getSortColumn()));

        // Broadcast failures are ignored, so the returned cursor is unaffected.
        try {
            Intent i = new Intent();
            i.setAction("com.melnotec.totalsongsfilter");
            i.putExtra("artists", c.getCount());
            host.getApplicationContext().sendBroadcast(i);
        }catch (Exception e){}
        return c;
    }


    /**
     * Cycles 0→1→2→0, then reruns the filter with the current query so that the new order comes
     * from filterArtists rather than the loader.
     */
    private void onSortClick(View view){
        sortMode=(sortMode+1)%3;
        updateSortIcon();
        artistAdapter.setFilterText(query);
        artistAdapter.getFilter().filter(query);
    }

    /**
     * A null cursor makes getCount throw inside the first try, so no count is sent; the adapter
     * still receives null. The cursor is moved to its first row before the swap.
     */
    @Override
    public void onLoadFinished(Loader<AlbumCursor2> loader, AlbumCursor2 data) {

        try{
            Intent i = new Intent();
            i.setAction("com.melnotec.totalsongsfilter");
            i.putExtra("artists", data.getCount());
            host.getApplicationContext().sendBroadcast(i);}
        catch (Exception e){}


        try {
            if (data != null)
                data.moveToFirst();
            artistAdapter.swapCursor(data);
        }catch (Exception e){}
    }

    /**
     * Detaches the adapter's cursor and closes the one it returns.
     */
    @Override
    public void onLoaderReset(Loader<AlbumCursor2> loader) {
        CursorWrapper c = artistAdapter.swapCursor2(null);
        if (c != null)
            c.close();
    }

    /**
     * initLoader with the existing id reuses that loader, so onLoadFinished receives its current
     * data instead of starting a new one.
     */
    public void reloadArtists(){
        if(artistAdapter!=null) {
            artistAdapter.removeHeader();
        }
        LoaderManager.getInstance(this).initLoader(111, null, this);
    }

    /**
     * Forwards the string to the adapter as the selected id; it is a no-op before onCreateView.
     */
    void setFilter(String query){
        if(artistAdapter!=null)
            artistAdapter.setSelectedId(query);
    }


    public Fragment newInstance(String text, int displayedPosition) {
        Fragment f = new ArtistsFragment();
        Bundle b = new Bundle();
        b.putString("title", text);
        b.putInt("pos", displayedPosition);
        f.setArguments(b);
        return f;
    }

    public View getFab() {
        return fab;
    }



    /**
     * Valid only after onCreateView has created the adapter.
     */
    int getSelectedPosition() {
        return artistAdapter.getGroupPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_recycleralbums, container, false);
        recyclerView5 =rootView.findViewById(R.id.recyclerview);


        // A new adapter is created for each view; its filter requests route into filterArtists.
        artistAdapter =new ArtistGroupAdapter(host);
        artistAdapter.setFilterQueryProvider(this::filterArtists);

        // Both colours share the same fallback when the theme lacks the attribute. The decoration
        // is registered both as the adapter's listener and as the list's item decoration.
        final TypedArray a = host.getTheme().obtainStyledAttributes(new int[]{R.attr.color43,R.attr.expandclr});
        int headerClr = a.getColor(0, 1087163596);
        int expandclr = a.getColor(1, 1087163596);
        a.recycle();
        final SelectionDecoration selectionDecoration = new SelectionDecoration(headerClr, expandclr);
        artistAdapter.setListener(selectionDecoration);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        recyclerView5.setLayoutManager(layoutManager);
        itemAnimator=new ScaleItemAnimator((int)host.getResources().getDimension(R.dimen.buttonAnimatorHeight));
        itemAnimator.setDuration(1500);
        itemAnimator.setScaleFactor(3.0f);

        // The animator calls onRefresh on this fragment.
        itemAnimator.setRefreshListener(this);
        recyclerView5.setItemAnimator(itemAnimator);
        recyclerView5.addItemDecoration(selectionDecoration);
        recyclerView5.setAdapter(artistAdapter);

        touchListener = new RecyclerGestureListener(host,(MainActivity) host);

        recyclerView5.addOnItemTouchListener(touchListener);
        fab=rootView.findViewById(R.id.fab);
        fab.attachToRecyclerView(recyclerView5);
        updateSortIcon();

        // Started after the adapter exists, since onLoadFinished swaps its cursor in.
        LoaderManager.getInstance(this).initLoader(111, null, this);

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView5);

        return rootView;
    }

    /**
     * Skipped while the adapter reports itself suspended.
     */
    @Override
    public void onRefresh() {
        if(!artistAdapter.isSuspended())
            scrollToTop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here because fab is found in onCreateView.
        fab.setOnClickListener(this::onSortClick);
    }


    /**
     * Unhooks listeners, animator and adapter from the list before releasing the touch listener
     * and closing the cursor. Every step is null-checked because the view may never have been
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (fab != null)
            fab.setOnClickListener(null);


        if (recyclerView5 != null) {
            recyclerView5.removeOnItemTouchListener(touchListener);
            recyclerView5.setLayoutManager(null);
            recyclerView5.setItemAnimator(null);
            recyclerView5.setAdapter(null);
        }

        if (touchListener != null)
            touchListener.release();
        if(itemAnimator!=null) {
            itemAnimator.setRefreshListener(null);
            itemAnimator = null;
        }
        if (artistAdapter != null) {
            artistAdapter.setListener(null);
            artistAdapter.setFilterQueryProvider(null);
            try {
                if (artistAdapter.getCursor() != null)
                    artistAdapter.getCursor().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
