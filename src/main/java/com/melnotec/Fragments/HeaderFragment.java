/*
 * Drives the header bar: a scrolling now-playing line and a search box inside a sliding layer.
 * What the search box does depends on searchMode: it filters songs, takes a new folder name, or
 * takes a new playlist name. Two broadcast receivers are registered on the application context in
 * onCreate and removed in onDestroy. One rewrites the now-playing line. The other caches library
 * counts and shows the count for the active tab as the search box's hint through setError.
 * SearchEditText callbacks send typed text and submits to fragments reached through the host,
 * which must be a MainActivity. The toggle methods use the views directly, so they only work after
 * onCreateView.
 */
package com.melnotec.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnotec.R;
import com.melnotec.UI.SearchEditText;
import com.melnotec.service.IPlaybackService;
import com.slidinglayer.SlidingLayer;

import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;
import app.util.UiUtils;

public class HeaderFragment extends Fragment implements SearchEditText.SearchListener {
    private Typeface typeface;
    private FragmentActivity host;
    private String title;
    private String artist;
    private SlidingLayer slidingLayer;
    private TextView titleView;
    private SearchEditText searchBox;
    /**
     * Index of the library tab whose count is shown in the search box, 0 to 7. CountsReceiver sets
     * it from the broadcast "position" extra. It is separate from searchMode.
     */
    private int mode = 0;

    private ResumeCallback callback;
    private String recentSizeSuffix;
    private String totalSizeSuffix;
    private String playlistsSizeSuffix;
    private String artistsSizeSuffix;
    private String albumsSizeSuffix;
    private String recognitionSizeSuffix;
    private String noSongsText;
    private String noRecognitionText;
    private String noArtistsText;
    private String noPlaylistsText;
    private String noAlbumsText;
    /**
     * Cached counts from the counts broadcast. Each one keeps its last value until a broadcast
     * carries a non-negative replacement.
     */
    private Integer totalCount = 0;
    private Integer playlistCount = 0;
    private Integer artistCount = 0;
    private Integer albumCount = 0;
    private Integer recentCount = 0;
    private Integer folderCount = 0;
    private Integer recognitionCount = 0;
    /**
     * Text shown for tab 6. It is replaced only by a non-null "radios" extra.
     */
    private String radioLabel = "Getting genres";
    /**
     * Intents with this action carry songtitle and songartist extras for TitleReceiver.
     */
    final private IntentFilter playFilter = new IntentFilter("com.melnotec.playurlradio");
    private TitleReceiver titleReceiver = new TitleReceiver();
    /**
     * Intents with this action carry the count extras read by CountsReceiver. PlaylistsFragment
     * sends its "lists" count under this action.
     */
    final private IntentFilter countsFilter = new IntentFilter("com.melnotec.totalsongsfilter");
    private CountsReceiver countsReceiver = new CountsReceiver();
    private SearchEditText.SearchListener searchListener = null;

    static final int MODE_RECENT_SONGS = 0;
    static final int MODE_FOLDER = 1;
    static final int MODE_PLAYLIST = 2;

    /**
     * Selects how search-box callbacks are handled. The toggle methods change it, and it is
     * checked in onSearchAction, onTextChanged and onSearchSubmit.
     */
    private int searchMode = 0;

    public interface ResumeCallback {
        void onResumed();
    }


    /**
     * Must be called before the fragment resumes, because onResume calls the callback without a
     * null check.
     */
    public void setResumeCallback(ResumeCallback _callback) {
        callback = _callback;
    }

