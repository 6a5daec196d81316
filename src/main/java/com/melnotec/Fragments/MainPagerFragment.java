/*
 * Hosts four tabs in a swipe pager. Each tab's fragment is built lazily the first time the adapter
 * asks for its position, then cached in the fragments array. Tab titles come from tabTitleIds,
 * whose length also fixes the page count. A page choice from SwipeyTabs updates currentPage only
 * while the footer's active window is 1, and then the playback fragment is asked to refresh its
 * view. The remaining helpers reach tabs by fixed index (0 for options, 2 for scenes) through the
 * same adapter, so they rely on createAdapter having run.
 */
package com.melnotec.Fragments;

import app.pager.SwipeTabsFragment;
import app.pager.GestureFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnotec.R;
import com.melnotec.UI.SwipeyTabs;

import java.io.File;

public class MainPagerFragment extends SwipeTabsFragment
    implements SwipeyTabs.OnPageListener {
    /**
     * Currently selected page.
     */
    private int currentPage = 0;

    /**
     * Maps positions 0 to 3 onto fragment classes and caches each created fragment by position.
     */
    private class TabPagerAdapter
            extends SwipeTabsFragment.TabPagerAdapter {
        TabPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public int getCount() {
            // The page count is tied to the titles array, so adding a title adds a page that
            // getItem must also handle.
            return tabTitleIds.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each position is created once; later calls return the cached instance.
            if (fragments[pos] == null) {
                try {
                    // GestureFragment.newInstance(Class) gives an instance whose factory method
                    // builds the real fragment with title and position arguments; the scenes tab
                    // uses createWithTitle instead.
                    switch (pos) {
                        case 0:
                            fragments[pos] = GestureFragment.newInstance( ThemesFragment2.class )
                                    .newInstance(getResources().getString(tabTitleIds[pos]), pos);
                            break;
                        case 1:
                            fragments[pos] = GestureFragment.newInstance( ThemesFragment.class )
                                    .newInstance(getResources().getString(tabTitleIds[pos]), pos);
                            break;
                        case 2:
                            fragments[pos] = GestureFragment.newInstance( SceneListFragment.class )
                                    .createWithTitle( getResources().getString(
                                            tabTitleIds[pos]), pos );
                            break;
                        case 3:
                            fragments[pos] = GestureFragment.newInstance( ThemesFragment3.class )
                                    .newInstance(getResources().getString(tabTitleIds[pos]), pos);
                            break;
                        default:
                            // A position outside 0 to 3 returns whatever its slot holds and skips
                            // setGestureCallback.
                            return fragments[pos];
                    }

                    ((GestureFragment) fragments[pos]).setGestureCallback( self );
                } catch (Fragment.InstantiationException | IllegalAccessException e) {
                    // A creation failure is logged and leaves the slot null, so getItem returns
                    // null for that position.
                    e.printStackTrace();
                }
            }

            return fragments[pos];
        }
    }

    /**
     * Titles resources array.
     */
    private final int[] tabTitleIds =
            {R.string.options, R.string.themes, R.string.scenes, R.string.credit};

    /**
     * Resolves the tab titles.
     * @return the title of every tab
     */
    @Override
    public String[] getTitles() {
        // Resolves each id in tab order; for example, index 2 gives the scenes title.
        String[] result = new String[tabTitleIds.length];

        for(int i = 0; i < tabTitleIds.length; i++)
            result[i] = getResources().getString(tabTitleIds[i]);

        return result;
    }

    @Override
    public SwipeTabsFragment.TabPagerAdapter createAdapter() {
        // Stored in the inherited adapter field, which every getter below reads.
        adapter = new TabPagerAdapter( host, childManager );
        return adapter;
    }

    Fragment getCurrentFragment () {
        // Goes through getItem, so the first call for a page also creates its fragment.
        return adapter.getItem( currentPage );
    }

    public ThemesFragment2 getOptionsFragment () {
        return (ThemesFragment2) adapter.getItem( 0 );
    }

    public SceneListFragment getScenesFragment () {
        return (SceneListFragment) adapter.getItem( 2 );
    }

    @Override
    public void onPageChosen(int idx) {

        // While another footer window is active, selections are ignored and currentPage keeps its
        // old value.
        if (host.footerFragment.getActiveWindow() != 1)
            return;

        currentPage = idx;

        host.playbackFragment.updateCurrentView();
    }

    @Override
    public void refresh() {

    }

    @SuppressLint("SwitchIntDef")
    public View getScenesView () {
        // Only the scenes page exposes a floating button; every other page returns null.
        switch (currentPage) {
            case 2:
                return ((SceneListFragment)
                        adapter.getItem( 2 )).getFloatingButton();
            default:
                return null;
        }
    }

    /**
     * This checks getCurrentTabPosition, not currentPage.
     */
    void refreshOptions () {
        if (getCurrentTabPosition()==0)
            ((ThemesFragment2) adapter.getItem( 0 )).refreshThemes();
    }

    /**
     * The cast assumes position 0 holds ThemesFragment2; this fragment is registered as its
     * listener.
     */
    void bindOptions () {
        ((ThemesFragment2) adapter.getItem( 0 )).setListener( this );
    }

    /**
     * Forwards the chosen file to the options tab, creating that tab first if needed.
     */
    void setThemeFile (File file) {
        ((ThemesFragment2) adapter.getItem( 0 )).onFileSelected( file );
    }
}
