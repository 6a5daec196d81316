/*
 * Shows the tags, artist information and lyrics for one media item in a swipeable tab pager, or a
 * single recognition page or artist-data page in its two single-page modes. loadMedia clears the
 * tabs, reads local tags from the media store and starts two artwork tasks. setFingerPrintTags
 * then starts a TrackInfoLoader, whose onTagsLoaded either parses a list of search candidates or
 * takes one fast fingerprint result. The chosen tags go through applyTagResults or
 * showFingerPrintTags, which start the cover, artist-info or lyric task for the page held in
 * fingerprintPage. Each task reports back through the listener methods here, which write into page
 * fragments looked up through the adapter.
 */
package com.melnotec.Fragments;

import app.pager.GestureFragment;
import app.pager.SwipeTabsFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.artwork.AudioAlbumArtTask;
import app.artwork.ContentArtworkTask;
import app.callback.BitmapCallback;
import app.callback.PageListener;
import app.parse.ResultTags;
import app.parse.SearchResults;
import app.recognition.LyricRetriever;
import app.recognition.LyricSearcher;
import app.recognition.MusicInfoFetcher;
import app.recognition.TrackInfoListener;
import app.recognition.TrackInfoLoader;
import app.util.LiquidApplication;
import app.util.MainActivity;
import app.util.MediaRepository;

import com.melnotec.R;
import com.melnotec.UI.SwipeyTabs;
import com.melnotec.service.CloudObject;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import recognition.FingerprintResult;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import app.query.CloudQuery;

/**
 * The fragment registers itself as the listener of every task it creates, so callbacks can arrive
 * after the pager has changed mode. For that reason many callbacks check the type of the first
 * page before they cast. Because getItem maps every position to the current mode's slot,
 * adapter.getItem(n) returns the recognition page for any n in constant mode, and the artist-data
 * page for any n in artist mode.
 */