    @Override
    public void onSearchAction(SearchEditText v, boolean b, View nextFocusDownId, boolean filled) {
        // The casts through the host assume the attached activity is a MainActivity. Any other
        // activity throws ClassCastException.
        MainActivity host = (MainActivity) this.host;
        host.setSearchField(v);
        // When b is false in playlist mode, this resets the recent list's header and calls
        // toggleSearch("open"). That call sets searchMode to MODE_RECENT_SONGS, so the switch
        // below takes the recent-songs branch, not the playlist one.
        if (searchMode == MODE_PLAYLIST && !b) {
            try {
                host.playbackFragment.getSongsFragment().getRecentFragment().songAdapter.resetHeaderState();
            } catch (Exception e) {
                e.printStackTrace();
            }

            host.headerFragment.toggleSearch("open");
        }

        switch (searchMode) {
            case MODE_RECENT_SONGS:
            case MODE_PLAYLIST:
                if (!b) {
                    // Moving focus to the title takes it off the search box when b is false.
                    titleView.requestFocus();
                }
                // The songs fragment's layer and the search cursor both follow b.
                host.playbackFragment.getSongsFragment().setLayerOpen(b);
                searchBox.setCursorVisible(b);
                break;
            case MODE_FOLDER:
                host.playbackFragment.getDirectoryFragment().reloadDirectory();
                break;
        }
        // When b is false and filled is false, the box is emptied and onTextChanged runs with "".
        // In recent-songs mode this reapplies an empty filter to the songs list. Failures here are
        // ignored.
        if (!b && !filled) {
            try {
                v.setText("");
                onTextChanged(v, "");
            } catch (Exception e) {
            }
        }

    }

    /**
     * Takes "open" or any other string, and anything but "open" counts as close. Opening puts the
     * box into folder-name entry: it cancels the activity's current action, uses setError to show
     * a directory-name hint, and sets the folder icon.
     */
    public void toggleFolderSearch(String mode) {
        if (mode.equals("open")) {
            searchMode = MODE_FOLDER;
            ((MainActivity) host).onCancel();
            searchBox.clearFocus();
            titleView.setHorizontallyScrolling(false);

            searchBox.setError(getResources().getString(R.string.directoryname));
            searchBox.setFloatingLabelText(getResources().getString(R.string.entertoreturn));
            searchBox.setFloatingLabel(2);
            searchBox.setIconLeft(R.drawable.folder);
            slidingLayer.openLayer(true);
        }
        else {
            searchBox.clearFocus();
            searchBox.setText("");
            titleView.setHorizontallyScrolling(true);
            // Closing leaves searchMode unchanged. The layer is only closed if folder mode is
            // still active, so a layer opened for another mode stays open.
            if (searchMode == MODE_FOLDER) {
                slidingLayer.closeLayer(true);
            }
        }
    }

    // toggle playlist search
    public void togglePlaylistSearch(String mode) {
        // Opening works like toggleFolderSearch, but the hint asks for a new playlist name and the
        // themed new-playlist icon is used.
        if (mode.equals("open")) {
            searchMode = MODE_PLAYLIST;
            ((MainActivity)host).onCancel();
            searchBox.clearFocus();
            titleView.setHorizontallyScrolling(false);
            searchBox.setError(getResources().getString(R.string.newplsname));
            searchBox.setFloatingLabelText(getResources().getString(R.string.entertoreturn));
            searchBox.setFloatingLabel(2);
            searchBox.setIconLeft(MediaRepository.getInstance().themeManager.newPlaylistIcon);
            slidingLayer.openLayer(true);
        }
        else{
            // Closing does not hide the layer. It goes back to recent-songs search through
            // toggleSearch("open").
            toggleSearch("open");
        }
    }


