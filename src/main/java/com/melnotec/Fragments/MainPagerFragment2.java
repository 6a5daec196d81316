/*
 * Hosts a swipeable tab pager whose tabs are chosen at runtime. setTabTypes maps each position to
 * a type code from 0 to 7, and that code picks the fragment class built in TabsAdapter.getItem,
 * the title taken from tabStringIds, and the branch taken in every type switch. Helpers find a
 * child fragment in one of two ways: by currentPosition, or by scanning every configured position
 * for an instance of a class. onPageChosen records the page, switches refreshing on the recent and
 * all-songs adapters, reapplies the shared filterQuery and broadcasts a per-tab summary. Playback
 * updates and reloads go out to whichever tab fragments already exist.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.pager.SwipeTabsFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnotec.R;
import com.melnotec.UI.SwipeyTabs;
import com.slidinglayer.SlidingLayer;

import app.util.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Top tab pager whose tabs are configured at runtime through {@link #setTabTypes(int[])}.
 */
public class MainPagerFragment2 extends SwipeTabsFragment
        implements SwipeyTabs.OnPageListener, PlayBackFragment.PlaybackUpdateListener {

    /**
     * Indexed by type code, not by position, so type 3 gives R.string.plst wherever that tab sits.
     * A type outside 0–7 makes the lookup in getTitles or getItem throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] tabStringIds =
            new int[]{R.string.recentlst, R.string.allsongs, R.string.artists,
                    R.string.plst, R.string.albums, R.string.folderLst, R.string.radios, R.string.fastrecognition};

    /**
     * Only onPageChosen writes this, and only while the footer's active window is 2, so it can lag
     * behind the page actually shown.
     */
    private int currentPosition = 0;
    /**
     * The last query given to applyFilter, starting as "". onPageChosen passes it to the newly
     * chosen tab, so the filter follows the user across tabs.
     */
    private String filterQuery = "";
    /**
     * Maps pager position to type code. setTabTypes always fills keys 0..n-1 without gaps, which
     * getTitles relies on.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer,Integer> tabTypes = new HashMap<>();

    /**
     * An unknown position gives -1, which no switch case matches. getCurrentTabView then returns
     * null, and applyFilter only records the query.
     */
    private int getTypeAtPosition(int position) {
        if (tabTypes.containsKey(position)) {
            return tabTypes.get(position);
        }
        return -1;
    }

    /**
     * Reverse lookup by linear scan. Gives -1 when no tab has the type. If two positions share a
     * type, the one returned is the first in the HashMap's iteration order.
     */
    private int getPositionOfType(int type) {
        for (Map.Entry<Integer, Integer> entry : tabTypes.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();
            if (value == type) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Asks the adapter for the cached fragment at each configured position and returns the first
     * that is an instance of cls. Slots not yet built by getItem are null, isInstance rejects
     * them, and the result is null. The cast needs adapter to be the TabsAdapter made in
     * createAdapter.
     */
    private Object findFragmentOfClass(Class<?> cls) {
        for (Map.Entry<Integer, Integer> entry : tabTypes.entrySet()) {
            int position = entry.getKey();
            Fragment fragment = ((TabsAdapter) adapter).getFragmentAt(position);
            if (cls.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private AlbumsFragment2 getAlbumsFragment() {
        return (AlbumsFragment2) findFragmentOfClass(AlbumsFragment2.class);
    }

    private FolderBrowseFragment getFoldersFragment() {
        return (FolderBrowseFragment) findFragmentOfClass(FolderBrowseFragment.class);
    }

    private ArtistsFragment getArtistsFragment() {
        return (ArtistsFragment) findFragmentOfClass(ArtistsFragment.class);
    }

    /**
     * Sends the position to onScrollStateChanged on the recent and all-songs adapters. A tab whose
     * fragment or adapter doesn't exist yet is skipped.
     */
    void setHighlightPosition(int position) {
        RecentSongsFragment recent = (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
        if (recent != null && recent.songAdapter != null) {
            recent.songAdapter.onScrollStateChanged(position);
        }
        AlbumsFragment all = (AlbumsFragment) findFragmentOfClass(AlbumsFragment.class);
        if (all != null && all.albumAdapter != null) {
            all.albumAdapter.onScrollStateChanged(position);
        }
    }

    /**
     * Returns the floating button of the current tab, with the cast chosen by type code. If the
     * slot at currentPosition hasn't been built yet, getFab is called on null and throws. An
     * unknown type falls through to null.
     */
    @SuppressLint("SwitchIntDef")
    public View getCurrentTabView() {
        int type = getTypeAtPosition(currentPosition);
        int pos = currentPosition;

        MainPagerFragment2.TabsAdapter pagerAdapter = (MainPagerFragment2.TabsAdapter) adapter;
        switch (type) {
            case 0:
                return ((RecentSongsFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 1:
                return ((AlbumsFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 2:
                return ((ArtistsFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 3:
                return ((PlaylistsFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 4:
                return ((AlbumsFragment2) pagerAdapter.getFragmentAt(pos)).getFab();
            case 5:
                return ((FolderBrowseFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 6:
                return ((SongListFragment) pagerAdapter.getFragmentAt(pos)).getFab();
            case 7:
                return ((RecognitionFragment) pagerAdapter.getFragmentAt(pos)).getFab();
        }

        return null;
    }

    boolean isRadiosTabSelected() {
        // Type 6 is the tab that getItem fills with a SongListFragment.
        return getTypeAtPosition(currentPosition) == 6;
    }

    /**
     * Called through the PlaybackUpdateListener registered in createAdapter.
     */
    @Override
    public void onPlaybackUpdated() {
        String curPlayedSongID = null;
        try {
            // A RemoteException, or a NullPointerException while the static service is unset, is
            // logged and leaves the id null. The method then returns before touching any tab.
            curPlayedSongID = MainActivity.playbackService.getCurPlayedSongID();
        } catch (RemoteException | NullPointerException e) {
            e.printStackTrace();
        }
        if (curPlayedSongID == null) {
            return;
        }
        // Each present tab gets the song id through its own method. The six lookups share one try,
        // so an exception in one tab skips every tab after it.
        try {
            // recent songs
            RecentSongsFragment recent = (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
            if (recent != null) {
                recent.highlightSong(curPlayedSongID);
            }

            // all songs
            AlbumsFragment all = (AlbumsFragment) findFragmentOfClass(AlbumsFragment.class);
            if (all != null) {
                all.highlightAlbum(curPlayedSongID);
            }

            // artists
            ArtistsFragment artists = (ArtistsFragment) findFragmentOfClass(ArtistsFragment.class);
            if (artists != null) {
                artists.setFilter(curPlayedSongID);
            }

            // playlists
            PlaylistsFragment plist = (PlaylistsFragment) findFragmentOfClass(PlaylistsFragment.class);
            if (plist != null) {
                plist.setFilterText(curPlayedSongID);
            }

            // albums
            AlbumsFragment2 albums = (AlbumsFragment2) findFragmentOfClass(AlbumsFragment2.class);
            if (albums != null) {
                albums.applyFilter(curPlayedSongID);
            }

            FolderBrowseFragment folders = (FolderBrowseFragment) findFragmentOfClass(FolderBrowseFragment.class);
            if (folders != null) {
                folders.setSearchFilter(curPlayedSongID);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the recent and all-songs adapters receive the selected id. A tab without a fragment or
     * adapter is skipped.
     */
    public void setPlayingSongId(String id)
    {
        RecentSongsFragment recent = (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
        if (recent != null) {
            if (recent.songAdapter != null) {
                recent.songAdapter.setSelectedMediaId(id);
            }
        }

        AlbumsFragment all = (AlbumsFragment) findFragmentOfClass(AlbumsFragment.class);
        if (all != null) {
            if (all.albumAdapter != null) {
                all.albumAdapter.setSelectedSongId(id);
            }
        }
    }

    /**
     * Every tab reload has its own try, so one failing tab doesn't stop the others. Radios and
     * recognition tabs are not reloaded here.
     */
    public void refresh() {
        try {
            AlbumsFragment songsFragment = getAllSongsFragment();
            if (songsFragment != null) {
                songsFragment.reloadLoader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PlaylistsFragment listFragment = getPlaylistsFragment();
            if (listFragment != null) {
                listFragment.reloadPlaylists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArtistsFragment fragment = getArtistsFragment();
            if (fragment != null) {
                fragment.reloadArtists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AlbumsFragment2 fragment = getAlbumsFragment();
            if (fragment != null) {
                fragment.refreshAlbums();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FolderBrowseFragment fragment = getFoldersFragment();
            if (fragment != null) {
                fragment.reloadLoader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void selectListsTab() {
        try {
            // Type 3 is the playlists tab. If no tab has that type, the position is -1 and the
            // page stays as it is. Any exception is ignored.
            int pos = getPositionOfType(3);
            if (pos >= 0) {
                viewPager.setCurrentItem(pos);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String[] getTitles() {
        // Relies on tabTypes having keys 0..size-1. For example, setTabTypes({1, 4}) gives the
        // titles for R.string.allsongs and R.string.albums. A missing key would unbox null and
        // throw.
        int size = tabTypes.size();
        String[] titles = new String[size];
        for (int i = 0; i < size; i++) {
            titles[i] = getResources().getString(tabStringIds[tabTypes.get(i)]);
        }
        return titles;
    }

    // SwipeTabsFragment

    @Override
    public TabPagerAdapter createAdapter() {
        // Stored in the inherited adapter field because every helper here casts that field to
        // TabsAdapter. Registering this fragment with host.playbackFragment is what makes
        // onPlaybackUpdated get called.
        adapter = new TabsAdapter(host, childManager);
        host.playbackFragment.setPlaylistListener(this);
        return adapter;
    }

    /**
     * Checks the layer's state first, so asking to open an open layer or close a closed one does
     * nothing.
     */
    public void setLayerOpen(boolean b) {
        SlidingLayer layer = host.slidingLayer;
        if (b) {
            if (!layer.isOpened()) {
                layer.openLayer(true);
            }
        } else {
            if (layer.isOpened()) {
                layer.closeLayer(true);
            }
        }
    }

    /**
     * Filters only the current tab. Each branch skips when the query equals the fragment's stored
     * filterQuery, so reapplying the same text on a page change doesn't re-run the filter. The
     * query is stored on the fragment even while its adapter is null, and that equality check then
     * also skips a later call with the same text.
     */
    @SuppressLint("SwitchIntDef")
    void applyFilter(String query) {
        TabsAdapter pagerAdapter = (TabsAdapter) adapter;

        int type = getTypeAtPosition(currentPosition);

        switch (type) {
            case 0:
                RecentSongsFragment fragment = (RecentSongsFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (fragment != null) {
                    if (fragment.filterQuery == null || !fragment.filterQuery.equals(query)) {
                        fragment.filterQuery = query;
                        if (fragment.songAdapter != null) {
                            fragment.songAdapter.getFilter().filter(query);
                        }
                    }
                }
                break;
            case 1:
                AlbumsFragment all = (AlbumsFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (all != null) {
                    if (all.filterQuery == null || !all.filterQuery.equals(query)) {
                        all.filterQuery = query;
                        if (all.albumAdapter != null) {
                            all.albumAdapter.getFilter().filter(query);
                        }
                    }
                }

                break;
            case 2:
                ArtistsFragment artists = (ArtistsFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (artists != null) {
                    if (artists.filterQuery == null || !artists.filterQuery.equals(query)) {
                        artists.filterQuery = query;
                        if (artists.artistAdapter != null) {
                            artists.artistAdapter.getFilter().filter(query);
                        }
                    }
                }

                break;
            case 3:
                PlaylistsFragment playlists = (PlaylistsFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (playlists != null) {
                    if (playlists.filterQuery == null || !playlists.filterQuery.equals(query)) {
                        playlists.filterQuery = query;
                        if (playlists.adapter != null) {
                            playlists.adapter.getFilter().filter(query);
                        }
                    }
                }

                break;
            case 4:
                AlbumsFragment2 albums =
                        (AlbumsFragment2) pagerAdapter.getFragmentAt(currentPosition);
                if (albums != null) {
                    if (albums.filterQuery == null || !albums.filterQuery.equals(query)) {
                        albums.filterQuery = query;
                        if (albums.albumAdapter != null) {
                            albums.albumAdapter.getFilter().filter(query);
                        }
                    }
                }
                break;
            case 5:
                FolderBrowseFragment folders =
                        (FolderBrowseFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (folders != null) {
                    if (folders.filterQuery == null || !folders.filterQuery.equals(query)) {
                        folders.filterQuery = query;
                        if (folders.folderAdapter != null) {
                            folders.folderAdapter.getFilter().filter(query);
                        }
                    }
                }
                break;
            // Radios take no filter.
            case 6:
                break;
            // On the recognition tab the query starts recognition instead of filtering a list, and
            // only once the fragment's button exists.
            case 7:
                RecognitionFragment rec =
                        (RecognitionFragment) pagerAdapter.getFragmentAt(currentPosition);
                if (rec != null) {
                    if (rec.filterQuery == null || !rec.filterQuery.equals(query)) {
                        rec.filterQuery = query;
                        if (rec.getFab() != null) {
                            rec.handleRecognition(query);
                        }
                    }
                }
                break;
        }

        // Stored whatever the type, including -1, so the next onPageChosen can hand it to the new
        // tab.
        filterQuery = query;
    }

    /**
     * Unlike applyFilter, this doesn't depend on which tab is current.
     */
    void applyRecognitionFilter(String query) {
        try {
            // The existing recognition tab is looked up by class. A missing tab or any other
            // failure is ignored.
            RecognitionFragment fragment = getRecognitionFragment();
            fragment.showResult(query);
        } catch (Exception e) {
        }
    }

    /**
     * Reloads only the recent, all-songs and albums tabs, skipping any not yet built.
     */
    public void refreshSongLists() {
        RecentSongsFragment recent = (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
        if (recent != null) {
            recent.reloadLoader();
        }
        AlbumsFragment all = (AlbumsFragment) findFragmentOfClass(AlbumsFragment.class);
        if (all != null) {
            all.reloadLoader();
        }
        AlbumsFragment2 albums = (AlbumsFragment2) findFragmentOfClass(AlbumsFragment2.class);
        if (albums != null) {
            albums.refreshAlbums();
        }
    }

    public RecentSongsFragment getRecentFragment() {
        return (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
    }

    /**
     * Null when the slot at currentPosition hasn't been built. Like currentPosition, it can lag
     * behind the visible page.
     */
    Fragment getCurrentFragment() {
        return ((TabsAdapter) adapter).getFragmentAt(currentPosition);
    }

    PlaylistsFragment getPlaylistsFragment() {
        return (PlaylistsFragment) findFragmentOfClass(PlaylistsFragment.class);
    }

    /**
     * AlbumsFragment is the type-1 tab, whose title is R.string.allsongs.
     */
    public AlbumsFragment getAllSongsFragment() {
        return (AlbumsFragment)
                findFragmentOfClass(AlbumsFragment.class);
    }

    /**
     * Moves the pager to page 0 without animation, then replaces the whole map. For example, {0,
     * 1, 3} gives positions 0, 1 and 2 the types recent, all songs and playlists. Positions beyond
     * the new length resolve to -1.
     */
    void setTabTypes(int[] types) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0,false);
        }

        tabTypes.clear();
        for (int i = 0; i < types.length; i++) {
            tabTypes.put(i, types[i]);
        }
    }

    public SongListFragment getRadiosFragment() {
        return (SongListFragment) findFragmentOfClass(SongListFragment.class);
    }

    public RecognitionFragment getRecognitionFragment() {
        return (RecognitionFragment) findFragmentOfClass(RecognitionFragment.class);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    public void onPageChosen(int i) {
        // page changes are only handled while the footer is in state 2
        if (host.footerFragment.getActiveWindow() != 2) {
            return;
        }

        // Set before any lookup below, because applyFilter and getCurrentFragment read
        // currentPosition.
        currentPosition = i;
        int type = getTypeAtPosition(i);

        TabsAdapter pagerAdapter = (TabsAdapter) adapter;

        // Lets the playback fragment update its view for the new page before the tabs are
        // adjusted.
        host.playbackFragment.updateCurrentView();

        // Arriving on the recent tab turns its adapter's refreshing on and signals a data change.
        // Its songAdapter must already exist, or this throws. The getCurrentPosition result on the
        // next lines is discarded. Any other tab turns the recent adapter's refreshing off.
        if (type == 0) {
            ((RecentSongsFragment) pagerAdapter.getFragmentAt(currentPosition)).songAdapter.setRefreshEnabled(true);
            ((RecentSongsFragment) pagerAdapter.getFragmentAt(currentPosition)).songAdapter.onDataChanged();
            ((RecentSongsFragment) pagerAdapter.getFragmentAt(currentPosition)).getCurrentPosition();
        } else {
            RecentSongsFragment fragment = (RecentSongsFragment) findFragmentOfClass(RecentSongsFragment.class);
            if (fragment != null && fragment.songAdapter != null) {
                fragment.songAdapter.setRefreshEnabled(false);
            }
        }
        // The same on/off switch as above, applied to the all-songs adapter.
        if (type == 1) {
            ((AlbumsFragment) pagerAdapter.getFragmentAt(currentPosition)).albumAdapter.setRefreshEnabled(true);
            ((AlbumsFragment) pagerAdapter.getFragmentAt(currentPosition)).albumAdapter.onDataChanged();
            ((AlbumsFragment) pagerAdapter.getFragmentAt(currentPosition)).getCurrentPosition();
        } else {
            AlbumsFragment fragment = (AlbumsFragment) findFragmentOfClass(AlbumsFragment.class);
            if (fragment != null && fragment.albumAdapter != null) {
                fragment.albumAdapter.setRefreshEnabled(false);
            }
        }
        // Carries the shared query over to the newly chosen tab.
        applyFilter(filterQuery);

        Intent intent = new Intent();
        intent.setAction("com.melnotec.totalsongsfilter");
        // The position extra is type + 1, so recent (0) sends 1, radios (6) sends 7 and an unknown
        // type (-1) sends 0. Each case below adds one extra under its own key. Radios and unknown
        // types send only the position.
        intent.putExtra("position", (type + 1));

        switch (type) {
            case 0:
                intent.putExtra("recent",
                        ((RecentSongsFragment) pagerAdapter.getFragmentAt(currentPosition)).getCurrentPosition());
                try {
                    // A failing tour is logged so the broadcast still goes out.
                    host.presenter.showSongsTour();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                intent.putExtra("total",
                        ((AlbumsFragment) pagerAdapter.getFragmentAt(currentPosition)).getCurrentPosition());
                break;
            case 2:
                intent.putExtra("artists",
                        ((ArtistsFragment) pagerAdapter.getFragmentAt(currentPosition)).getSelectedPosition());
                break;
            case 3:
                intent.putExtra("lists",
                        ((PlaylistsFragment) pagerAdapter.getFragmentAt(currentPosition)).getAdapterMode());
                break;
            case 4:
                intent.putExtra("albums",
                        ((AlbumsFragment2) pagerAdapter.getFragmentAt(currentPosition)).getAlbumCount());
                break;
            case 5:
                intent.putExtra("folders",
                        ((FolderBrowseFragment) pagerAdapter.getFragmentAt(currentPosition)).getSongCount());
                break;
            case 6:
                ((SongListFragment) pagerAdapter.getFragmentAt(currentPosition)).loadMoreIfNeeded();
                try {
                    host.presenter.showRadioTour();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                intent.putExtra("recognition",
                        ((RecognitionFragment) pagerAdapter.getFragmentAt(currentPosition)).getResultCount());
                break;
        }

        // Sent through the application context.
        host.getApplicationContext().sendBroadcast(intent);
    }

    public void resetFilter() {

    }

    /**
     * Builds and caches tab fragments in the inherited fragments array, one slot per position,
     * choosing each class by the position's type code.
     */
    private class TabsAdapter extends TabPagerAdapter {

        TabsAdapter(Context act, FragmentManager fm) {
            super(act, fm);
        }

        /**
         * Returns the cached slot without creating it, so it is null until getItem has run for
         * that position.
         */
        Fragment getFragmentAt(int position) {
            return this.fragments[position];
        }

        /**
         * Returns the type code itself rather than a drawable id, or -1 for an unknown position.
         */
        @Override
        public int getPageIconResId(int i) {
            if (tabTypes.containsKey(i)) {
                return tabTypes.get(i);
            }
            return -1;
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public Fragment getItem(int i) {
            int type = getTypeAtPosition(i);
            // Only recent and all-songs fragments are reused, and only when the cached fragment
            // matches the position's type. Every other type gets a new fragment on each call,
            // replacing the slot.
            if ((type == 0 && fragments[i] instanceof RecentSongsFragment)
                    || (type == 1 && fragments[i] instanceof AlbumsFragment)) {
                if (fragments[i] != null) {
                    return fragments[i];
                }
            }
            switch (type) {
                case 0:
                    try {
                        // The title is looked up in tabStringIds by type. If instantiation
                        // fails, the slot keeps its previous value, which may be null.
                        fragments[i] = GestureFragment.newInstance(RecentSongsFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        fragments[i] = GestureFragment.newInstance(AlbumsFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        fragments[i] = GestureFragment.newInstance(ArtistsFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        fragments[i] = GestureFragment.newInstance(PlaylistsFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        fragments[i] = GestureFragment.newInstance(AlbumsFragment2.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;

                case 5:
                    try {
                        fragments[i] = GestureFragment.newInstance(FolderBrowseFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;

                case 6:
                    try {
                        fragments[i] = GestureFragment.newInstance(SongListFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;

                // The recognition tab alone also gets the pager's gesture callback.
                case 7:
                    try {
                        fragments[i] = GestureFragment.newInstance(RecognitionFragment.class)
                                .newInstance(getResources().getString(tabStringIds[type]), i);
                        ((GestureFragment) fragments[i]).setGestureCallback(self);
                    } catch (Fragment.InstantiationException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Can be null when the type is unknown, or when creation failed on a slot that was
            // still empty.
            return fragments[i];
        }

        @Override
        public int getItemPosition(Object object) {
            // Recent and all-songs fragments always report 0 and 1, wherever setTabTypes put them.
            // Everything else returns -2, the PagerAdapter value POSITION_NONE, so the pager drops
            // and rebuilds those pages when it refreshes its data.
            if (object instanceof RecentSongsFragment) {
                return 0;
            } else if (object instanceof AlbumsFragment) {
                return 1;
            }
            return -2;
        }

        @Override
        public void onPageSelected(int i) {

        }
    }

}