public class SongTagPagerFragment extends SwipeTabsFragment implements SwipeyTabs.OnPageListener,
        MusicInfoFetcher.InfoListener, LyricRetriever.RetrieveCallback, LyricSearcher.SearchCallback,
        TrackInfoListener, MusicInfoFetcher.CoverListener, PageListener<CloudObject>, BitmapCallback {

    /**
     * When true, the pager shows only the recognition page in slot 3. Enabling it through
     * setConstantRecognitionMode clears artistMode.
     */
    private boolean constantRecognitionMode = false;
    /**
     * When true, the pager shows only the artist-data page in slot 4. getItem tests this flag
     * after constantRecognitionMode, so slot 4 would win if both were set. The setters clear the
     * other flag whenever they enable one.
     */
    private boolean artistMode = false;
    /**
     * Set by each mode change before setupTabs. While it is set, getItemPosition asks the pager to
     * recreate its pages, and the next getItem call clears it.
     */
    private boolean needsRefresh = false;
    /**
     * Set inside getItem when it returns the artist-data page, or the recognition page during a
     * refresh. Only clearPendingSwitch resets it, and callers read it through isPendingSwitch.
     */
    private boolean pendingSwitch = false;

    /**
     * Slots 0 to 2 hold the three normal tabs, slot 3 the recognition page and slot 4 the artist
     * data page. getItem never fills a higher slot. Pages are created on first lookup and
     * reused after that.
     */
    private final Fragment[] pages = new Fragment[10];
    /**
     * String resources of the three normal tabs, in slot order. The array's length is the normal
     * page count in getCount and the size of the getTitles array, so the two always agree.
     */
    private final int[] tabTitleIds = new int[]{
            R.string.songinfo, R.string.artistinfo, R.string.lyric};

    /**
     * title through coverUrl hold the currently chosen remote result. They are filled either by
     * applyCurrentResult from a search candidate or by onTagsLoaded from a fast fingerprint
     * result, and loadMedia sets them back to null.
     */
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;
    private String coverUrl;
    /**
     * Raw JSON from the non-fast recognizer. applyTagResults takes its first branch only when the
     * "status" entry equals "ok".
     */
    private JSONObject resultJson;

    /**
     * Filled by loadMedia from indices 0, 1 and 2 of the queryMediaTags array. They are used as
     * fallbacks when the remote tags are missing, or when the loader's duration is too large.
     */
    private String localTitle;
    private String localArtist;
    private String localAlbum;
    /**
     * Set in onCreate to the smaller of the theme's maximum cover size and the screen's shorter
     * side, for example min(800, min(1080, 1920)) = 800. Both artwork tasks receive this value.
     */
    private int coverSize;
    /**
     * Cursor over the parsed search candidates. nextResult and previousResult move it in step with
     * resultIndex.
     */
    private SearchResults resultParser;
    /**
     * Number of parsed candidates, capped at 300 in onTagsLoaded. loadMedia resets it to 0.
     */
    private int resultCount;
    /**
     * One flag per candidate. All flags start true when results arrive, and onInfoEmpty sets the
     * current candidate's flag to false.
     */
    private Boolean[] resultMatches;
    /**
     * Ranges from 0 to resultCount inclusive. The value resultCount is not a candidate: it means
     * the recognizer is run again.
     */
    private int resultIndex;
    /**
     * Query of type 1, started by queryCloud. stopLastFmTask cancels it, but only while lastFmTask
     * is not null.
     */
    private CloudQuery cloudQueryTask;
    /**
     * Query of type 0, started by queryCloud. stopChromaTask cancels it, but only while chromaTask
     * is not null.
     */
    private CloudQuery tagQueryTask;

    /**
     * Shared by createArtistTask and createCoverTask, so starting either one stops the fetcher the
     * other one started.
     */
    private MusicInfoFetcher artistTask = null;
    /**
     * Its search key lets createSoundCloudInfo skip a repeated search. setArtistMode(false)
     * reloads it.
     */
    private LyricSearcher lastFmTask = null;
    private LyricRetriever lyricTask = null;
    /**
     * Besides delivering tags, its duration field is divided by 1000 and compared with 900 in
     * showFingerPrintTags to choose between remote and local tags.
     */
    private TrackInfoLoader chromaTask = null;

    /**
     * Set by loadMedia. createChromaTagTask does nothing while it is null.
     */
    private String mediaId = null;
    /**
     * Both artwork task fields use the plain AsyncTask type, so stopLocalCoverTask checks the
     * concrete type before it clears the listener.
     */
    private AsyncTask<Void, Void, Bitmap> localCoverTask = null;
    private AsyncTask<Void, Void, Bitmap> thumbnailTask = null;
    /**
     * Selects which page the next tag result feeds: 0 for song, 1 for artist, 2 for lyrics.
     * setFingerPrintTags also accepts 4, but neither showFingerPrintTags nor applyTagResults has a
     * case for 4, so no follow-up task starts for it.
     */
    private int fingerprintPage = 0;
    /**
     * Updated by onPageChosen only while the footer's active window is 3. getCurrentFragment and
     * getTitleView read it.
     */
    private int currentPage = 0;
    /**
     * queryMediaTags reads columns 0, 1 and 2 by index, so the order here decides which tag lands
     * in which slot. YEAR and DURATION are requested but not read there.
     */
    private final String[] cursorColumns = {
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION
    };

    /**
     * Returns true when the index sits on the re-run slot, or when any candidate is still flagged
     * as a match. With resultCount 3 and flags {false, true, false} it returns true; with all
     * three false it returns false. With resultCount 0 and resultIndex 0 it returns true before
     * looking at the flags.
     */
    private boolean allMatched() {
        if (resultIndex == resultCount) {
            return true;
        }
        if (resultMatches == null) {
            return false;
        }
        for (int i = 0; i < resultCount; ++i) {
            if (resultMatches[i]) return true;
        }
        return false;
    }

    /**
     * Stops whatever fetcher artistTask holds, then starts an artist lookup whose image arrives
     * through onCoverLoaded or onCoverError. Failures are only logged.
     */
    private void createArtistTask(final String artist) {
        try {
            MediaRepository.log(Log.VERBOSE, this, "createArtistTask");
            stopArtistTask();
            artistTask = new MusicInfoFetcher(host);
            artistTask.setCoverListener(this);
            artistTask.fetchArtist(artist);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stops the previous loader first, so its detached listener cannot deliver stale tags into the
     * new run. This path passes 1 to retrieveTag, while the re-run paths in nextResult,
     * previousResult and onInfoEmpty pass 0.
     */
    private void createChromaTagTask() {
        MediaRepository.log(Log.VERBOSE, this, "createChromaTagTask");
        stopChromaTask();
        final String mediaID = mediaId;
        if (mediaID == null) {
            MediaRepository.log(Log.VERBOSE, this, "MediaID = " + null);
            return;
        }
        chromaTask = new TrackInfoLoader(host, mediaID);
        chromaTask.setListener(this);
        chromaTask.retrieveTag(1);
    }

    /**
     * Replaces any fetcher in artistTask with a track lookup. The lookup receives the given values
     * together with the current remote title, artist and coverUrl fields. Results come back
     * through the InfoListener callbacks this class implements.
     */
    private void createCoverTask(String title, String artist, String album,
                                 String year, String duration, String path,
                                 final String coverUrl) {
        try {
            MediaRepository.log(Log.VERBOSE, this, "createCoverTask");
            stopArtistTask();
            artistTask = new MusicInfoFetcher(host);
            artistTask.setInfoListener(this);
            artistTask.lookupTrack(title, artist, album, year, duration,
                    path, this.title, this.artist, this.coverUrl,
                    coverUrl);
        } catch (Exception e) {
            MediaRepository.log(Log.INFO, this, e.getMessage());
            e.printStackTrace();
        }
    }

    private void createLastFmInfoTask(String artist, String album, String path, final String coverUrl) {
        // A null artist means there is nothing to search, so only the loading state of the slot-4
        // page is ended.
        if (artist == null) {
            final LastFmDataFragment fragment = (LastFmDataFragment) adapter.getItem(4);
            fragment.setLoading(false);
        } else {
            try {
                MediaRepository.log(Log.VERBOSE, this, "createLastFmInfoTask");
                stopLastFmTask();
                lastFmTask = new LyricSearcher(host);
                lastFmTask.setCallback(SongTagPagerFragment.this);
                lastFmTask.search(artist, album, path, coverUrl);
                // Also starts the artist image lookup, which replaces any track lookup running in
                // artistTask.
                onArtistName(artist);
            } catch (Exception e) {
                // If the search could not be started, loading is ended so the slot-4 page does not
                // keep its spinner.
                final LastFmDataFragment fragment = (LastFmDataFragment) adapter.getItem(4);
                fragment.setLoading(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * retrieveLyric takes the title first, so callers pass the artist before the title and this
     * method swaps them.
     */
    private void createLyricTask(String artist, String title) {
        MediaRepository.log(Log.VERBOSE, this, "createLyricTask");
        stopLyricTask();
        lyricTask = new LyricRetriever(host);
        lyricTask.setCallback(SongTagPagerFragment.this);
        lyricTask.retrieveLyric(title, artist);
    }

    /**
     * Because getItem maps position 0 to the slot of the current mode, the type of this page tells
     * which mode the pager is in.
     */
    private Fragment getFirstTab() {
        return adapter.getItem(0);
    }

    /**
     * Always returns a three-element array; entries stay null when the query fails. An empty
     * cursor makes getString throw, and the catch leaves the tags null. The method reads only the
     * first row.
     */
    private String[] queryMediaTags(Context context, final String mediaId) {
        final String[] tags = new String[3];
        Cursor cursor = null;
        try {
            // The media id is appended as the last path segment of the external audio content URI.
            final Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
            cursor = context.getContentResolver().query(Uri.parse(uri.toString()),
                    cursorColumns, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                tags[1] = cursor.getString(0);
                tags[0] = cursor.getString(1);
                tags[2] = cursor.getString(2);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // Closed in finally, so the cursor is released on every path, including when a read
            // throws.
            if (cursor != null) cursor.close();
        }
        return tags;
    }

    /**
     * True only in constant recognition mode, because only then does position 0 return the slot-3
     * page.
     */
    private boolean hasRecognizerPage() {
        return adapter.getItem(0) instanceof OnlineRecognitionFragment;
    }

    /**
     * Receives the fingerprint result's path and passes it on unchanged.
     */
    private void runFastRecognition(String title) {
        showFingerPrintTags(title);
    }

    /**
     * Used after a fast fingerprint result, which onTagsLoaded has already copied into title,
     * artist and coverUrl. Only the page selected by fingerprintPage gets a follow-up task, and
     * any exception is only printed.
     */
    @SuppressLint("SwitchIntDef")
    private void showFingerPrintTags(String path) {
        try {
            switch (fingerprintPage) {
                case 0: {
                    final SwipeyTabSongTagFragment songFragment =
                            (SwipeyTabSongTagFragment) adapter.getItem(0);
                    songFragment.setTags(title, artist, album);
                    // The record dot and song id appear only for a non-empty title.
                    if (title != null && title.length() > 0) {
                        final View recDot = songFragment.getFab();
                        if (recDot != null) recDot.setVisibility(View.VISIBLE);
                        songFragment.setSongId(title);
                    }
                    createCoverTask(title, artist, coverUrl, null, null, null, path);
                    break;
                }
                case 1:
                    // The literal text "null" counts as a missing title, the same as a null
                    // reference.
                    if (title != null && !title.equals("null")) {
                        if (chromaTask != null) {
                            // Example: a duration of 240000 gives 240, which is below 900, so the
                            // remote tags are used. A duration of 1200000 gives 1200, so the local
                            // tags are used instead.
                            if (chromaTask.duration / 1000 < 900) {
                                createLastFmInfoTask(title, artist, coverUrl, null);
                            } else {
                                createLastFmInfoTask(localTitle, localArtist, localAlbum, null);
                            }
                        } else {
                            createLastFmInfoTask(title, artist, coverUrl, null);
                        }
                    } else {
                        createLastFmInfoTask(localTitle, artist, coverUrl, null);
                    }
                    break;
                case 2:
                    if (chromaTask != null) {
                        if (chromaTask.duration / 1000 < 900) {
                            createLyricTask(artist, title);
                        } else {
                            createLyricTask(localTitle, localArtist);
                        }
                    } else {
                        createLyricTask(artist, title);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds the chosen search candidate to the page selected by fingerprintPage. The branch taken
     * when the status is not "ok" differs only in the lyrics case, which queries with the local
     * tags. If resultJson is null, the status lookup throws and the catch hides the song page's
     * spinner.
     */
    @SuppressLint("SwitchIntDef")
    private void applyTagResults() {
        try {
            // The constant comes first in the comparison, so a missing status takes the else
            // branch without throwing.
            if ("ok".equals(resultJson.get("status"))) {
                switch (fingerprintPage) {
                    case 0: {
                        final SwipeyTabSongTagFragment songFragment =
                                (SwipeyTabSongTagFragment) adapter.getItem(0);
                        songFragment.updateProgressVisibility(true);
                        songFragment.playTagAnimation(true);
                        // Starts the cover lookup before setTags runs. Its progress and result
                        // reach the song page through onProgress and onInfoLoaded.
                        createCoverTask(localTitle, localArtist, localAlbum, album, year,
                                duration, null);
                        songFragment.setTags(title, artist, album);
                        if (title != null) {
                            final View recDot = songFragment.getFab();
                            if (recDot != null) recDot.setVisibility(View.VISIBLE);
                            songFragment.setSongId(title);
                        } else if (localTitle != null) {
                            final SwipeyTabSongTagFragment firstFragment =
                                    (SwipeyTabSongTagFragment) adapter.getItem(0);
                            final View recDot = firstFragment.getFab();
                            if (recDot != null) recDot.setVisibility(View.VISIBLE);
                            firstFragment.setSongId(localTitle);
                        }
                        break;
                    }
                    case 1: {
                        final ArtistDataFragment artistFragment =
                                (ArtistDataFragment) adapter.getItem(1);
                        artistFragment.showProgress(true);
                        artistFragment.setDescription(R.string.fetchartistwiki);
                        artistFragment.showButtons(true);
                        createLastFmInfoTask(localTitle, localArtist, localAlbum, genre);
                        break;
                    }
                    case 2: {
                        final LyricsFragment lyricsFragment =
                                (LyricsFragment) adapter.getItem(2);
                        lyricsFragment.setProgressVisibleAsync(true);
                        lyricsFragment.setLyrics(R.string.fetchlyricswiki);
                        lyricsFragment.setButtonsVisibleAsync(true);
                        createLyricTask(artist, title);
                        break;
                    }
                }
            } else {
                // Status is not "ok": the same page updates as above.
                switch (fingerprintPage) {
                    case 0: {
                        final SwipeyTabSongTagFragment songFragment =
                                (SwipeyTabSongTagFragment) adapter.getItem(0);
                        songFragment.updateProgressVisibility(true);
                        songFragment.playTagAnimation(true);
                        createCoverTask(localTitle, localArtist, localAlbum, album, year,
                                duration, null);
                        songFragment.setTags(title, artist, album);
                        if (title != null) {
                            final View recDot = songFragment.getFab();
                            if (recDot != null) recDot.setVisibility(View.VISIBLE);
                            songFragment.setSongId(title);
                        } else if (localTitle != null) {
                            final View recDot = songFragment.getFab();
                            if (recDot != null) recDot.setVisibility(View.VISIBLE);
                            songFragment.setSongId(localTitle);
                        }
                        break;
                    }
                    case 1: {
                        final ArtistDataFragment artistFragment =
                                (ArtistDataFragment) adapter.getItem(1);
                        artistFragment.showProgress(true);
                        artistFragment.setDescription(R.string.fetchartistwiki);
                        artistFragment.showButtons(true);
                        createLastFmInfoTask(localTitle, localArtist, localAlbum, genre);
                        break;
                    }
                    case 2: {
                        final LyricsFragment lyricsFragment =
                                (LyricsFragment) adapter.getItem(2);
                        lyricsFragment.setProgressVisibleAsync(true);
                        lyricsFragment.setLyrics(R.string.fetchlyricswiki);
                        lyricsFragment.setButtonsVisibleAsync(true);
                        createLyricTask(localTitle, localArtist);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // The type check keeps the cast from throwing again when the pager is in a single-page
            // mode.
            if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment songFragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                songFragment.updateProgressVisibility(false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Copies the candidate under the parser's cursor into the remote tag fields. applyTagResults
     * runs even if the copy threw partway, and then any fields not yet assigned keep their earlier
     * values.
     */
    private void applyCurrentResult() {
        try {
            final ResultTags stringCollection = resultParser.getCurrent();
            title = stringCollection.title;
            genre = stringCollection.genre;
            // The release ids are what the cover task reads in the year and duration slots.
            duration = stringCollection.releaseGroupId;
            artist = stringCollection.artistName;
            album = stringCollection.releaseGroupTitle;
            year = stringCollection.releaseId;
            coverUrl = stringCollection.coverUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyTagResults();
    }

    /**
     * The callback is cleared before cancelling, so a result that is already on its way is not
     * delivered. The field itself is not cleared.
     */
    private void stopLyricTask() {
        if (lyricTask != null) {
            try {
                lyricTask.setCallback(null);
                lyricTask.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also cancels the type 0 cloud query, but only when a loader exists.
     */
    private void stopChromaTask() {
        if (chromaTask != null) {
            try {
                chromaTask.setListener(null);
                chromaTask.cancelTasks();
                if (tagQueryTask != null) {
                    tagQueryTask.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also cancels the type 1 cloud query, but only when a search task exists.
     */
    private void stopLastFmTask() {
        if (lastFmTask != null) {
            try {
                lastFmTask.setCallback(null);
                lastFmTask.cancel();
                if (cloudQueryTask != null) {
                    cloudQueryTask.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyFragmentSelectionOnUi() {
        if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
            final SwipeyTabSongTagFragment fragment =
                    (SwipeyTabSongTagFragment) adapter.getItem(0);
            fragment.hideNavButtonsOnUi();
        }
    }

    /**
     * Clears each task's listener before cancelling, so a finished bitmap cannot reach this
     * fragment. Tasks that have already finished are not cancelled. Both fields are set to null in
     * every case.
     */
    private void stopLocalCoverTask() {
        if (localCoverTask instanceof AudioAlbumArtTask) {
            ((AudioAlbumArtTask) localCoverTask).clearListener();
            if (localCoverTask.getStatus() != AsyncTask.Status.FINISHED)
                localCoverTask.cancel(true);
        }
        localCoverTask = null;
        if (thumbnailTask instanceof ContentArtworkTask) {
            ((ContentArtworkTask) thumbnailTask).clearListener();
            if (thumbnailTask.getStatus() != AsyncTask.Status.FINISHED)
                thumbnailTask.cancel(true);
        }
        thumbnailTask = null;
    }

    /**
     * Null bitmaps are ignored. In normal mode the image goes to the artist tab; in artist mode it
     * goes to the slot-4 page. In constant recognition mode the lookup returns the recognition
     * page, the cast throws, and the catch drops the image.
     */
    private void setCoverBitmap(final Bitmap bitmap) {
        if (bitmap != null) try {
            if (getFirstTab() instanceof SwipeyTabSongTagFragment) {
                final ArtistDataFragment fragment =
                        (ArtistDataFragment) adapter.getItem(1);
                fragment.setImage(bitmap);
            } else {
                final LastFmDataFragment fragment =
                        (LastFmDataFragment) adapter.getItem(4);
                fragment.setImage(bitmap);
            }
        } catch (final Exception e) {
            // ignore
        }
    }

    /**
     * Reads three map keys: "ok" as a Boolean, "hidenextprev" whose presence alone hides the
     * navigation buttons, and "bmp" as the cover bitmap. A missing or false "ok" only stops the
     * animation and the spinner.
     */
    @Override
    public void onInfoLoaded(Map<String, Object> params) {
        try {
            if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment fragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                fragment.stopCoverAnimationAsync();
                fragment.updateProgressVisibility(false);
                final Boolean ok = (Boolean) params.get("ok");
                if (ok != null && ok) {
                    if (params.containsKey("hidenextprev")) {
                        applyFragmentSelectionOnUi();
                    }
                    fragment.setSourceBitmap((Bitmap) params.get("bmp"));
                }
                fragment.updateProgressVisibility(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only callback that checks for a missing adapter. In normal mode it clears the spinners
     * on all three tabs and shows the error text on the artist and lyrics tabs; in artist mode it
     * only ends loading.
     */
    @Override
    public void onFailure() {
        if (adapter == null) return;
        if (getFirstTab() instanceof SwipeyTabSongTagFragment) {
            ((SwipeyTabSongTagFragment) adapter.getItem(0)).updateProgressVisibility(false);
            ((ArtistDataFragment) adapter.getItem(1)).showProgress(false);
            ((ArtistDataFragment) adapter.getItem(1)).setDescription(R.string.chromaerror);
            ((LyricsFragment) adapter.getItem(2)).setProgressVisibleAsync(false);
            ((LyricsFragment) adapter.getItem(2)).setLyrics(R.string.chromaerror);
        } else if (getFirstTab() instanceof LastFmDataFragment) {
            ((LastFmDataFragment) adapter.getItem(4)).setLoading(false);
        }
    }

    /**
     * Replaces the lyrics spinner with the no-lyrics text.
     */
    @Override
    public void onLyricsNotFound() {
        final LyricsFragment lyricsFragment =
                (LyricsFragment) adapter.getItem(2);
        lyricsFragment.setProgressVisibleAsync(false);
        lyricsFragment.setLyrics(R.string.nolyric);
    }

    /**
     * Marks the current candidate as a non-match. Only when no candidate is flagged any more, and
     * the index is not on the re-run slot, is the loader started again with 0. Example: two
     * candidates whose flags both become false start a re-run, while the index stays where it is.
     */
    @Override
    public void onInfoEmpty() {
        try {
            if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment songFragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                songFragment.updateProgressVisibility(false);
                if (resultMatches != null && resultIndex < resultCount) {
                    resultMatches[resultIndex] = false;
                }
                if (!allMatched()) {
                    songFragment.updateProgressVisibility(true);
                    stopChromaTask();
                    chromaTask = new TrackInfoLoader(host, mediaId);
                    chromaTask.setListener(this);
                    chromaTask.retrieveTag(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCoverLoaded(Bitmap bitmap) {
        setCoverBitmap(bitmap);
    }

    /**
     * Returns to the normal three-tab mode by clearing both flags, and moves to the first page
     * before the tabs are rebuilt.
     */
    void resetMode() {
        viewPager.setCurrentItem(0, false);
        needsRefresh = true;
        artistMode = false;
        constantRecognitionMode = false;
        setupTabs();
    }

    /**
     * Forwarded only while the first page is the song page.
     */
    public void setSlidingLayer(SlidingLayer panel) {
        if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
            final SwipeyTabSongTagFragment fragment =
                    (SwipeyTabSongTagFragment) adapter.getItem(0);
            fragment.onSlidingLayerClosed(panel);
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, boolean updateMain) {
        // updateMain decides whether the song tab gets the bitmap too; see applyCover.
        applyCover(bitmap, updateMain);
    }

    /**
     * Returns the record dot only in normal mode while the first page is current; in every other
     * case it returns null.
     */
    @SuppressLint("SwitchIntDef")
    public View getTitleView() {
        if (!constantRecognitionMode && !artistMode && currentPage == 0) {
            return ((SwipeyTabSongTagFragment) adapter.getItem(0)).getFab();
        }
        return null;
    }

    @Override
    public void onCoverError() {
        Log.w(getClass().getName(), "Artist image error");
    }

    /**
     * Hides the spinner, the cover animation, the navigation buttons and the cover view on the
     * song page.
     */
    @Override
    public void onInfoError() {
        try {
            if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment songFragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                songFragment.updateProgressVisibility(false);
                songFragment.stopCoverAnimationAsync();
                songFragment.hideNavButtonsOnUi();
                songFragment.hideCoverViewOnUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isPendingSwitch() {
        return pendingSwitch;
    }

    boolean isConstantRecognitionMode() {
        return constantRecognitionMode;
    }

    boolean isArtistMode() {
        return artistMode;
    }

    /**
     * Uses the pager's current tab position, not currentPage, so it does not depend on the footer
     * window check in onPageChosen.
     */
    void notifySongTabShown() {
        if (!constantRecognitionMode && !artistMode &&
                getCurrentTabPosition() == 0 &&
                adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
            ((SwipeyTabSongTagFragment) adapter.getItem(0)).notifyPlayerRefresh();
        }
    }

    /**
     * The message is not used. Both modes show the same no-artist text.
     */
    @Override
    public void onError(String message) {
        if (getFirstTab() instanceof SwipeyTabSongTagFragment) {
            final ArtistDataFragment fragment =
                    (ArtistDataFragment) adapter.getItem(1);
            fragment.showProgress(false);
            fragment.setDescription(R.string.noartist);
        } else if (getFirstTab() instanceof LastFmDataFragment) {
            final LastFmDataFragment fragment =
                    (LastFmDataFragment) adapter.getItem(4);
            fragment.setLoading(false);
            fragment.setData(R.string.noartist);
        }
    }

    /**
     * Returns one title in either single-page mode and three otherwise, which matches
     * TagPagerAdapter.getCount.
     */
    @Override
    public String[] getTitles() {
        if (constantRecognitionMode) {
            return new String[]{getResources().getString(R.string.constantrecognition)};
        }
        if (artistMode) {
            return new String[]{getResources().getString(R.string.artistData)};
        }
        final String[] titles = new String[tabTitleIds.length];
        for (int i = 0; i < tabTitleIds.length; i++) {
            titles[i] = getResources().getString(tabTitleIds[i]);
        }
        return titles;
    }

    /**
     * The index wraps over resultCount + 1 slots. Example with resultCount 3: from 2 the index
     * becomes 3, the re-run slot, so the loader starts again; from 3 it becomes 4 % 4 = 0, and the
     * parser is advanced. With resultCount 0 every call lands on the re-run slot.
     */
    void nextResult() {
        ++resultIndex;
        resultIndex = resultIndex % (resultCount + 1);
        if (resultIndex == resultCount) {
            ((SwipeyTabSongTagFragment) adapter.getItem(0)).updateProgressVisibility(true);
            stopChromaTask();
            chromaTask = new TrackInfoLoader(host, mediaId);
            chromaTask.setListener(this);
            chromaTask.retrieveTag(0);
        } else try {
            resultParser.next();
            applyCurrentResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stepping back from 0 wraps to the re-run slot. From the re-run slot it goes to resultCount -
     * 1 and moves the parser back. Example with resultCount 3: the index goes 0, then 3 (re-run),
     * then 2.
     */
    void previousResult() {
        try {
            --resultIndex;
            if (resultIndex < 0) {
                resultIndex = resultCount;
            }
            if (resultIndex == resultCount) {
                ((SwipeyTabSongTagFragment) adapter.getItem(0)).updateProgressVisibility(true);
                stopChromaTask();
                chromaTask = new TrackInfoLoader(host, mediaId);
                chromaTask.setListener(this);
                chromaTask.retrieveTag(0);
            } else {
                resultParser.previous();
                applyCurrentResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clearPendingSwitch() {
        pendingSwitch = false;
    }

    /**
     * Resets the cover view before every progress update.
     */
    @Override
    public void onProgress(float progress) {
        try {
            if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment songFragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                songFragment.resetCoverViewOnUi();
                songFragment.updateCoverProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setConstantRecognitionMode(boolean isConstant) {
        // Moves to the first page before changing the flags. needsRefresh lets setupTabs
        // recreate the pages for the new page count. Enabling clears artist mode; disabling leaves
        // it as it is.
        viewPager.setCurrentItem(0, false);
        needsRefresh = true;
        if (isConstant) artistMode = false;
        constantRecognitionMode = isConstant;
        setupTabs();
    }

    /**
     * Stores the adapter in the field and returns it; onCreateView assigns the same value again.
     */
    @Override
    public TabPagerAdapter createAdapter() {
        adapter = new TagPagerAdapter(host, childManager);
        return adapter;
    }

    void setFingerprintPage(int page) {
        fingerprintPage = page;
    }

    /**
     * The message is logged on every call, but the cloud list is hidden only when error_min is 0
     * and the song page is showing.
     */
    @Override
    public void onItemsMoved(int error_min, int error_maj) {
        try {
            Log.w(getClass().getName(), "no cloud result");
            if (error_min == 0 && adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment fragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                fragment.hideCloudList();
            }
        } catch (Exception e) {
            // no-operation
        }
    }

    /**
     * Puts a placeholder and a spinner on the target page, then starts the tag loader for any page
     * value. Page 0 is updated only while the song page is first. Pages 1, 2 and 4 are cast
     * without a check, so a cast failure throws out of this method before the loader starts.
     */
    @SuppressLint("SwitchIntDef")
    void setFingerPrintTags(int page) {
        MediaRepository.log(Log.VERBOSE, this, "setFingerPrintTags page " + page);
        this.fingerprintPage = page;
        switch (page) {
            case 0:
                if (adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                    final SwipeyTabSongTagFragment fragment =
                            (SwipeyTabSongTagFragment) adapter.getItem(0);
                    fragment.updateProgressVisibility(true);
                }
                break;
            case 1:
                final ArtistDataFragment artistFragment =
                        (ArtistDataFragment) adapter.getItem(1);
                artistFragment.setDescription(R.string.fetchartistwiki);
                artistFragment.showProgress(true);
                break;
            case 4:
                final LastFmDataFragment lastFmFragment =
                        (LastFmDataFragment) adapter.getItem(4);
                lastFmFragment.setData(R.string.fetchartistwiki);
                lastFmFragment.setLoading(true);
                break;
            case 2:
                final LyricsFragment lyricsFragment =
                        (LyricsFragment) adapter.getItem(2);
                lyricsFragment.setLyrics(R.string.fetchlyricswiki);
                lyricsFragment.setProgressVisibleAsync(true);
                break;
        }
        createChromaTagTask();
    }

    void setPendingSwitch() {
        pendingSwitch = true;
    }

    /**
     * Animated move, unlike the mode switches, which jump to page 0 without animation.
     */
    public void setCurrentTab(int item) {
        try {
            viewPager.setCurrentItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving artist mode shows the theme's default cover on the slot-4 page and reloads the last
     * search. Enabling it clears constant recognition mode. The flag is assigned only after that,
     * so the lookup of slot 4 still uses the previous mode.
     */
    void setArtistMode(boolean isArtistMode) {
        viewPager.setCurrentItem(0, false);
        needsRefresh = true;
        if (isArtistMode) {
            constantRecognitionMode = false;
        } else {
            if (lastFmTask != null) {
                try {
                    ((LastFmDataFragment) adapter.getItem(4))
                            .setImage(MediaRepository.getInstance().themeManager.coverBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastFmTask.reload();
            }
        }
        artistMode = isArtistMode;
        setupTabs();
    }

    /**
     * Only in normal mode is position 0 the song page, so the cast is guarded by the mode flags.
     */
    void attachToSongTab() {
        if (!constantRecognitionMode && !artistMode) {
            final SwipeyTabSongTagFragment songFragment =
                    (SwipeyTabSongTagFragment) adapter.getItem(0);
            songFragment.setListener(this);
        }
    }

    /**
     * The list is shown only when error_min is 0 and the song page is first; fetchID and error_maj
     * are not used.
     */
    @Override
    public void onPageLoaded(int error_min, List<CloudObject> items, int error_maj, String fetchID) {
        try {
            if (error_min == 0 && adapter.getItem(0) instanceof SwipeyTabSongTagFragment) {
                final SwipeyTabSongTagFragment fragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                fragment.showCloudList(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 stores its query in cloudQueryTask and type 0 in tagQueryTask; any other type is
     * ignored. Both fetch the first page using the repository's page size.
     */
    void queryCloud(int type, String query) {
        switch (type) {
            case 1:
                try {
                    LiquidApplication.logEvent("SoundCloudQuery", "query", "CloudParse");
                    cloudQueryTask = new CloudQuery(type);
                    cloudQueryTask.setQuery(query, MediaRepository.pageSize, 0);
                    cloudQueryTask.setListener(this);
                    cloudQueryTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                try {
                    tagQueryTask = new CloudQuery(type);
                    LiquidApplication.logEvent("SoundCloudQuery", "query", "TagView");
                    tagQueryTask.setQuery(query, MediaRepository.pageSize, 0);
                    tagQueryTask.setListener(this);
                    tagQueryTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stops the artwork, loader, lyric, fetcher and search tasks; the cloud queries are cancelled
     * only through the loader and search stops.
     */
    void stopAllTasks() {
        // reset workers states
        stopLocalCoverTask();
        stopChromaTask();
        stopLyricTask();
        stopArtistTask();
        stopLastFmTask();
    }

    /**
     * Skips a null title, and a title equal to the key of the search already held in lastFmTask.
     * Otherwise it resets the slot-4 page to the default cover, an empty text and a spinner before
     * the search starts.
     */
    void createSoundCloudInfo(String title, String artist) {
        if (title == null) return;
        if (lastFmTask != null &&
                title.equals(lastFmTask.getSearchKey())) return;
        Log.e(getClass().getName(), "CreateSoundCloudInfoFragment");
        final LastFmDataFragment fragment =
                (LastFmDataFragment) adapter.getItem(4);
        fragment.setImage(MediaRepository.getInstance().themeManager.coverBitmap);
        fragment.setLoading(true);
        fragment.clearText();
        createLastFmInfoTask(title, artist, null, null);
    }

    /**
     * currentPage is updated only under the footer window check, so this can lag behind the
     * pager's real position.
     */
    Fragment getCurrentFragment() {
        return adapter.getItem(currentPage);
    }

    /**
     * Detaches the info listener before cancelling, so a track result that is already on its way
     * is not delivered.
     */
    void stopArtistTask() {
        if (artistTask != null) {
            try {
                artistTask.setInfoListener(null);
                artistTask.cancelTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs host to have a window manager by the time onCreate runs, because coverSize is computed
     * here.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final Display size = host.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        size.getSize(p);
        coverSize = Math.min(MediaRepository.getInstance().themeManager.maxCoverSize,
                Math.min(p.x, p.y));
    }

    /**
     * Builds the adapter and page count directly instead of calling the super implementation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.swipeytabs, container, false);
        // The adapter exists only from this point on. Most methods use it without a null check;
        // onFailure is the one that tolerates being called before this.
        adapter = createAdapter();
        pageCount = adapter.getCount();

        return v;
    }

    /**
     * MPType 0 resets the radio state. Otherwise stream type 0 enables the radio view and 1
     * enables the cloud view, and each view is disabled for every other type.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (MainActivity.playbackService.MPType() == 0) {
                host.playbackFragment.resetRadioState();
            } else {
                final int streamType = MainActivity.playbackService.GetLastStreamType();
                if (streamType == 0) {
                    host.playbackFragment.enableRadioView();
                } else {
                    host.playbackFragment.disableRadioView();
                }
                if (streamType == 1) {
                    host.playbackFragment.enableCloudView();
                } else {
                    host.playbackFragment.disableCloudView();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBitmapChanged(final Bitmap bitmap) {
        setCoverBitmap(bitmap);
    }

    /**
     * Returns null outside constant recognition mode.
     */
    public OnlineRecognitionFragment getOnlineRecognitionFragment() {
        if (hasRecognizerPage()) {
            Fragment f = adapter.getItem(3);
            if (f instanceof OnlineRecognitionFragment) {
                return (OnlineRecognitionFragment) f;
            }
        }
        return null;
    }

    /**
     * Only non-null values reach the lyrics tab.
     */
    @Override
    public void onLyricsResult(Object object) {
        MediaRepository.log(Log.VERBOSE, this, "updateLyricText ");
        if (object != null) {
            // The in-progress marker is ignored, so the lyrics spinner keeps running. Any other
            // value ends loading and is passed to setLyrics.
            if (object.equals(R.string.fetchlyricswiki)) {
                // ... lyric fetching is in progress
            } else {
                final LyricsFragment lyricsFragment =
                        (LyricsFragment) adapter.getItem(2);
                lyricsFragment.setProgressVisibleAsync(false);
                lyricsFragment.setLyrics(object);
            }
        } else {
            MediaRepository.log(Log.DEBUG, this, "ob is empty ");
        }
    }

    /**
     * Cast without a check, so this throws unless the pager is in normal mode.
     */
    public SwipeyTabSongTagFragment getSongTagFragment() {
        return (SwipeyTabSongTagFragment) adapter.getItem(0);
    }

    public void onArtistName(String info) {
        createArtistTask(info);
    }

    /**
     * Resets all three tabs, reads the local tags, loads each tab's own content, starts the two
     * artwork tasks and only then clears the remote tag fields. A non-numeric id makes
     * Long.valueOf throw; the catch then skips the artwork tasks and leaves the remote fields
     * unchanged.
     */
    public void loadMedia(String mediaID) {
        try {
            // reset UI for new media item
            final SwipeyTabSongTagFragment songFragment =
                    (SwipeyTabSongTagFragment) adapter.getItem(0);
            songFragment.playTagAnimation(false);
            songFragment.updateProgressVisibility(false);
            songFragment.hideCloudList();
            final View recDot = songFragment.getFab();
            if (recDot != null) recDot.setVisibility(View.GONE);
            songFragment.setSongId(null);

            final ArtistDataFragment artistFragment =
                    (ArtistDataFragment) adapter.getItem(1);
            artistFragment.showButtons(false);
            artistFragment.showProgress(false);

            final LyricsFragment lyricsFragment =
                    (LyricsFragment) adapter.getItem(2);
            lyricsFragment.setButtonsVisibleAsync(false);
            lyricsFragment.setProgressVisibleAsync(false);

            // fetch descriptive tags
            mediaId = mediaID;
            // Uses host as the Context for the media store query.
            final String[] tags = queryMediaTags(host, mediaID);
            localTitle = tags[0];
            localArtist = tags[1];
            localAlbum = tags[2];
            final String trackName = songFragment.loadSongTags(host, mediaID);
            // The record dot is shown again only if the song page found a non-empty track name.
            if (trackName != null && trackName.length() > 0) {
                if (recDot != null) recDot.setVisibility(View.VISIBLE);
                songFragment.setSongId(trackName);
            }
            artistFragment.setArtist(mediaID);
            lyricsFragment.loadLyricsForPath(mediaID);
            // fetch media artwork
            if (mediaID != null) {
                stopLocalCoverTask();
                // A new item starts with no candidates, so the index and count both go back to 0.
                resultIndex = 0;
                resultCount = 0;
                localCoverTask = new AudioAlbumArtTask(host.getApplicationContext(),
                        Long.valueOf(mediaID),
                        coverSize, this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                // Both tasks run on the shared thread pool rather than the serial executor, so
                // they can run at the same time.
                thumbnailTask = new ContentArtworkTask(host.getApplicationContext(),
                        Long.valueOf(mediaID),
                        coverSize, this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // reset tag results
            title = null;
            genre = null;
            artist = null;
            album = null;
            year = null;
            duration = null;
            coverUrl = null;
            resultJson = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page is recorded only while the footer's active window is 3, and the playback fragment
     * is refreshed only in that case.
     */
    @Override
    public void onPageChosen(int page) {
        if (host.footerFragment.getActiveWindow() != 3) return;
        currentPage = page;
        host.playbackFragment.updateCurrentView();
    }

    public void onTabsReady() {
        // no-operation
    }

    void release() {
    }

    @Override
    public void refresh() {
        // switchSlideFragment has put new "bundledata" into the arguments.
        loadMedia(getArguments().getBundle("bundledata").getString("AlbumID"));
    }

    /**
     * When updateMain is false the song tab also gets the bitmap. The lyrics tab gets it in every
     * case. Each target has its own catch, so a failure on one does not block the other.
     */
    void applyCover(final Bitmap bitmap, boolean updateMain) {
        if (!updateMain) {
            try {
                final SwipeyTabSongTagFragment fragment =
                        (SwipeyTabSongTagFragment) adapter.getItem(0);
                fragment.setCoverBitmap(bitmap);
            } catch (Exception e) {
                // ignore
            }
        }
        try {
            final LyricsFragment fragment =
                    (LyricsFragment) adapter.getItem(2);
            fragment.setBitmapAsync(bitmap);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * A missing or false "ok" ends all three tabs with their error text. Otherwise
     * "fastrecognizer" selects the path: only an explicit false parses the JSON candidates, while
     * a missing value or true takes the fast fingerprint branch.
     */
    @Override
    public void onTagsLoaded(Map<String, Object> params) {
        try {
            final Object ok = params.get("ok");
            if (ok == null || !(Boolean) ok) {
                onLyricsNotFound();
                onError(null);
                onInfoError();
            } else {
                final Object isFast = params.get("fastrecognizer");
                if (isFast != null && !(Boolean) isFast) {
                    resultJson = (JSONObject) params.get("jsonObject");
                    ArrayList<?> results = null;
                    if (resultJson != null) {
                        // The "results" entry is read only to check whether it is empty.
                        results = (JSONArray) resultJson.get("results");
                    }
                    // Only an explicitly empty array ends here. A missing array still goes on to
                    // the parser.
                    if (results != null && results.isEmpty()) {
                        onLyricsNotFound();
                        onError(null);
                        onInfoError();
                    } else {
                        // Reset first, so a parser failure leaves zero candidates and takes the
                        // error path below.
                        resultCount = 0;
                        try {
                            resultParser = new SearchResults(resultJson);
                            resultCount = resultParser.parseResults();
                            // Example: 450 parsed candidates are cut to 300, and the match flags
                            // cover only those 300.
                            if (resultCount > 300) resultCount = 300;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (resultCount > 0) {
                            // Every candidate starts as a match, and onInfoEmpty clears the
                            // entries one at a time.
                            resultMatches = new Boolean[resultCount];
                            for (int i = 0; i < resultCount; i++) {
                                resultMatches[i] = true;
                            }
                            applyCurrentResult();
                        } else {
                            onLyricsNotFound();
                            onError(null);
                            onInfoError();
                        }
                    }
                } else {
                    // A missing fingerprint result leaves the fields unchanged and starts nothing.
                    final FingerprintResult result = (FingerprintResult)
                            params.get("fastRecResult");
                    if (result != null) {
                        artist = result.artistName;
                        title = result.trackName;
                        coverUrl = result.albumImageUrl;
                        final String fileName = result.path;
                        // The path is copied into a local variable first so the lambda can capture
                        // it, and the follow-up work runs on the UI thread.
                        host.runOnUiThread(() -> runFastRecognition(fileName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder and network-error values are dropped without ending loading, so the spinner
     * keeps running. Every other non-null value ends loading and is shown on the artist tab in
     * normal mode or on the slot-4 page in artist mode.
     */
    @Override
    public void onResult(Object object) {
        if (object != null) {
            final boolean show = !(object.equals(R.string.fetchartistwiki)
                    || object.equals(R.string.nonetwork) || object.equals(R.string.datfetcherror));
            if (getFirstTab() instanceof SwipeyTabSongTagFragment) {
                if (show) {
                    final ArtistDataFragment fragment =
                            (ArtistDataFragment) adapter.getItem(1);
                    fragment.showProgress(false);
                    fragment.setDescription(object);
                }
            } else if (getFirstTab() instanceof LastFmDataFragment) {
                if (show) {
                    final LastFmDataFragment fragment =
                            (LastFmDataFragment) adapter.getItem(4);
                    fragment.setLoading(false);
                    fragment.setData(object);
                }
            }
        }
    }

    /**
     * Maps pager positions onto the five slots and caches each page in pages, so a page survives
     * mode switches once it has been created.
     */
    private class TagPagerAdapter extends TabPagerAdapter {

        TagPagerAdapter(final Context context, final FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public int getCount() {
            // Must agree with getTitles: one page in either single-page mode, otherwise one
            // page per entry in tabTitleIds.
            return (constantRecognitionMode || artistMode) ? 1 : tabTitleIds.length;
        }

        @Override
        public int getItemPosition(final Object object) {
            // -2 forces the pager to recreate the page, -1 keeps it
            return needsRefresh ? -2 : -1;
        }

        /**
         * Example: in artist mode any position maps to slot 4; in normal mode position 2 maps to
         * slot 2. A page whose creation throws stays null and is retried on the next lookup.
         */
        @Override
        public Fragment getItem(int position) {
            int actualPos = position;
            if (constantRecognitionMode) actualPos = 3;
            if (artistMode) actualPos = 4;
            // Slot 3 and slot 4 are created with index 0 and their own titles, because they are
            // always shown as the only page.
            if (pages[actualPos] == null) {
                switch (actualPos) {
                    case 0:
                        try {
                            pages[actualPos] = GestureFragment
                                    .newInstance(SwipeyTabSongTagFragment.class)
                                    .newInstance(getResources().getString(
                                            tabTitleIds[actualPos]), actualPos);
                            ((GestureFragment) pages[actualPos])
                                    .setGestureCallback(self);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            pages[actualPos] = GestureFragment
                                    .newInstance(ArtistDataFragment.class)
                                    .newInstance(getResources().getString(
                                            tabTitleIds[actualPos]), actualPos);
                            ((GestureFragment) pages[actualPos])
                                    .setGestureCallback(self);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            pages[actualPos] = GestureFragment
                                    .newInstance(LyricsFragment.class)
                                    .newInstance(getResources().getString(
                                            tabTitleIds[actualPos]), actualPos);
                            ((GestureFragment) pages[actualPos])
                                    .setGestureCallback(self);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            pages[3] = GestureFragment
                                    .newInstance(OnlineRecognitionFragment.class)
                                    .newInstance(getResources().getString(
                                            R.string.constantrecognition), 0);
                            ((GestureFragment) pages[actualPos])
                                    .setGestureCallback(self);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            pages[4] = GestureFragment
                                    .newInstance(LastFmDataFragment.class)
                                    .newInstance(getResources().getString(
                                            R.string.artistData), 0);
                            ((GestureFragment) pages[actualPos])
                                    .setGestureCallback(self);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            // the single-page modes are shown in the first slot
            int itemIndex;
            // Normal slots keep their own index in the superclass's fragments array.
            if (actualPos == 0 || actualPos == 1 || actualPos == 2) {
                fragments[actualPos] = pages[actualPos];
                itemIndex = actualPos;
            } else if (actualPos == 3 || actualPos == 4) {
                fragments[0] = pages[actualPos];
                itemIndex = 0;
            } else {
                itemIndex = actualPos;
            }
            // The artist-data page sets the flag on every lookup, while the recognition page sets
            // it only during a refresh.
            if ((needsRefresh && actualPos == 3) || actualPos == 4) {
                pendingSwitch = true;
            }
            // Every lookup clears the flag, including the many helper calls from the outer class.
            // After a mode switch, getItemPosition therefore reports a page change only until the
            // first getItem call.
            needsRefresh = false;
            return fragments[itemIndex];
        }

        @Override
        public void onPageSelected(int position) {
            // no-operation
        }
    }
}
