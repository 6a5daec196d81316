/*
 * Hosts a settings list whose items come from SettingsAdapter, shown as one section titled
 * "Options" under a sticky "gopro" header view. A SwipeTabsFragment given through setListener is
 * locked or unlocked by setEnabledState. Selected files are passed to the adapter. onDestroy
 * releases the touch listener and detaches the list.
 */
package com.melnotec.Fragments;

import app.pager.SwipeTabsFragment;
import app.pager.GestureFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.SettingsAdapter;

import com.melnotec.R;

import app.model.ItemGroup;

import app.ui.decor.StickyHeaderDecoration;

import app.touch.RecyclerGestureListener;

import app.util.MainActivity;
import app.util.MediaRepository;

import java.io.File;

public class ThemesFragment2 extends GestureFragment {

    private RecyclerGestureListener itemTouchListener;
    private SettingsAdapter themesAdapter;
    /**
     * Supplied through setListener; enabling and disabling do nothing until it is set.
     */
    private SwipeTabsFragment themeListener;

    public void setEnabledState(boolean enabled){
        if(themeListener!=null)
            themeListener.setLocked(!enabled);
    }

    /**
     * Requires the adapter created in onCreateView.
     */
    void onFileSelected(File selectedFile) {
        themesAdapter.setRecordPath(selectedFile);
    }


    public Fragment newInstance(String text, int displayedPosition) {
        Fragment f = new ThemesFragment2();
        Bundle b = new Bundle();
        b.putString("title", text);
        b.putInt("pos", displayedPosition);
        f.setArguments(b);
        return f;
    }

    /**
     * Asks the activity's presenter to show the options tour; failures, such as a host that is not
     * a MainActivity, are printed.
     */
    void refreshThemes(){
        try {
            ((MainActivity)host).presenter.showOptionsTour();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    void setListener(SwipeTabsFragment listener) {
        themeListener=listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_themes, container, false);
        // recyclerView is inherited from GestureFragment.
        recyclerView=rootView.findViewById(R.id.recyclerview);

        themesAdapter=new SettingsAdapter(host);

        // Inflated against the container but not attached; the decoration draws it as the sticky
        // header.
        View gopro=inflater.inflate(R.layout.titleoptionsitem,container,false);
        final StickyHeaderDecoration mDecoration = new StickyHeaderDecoration(0,host.getResources().getString(R.string.gopro),themesAdapter,gopro);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(layoutManager);



        recyclerView.addItemDecoration(mDecoration);
        recyclerView.setAdapter(themesAdapter);

        // Wraps all of the adapter's current items into one group sized to their count, and
        // installs it as the "Options" section.
        final ItemGroup itemGroup = new ItemGroup<>(themesAdapter.getItems(), themesAdapter.getItems().size());
        themesAdapter.replaceSection(itemGroup, "Options", "Options");

        itemTouchListener = new RecyclerGestureListener(host,(MainActivity) host);

        recyclerView.addOnItemTouchListener(itemTouchListener);

        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);

        return rootView;
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        // The touch listener is released first, then removed from the list, and the list is
        // cleared; each step is null-checked in case no view was created.
        super.onDestroy();
        if (itemTouchListener != null)
            itemTouchListener.release();



        if (recyclerView != null) {
            if (itemTouchListener != null)
                recyclerView.removeOnItemTouchListener(itemTouchListener);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }
}
