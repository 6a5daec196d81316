/*
 * Shows the device's MediaStore playlists in a list and lets the user delete a selection or go
 * back to the songs panel. A cursor loader with id 3000 queries the playlists table for id, name
 * and modification date and passes the cursor to the adapter. After a delete, the same loader is
 * restarted so the list reloads. Touch gestures come from a RecyclerGestureListener, which
 * onDestroy releases and removes together with the adapter and layout manager.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.andexert.library.RippleView2;
import com.melnotec.R;

import app.db.SongCursor;

import app.adapter.PlaylistManagementAdapter;

import app.ui.decor.SelectionHighlightDecoration;

import app.touch.RecyclerGestureListener;

import app.cursor.GenreCursorLoader;

import app.util.MainActivity;
import app.util.MediaRepository;

public class PlaylistManagerFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<SongCursor> {
    private PlaylistManagementAdapter playlistAdapter;
    private RecyclerGestureListener playlistListener;
    private View cancelButton, deleteButton;
    private Typeface typeface;
    /**
     * Columns read from the MediaStore playlists table; the adapter depends on this order.
     */
    private final String[] projection = new String[]{
            BaseColumns._ID, "name", "date_modified"
    };

    @Override
    public Loader<SongCursor> onCreateLoader(int id, Bundle args) {
        // No selection, arguments or sort order are given, so every playlist comes back in the
        // provider's default order.
        return new GenreCursorLoader (host, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<SongCursor> loader) {
        // Drops the cursor when the loader resets, so the adapter stops using a cursor that may be
        // closed.
        playlistAdapter.swapCursor2(null);
    }

    @Override
    public void onLoadFinished(Loader<SongCursor> loader, SongCursor data) {
        try {
            // The cursor is moved to its first row before the adapter gets it; any exception
            // during the swap is discarded and the list keeps its previous state.
            if (data != null) data.moveToFirst();
            playlistAdapter.swapCursor2(data);
        }catch (Exception ignored){

        }

    }

    /**
     * restartLoader throws away the old results for id 3000 and queries again, unlike the
     * initLoader call, which reuses a loader that already exists.
     */
    public void loadPlaylists(){
        LoaderManager.getInstance(this).restartLoader(3000, null, PlaylistManagerFragment.this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(3000, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = MediaRepository.getInstance().getThinTypeface();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_playlistmanager, container, false);

        playlistAdapter = new PlaylistManagementAdapter(host);
        recyclerView = view.findViewById(R.id.recyclerview);
        // Given 0, where the other list fragments pass a colour taken from the theme.
        SelectionHighlightDecoration BorderedDecoration = new SelectionHighlightDecoration(0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(BorderedDecoration);
        recyclerView.setAdapter(playlistAdapter);
        playlistListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(playlistListener);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        // Below Lollipop the layout's buttons are RippleView2, otherwise plain Button; both
        // branches set the thin typeface loaded in onCreate, which must run first.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelButton = view.findViewById(R.id.btnCancel);
            deleteButton = view.findViewById(R.id.btnDelete);
            ((RippleView2) cancelButton).setTypeface(typeface);
            ((RippleView2) deleteButton).setTypeface(typeface);
        } else {
            cancelButton = view.findViewById(R.id.btnCancel);
            deleteButton = view.findViewById(R.id.btnDelete);
            ((Button) cancelButton).setTypeface(typeface);
            ((Button) deleteButton).setTypeface(typeface);
        }
        cancelButton.setOnClickListener(clickedView -> {
            MainActivity activity = (MainActivity) this.host;
                activity.playbackFragment.openSongsPanel();
        });
        // Deletes the selected playlists and then reloads, so the removed rows go away once the
        // new cursor arrives.
        deleteButton.setOnClickListener(clickedView -> {
            playlistAdapter.deleteSelected();
            loadPlaylists();
        });
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cancelButton != null)
            cancelButton.setOnClickListener(null);
        if (deleteButton != null)
            deleteButton.setOnClickListener(null);
        if (playlistListener != null)
            playlistListener.release();
        if (recyclerView != null) {
            if (playlistListener != null)
                recyclerView.removeOnItemTouchListener(playlistListener);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }

    }
}
