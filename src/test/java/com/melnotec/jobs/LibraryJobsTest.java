package com.melnotec.jobs;

import static com.melnotec.jobs.PlaybackJobsTest.await;
import static com.melnotec.testutil.SongsWindow.computeScroll;
import static com.melnotec.testutil.SongsWindow.shownList;
import static com.melnotec.testutil.SongsWindow.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.util.LiquidDatabaseHelper;
import app.util.MainActivity;
import app.util.MediaRepository;
import com.melnotec.utils.FolderIndex;
import com.melnotec.R;
import com.melnotec.UI.SearchEditText;
import com.melnotec.contentprovider.FavouriteListContentProvider;
import com.melnotec.contentprovider.RecentListContentProvider;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.PacedAudio;
import com.melnotec.testutil.SongsWindow;
import com.melnotec.testutil.WavFiles;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

/** The music library's jobs, driven through the library pager's tabs and lists as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private Activity activity;

    private final PacedAudio sink = new PacedAudio();
    private final List<Integer> tones = sink.tones;

    @Before
    public void start() throws Exception {
        new LiquidDatabaseHelper(RuntimeEnvironment.getApplication()).close(); // this test's app opens its own database
        MediaRepository.musicPathCollector = new FolderIndex(); // and finds only its own music folders
        ShadowAudioTrack.addAudioDataListener(sink);
        // The "show all audio" option turned on: with it off the filter selection is a blanked literal.
        RuntimeEnvironment.getApplication().getSharedPreferences("OpPrefs", 0).edit().putBoolean("allAudio", true).commit();
        host = new Host().withMusic(music(tmp.newFolder("music")));
        activity = host.start();
        activity.findViewById(R.id.btnPlaylist).performClick(); // the songs window
        Host.idle();
    }

    /** Host.generatedMusic's songs (the third in a subfolder), long enough that none ends while a test taps its way to the next one. */
    private static File music(File dir) throws Exception {
        WavFiles.write(new File(dir, "alpha.wav"), "Alpha Song", "Anna Artist", "First Album", 30, 440, 1, 2020, "Pop");
        WavFiles.write(new File(dir, "bravo.wav"), "Bravo Song", "Anna Artist", "First Album", 30, 550, 2, 2020, "Pop");
        WavFiles.write(new File(dir, "more/charlie.wav"), "Charlie Song", "Carl Composer", "Second Album", 30, 660, 1, 2021, "Jazz");
        return dir;
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(sink);
        if (host.service != null) host.service.destroy();
    }


    @Test
    public void allSongsListAndTheSortButtonOrdersByArtistTitleAndDateAdded() throws Exception {
        RecyclerView list = openTab("Allsongs");
        assertEquals(List.of("Alpha Song", "Bravo Song", "Charlie Song"), titles(list));
        File music = new File(tmp.getRoot(), "music");
        WavFiles.write(new File(music, "apple.wav"), "Apple Song", "Bob Artist", "Third Album", 30, 770, 1, 2022, "Pop");
        host.mediaStore.scan(music); // a song added last

        View sort = ((View) list.getParent()).findViewById(R.id.fab);
        sort.performClick();
        settle();
        assertEquals(List.of("Alpha Song", "Bravo Song", "Apple Song", "Charlie Song"), titles(list)); // by artist
        sort.performClick();
        settle();
        assertEquals(List.of("Alpha Song", "Apple Song", "Bravo Song", "Charlie Song"), titles(list)); // by title
        sort.performClick();
        settle();
        assertEquals(List.of("Alpha Song", "Bravo Song", "Charlie Song", "Apple Song"), titles(list)); // by date added
    }

    @Test
    public void aTappedSongPlaysFromAllSongsArtistsAlbumsAndFolders() throws Exception {
        playFromAllSongs("Bravo Song");
        assertEquals(songId("Bravo Song"), MainActivity.playbackService.getCurSongId());
        await("the header shows it", () -> header().startsWith("Bravo Song :: Anna Artist"));

        RecyclerView artists = openTab("Artists");
        tap(artists, "Carl Composer");
        tap(artists, "Charlie Song");
        awaitPlaying("Charlie Song", 1); // the artist's songs only
        settle();
        assertEquals(List.of("Anna Artist|2 Songs", "Carl Composer|1 Song", "1|Charlie Song"), rows(artists)); // still open

        RecyclerView albums = openTab("Albums");
        tap(albums, "First Album");
        tap(albums, "Alpha Song");
        awaitPlaying("Alpha Song", 2);

        RecyclerView folder = openTab("Folder Lst");
        tap(folder, "Charlie Song");
        folder.findViewById(R.id.play).performClick();
        awaitPlaying("Charlie Song", 3);
    }

    @Test
    public void recentListShowsPlayedAndQueuedSongsPlaysSwipesReordersAndResets() throws Exception {
        RecyclerView list = playFromAllSongs("Bravo Song");
        for (String queued : new String[] {"Alpha Song", "Charlie Song"}) {
            tap(list, queued);
            list.findViewById(R.id.queue).performClick();
        }
        RecyclerView recent = openTab("Recentlst");
        assertEquals(List.of("Savepls", "Bravo Song|Anna Artist", "Alpha Song|Anna Artist", "Charlie Song|Carl Composer"), rows(recent));

        tap(recent, "Charlie Song");
        assertEquals("Play|Info|Lyric|Tag", rows(recent).get(4));
        recent.findViewById(R.id.play).performClick();
        awaitPlaying("Charlie Song", 3); // the recent list is the play list now
        tap(recent, "Charlie Song"); // collapses it

        swipe(recent, row(recent, "Bravo Song"), 0.4f); // short of half the width: it stays
        assertEquals("Bravo Song|Anna Artist", rows(recent).get(1));
        swipe(recent, row(recent, "Bravo Song"), 0.9f);
        assertEquals(List.of("Savepls", "Alpha Song|Anna Artist", "Charlie Song|Carl Composer"), rows(recent));
        drag(recent, row(recent, "Charlie Song"), row(recent, "Alpha Song"));
        assertEquals(List.of("Savepls", "Charlie Song|Carl Composer", "Alpha Song|Anna Artist"), rows(recent));
        assertEquals(List.of("Charlie Song", "Alpha Song"), storedRecent()); // the order is kept

        find(recent, "Savepls").performClick(); // edit mode: the header takes a new playlist's name
        settle();
        assertEquals("Cancel", rows(recent).get(0));
        find(recent, "Cancel").performClick();
        settle();

        ((View) recent.getParent()).findViewById(R.id.fab).performClick(); // reset
        settle();
        assertEquals(List.of("Savepls"), rows(recent));
        assertEquals(List.of(), storedRecent());
    }

    @Test
    public void aFavouriteSongShowsInTheFavouriteListAndTheLikeButtonRemovesIt() throws Exception {
        // A first tap on like stores nothing (a blanked column name, see the report): the row it would store is put in directly.
        ContentValues liked = new ContentValues();
        liked.put("type", 0);
        liked.put("mediaID", songId("Bravo Song"));
        liked.put("urlID", "");
        liked.put("Name", "Bravo Song");
        activity.getContentResolver().insert(FavouriteListContentProvider.contentUri, liked);
        likeOnTheCover(); // nothing has played yet: the tap is ignored
        RecyclerView lists = openTab("Plst");
        assertEquals(List.of("Manageplaylist", "Favourite|1 Song"), rows(lists));
        tap(lists, "Favourite");
        assertEquals(List.of("Manageplaylist", "Favourite|1 Song", "1|Bravo Song"), rows(lists));

        playFromAllSongs("Bravo Song");
        likeOnTheCover(); // a second like takes it out
        assertEquals(List.of("Manageplaylist", "Favourite|0 Song"), rows(openTab("Plst")));
    }

    /** Closes the songs window, taps like on the cover and opens the songs window again. */
    private void likeOnTheCover() throws Exception {
        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
        activity.findViewById(R.id.like).performClick();
        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
    }

    private List<String> storedRecent() {
        List<String> titles = new ArrayList<>();
        try (android.database.Cursor c = activity.getContentResolver().query(RecentListContentProvider.recentListUri, new String[] {"TITLE"}, null, null, "pos")) {
            while (c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) if (find(list.getChildAt(i), title) != null) return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    /** A finger on the row moved right by a part of the list's width and lifted. */
    private void swipe(RecyclerView list, View row, float part) throws Exception {
        float y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, list.getWidth() * 0.05f, y, list.getWidth() * (0.05f + part), y, false);
    }

    /** A long press on the row, moved onto the other row and lifted. */
    private void drag(RecyclerView list, View row, View onto) throws Exception {
        float x = list.getWidth() / 2f;
        touch(list, x, (row.getTop() + row.getBottom()) / 2f, x, onto.getTop() < row.getTop() ? onto.getTop() : onto.getBottom(), true);
    }

    private void touch(RecyclerView list, float x0, float y0, float x1, float y1, boolean longPress) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // held still: no fling
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
        settle();
    }

    /** All songs, a tap on the song's row and its Play action: the song plays from the list of three. */
    private RecyclerView playFromAllSongs(String title) throws Exception {
        RecyclerView list = openTab("Allsongs");
        tap(list, title);
        list.findViewById(R.id.play).performClick();
        awaitPlaying(title, 3);
        return list;
    }

    private void awaitPlaying(String title, int listSize) throws Exception {
        await(title + " playing", () -> title.equals(MainActivity.playbackService.getCurrentSongTitle()) && MainActivity.playbackService.MPStatus() == 0);
        assertEquals(listSize, MainActivity.playbackService.getAudioPlayListSize());
    }

    @Test
    public void searchFiltersTheOpenListAndEmptyShowsAll() throws Exception {
        RecyclerView list = openTab("Allsongs");
        type("char");
        settle();
        assertEquals(List.of("Charlie Song"), titles(list));
        assertEquals("1 Totalfiltersize", searchCount()); // the header shows the count
        type("anna"); // artists match too
        settle();
        assertEquals(List.of("Alpha Song", "Bravo Song"), titles(list));
        type("zzz"); // no match: an empty list, no error
        settle();
        assertEquals(List.of(), titles(list));
        assertEquals(activity.getString(R.string.nosongs), searchCount());
        type("");
        settle();
        assertEquals(3, titles(list).size());
        assertEquals("3 Totalfiltersize", searchCount());
    }

    private String searchCount() {
        return String.valueOf(((SearchEditText) activity.findViewById(R.id.inputSearch)).getError());
    }

    @Test
    public void artistsListWithCountsAndExpandToTheirSongs() throws Exception {
        RecyclerView artists = openTab("Artists");
        assertEquals(List.of("Anna Artist|2 Songs", "Carl Composer|1 Song"), rows(artists));
        tap(artists, "Anna Artist");
        assertEquals(List.of("Anna Artist|2 Songs", "1|Alpha Song", "2|Bravo Song", "Carl Composer|1 Song"), rows(artists));
        tap(artists, "Anna Artist"); // a second tap folds it again
        assertEquals(List.of("Anna Artist|2 Songs", "Carl Composer|1 Song"), rows(artists));
    }

    @Test
    public void albumsListAndExpandToTheirSongs() throws Exception {
        RecyclerView albums = openTab("Albums");
        assertEquals(List.of("First Album|Anna Artist", "Second Album|Carl Composer"), rows(albums));
        tap(albums, "First Album");
        assertEquals(List.of("First Album|Anna Artist", "1|Alpha Song", "2|Bravo Song", "Second Album|Carl Composer"), rows(albums));
        tap(albums, "First Album"); // a second tap folds it again
        assertEquals(List.of("First Album|Anna Artist", "Second Album|Carl Composer"), rows(albums));
    }

    @Test
    public void foldersListTheMusicFolderOpenASubfolderAndGoBackUp() throws Exception {
        RecyclerView folders = openTab("Folder Lst");
        List<String> root = List.of("more ", "Alpha Song|Anna Artist", "Bravo Song|Anna Artist", "Charlie Song|Carl Composer");
        assertEquals(root, rows(folders)); // the subfolder's tag, then every song below the music folder
        tapTag(folders, "more");
        assertEquals(List.of("Charlie Song|Carl Composer"), rows(folders));
        View up = ((View) folders.getParent()).findViewById(R.id.fab);
        up.performClick();
        settle();
        assertEquals(root, rows(folders));
        up.performClick(); // already at the top: it stays
        settle();
        assertEquals(root, rows(folders));
    }

    /** Taps the tag with this name, as a finger on its label would. */
    private void tapTag(RecyclerView list, String name) throws Exception {
        TextView tags = (TextView) find(list, name);
        android.text.Spanned text = (android.text.Spanned) tags.getText();
        for (android.text.style.ClickableSpan span : text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(name)) span.onClick(tags);
        }
        settle();
    }

    @Test
    public void aDevicePlaylistOpensToItsSongsPlaysOneAndShowsInTheManager() throws Exception {
        ContentValues named = new ContentValues();
        named.put(MediaStore.Audio.Playlists.NAME, "Road Mix");
        long road = ContentUris.parseId(activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, named));
        int order = 0;
        for (String title : new String[] {"Charlie Song", "Alpha Song"}) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(songId(title)));
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", road), member);
        }
        RecyclerView lists = openTab("Plst");
        assertEquals(List.of("Manageplaylist", "Favourite|0 Song", "Road Mix|2 Songs"), rows(lists));
        tap(lists, "Favourite"); // an empty list opens to nothing
        assertEquals(3, rows(lists).size());
        tap(lists, "Road Mix");
        assertEquals(List.of("Manageplaylist", "Favourite|0 Song", "Road Mix|2 Songs", "1|Charlie Song", "2|Alpha Song"), rows(lists));
        tap(lists, "Alpha Song");
        awaitPlaying("Alpha Song", 2);

        find(lists, "Manageplaylist").performClick();
        settle();
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).containsAll(List.of("Road Mix", "2 Songs", "Delete")));
        // Its Delete removes nothing: MediaRepository.deletePlaylistById passes a blanked selection (see the report).
    }

    @Test
    public void aRotationWhileASongPlaysKeepsItPlayingAndThePanelsWork() throws Exception {
        playFromAllSongs("Bravo Song");
        activity.findViewById(R.id.btnEQ).performClick(); // the EQ window open
        settle();

        host.activity.recreate(); // the phone is turned: the activity comes back with its saved state
        activity = host.activity.get();
        host.deliverServiceIntents();
        awaitPlaying("Bravo Song", 3);
        await("the header shows it", () -> header().startsWith("Bravo Song :: Anna Artist"));

        activity.findViewById(R.id.btnEQ).performClick();
        settle();
        assertTrue(activity.findViewById(R.id.equalizer).isShown());
        activity.findViewById(R.id.btnInfo).performClick(); // the song-info pager
        settle();
        assertTrue(activity.findViewById(R.id.Title).isShown());
        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
        playFromAllSongs("Charlie Song");
    }

    @Test
    public void infoOnARowShowsThatRowsSongOnTheFirstOpenWhileAnotherPlays() throws Exception {
        RecyclerView list = playFromAllSongs("Alpha Song");
        tap(list, "Charlie Song");
        list.findViewById(R.id.queue).performClick(); // into the recent list
        SongsWindow.info(activity, "Bravo Song"); // the first Info since the start
        assertEquals("Bravo Song", editedTitle());

        host.activity.recreate(); // the first open after a recreate, by the recent list's tag action
        activity = host.activity.get();
        host.deliverServiceIntents();
        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
        RecyclerView recent = openTab("Recentlst");
        tap(recent, "Charlie Song");
        recent.findViewById(R.id.tag).performClick();
        settle();
        assertEquals("Alpha Song", MainActivity.playbackService.getCurrentSongTitle());
        assertEquals("Charlie Song", editedTitle());
    }

    private String editedTitle() {
        return ((TextView) activity.findViewById(R.id.Title)).getText().toString();
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join("|", Host.visibleTexts(list.getChildAt(i))));
        return rows;
    }

    // --- driving the views

    private RecyclerView openTab(String title) throws Exception {
        View tab = find(activity.getWindow().getDecorView(), title);
        tab.performClick();
        settle();
        ViewGroup pager = ((View) tab.getParent().getParent()).findViewById(R.id.viewpager);
        return shownList(pager);
    }

    private void type(String text) {
        SearchEditText box = activity.findViewById(R.id.inputSearch);
        box.setText("");
        for (char c : text.toCharArray()) box.onKeyPress(String.valueOf(c), c, false);
        box.notifyTextChanged();
    }

    private void tap(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    private String songId(String title) {
        try (android.database.Cursor c = activity.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, "title=?", new String[] {title}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private String header() {
        return ((TextView) activity.findViewById(R.id.songTitle)).getText().toString();
    }

    /** Lets animations run out: the clock moves on and the window is drawn and scrolled, as frames would. */
    private void settle() throws InterruptedException {
        Thread.sleep(200); // the list filters run on a worker thread
        Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            activity.getWindow().getDecorView().draw(new Canvas(b));
            computeScroll(activity.getWindow().getDecorView());
        }
        Host.idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
