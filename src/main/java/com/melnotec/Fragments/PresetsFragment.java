/*
 * Lists equalizer presets, each a name and five band values, read from PresetsContentProvider in
 * ascending id order. The loader is started in onActivityCreated only when the fragment has
 * arguments, and its id comes from the page position. A listener given through setPresetsHolder is
 * passed to the adapter in onViewCreated, so it must be set before the view is created. onDestroy
 * unhooks the adapter's listener and the gesture listener and clears the list.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.PresetFilterAdapter;

import com.melnotec.R;
import com.melnotec.contentprovider.PresetsContentProvider;

import app.db.PresetCursor;

import app.ui.decor.SelectionHighlightDecoration;

import app.callback.IndicesListener;

import app.cursor.ArtistCursorLoader;

import app.touch.RecyclerGestureListener;

import app.util.MainActivity;
import app.util.MediaRepository;

public class PresetsFragment extends GestureFragment implements LoaderManager.LoaderCallbacks<PresetCursor> {
    private IndicesListener presetsHolder;
    private PresetFilterAdapter presetsAdapter;
    private RecyclerGestureListener presetsListener;
    /**
     * Columns read for each preset: its id, its name and five band levels.
     */
    private final String[] projection = new String[]{
            BaseColumns._ID, "presetName", "band1", "band2", "band3", "band4", "band5"
    };

    @Override
    public Loader<PresetCursor> onCreateLoader(int id, Bundle args) {
        return new ArtistCursorLoader (host, PresetsContentProvider.presetsUri, projection, null, null, BaseColumns._ID + " ASC");
    }

    @Override
    public void onLoaderReset(Loader<PresetCursor> loader) {
        presetsAdapter.swapCursor2(null);
    }

    /**
     * Builds a new fragment carrying a title and page position; nothing is read from this
     * instance.
     */
    public Fragment newInstance(String text, int pos) {
        Fragment frag = new PresetsFragment();
        Bundle args = new Bundle();
        args.putString("title", text);
        args.putInt("pos", pos);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Passes -1 to the adapter as the selected preset and redraws every row.
     */
    void resetSelection() {
        if (presetsAdapter != null) {
            presetsAdapter.selectPreset(-1);
            presetsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cursor is moved to its first row before the adapter gets it; any exception is discarded
     * and the list stays as it was.
     */
    @Override
    public void onLoadFinished(Loader<PresetCursor> loader, PresetCursor data) {
        try {
            if (data != null) data.moveToFirst();
            presetsAdapter.swapCursor2(data);
        }catch (Exception ignored){

        }

    }

    void refreshAdapter() {
        if (presetsAdapter != null) {
            presetsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the listener only; it reaches the adapter in onViewCreated, so a call after the view
     * exists has no effect until the view is created again.
     */
    void setPresetsHolder(IndicesListener listener) {
        presetsHolder = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // loader id derived from the page position
            int loaderId = arguments.getInt("pos") + 8001;
            LoaderManager.getInstance(this).initLoader(loaderId, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_themes, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        final Resources.Theme theme = host.getTheme();
        // Reads the highlight colour from the theme attribute, falling back to the literal ARGB
        // value when the theme does not set it.
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.color41});
        int itemHighight = a.getColor(0, 0xffC5CAE9);
        a.recycle();
        SelectionHighlightDecoration BorderedDecoration = new SelectionHighlightDecoration(itemHighight);
        presetsAdapter = new PresetFilterAdapter(host);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(BorderedDecoration);
        recyclerView.setAdapter(presetsAdapter);

        presetsListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(presetsListener);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presetsAdapter != null)
            presetsAdapter.setBandListener(null);
        if (presetsListener != null)
            presetsListener.release();
        if (recyclerView != null) {
            if (presetsListener != null)
                recyclerView.removeOnItemTouchListener(presetsListener);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
        // Dropping the listener reference means a view created again gets null unless
        // setPresetsHolder is called again.
        presetsHolder = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built in onCreateView, which runs just before this, so the listener is
        // attached once per view.
        if (presetsAdapter != null)
            presetsAdapter.setBandListener(presetsHolder);
    }
}
