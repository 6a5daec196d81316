/*
 * Shows a fixed list of reverb choices with no loader. The items come from the adapter itself and
 * are put into a single "Reverb" section. As in the presets screen, a SelectionListener set
 * through setReverbHolder is passed to the adapter in onViewCreated, and the other code changes
 * the selection with resetAdapterSelection and applyAdapterSelection. onDestroy detaches the
 * listeners and clears the list.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.ReverbListAdapter;

import com.melnotec.R;

import app.model.ItemGroup;

import app.ui.decor.SelectionHighlightDecoration;

import app.callback.SelectionListener;

import app.touch.RecyclerGestureListener;

import app.util.MainActivity;
import app.util.MediaRepository;

public class ReverbFragment extends GestureFragment{
    private SelectionListener reverbHolder;
    private ReverbListAdapter reverbAdapter;
    private RecyclerGestureListener reverbListener;

    /**
     * Builds a new fragment carrying a title and page position; nothing is read from this
     * instance.
     */
    public Fragment newInstance(String text, int pos) {
        Fragment frag = new ReverbFragment();
        Bundle args = new Bundle();
        args.putString("title", text);
        args.putInt("pos", pos);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Clears the adapter's selection and redraws every row; it does nothing before the view
     * exists.
     */
    void resetAdapterSelection() {
        if (reverbAdapter != null) {
            reverbAdapter.clearSelection();
            reverbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the adapter to refresh its checked state, then redraws every row.
     */
    void applyAdapterSelection() {
        if (reverbAdapter != null) {
            reverbAdapter.updateChecked();
            reverbAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the listener only; it reaches the adapter in onViewCreated, so it has to be set
     * before the view is built.
     */
    void setReverbHolder(SelectionListener listener) {
        reverbHolder = listener;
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
        TypedArray a = theme.obtainStyledAttributes(new int[]{R.attr.color41});
        int itemHighight = a.getColor(0, 0xffC5CAE9);
        a.recycle();
        SelectionHighlightDecoration BorderedDecoration = new SelectionHighlightDecoration(itemHighight);
        reverbAdapter = new ReverbListAdapter(host);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(host);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(BorderedDecoration);
        recyclerView.setAdapter(reverbAdapter);
        // The adapter's own item list is wrapped as one group sized to all of its items and put
        // back as the single "Reverb" section.
        ItemGroup itemGroup = new ItemGroup<>(reverbAdapter.getItems(), reverbAdapter.getItems().size());
        reverbAdapter.replaceSection(itemGroup, "Reverb", "Reverb");
        reverbListener = new RecyclerGestureListener(host, (MainActivity) host);
        recyclerView.addOnItemTouchListener(reverbListener);
        MediaRepository.getInstance().themeManager.applyScrollbarDrawables(recyclerView);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reverbAdapter != null)
            reverbAdapter.setReverbListener(null);
        if (reverbListener != null)
            reverbListener.release();
        if (recyclerView != null) {
            if (reverbListener != null)
                recyclerView.removeOnItemTouchListener(reverbListener);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
        // Cleared here, so a view created again gets a null listener unless setReverbHolder is
        // called again.
        reverbHolder = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No null check is needed here, because onCreateView always creates reverbAdapter before
        // this call.
        reverbAdapter.setReverbListener(reverbHolder);
    }
}
