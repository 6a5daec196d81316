/*
 * Shows a fixed list from CreditsAdapter in the inherited recyclerView, with swipe gestures routed
 * to the MainActivity host. onCreateView builds the adapter, layout manager and decoration, and
 * then replaces the adapter's section with its own items grouped under "Credits". onDestroy
 * releases the gesture listener and detaches everything from the list so the view does not keep
 * them alive.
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

import com.melnotec.R;

import app.adapter.CreditsAdapter;
import app.model.ItemGroup;
import app.touch.RecyclerGestureListener;
import app.ui.decor.SelectionHighlightDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;

public class ThemesFragment3 extends GestureFragment {
    private RecyclerGestureListener scrollListener;

    /**
     * An instance method that builds a separate fragment, with title and pos in its arguments.
     */
    public Fragment newInstance(String title, int pos) {
        Fragment frag = new ThemesFragment3();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("pos", pos);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_themes, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview);

        SelectionHighlightDecoration decoration = new SelectionHighlightDecoration(0);

        CreditsAdapter adapter = new CreditsAdapter(host);
        LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // The adapter's own item list is wrapped in a group sized to that list and set as the
        // "Credits" section, so the section holds every item the adapter started with.
        adapter.replaceSection(new ItemGroup<>(adapter.getItems(), adapter.getItems().size()), "Credits", "Credits");

        // The host must be a MainActivity, because it is cast here to receive gesture events.
        scrollListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(scrollListener);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is released first and then removed from the list. Both steps check for null
        // because onCreateView may never have run.
        if (scrollListener != null) {
            scrollListener.release();
        }
        if (recyclerView != null) {
            if (scrollListener != null) {
                recyclerView.removeOnItemTouchListener(scrollListener);
            }
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
