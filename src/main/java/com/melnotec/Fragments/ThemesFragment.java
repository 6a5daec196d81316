/*
 * Shows the theme list in a RecyclerView with a ribbon decoration and the app's gesture handling.
 * onCreateView creates a ThemeListAdapter and replaces its "Themes" section with a group built
 * from the adapter's own item list. It then attaches a new RecyclerGestureListener and applies the
 * theme's scrollbar drawables. onDestroy releases the listener and detaches the list's animator,
 * layout manager and adapter.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ThemeListAdapter;
import app.model.ItemGroup;
import app.touch.RecyclerGestureListener;
import app.ui.decor.RibbonDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;

public class ThemesFragment
        extends GestureFragment {
    /**
     * Kept across view recreations so a listener left by an earlier view can be released before a
     * new one is made.
     */
    private RecyclerGestureListener scrollListener;

    /**
     * Builds a separate fragment with title and pos arguments; MainPagerFragment calls this for
     * tab position 1.
     */
    public Fragment newInstance (final String title, final int pos) {
        Fragment fragment = new ThemesFragment();
        Bundle args = new Bundle();
        args.putString( "title", title );
        args.putInt( "pos", pos );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_themes, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);

        RibbonDecoration decoration =
                new RibbonDecoration( host.getResources()
                        .getString( R.string.gopro ) );

        ThemeListAdapter adapter = new ThemeListAdapter( host );

        final RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager( linearLayoutManager );
        recyclerView.addItemDecoration( decoration );

        recyclerView.setAdapter(adapter);

        // Wraps the adapter's current items and their count in an ItemGroup, then places it under
        // the "Themes" section name.
        adapter.replaceSection( new ItemGroup<>(
                adapter.getItems(), adapter.getItems().size() ), "Themes", "Themes" );

        // Releases a listener left over from an earlier view before its replacement is attached.
        if (scrollListener != null)
            scrollListener.release();
        scrollListener =
                new RecyclerGestureListener( host, (MainActivity) host );
        recyclerView.addOnItemTouchListener( scrollListener );

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables( recyclerView );

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null!=scrollListener)
            scrollListener.release();
        // The null check covers a fragment destroyed without ever creating its view.
        if (recyclerView != null) {
            if (scrollListener!=null)
                recyclerView.removeOnItemTouchListener( scrollListener );
            recyclerView.setItemAnimator( null );
            recyclerView.setLayoutManager( null );
            recyclerView.setItemAnimator( null );
            recyclerView.setAdapter( null );
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
