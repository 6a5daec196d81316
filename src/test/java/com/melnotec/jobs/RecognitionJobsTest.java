package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import app.util.MainActivity;
import com.melnotec.Fragments.OnlineRecognitionFragment;
import com.melnotec.R;
import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.SongsWindow;
import com.melnotec.testutil.WavFiles;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import web.WebStandIn;

/** Song recognition jobs through the running app's views, against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static final String REC = "7a1e4c1e-0000-4000-8000-000000000001";
    private static final String RG1 = "7a1e4c1e-0000-4000-8000-0000000000a1", R1 = "7a1e4c1e-0000-4000-8000-0000000000b1";
    private static final String RG2 = "7a1e4c1e-0000-4000-8000-0000000000a2", R2 = "7a1e4c1e-0000-4000-8000-0000000000b2";
    private WebStandIn web;
    private File music, data;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        data = tmp.newFolder("web");
        melody(new File(music, "delta.wav"), "Delta Song", "Dora Drummer", "Delta Album", 1);
        File acoustid = new File(data, "acoustid");
        acoustid.mkdirs();
        Files.copy(new File(music, "delta.wav").toPath(), new File(acoustid, "delta.wav").toPath());
        Files.writeString(new File(acoustid, "delta.json").toPath(), "[{\"id\":\"" + REC + "\",\"title\":\"Delta Song\","
                + "\"artists\":[{\"id\":\"ar1\",\"name\":\"Dora Drummer\"}],\"releasegroups\":["
                + "{\"id\":\"" + RG1 + "\",\"title\":\"Delta Album\",\"type\":\"Album\",\"releases\":[{\"id\":\"" + R1 + "\"}]},"
                + "{\"id\":\"" + RG2 + "\",\"title\":\"Delta Live\",\"type\":\"Album\",\"releases\":[{\"id\":\"" + R2 + "\"}]}]}]");
        File covers = new File(data, "coverart");
        covers.mkdirs();
        png(new File(covers, R1 + ".png"), 0xffff0000);
        png(new File(covers, R2 + ".png"), 0xff0000ff);
        web = WebStandIn.start(data);
        // a new process: no service bound yet; the history database outlives a test
        MainActivity.playbackService = null;
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().delete(FastRecognitionContentProvider.contentUri, null, null);
    }

    @After
    public void tearDown() {
        web.stop();
        ShadowAudioRecord.clearSource();
        setOptions(0, 1);
    }

    @Test
    public void identifyLibrarySong_showsLookupTagsStepsCandidatesAndSetsCover() throws Exception {
        MainActivity activity = (MainActivity) new Host().withMusic(music).start();
        SongsWindow.info(activity, "Delta Song");
        android.view.View tags = activity.playbackFragment.getSwipeyInfoFragment().getSongTagFragment().getView();
        tags.findViewById(R.id.btnTag).performClick();
        TextView title = tags.findViewById(R.id.Title), artist = tags.findViewById(R.id.Artist), album = tags.findViewById(R.id.Album);
        ImageView cover = tags.findViewById(R.id.fragment_cover);
        await(() -> "Delta Album".equals(album.getText().toString()) && coverColor(cover) == 0xffff0000);
        assertEquals("Delta Song", title.getText().toString());
        assertEquals("Dora Drummer", artist.getText().toString());

        tags.findViewById(R.id.btnnext).performClick();
        await(() -> "Delta Live".equals(album.getText().toString()) && coverColor(cover) == 0xff0000ff);
        tags.findViewById(R.id.btnprev).performClick();
        await(() -> "Delta Album".equals(album.getText().toString()) && coverColor(cover) == 0xffff0000);

        tags.findViewById(R.id.btnTag).performClick(); // a new lookup, then a tap on the cover shows the found cover again
        cover.performClick();
        Host.screenshot(activity, new File(tmp.getRoot(), "cover.png"));
    }

    @Test
    public void recognizeWhatTheMicrophoneHears_afterPermission23_showsMatchAndStoresIt_orNothingOnNoMatch() throws Exception {
        File unknown = melody(new File(tmp.getRoot(), "unknown.wav"), "Unknown", "Nobody", "None", 2);
        MainActivity activity = (MainActivity) new Host().withMusic(music).start();
        android.view.View pulsator = activity.playbackFragment.getCoverFragment().getView().findViewById(R.id.pulsator);

        hear(unknown);
        pulsator.performClick();
        assertEquals(23, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(23, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.playbackService.isRecognizing());
        await(() -> !isRecognizing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, history(activity));

        hear(new File(music, "delta.wav"));
        pulsator.performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Delta Song - Dora Drummer (Delta Album)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history(activity));
    }


    @Test
    public void onlineRecognitionScreen_afterPermission25_showsStepsNoMatchThenMatch() throws Exception {
        File unknown = melody(new File(tmp.getRoot(), "unknown.wav"), "Unknown", "Nobody", "None", 2);
        setOptions(1, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = (MainActivity) new Host().withMusic(music).start();
        hear(unknown);
        activity.findViewById(R.id.btnInfo).performClick();
        Host.idle();
        assertEquals(25, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(25, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        OnlineRecognitionFragment screen = activity.playbackFragment.getSwipeyInfoFragment().getOnlineRecognitionFragment();
        RecyclerView list = screen.getView().findViewById(R.id.recyclerview);
        assertTrue(MainActivity.playbackService.isRecognizing());
        assertEquals(0, step(list));
        await(() -> !isRecognizing());
        assertEquals(2, step(list));
        assertEquals(1, list.getAdapter().getItemCount());

        hear(new File(music, "delta.wav"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(MainActivity.playbackService.isRecognizing());
        await(() -> list.getAdapter().getItemCount() == 2);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Delta Song", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("Dora Drummer", ((TextView) row.findViewById(R.id.Artist)).getText().toString());
        ImageView art = row.findViewById(R.id.imgIcon);
        await(() -> coverColor(art) == 0xffff0000);
        assertEquals(2, step(list));
    }

    @Test
    public void history_listsMatches_swipeDeletesOne_tapSearchesCloudAndPlaysATrack() throws Exception {
        File cloud = new File(data, "soundcloud");
        cloud.mkdirs();
        Files.copy(new File(music, "delta.wav").toPath(), new File(cloud, "8.wav").toPath());
        String tracks = web.baseUrl() + "/soundcloud/tracks/";
        Files.writeString(new File(cloud, "tracks.json").toPath(), "["
                + "{\"id\":7,\"title\":\"Delta Song (Live)\",\"user\":{\"username\":\"Dora Drummer\"},\"duration\":12000,\"streamable\":true,\"stream_url\":\"" + tracks + "7/stream\"},"
                + "{\"id\":8,\"title\":\"Delta Song Remix\",\"user\":{\"username\":\"DJ Dora Drummer\"},\"duration\":12000,\"streamable\":true,\"stream_url\":\"" + tracks + "8/stream\"},"
                + "{\"id\":9,\"title\":\"Other Song\",\"user\":{\"username\":\"otto\"},\"duration\":12000,\"streamable\":true,\"stream_url\":\"" + tracks + "9/stream\"}]");
        MainActivity activity = (MainActivity) new Host().withMusic(music).start();
        store(activity, "Delta Song", "Dora Drummer");
        store(activity, "Echo Song", "Eve Echo");

        activity.findViewById(R.id.btnPlaylist).performClick();
        settle();
        find(activity.playbackFragment.getSongsFragment().getView(), activity.getString(R.string.fastrecognition)).performClick();
        settle();
        RecyclerView list = activity.playbackFragment.getSongsFragment().getRecognitionFragment().getView().findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Delta Song", rowText(list, 0, R.id.songTitle));
        assertEquals("Echo Song", rowText(list, 1, R.id.songTitle));

        swipe(list, list.findViewHolderForAdapterPosition(1).itemView);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, history(activity));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Delta Song (Live)", rowText(list, 1, R.id.songText));
        assertEquals("Delta Song Remix", rowText(list, 2, R.id.songText));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Delta Song Remix", MainActivity.playbackService.GetLastRadioStationName());
        assertTrue(MainActivity.playbackService.GetLastRadioStationUrl().startsWith(tracks + "8/stream"));
        Host.idle();
        assertEquals(1, MainActivity.playbackService.MPType());
        assertEquals(1, MainActivity.playbackService.GetLastStreamType());
    }

    // --- helpers ---

    /** The play type and stream type the app last played (1, 0: a radio station; it starts in radio mode, stopped). */
    private static void setOptions(long lastType, long lastStreamType) {
        android.content.ContentResolver r = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        String[] names = {"lasttype", "laststreamtype"};
        long[] values = {lastType, lastStreamType};
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("value", values[i]);
            r.update(com.melnotec.contentprovider.OptionsContentProvider.optionsUri, v, "typename=?", new String[]{names[i]});
        }
    }

    /** The step the online-recognition screen's step row shows. */
    private static int step(RecyclerView list) throws Exception {
        java.lang.reflect.Field f = com.shuhart.stepview.StepView.class.getDeclaredField("currentStep");
        f.setAccessible(true);
        return f.getInt(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.step_view));
    }

    private static void store(MainActivity activity, String title, String artist) {
        android.content.ContentValues match = new android.content.ContentValues();
        match.put("Title", title);
        match.put("Artist", artist);
        activity.getContentResolver().insert(FastRecognitionContentProvider.contentUri, match);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** A finger drags the row to the left (the list's START swipe) across the list and lets go. */
    private static void swipe(RecyclerView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f, x0 = row.getRight() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10L * i, android.view.MotionEvent.ACTION_MOVE, x0 - list.getWidth() * 0.08f * i, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x0 - list.getWidth() * 0.8f, y, 0));
        settle();
    }

    private static boolean isRecognizing() {
        try {
            return MainActivity.playbackService.isRecognizing();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int history(MainActivity activity) {
        try (Cursor c = activity.getContentResolver().query(FastRecognitionContentProvider.contentUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The microphone hears the PCM of a WAV from its start, then silence. */
    private static void hear(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        int start = bytes.length - WavFiles.RATE * 2 * seconds(wav);
        int[] pos = {start};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int n = Math.min(size, bytes.length - pos[0]);
                if (n <= 0) {
                    java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
                    return size;
                }
                System.arraycopy(bytes, pos[0], buffer, offset, n);
                pos[0] += n;
                return n;
            }
        });
    }

    private static int seconds(File wav) {
        return 12;
    }

    private static int coverColor(ImageView v) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        if (d instanceof android.graphics.drawable.TransitionDrawable) d = ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1);
        if (!(d instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b == null || b.isRecycled() ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Host.idle();
            Thread.sleep(50);
        }
        Host.idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A 12 s WAV of half-second notes whose sequence depends on seed. */
    static File melody(File f, String title, String artist, String album, int seed) throws Exception {
        int seconds = 12, samples = WavFiles.RATE * seconds;
        WavFiles.write(f, title, artist, album, seconds, 440);
        byte[] pcm = new byte[samples * 2];
        java.util.Random notes = new java.util.Random(seed);
        double hz = 0;
        for (int i = 0; i < samples; i++) {
            if (i % (WavFiles.RATE / 2) == 0) hz = 220 * Math.pow(2, notes.nextInt(24) / 12.0);
            int s = (int) Math.round(Math.sin(2 * Math.PI * hz * i / WavFiles.RATE) * 12000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(raf.length() - pcm.length);
            raf.write(pcm);
        }
        return f;
    }

    private static void png(File f, int argb) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, argb);
        ImageIO.write(img, "png", f);
    }
}
