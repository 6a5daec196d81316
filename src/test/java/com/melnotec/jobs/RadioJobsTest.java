package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.adapter.PlaylistAdapter;
import app.adapter.RecognitionAdapter2;
import app.util.LiquidApplication;
import app.util.MainActivity;
import com.melnotec.MediaControlReceiver;
import com.melnotec.R;
import com.melnotec.UI.SearchEditText;
import com.melnotec.contentprovider.FastRecognitionContentProvider;
import com.melnotec.contentprovider.FavouriteListContentProvider;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.WavFiles;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import web.WebStandIn;

/** The radio tab's jobs, driven through its views against the radio directory stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RadioJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private WebStandIn web;
    private Host host;
    private Activity activity;

    /** Five stations in two genres; "Gone FM" has no stream file. */
    public static File radioData(File data) throws Exception {
        File dir = new File(data, "radio");
        dir.mkdirs();
        Files.write(new File(dir, "stations.txt").toPath(), String.join("\n",
                "rock1\tRock One\tRock\tclassic rock,live\tThe first rock station",
                "rock2\tRock Two\tRock\tclassic rock\tThe second rock station",
                "rock3\tRock Three\tRock\tindie\tThe third rock station",
                "rock4\tRock Four\tRock\tindie\tThe fourth rock station",
                "jazz1\tJazz Cafe\tJazz\tsmooth\tA jazz station",
                "gone1\tGone FM\tJazz\tsmooth\tA station whose stream is gone").getBytes(StandardCharsets.UTF_8));
        for (String id : new String[] {"rock1", "rock2", "rock3", "rock4", "jazz1"}) {
            WavFiles.write(new File(dir, id + ".wav"), "Song of " + id, "Band " + id, "", 4, 440);
        }
        return data;
    }

    @Before
    public void start() throws Exception {
        web = WebStandIn.start(radioData(tmp.newFolder("web")));
        host = new Host().withMusic(Host.generatedMusic(tmp.newFolder("music")));
        activity = host.start();
        activity.findViewById(R.id.btnPlaylist).performClick();
        Host.idle();
        View tab = find(activity.getWindow().getDecorView(), "Radios");
        tab.performClick();
        Host.idle();
    }

    @After
    public void stop() throws Exception {
        if (host.service != null) host.service.destroy();   // no stream of this test plays into the next
        Thread.sleep(500);
        web.stop();
    }

    private RecyclerView radioList() {
        return ((MainActivity) activity).playbackFragment.getSongsFragment().getRadiosFragment().getView()
                .findViewById(R.id.recyclerview);
    }

    private List<String> shown() {
        RecyclerView list = radioList();
        layOut(list, 4000);
        return Host.visibleTexts(list);
    }

    /** Measures and lays out the list on a 1080 px wide screen of this height. */
    private static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.idle();
            Thread.sleep(25);
        }
        Host.idle();
    }

    private void waitForText(String text) throws Exception {
        waitFor(() -> shown().stream().anyMatch(t -> t.contains(text)));
        assertTrue(text + " not in " + shown(), shown().stream().anyMatch(t -> t.contains(text)));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits, as a person does, until the list's loading spinner stops: a genre loads its tags, then its stations. */
    private void waitForLoaded() throws Exception {
        SwipeRefreshLayout loading = (SwipeRefreshLayout) radioList().getParent();
        waitFor(() -> !loading.isRefreshing());
    }

    /** Taps the tag with this text in any TagView of the list, once the list has loaded, and waits for what it loads. */
    private void tapTag(String text) throws Exception {
        waitForLoaded();
        shown();
        TextView view = tagViewWith(radioList(), text);
        Spanned s = (Spanned) view.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                span.onClick(view);
                Host.idle();
                waitForLoaded();
                return;
            }
        }
    }

    private static TextView tagViewWith(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView f = tagViewWith(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The list's row (a direct child of the RecyclerView) that shows this text. */
    private View row(String text) {
        RecyclerView list = radioList();
        shown();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + shown());
    }

    /** Scrolls down to the end of a list taller than the screen, as a person's fling would. */
    private void scrollToEnd() {
        RecyclerView list = radioList();
        layOut(list, 300);
        list.scrollBy(0, 100000);
        Host.idle();
    }

    @Test
    public void browseGenresStationsProfile() throws Exception {
        waitForText("Rock One");
        tapTag("Rock");
        waitForText("classic rock");
        assertTrue(shown().contains("Rock Three"));
        scrollToEnd();
        waitForText("Rock Four");
        row("Rock One").performClick();
        waitForText("The first rock station");
        assertTrue(shown().contains("classic rock / live"));
        tapTag("indie");
        waitFor(() -> !shown().contains("Rock One"));
        List<String> tagged = shown();
        assertTrue(tagged.contains("Rock Three") && tagged.contains("Rock Four"));
        assertTrue(!tagged.contains("Rock One") && !tagged.contains("Rock Two"));
    }

    /** Types a search into the header's search field and presses the app keyboard's enter key. */
    private void search(String text) {
        SearchEditText field = findSearchField(activity.getWindow().getDecorView());
        field.setText(text);
        field.onKeyPress("", -100, false);
        Host.idle();
    }

    private static SearchEditText findSearchField(View v) {
        if (v instanceof SearchEditText && v.isShown()) return (SearchEditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                SearchEditText f = findSearchField(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void searchStationsByName() throws Exception {
        waitForText("Rock One");
        search("cafe");
        waitFor(() -> !shown().contains("Rock One"));
        List<String> found = shown();
        assertTrue(found.toString(), found.contains("Jazz Cafe") && !found.contains("Rock Two"));
        search("nothing");
        waitFor(() -> !shown().contains("Jazz Cafe"));
        List<String> none = shown();
        assertTrue(none.toString(), none.stream().noneMatch(t -> t.startsWith("Rock ") || t.startsWith("Jazz ")));
    }

    /** Opens a genre's station's profile and taps its play button. */
    private void playFromProfile(String genre, String station, String description) throws Exception {
        waitForText(genre);
        tapTag(genre);
        waitForText(station);
        row(station).performClick();
        waitForText(description);
        row(description).findViewById(R.id.play).performClick();
        host.deliverServiceIntents();
    }

    @Test
    public void playStationAndStop() throws Exception {
        AtomicLong pcm = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, audio, format) -> pcm.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        try {
            View footer = ((MainActivity) activity).footerFragment.getView();
            TextView buffering = footer.findViewById(R.id.bufferprogress);
            List<String> statuses = new ArrayList<>();
            buffering.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
                public void onTextChanged(CharSequence s, int a, int b, int c) {}
                public void afterTextChanged(Editable s) { statuses.add(s.toString()); }
            });
            playFromProfile("Jazz", "Jazz Cafe", "A jazz station");
            waitFor(() -> pcm.get() > 88200);
            assertTrue("no PCM reached the AudioTrack", pcm.get() > 88200);
            assertEquals(0, MainActivity.playbackService.MPStatus());
            assertTrue(statuses.toString(), statuses.stream().anyMatch(t -> t.endsWith("%")));
            assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(":: Jazz Cafe")));
            // a play key (headset, Bluetooth) leaves the playing stream playing
            new MediaControlReceiver().onReceive(activity.getApplicationContext(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY)));
            Host.idle();
            Thread.sleep(300);
            assertEquals(0, MainActivity.playbackService.MPStatus());
            activity.findViewById(R.id.btnPlay).performClick();
            Host.idle();
            Thread.sleep(300);
            long after = pcm.get();
            Thread.sleep(500);
            assertTrue(pcm.get() - after < 8192);
            assertTrue(MainActivity.playbackService.MPStatus() != 0);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(counter);
        }
    }

    /** A station whose stream is gone: the engine opens no stream, nothing reaches the AudioTrack. */
    @Test
    public void stationWhoseStreamIsGoneDoesNotPlay() throws Exception {
        AtomicLong pcm = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, audio, format) -> pcm.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        try {
            playFromProfile("Jazz", "Gone FM", "A station whose stream is gone");
            Thread.sleep(500);
            Host.idle();
            assertEquals(0, pcm.get());
            assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).stream().noneMatch(t -> t.contains(":: Gone FM")));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(counter);
        }
    }

    /** The Playlists tab's list (its first row under the button is the Favourite list). */
    private RecyclerView playlists() {
        RecyclerView list = withAdapter(activity.getWindow().getDecorView(), PlaylistAdapter.class);
        layOut(list, 4000);
        return list;
    }

    private static RecyclerView withAdapter(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = withAdapter(((android.view.ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Stores stations in the Favourite list as the rows the cover's like button writes for a playing station
     * (the like itself stores nothing: MediaRepository.toggleFavourite names its picture column "", a blanked
     * literal, so its insert fails).
     */
    private void favourites(String... idsAndNames) {
        for (int i = 0; i < idsAndNames.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put("type", 1);
            values.put("mediaID", "");
            values.put("urlID", web.baseUrl() + "/radio/stream/" + idsAndNames[i]);
            values.put("Name", idsAndNames[i + 1]);
            values.put("UrlPic", "");
            activity.getContentResolver().insert(FavouriteListContentProvider.contentUri, values);
        }
    }

    /** The Favourite list shows the stored stations and plays the one tapped. */
    @Test
    public void favouriteStationPlaysFromFavouriteList() throws Exception {
        AtomicLong pcm = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, audio, format) -> pcm.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        try {
            favourites("rock1", "Rock One", "jazz1", "Jazz Cafe");
            find(activity.getWindow().getDecorView(), "Plst").performClick();
            Host.idle();
            RecyclerView list = playlists();
            assertTrue(Host.visibleTexts(list).toString(), Host.visibleTexts(list.getChildAt(1)).contains("2 Songs"));
            list.getChildAt(1).performClick();
            Host.idle();
            list = playlists();
            View jazz = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Host.visibleTexts(list.getChildAt(i)).contains("Jazz Cafe")) jazz = list.getChildAt(i);
            }
            assertTrue(Host.visibleTexts(list).toString(), Host.visibleTexts(list).contains("Rock One") && jazz != null);
            jazz.performClick();
            host.deliverServiceIntents();
            waitFor(() -> pcm.get() > 88200);
            assertTrue("no PCM reached the AudioTrack", pcm.get() > 88200);
            assertEquals(web.baseUrl() + "/radio/stream/jazz1", MainActivity.playbackService.getUrlStream());
            assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(":: Jazz Cafe")));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(counter);
        }
    }

    /**
     * The free version keeps at most three radio favourites (a fourth like shows the go-pro toast);
     * the pro application sets debugEnabled, which skips that limit.
     */
    @Test
    public void radioFavouriteLimitAppliesOnlyToFreeVersion() throws Exception {
        favourites("rock1", "Rock One", "rock2", "Rock Two", "rock3", "Rock Three");
        playFromProfile("Jazz", "Jazz Cafe", "A jazz station");
        View like = ((MainActivity) activity).playbackFragment.getCoverFragment().getView().findViewById(R.id.like);
        like.performClick();
        Host.idle();
        assertNull(ShadowToast.getLatestToast());
        LiquidApplication.debugEnabled = false;
        try {
            like.performClick();
            Host.idle();
            assertEquals("Proavailibilityfavradio", ShadowToast.getTextOfLatestToast());
        } finally {
            LiquidApplication.debugEnabled = true;
        }
    }

    /** SoundCloud's track objects for the cloud search stand-in; each streams one of the radio stand-in's WAVs. */
    private void cloudTracks(String... titlesUsersStreams) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < titlesUsersStreams.length; i += 3) {
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i).append(",\"title\":\"").append(titlesUsersStreams[i])
                    .append("\",\"user\":{\"username\":\"").append(titlesUsersStreams[i + 1])
                    .append("\"},\"duration\":4000,\"streamable\":true,\"artwork_url\":null,\"stream_url\":\"")
                    .append(web.baseUrl()).append("/radio/stream/").append(titlesUsersStreams[i + 2]).append("\"}");
        }
        File file = new File(web.data, "soundcloud/tracks.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A song in the recognition history opens its cloud track list and a tapped track plays; a song the
     * cloud has no track for opens nothing.
     */
    @Test
    public void cloudListFromRecognitionHistoryPlaysTrack() throws Exception {
        AtomicLong pcm = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, audio, format) -> pcm.addAndGet(audio.length);
        ShadowAudioTrack.addAudioDataListener(counter);
        try {
            cloudTracks("Blue Night", "Sam Singer", "rock1", "Blue Night (live)", "Sam Singer", "rock2", "Red Day", "Other", "jazz1");
            for (String[] titleArtist : new String[][] {{"Green Tree", "Gina Green"}, {"Blue Night", "Sam Singer"}}) {
                ContentValues song = new ContentValues();
                song.put("Title", titleArtist[0]);
                song.put("Album", "Nights");
                song.put("Artist", titleArtist[1]);
                activity.getContentResolver().insert(FastRecognitionContentProvider.contentUri, song);
            }
            find(activity.getWindow().getDecorView(), "Fastrecognition").performClick();
            Host.idle();
            waitFor(() -> Host.visibleTexts(recognitions()).contains("Blue Night"));
            SwipeRefreshLayout loading = (SwipeRefreshLayout) recognitions().getParent();
            recognitions().getChildAt(0).performClick();
            waitFor(() -> !loading.isRefreshing());
            assertEquals(2, recognitions().getChildCount());
            recognitions().getChildAt(1).performClick();
            waitFor(() -> Host.visibleTexts(recognitions()).contains("Blue Night (live)"));
            List<String> tracks = Host.visibleTexts(recognitions());
            assertEquals(tracks.toString(), 4, recognitions().getChildCount());
            assertTrue(tracks.toString(), !tracks.contains("Red Day"));
            recognitions().getChildAt(3).performClick();
            host.deliverServiceIntents();
            waitFor(() -> pcm.get() > 88200);
            assertTrue("no PCM reached the AudioTrack", pcm.get() > 88200);
            assertTrue(MainActivity.playbackService.getUrlStream(), MainActivity.playbackService.getUrlStream().startsWith(web.baseUrl() + "/radio/stream/rock2"));
            assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(":: Blue Night (live)")));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(counter);
        }
    }

    private RecyclerView recognitions() {
        RecyclerView list = withAdapter(activity.getWindow().getDecorView(), RecognitionAdapter2.class);
        layOut(list, 4000);
        return list;
    }
}
