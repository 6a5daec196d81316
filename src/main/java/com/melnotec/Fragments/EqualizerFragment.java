/*
 * Hosts three swipe tabs: equalizer bands, equalizer presets and reverb presets, titled from the
 * string resources in tabTitles. The inner pager adapter builds each tab the first time getItem
 * asks for it and registers itself as that tab's listener. Events from one tab then reach the
 * others through it: index arrays become band levels on tab 0, enable changes clear or restore
 * selections on tabs 1 and 2, and reverb choices go to the playback service. onDestroy unhooks
 * those listeners.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.pager.SwipeTabsFragment;

import android.content.Context;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.callback.IndicesListener;
import app.callback.SelectionListener;
import app.util.MainActivity;

import com.melnotec.R;
import com.melnotec.UI.SwipeyTabs;

public class EqualizerFragment extends SwipeTabsFragment implements SwipeyTabs.OnPageListener {
    /**
     * Array order fixes tab positions 0, 1 and 2, and getItem and every cast in this file rely on
     * that order.
     */
    private final int[] tabTitles = {R.string.eqls, R.string.eqlspresets, R.string.reverbpresets};

    /**
     * Resolves each id in array order, so titles line up with pager positions.
     */
    @Override
    public String[] getTitles() {
        String[] names = new String[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            names[i] = getResources().getString(tabTitles[i]);
        }
        return names;
    }

    /**
     * Also stored in the inherited adapter field, which onDestroy and registerTabListener read.
     */
    @Override
    protected TabPagerAdapter createAdapter() {
        adapter = new EqualizerPagerAdapter(host, childManager);
        return adapter;
    }

    /**
     * Receives callbacks from the tabs and routes them to sibling tabs through getItem.
     */
    private class EqualizerPagerAdapter extends TabPagerAdapter implements IndicesListener, SelectionListener, EqualizerFragment2.EqualizerListener {
        public EqualizerPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        /**
         * Clears the selection on the presets tab when saved settings are reported.
         */
        @Override
        public void onSettingsSaved() {
            ((PresetsFragment) getItem(1)).resetSelection();
        }

        /**
         * The list position is passed straight to the service as the reverb preset; a
         * RemoteException is only logged.
         */
        @Override
        public void onSelected(int position) {
            try {
                MainActivity.playbackService.setReverbPreset(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Disabling clears the selections on both preset tabs; enabling reloads the presets list
         * and reapplies the reverb selection.
         */
        @Override
        public void onEnabledChanged(boolean enabled) {
            if (!enabled) {
                ((PresetsFragment) getItem(1)).resetSelection();
                ((ReverbFragment) getItem(2)).resetAdapterSelection();
            } else {
                ((PresetsFragment) getItem(1)).refreshAdapter();
                ((ReverbFragment) getItem(2)).applyAdapterSelection();
            }
        }

        /**
         * The band tab is enabled before the levels are applied; each getItem call builds tab 0 if
         * it does not exist yet.
         */
        @Override
        public void onIndicesChanged(int[] values) {
            ((EqualizerFragment2) getItem(0)).setEqEnabled(true);
            ((EqualizerFragment2) getItem(0)).applyBandLevels(values);
        }

        /**
         * Builds a tab lazily: GestureFragment.newInstance makes a throwaway instance, whose own
         * newInstance returns the real tab with title and position arguments. The tab is then
         * given this fragment as gesture callback and this adapter as its listener. If
         * instantiation throws, the exception is logged and the slot stays null, so null is
         * returned.
         */
        @Override
        public Fragment getItem(int position) {
            if ((fragments[position]) == null) {
                switch (position) {
                    case 0:
                        try {
                            EqualizerFragment2 frag = GestureFragment.newInstance(EqualizerFragment2.class);
                            fragments[position] = frag.newInstance(getResources().getString(tabTitles[position]), position);
                            ((GestureFragment) fragments[position]).setGestureCallback(self);
                            ((EqualizerFragment2) fragments[position]).setListener(this);
                        } catch (Fragment.InstantiationException ie) {
                            ie.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            PresetsFragment frag = GestureFragment.newInstance(PresetsFragment.class);
                            fragments[position] = frag.newInstance(getResources().getString(tabTitles[position]), position);
                            ((GestureFragment) fragments[position]).setGestureCallback(self);
                            ((PresetsFragment) fragments[position]).setPresetsHolder(this);
                        } catch (Fragment.InstantiationException ie) {
                            ie.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            ReverbFragment frag = GestureFragment.newInstance(ReverbFragment.class);
                            fragments[position] = frag.newInstance(getResources().getString(tabTitles[position]), position);
                            ((GestureFragment) fragments[position]).setGestureCallback(self);
                            ((ReverbFragment) fragments[position]).setReverbHolder(this);
                        } catch (Fragment.InstantiationException ie) {
                            ie.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            return fragments[position];
        }

        @Override
        public void onPageSelected(int pageIndex) {
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Going through getItem creates any tab not yet built, just before its listener is cleared.
        if (adapter != null) {
            ((EqualizerFragment2) adapter.getItem(0)).setListener(null);
            ((PresetsFragment) adapter.getItem(1)).setPresetsHolder(null);
            ((ReverbFragment) adapter.getItem(2)).setReverbHolder(null);
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Makes this fragment the band tab's delegate, building that tab first if needed.
     */
    void registerTabListener() {
        ((EqualizerFragment2) adapter.getItem(0)).setDelegate(this);
    }

    @Override
    public void onPageChosen(int position) {
    }
}