    /**
     * Builds the now-playing line from the static playback service. If the service is not bound
     * yet, the line is left alone.
     */
    public void refreshFromService(){
        LiquidApplication.logShareImage(getClass().getName() + "mpInterface is ready start");
        IPlaybackService service = MainActivity.playbackService;
        if(service != null){
            try {
                // When MPType is 0, local song metadata is used, and a null title or artist is
                // replaced with a localized placeholder. Any other value reads the stream title
                // and stream URL.
                if(service.MPType() == 0){
                    title = service.getCurrentSongTitle();
                    if(title == null){
                        title = getResources().getString(R.string.notitel);
                    }
                    artist = service.getCurrentSongArtist();
                    if(artist == null){
                        artist = getResources().getString(R.string.noartist);
                    }
                }
                else{
                    title = service.getSteamTitle();
                    artist = service.getSteamUrl();
                    // An empty stream title is replaced by the last radio station name, with a
                    // blank artist. A null stream title throws NullPointerException here, which
                    // the catch below absorbs, and the view keeps its old text.
                    if(title.length() == 0){
                        title = service.GetLastRadioStationName();
                        artist = "";
                    }
                }
                // For example, "Song" and "Band" give "Song  ::  Band" plus ten trailing spaces.
                String text = title + "  ::  " + artist + "          ";
                titleView.setText(UiUtils.toSpanned(text));
                // A marquee TextView only scrolls while it is selected.
                titleView.setSelected(true);
            } catch (RemoteException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        LiquidApplication.logShareImage(getClass().getName() + "mpInterface is ready end");
    }

    @Override
    public void onTextChanged(SearchEditText v, String charSequence) {
        // during search only listen in playback fragment
        if (searchMode != MODE_RECENT_SONGS || charSequence == null) {
            return;
        }

        // Text changes only reach the songs fragment in recent-songs mode. Folder and playlist
        // names typed into the box never filter the list.
        MainActivity activity = (MainActivity) host;
        if (activity.playbackFragment.getSongsFragment() != null) {
            activity.playbackFragment.getSongsFragment().applyFilter(charSequence);
        }
    }


    void clearSearchText() {
        if (searchBox != null) {
            searchBox.setText("");
        }
    }

    @Override
    public void onSearchSubmit(SearchEditText editText) {
        // Submitting in folder mode creates a folder named by the box text. In playlist mode the
        // box text goes to the recent fragment's removeRecent. In recent-songs mode submit does
        // nothing.
        switch (searchMode) {
            case MODE_FOLDER:
                ((MainActivity) host).playbackFragment.getDirectoryFragment().createFolder(getSearchBox().getText().toString());
                break;
            case MODE_PLAYLIST:
                RecentSongsFragment fragment = ((MainActivity) host).playbackFragment.getSongsFragment().getRecentFragment();
                if (fragment != null) {
                    fragment.removeRecent(getSearchBox().getText().toString());
                }
                break;
        }
    }

    /**
     * Handles count broadcasts. They are ignored unless the footer's active window is 2.
     */
    private class CountsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (((MainActivity) host).footerFragment.getActiveWindow() != 2) {
                return;
            }
            try {
                Bundle data = intent.getExtras();
                if (data == null) {
                    return;
                }
                // Each count changes only when its key is present and the value is zero or more.
                // Absent or negative values keep the cached number. One broadcast may update any
                // subset of the counts.
                if (data.containsKey("total")) {
                    int count = data.getInt("total");
                    if (count >= 0) {
                        totalCount = count;
                    }
                }
                if (data.containsKey("recent")) {
                    int count = data.getInt("recent");
                    if (count >= 0) {
                        recentCount = count;
                    }
                }

                if (data.containsKey("lists")) {
                    int count = data.getInt("lists");
                    if (count >= 0) {
                        playlistCount = count;
                    }
                }

                if (data.containsKey("artists")) {
                    int count = data.getInt("artists");
                    if (count >= 0) {
                        artistCount = count;
                    }
                }
                if (data.containsKey("albums")) {
                    int count = data.getInt("albums");
                    if (count >= 0) {
                        albumCount = count;
                    }
                }
                if (data.containsKey("radios")) {
                    String radios = data.getString("radios");
                    if (radios != null) {
                        radioLabel = radios;
                    }
                }
                if (data.containsKey("folders")) {
                    int count = data.getInt("folders");
                    if (count >= 0) {
                        folderCount = count;
                    }
                }

                if (data.containsKey("recognition")) {
                    int count = data.getInt("recognition");
                    if (count >= 0) {
                        recognitionCount = count;
                    }
                }

                // Bundle.getInt returns 0 when "position" is missing, which leaves mode unchanged.
                // Positions start at 1, so position 3 gives mode 2, which shows the artist count.
                int position = data.getInt("position");
                if(position > 0) {
                    mode = position - 1; // position starts at 1
                }

                // Shows the count for the current tab, or that tab's empty text when the count is
                // 0. For example, recentCount 12 in mode 0 shows "12 " followed by
                // recentSizeSuffix. A mode outside 0 to 7 leaves the hint unchanged.
                switch (mode) {
                    case 0:
                        searchBox.setError(recentCount == 0 ? noSongsText : String.valueOf(recentCount) + " " + recentSizeSuffix);
                        break;
                    case 1:
                        searchBox.setError(totalCount == 0 ? noSongsText : String.valueOf(totalCount) + " " + totalSizeSuffix);
                        break;
                    case 2:
                        searchBox.setError(artistCount == 0 ? noArtistsText : String.valueOf(artistCount) + " " + artistsSizeSuffix);
                        break;
                    case 3:
                        searchBox.setError(playlistCount == 0 ? noPlaylistsText : String.valueOf(playlistCount) + " " + playlistsSizeSuffix);
                        break;
                    case 4:
                        searchBox.setError(albumCount == 0 ? noAlbumsText : String.valueOf(albumCount) + " " + albumsSizeSuffix);
                        break;
                    case 5:
                        searchBox.setError(folderCount == 0 ? noSongsText : String.valueOf(folderCount) + " " + totalSizeSuffix);
                        break;
                    case 6:
                        searchBox.setError(radioLabel);
                        break;
                    case 7:
                        searchBox.setError(recognitionCount == 0 ? noRecognitionText : String.valueOf(recognitionCount) + " " + recognitionSizeSuffix);
                        break;
                }

            } catch (Exception e) {

            }
        }
    }
    private class TitleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data == null) {
                return;
            }
            String title = data.getString("songtitle");
            String artist = data.getString("songartist");

            // A broadcast with neither extra is ignored. If only one extra is present,
            // updateNowPlaying shows the fixed placeholder line.
            if (title != null || artist != null) {
                updateNowPlaying(title, artist);
            }
        }
    }

    /**
     * Can be called before the view exists or after it is gone, and returns early in that case.
     * Otherwise it stores the values, including nulls, and rewrites the line.
     */
    public void updateNowPlaying(String songtitle, String songartist) {
        if (titleView == null) { return; }
        title = songtitle;
        artist = songartist;
        if(songtitle == null || songartist == null){
            // If either value is null, this fixed English placeholder is shown instead of the
            // localized no-title and no-artist strings.
            titleView.setText("No title ::  No Artist          ");
        }
        else {
            String text = songtitle + "  ::  " + songartist + "          ";
            titleView.setText(UiUtils.toSpanned(text));
        }
        titleView.setSelected(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Stored here so onCreate can reach the application context and resources before the view
        // is built.
        host = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = MediaRepository.getInstance().getThinTypeface();
        title = getResources().getString(R.string.notitel);
        artist = getResources().getString(R.string.noartist);

        // Count suffixes and empty-tab texts are loaded once, so CountsReceiver can format them
        // without touching resources on each broadcast.
        recentSizeSuffix = getResources().getString(R.string.recentfiltersize);
        totalSizeSuffix = getResources().getString(R.string.totalfiltersize);
        artistsSizeSuffix = getResources().getString(R.string.artistsfiltersize);
        playlistsSizeSuffix = getResources().getString(R.string.plsfiltersize);
        albumsSizeSuffix = getResources().getString(R.string.albumsfiltersize);
        recognitionSizeSuffix = getResources().getString(R.string.totalfiltersize);

        noSongsText = getResources().getString(R.string.nosongs);
        noRecognitionText = getResources().getString(R.string.nosongs);
        noArtistsText = getResources().getString(R.string.noartists);
        noPlaylistsText = getResources().getString(R.string.noplaylists);
        noAlbumsText = getResources().getString(R.string.noalbums);

        // Receivers registered on the application context must be unregistered from that same
        // context, and onDestroy does that. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out.
        host.getApplicationContext().registerReceiver(titleReceiver, playFilter,
                Context.RECEIVER_NOT_EXPORTED);
        host.getApplicationContext().registerReceiver(countsReceiver, countsFilter,
                Context.RECEIVER_NOT_EXPORTED);

        // Kept in a field so onDestroy can drop it from the search box.
        searchListener = HeaderFragment.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragmentheader, container, false);

        slidingLayer = (SlidingLayer) layout.findViewById(R.id.slidingLayer3);
        slidingLayer.setStickTo(-4);
        slidingLayer.setShadowWidth(0);
        slidingLayer.setOffsetWidth(0);
        // With sliding disabled, the layer moves only through the openLayer and closeLayer calls
        // in the toggle methods.
        slidingLayer.setSlidingEnabled(false);

        titleView = (TextView) layout.findViewById(R.id.songTitle);
        titleView.setTypeface(typeface);

        // At first only the title placeholder is shown. The artist appears once refreshFromService
        // or a title broadcast runs.
        titleView.setText(UiUtils.toSpanned(title));

        titleView.setSelected(true);

        searchBox = (SearchEditText) layout.findViewById(R.id.inputSearch);
        searchBox.setIconLeft(MediaRepository.getInstance().themeManager.searchIcon);
        searchBox.setTypeface(typeface);
        searchBox.setInputClick(searchListener);
        // The cursor stays hidden until onSearchAction passes true for b.
        searchBox.setCursorVisible(false);
        titleView.requestFocus();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each unregister is wrapped on its own, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. A failure on the first
        // one must not stop the second.
        try {
            host.getApplicationContext().unregisterReceiver(titleReceiver);
        } catch (Exception e) {
        }
        try {
            host.getApplicationContext().unregisterReceiver(countsReceiver);
        } catch (Exception e) {
        }
        titleReceiver = null;
        countsReceiver = null;
        if (searchBox != null) {
            // Clearing the listener stops SearchEditText from calling back into this fragment
            // after it is destroyed.
            searchBox.setInputClick(null);
        }
        if (searchListener != null) {
            searchListener = null;
        }
        searchBox = null;
    }

    public void toggleSearch(String mode) {
        // Opening switches to recent-songs mode. notifyTextChanged after clearing the text sends
        // the empty string through onTextChanged, so any earlier song filter is removed.
        if (mode.equals("open")) {
            searchMode = MODE_RECENT_SONGS;
            searchBox.clearFocus();
            searchBox.setText("");
            searchBox.notifyTextChanged();
            titleView.setHorizontallyScrolling(false);
            titleView.setSelected(false);
            titleView.clearFocus();
            // While the search layer is open, the title stops scrolling and is cut off with an
            // ellipsis. Closing restores the marquee.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            searchBox.setIconLeft(MediaRepository.getInstance().themeManager.searchIcon);
            searchBox.setFloatingLabelText(getResources().getString(R.string.search));
            searchBox.setFloatingLabel(2);
            slidingLayer.openLayer(true);
        } else {
            searchBox.clearFocus();
            searchBox.setText("");
            titleView.setHorizontallyScrolling(true);
            titleView.setSelected(true);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            slidingLayer.closeLayer(true);
            MainActivity activity = (MainActivity) host;
            // Closing reloads the directory listing if the directory fragment exists, so a folder
            // created while searching shows up.
            if (activity.playbackFragment.getDirectoryFragment() != null) {
                activity.playbackFragment.getDirectoryFragment().reloadDirectory();
            }
        }
    }

    public SearchEditText getSearchBox() {
        return searchBox;
    }


    @Override
    public void onResume() {
        super.onResume();
        callback.onResumed();
    }

}
