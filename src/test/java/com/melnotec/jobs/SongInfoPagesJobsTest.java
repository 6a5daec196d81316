package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.util.MainActivity;
import com.melnotec.Fragments.SongTagPagerFragment;
import com.melnotec.R;
import androidx.recyclerview.widget.RecyclerView;
import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.contentprovider.LiquidTagContentProvider;
import com.melnotec.contentprovider.SongsStatsContentProvider;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.SongsWindow;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import web.WebStandIn;

/**
 * The song-info pager's lyrics, artist and Last.fm pages through their views: a library song is
 * identified (AcoustID on the web stand-in) and each page looks up its candidates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongInfoPagesJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private WebStandIn web;
    private File music, data;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        data = tmp.newFolder("web");
        RecognitionJobsTest.melody(new File(music, "delta.wav"), "Delta Song", "Dora Drummer", "Delta Album", 1);
        File acoustid = new File(data, "acoustid");
        acoustid.mkdirs();
        Files.copy(new File(music, "delta.wav").toPath(), new File(acoustid, "delta.wav").toPath());
        // Three candidates for the song: the song itself, another song, and a song no service knows.
        write(new File(acoustid, "delta.json"), "[" + recording(1, "Delta Song", "Dora Drummer", "Delta Sessions") + ","
                + recording(2, "Echo Song", "Eve Echo", "Echo Album") + "," + recording(3, "Foxtrot", "Fay Fox", "Fox Album") + "]");
        web = WebStandIn.start(data);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private static String recording(int n, String title, String artist, String album) {
        return "{\"id\":\"7a1e4c1e-0000-4000-8000-00000000000" + n + "\",\"title\":\"" + title + "\",\"artists\":[{\"id\":\"ar" + n
                + "\",\"name\":\"" + artist + "\"}],\"releasegroups\":[{\"id\":\"7a1e4c1e-0000-4000-8000-0000000000a" + n
                + "\",\"title\":\"" + album + "\",\"type\":\"Album\",\"releases\":[{\"id\":\"7a1e4c1e-0000-4000-8000-0000000000b" + n + "\"}]}]}";
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void lyrics(String service, String name, String text) throws Exception {
        write(new File(new File(new File(data, "lyrics"), service), name), text);
    }

    /** Opens the library song's info (All songs, its Info action) on the tab, and taps the tab's "get it". */
    private View getIt(String tabTitle, int page) throws Exception {
        activity = (MainActivity) new Host().withMusic(music).start();
        SongsWindow.info(activity, "Delta Song");
        SongTagPagerFragment pager = activity.playbackFragment.getSwipeyInfoFragment();
        find(pager.getView(), tabTitle).performClick();
        Host.idle();
        View shown = pager.adapter.getItem(page).getView();
        shown.findViewById(R.id.btngetIt).performClick();
        return shown;
    }

    private String mediaId() {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[] {"Delta Song"}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void lyricsOfEachCandidateFromTheFirstSourceThatHasThem_notFoundState_savedCopyReadOnOpen() throws Exception {
        lyrics("qianqian", "Dora Drummer - Delta Song.lrc", "[00:01.00]delta one\n[00:03.00]delta two\n");
        lyrics("chartlyrics", "Dora Drummer - Delta Song.txt", "chart delta");
        lyrics("lyricsovh", "Eve Echo - Echo Song.txt", "ovh echo");
        View page = getIt("Lyric", 2);
        TextView text = page.findViewById(R.id.textdata);
        // Qianqian is tried before ChartLyrics; its LRC lines come without their time tags.
        awaitText(text, "delta one\ndelta two");
        assertTrue(page.findViewById(R.id.btnnext).isShown() && page.findViewById(R.id.btnprev).isShown());
        page.findViewById(R.id.btnnext).performClick();
        awaitText(text, "ovh echo");
        page.findViewById(R.id.btnnext).performClick();
        awaitText(text, activity.getString(R.string.nolyric)); // no source has the third candidate's lyrics
        page.findViewById(R.id.btnprev).performClick();
        awaitText(text, "ovh echo");

        // The save button's query names a blanked column (MediaRepository.saveLyrics), so the copy is
        // recorded here as saveLyrics would: the next open of the song reads it.
        File copy = tmp.newFile("saved.txt");
        write(copy, "saved one\nsaved two\n");
        ContentValues row = new ContentValues();
        row.put("lyricspath", copy.getPath());
        row.put("mediaID", mediaId());
        activity.getContentResolver().insert(SongsStatsContentProvider.contentUri, row);
        SongsWindow.info(activity, "Delta Song");
        text = activity.playbackFragment.getSwipeyInfoFragment().adapter.getItem(2).getView().findViewById(R.id.textdata);
        assertEquals("saved one\nsaved two", text.getText().toString().trim());
    }

    @Test
    public void artistBioAndImageFromLastFm_unknownArtistFirst_savedImage() throws Exception {
        View page = getIt("Artistinfo", 1);
        TextView text = page.findViewById(R.id.textdata);
        ImageView image = page.findViewById(R.id.img);
        awaitText(text, activity.getString(R.string.noartist)); // Last.fm does not know the artist yet
        assertTrue(page.findViewById(R.id.btnnext).isShown() && page.findViewById(R.id.btnprev).isShown());

        File artist = new File(new File(data, "lastfm"), "Dora Drummer");
        write(new File(artist, "bio.html"), "Dora Drummer plays drums.");
        write(new File(artist, "mbid"), "7a1e4c1e-0000-4000-8000-0000000000d1");
        png(new File(new File(artist, "images"), "dora.png"), 0xff00ff00);
        page.findViewById(R.id.btnnext).performClick();
        awaitText(text, "Dora Drummer plays drums.");
        await(() -> color(image) == 0xff00ff00);
        // Every artist result is the library song's artist.
        page.findViewById(R.id.btnprev).performClick();
        awaitText(text, "Dora Drummer plays drums.");

        page.findViewById(R.id.sticky).performClick();
        try (Cursor c = activity.getContentResolver().query(LiquidTagContentProvider.liquidTagUri, new String[] {"artistart"},
                "songid=?", new String[] {mediaId()}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(new File(c.getString(0)).isFile());
        }
    }

    @Test
    public void recognitionListTakesANewMatch_swipeRemovesOne_tapOpensItsCloudTracks() throws Exception {
        cloudTrack("Delta Jam", "Dora Drummer");
        match("Delta Song", "Dora Drummer");
        match("Echo Song", "Eve Echo");
        activity = (MainActivity) new Host().withMusic(music).start();
        RecyclerView list = recognitionList();
        await(() -> row(list, "Echo Song") != null && row(list, "Delta Song") != null);

        // The recognizer stores a new match: the list shows it.
        match("Foxtrot", "Fay Fox");
        await(() -> row(list, "Foxtrot") != null);

        swipeLeft(list, row(list, "Echo Song"));
        await(() -> row(list, "Echo Song") == null);
        try (Cursor c = activity.getContentResolver().query(FastRecognitionContentProvider.contentUri, new String[] {"Title"}, null, null, "_id")) {
            assertEquals(2, c.getCount());
        }

        // Fay Fox has no SoundCloud tracks: nothing opens.
        row(list, "Foxtrot").performClick();
        for (int i = 0; i < 20; i++) {
            Host.idle();
            Thread.sleep(50);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, "Delta Song").performClick();
        await(() -> row(list, "Delta Jam") != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void lastFmPageForTheArtistOfThePlayingCloudTrack() throws Exception {
        File artist = new File(new File(data, "lastfm"), "Dora Drummer");
        write(new File(artist, "bio.html"), "Dora Drummer plays drums.");
        write(new File(artist, "mbid"), "7a1e4c1e-0000-4000-8000-0000000000d1");
        png(new File(new File(artist, "images"), "dora.png"), 0xff00ff00);
        cloudTrack("Delta Jam", "Dora Drummer");
        match("Delta Song", "Dora Drummer");
        activity = (MainActivity) new Host().withMusic(music).start();
        RecyclerView list = recognitionList();
        await(() -> row(list, "Delta Song") != null);
        // The match opens its SoundCloud tracks; the first one is played.
        row(list, "Delta Song").performClick();
        await(() -> row(list, "Delta Jam") != null);
        row(list, "Delta Jam").performClick();
        Host.idle();

        activity.findViewById(R.id.btnInfo).performClick();
        Host.idle();
        SongTagPagerFragment pager = activity.playbackFragment.getSwipeyInfoFragment();
        waitFor(() -> pager.adapter.getItem(0).getView() != null);
        View page = pager.adapter.getItem(0).getView();
        awaitText(page.findViewById(R.id.textdata), "Dora Drummer plays drums.");
        ImageView image = page.findViewById(R.id.img);
        await(() -> color(image) == 0xff00ff00);
    }

    // --- helpers ---

    /** SoundCloud's only track. */
    private void cloudTrack(String title, String user) throws Exception {
        write(new File(data, "soundcloud/tracks.json"), "[{\"id\":1,\"title\":\"" + title + "\",\"streamable\":true,\"duration\":3000,"
                + "\"stream_url\":\"" + web.baseUrl() + "/soundcloud/stream/1\",\"user\":{\"username\":\"" + user + "\"}}]");
    }

    /** A match as the recognizer stores it in the history. */
    private static void match(String title, String artist) {
        ContentValues match = new ContentValues();
        match.put("Title", title);
        match.put("Album", "");
        match.put("Artist", artist);
        match.put("ALBUMURL", "");
        RuntimeEnvironment.getApplication().getContentResolver().insert(FastRecognitionContentProvider.contentUri, match);
    }

    /** Opens the songs window on its recognition tab. */
    private RecyclerView recognitionList() {
        activity.findViewById(R.id.btnPlaylist).performClick();
        Host.idle();
        find(activity.getWindow().getDecorView(), activity.getString(R.string.fastrecognition)).performClick();
        Host.idle();
        return activity.playbackFragment.getSongsFragment().getRecognitionFragment().getView().findViewById(R.id.recyclerview);
    }

    /** A finger drags the row from the right edge to the left one. */
    private static void swipeLeft(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * (x / 10), y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The list's row (a direct child of the RecyclerView) that shows this text, or null. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static int color(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b == null || b.isRecycled() ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void png(File f, int argb) throws Exception {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, argb);
        ImageIO.write(img, "png", f);
    }

    private static void awaitText(TextView view, String expected) throws InterruptedException {
        waitFor(() -> view.getText().toString().trim().equals(expected));
        assertEquals(expected, view.getText().toString().trim());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        waitFor(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Host.idle();
            Thread.sleep(50);
        }
        Host.idle();
    }
}
