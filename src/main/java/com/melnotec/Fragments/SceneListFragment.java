/*
 * Shows a list of scenes in a RecyclerView with a scale item animator and a themed item
 * decoration, and supports drag and swipe through ItemTouchHelper. onCreateView builds the
 * adapter, decoration, animator, touch listener and floating button. onViewCreated then wires the
 * button, which reloads scenes from MainActivity.sceneStore and refills the adapter's "Scenes"
 * section. onDestroy releases the gesture listener and unhooks the RecyclerView from its layout
 * manager, animator and adapter.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.adapter.SceneAdapter;
import animation.ScaleItemAnimator;
import app.model.ItemGroup;
import app.swipe.DragSwipeCallback;
import app.touch.RecyclerGestureListener;
import app.ui.decor.ProBadgeDecoration;
import app.util.MainActivity;
import app.util.MediaRepository;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotec.R;
import com.melnykov.fab.FloatingActionButton;

/**
 * A tab fragment driven by the GestureFragment base class, which also supplies host and
 * recyclerView.
 */
public class SceneListFragment extends GestureFragment {

    private FloatingActionButton floatingButton;


    private SceneAdapter sceneAdapter;

    private RecyclerGestureListener scrollTracker;
    private ScaleItemAnimator itemAnimator;

    /**
     * Reloads the store for the host. It then wraps the adapter's current items, with their count,
     * in a new ItemGroup and replaces the "Scenes" section with it.
     */
    private void onFabClick(View view) {

        MainActivity.sceneStore.reloadScenes(host);
        ItemGroup list = new ItemGroup<>(sceneAdapter.getItems(), sceneAdapter.getItems().size());
        sceneAdapter.replaceSection(list, "Scenes", "Scenes");
    }

    /* Start the item animator, if present */
    public void startItemAnimations() {
        if (itemAnimator != null) {
            itemAnimator.start();
        }
    }

    /* Stop the item animator, if present */
    public void stopItemAnimations() {
        if (itemAnimator != null) {
            itemAnimator.stop();
        }
    }

    public View getFloatingButton() { return floatingButton; }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Created in onCreateView and cleared in onDestroy.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_recycleralbums, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        // Reads two theme colours. Each falls back to 0x40cccccc when the theme doesn't define the
        // attribute.
        TypedArray themedAttributes = host.getTheme().
                obtainStyledAttributes(new int[]{R.attr.color43,R.attr.expandclr});
        int background = themedAttributes.getColor(0,0x40cccccc);
        int accent = themedAttributes.getColor(1,0x40cccccc);
        // The TypedArray is recycled as soon as both colours are read.
        themedAttributes.recycle();
        // The same decoration instance goes to the adapter and to the RecyclerView.
        ProBadgeDecoration itemDecoration = new ProBadgeDecoration(host, background, accent);
        sceneAdapter = new SceneAdapter(host, null, itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(layoutManager);
        // The animator's height comes from a dimension resource, cast to whole pixels.
        itemAnimator = new ScaleItemAnimator((int) host.getResources().getDimension(R.dimen.buttonAnimatorHeight));
        itemAnimator.setDuration(1500);
        itemAnimator.setScaleFactor(3.0f);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(sceneAdapter);

        // The adapter starts with a null list, so the "Scenes" section is first filled from the
        // adapter's own items.
        ItemGroup list = new ItemGroup<>(sceneAdapter.getItems(), sceneAdapter.getItems().size());
        sceneAdapter.replaceSection(list, "Scenes", "Scenes");

        // Released and removed from the RecyclerView in onDestroy.
        scrollTracker = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(scrollTracker);

        floatingButton = (com.melnykov.fab.FloatingActionButton) rootView.findViewById(R.id.fab);
        // Attaching ties the button to the list's scrolling.
        floatingButton.attachToRecyclerView(recyclerView);
        floatingButton.setImageBitmap(MediaRepository.getInstance().themeManager.syncIcon);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);

        // Drag and swipe gestures on rows go to the adapter through this callback.
        DragSwipeCallback callback = new DragSwipeCallback(sceneAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollTracker != null) {
            scrollTracker.release();
        }
        if (floatingButton != null) {
            floatingButton.setOnClickListener(null);
        }
        if (touchHelper != null) {
            touchHelper = null;
        }
        if (recyclerView != null) {
            if (scrollTracker != null) {
                recyclerView.removeOnItemTouchListener(scrollTracker);
            }
            recyclerView.setLayoutManager(null);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            sceneAdapter.onDetachedFromRecyclerView(recyclerView);
            itemAnimator = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The click listener is set here because floatingButton is only assigned in onCreateView,
        // which runs first.
        super.onViewCreated(view, savedInstanceState);

        floatingButton.setOnClickListener(clickedView -> onFabClick(clickedView));
    }

    /**
     * Builds a new instance carrying "title" and "pos" arguments. The instance it is called on
     * isn't used.
     */
    public Fragment createWithTitle(String title, int position) {

        Fragment fragment = new SceneListFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

}
