package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import com.melnotec.contentprovider.SongsStatsContentProvider;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.melnotec.service.liquidFirebase;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import android.app.Notification;
import android.content.ContentValues;
import android.provider.MediaStore;
import com.melnotec.service.Backend.NativeWrapper;
import org.robolectric.shadows.ShadowAlarmManager;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.melnotec.MediaControlReceiver;
import com.melnotec.pro.widget.MelnoTecWidgetProviderPro;
import android.view.View;
import app.util.LiquidDatabaseHelper;
import app.util.MainActivity;
import org.robolectric.RuntimeEnvironment;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.melnotec.Fragments.PlayerControlsFragment;
import com.melnotec.UI.TimeDiscreteSeekBar;
import com.melnotec.service.IPlaybackService;
import com.melnotec.R;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.PacedAudio;
import com.melnotec.testutil.WavFiles;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** The playback jobs of the running app, driven through its views, on generated WAV songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final PacedAudio sink = new PacedAudio();
    private final List<Integer> tones = sink.tones;
    private Host host;
    private Activity activity;

    @Before
    public void startApp() throws Exception {
        // the app keeps one static database connection: let this test's app open its own database
        new LiquidDatabaseHelper(RuntimeEnvironment.getApplication()).close();
        ShadowAudioTrack.addAudioDataListener(sink);
        File music = tmp.newFolder("music");
        WavFiles.write(new File(music, "a.wav"), "Alpha Song", "Anna Artist", "First Album", 2, 440, 1, 2020, "Pop");
        WavFiles.write(new File(music, "b.wav"), "Bravo Song", "Anna Artist", "First Album", 2, 550, 2, 2020, "Pop");
        WavFiles.write(new File(music, "c.wav"), "Charlie Song", "Carl Composer", "Second Album", 2, 660, 1, 2021, "Jazz");
        host = new Host().withMusic(music);
        activity = host.start();
    }

    @After
    public void stopApp() throws Exception {
        if (host.service != null) host.service.destroy();
        // the next test starts once this one's playback threads have gone quiet
        long end = System.currentTimeMillis() + 5000;
        for (int seen = -1; seen != tones.size() && System.currentTimeMillis() < end; Thread.sleep(600)) seen = tones.size();
        ShadowAudioTrack.removeAudioDataListener(sink);
    }

    interface Check { boolean ok() throws Exception; }

    /** Idles the main looper until done, for at most 10 s. */
    static void await(String what, Check done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private int lastTone() { synchronized (tones) { return tones.isEmpty() ? 0 : tones.get(tones.size() - 1); } }

    /** A tap, a moment after the last one (the buttons ignore taps closer than 300 ms). */
    private void click(int id) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(350);
        activity.findViewById(id).performClick();
        Host.idle();
    }

    @Test
    public void transportPlaysPausesSkipsSeeksAndAdvances() throws Exception {
        IPlaybackService service = MainActivity.playbackService;
        click(R.id.btnPlay);
        await("Alpha playing", () -> lastTone() == 440);
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).toString().contains("Alpha Song"));
        assertTrue(playShows(R.drawable.playbackpause));

        click(R.id.btnPlay);                                   // pause: nothing more is written
        assertEquals(1, service.MPStatus());
        assertTrue(playShows(R.drawable.playbackstart));
        Thread.sleep(700);
        int written = tones.size();
        Thread.sleep(700);
        assertEquals(written, tones.size());
        click(R.id.btnPlay);                                   // resume
        await("writing again", () -> tones.size() > written);
        assertEquals(0, service.MPStatus());

        click(R.id.btnNext);
        await("Bravo playing", () -> lastTone() == 550);
        assertEquals("Bravo Song", service.getCurrentSongTitle());
        click(R.id.btnPrev);
        await("Alpha again", () -> lastTone() == 440);

        PlayerControlsFragment footer = ((MainActivity) activity).footerFragment;
        TimeDiscreteSeekBar bar = footer.getView().findViewById(R.id.songProgressBar);
        bar.setProgress(60);                                   // a drag to 60 % of the 2 s song
        footer.onStopTrackingTouch(bar);
        assertTrue("position " + service.getCurrentPosition(), service.getCurrentPosition() >= 1000);  // whole seconds
        TextSwitcher elapsed = footer.getView().findViewById(R.id.songCurrentDurationLabel);
        await("elapsed time shown", () -> ((TextView) elapsed.getCurrentView()).getText().toString().endsWith(":01"));

        click(R.id.btnRepeat);                                 // repeat: Alpha again at its end
        int mark = tones.size();
        await("Alpha repeated", () -> tones.size() > mark + 6 && lastTone() == 440 && service.getCurrentPosition() < 1000);
        click(R.id.btnRepeat);                                 // repeat off: Bravo follows
        assertEquals("Alpha Song", service.getCurrentSongTitle());
        await("the end of Alpha", () -> lastTone() != 440);
        assertEquals(550, lastTone());                         // Bravo follows, none is skipped
        assertEquals("Bravo Song", service.getCurrentSongTitle());
    }

    /** True when the Play button shows the placeholder of this drawable. */
    private boolean playShows(int drawable) {
        Drawable shown = ((ImageView) activity.findViewById(R.id.btnPlay)).getDrawable().getCurrent();
        return ((BitmapDrawable) shown).getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable));
    }

    private void playAlpha() throws Exception {
        click(R.id.btnPlay);
        await("Alpha playing", () -> lastTone() == 440);
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private View notificationView() {
        Notification n = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(R.string.remote_service);
        return n.contentView.apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsAndSwipeActOnTheService() throws Exception {
        playAlpha();
        await("Alpha in the notification", () -> text(notificationView(), R.id.songtitle).equals("Alpha Song"));
        View shown = notificationView();
        assertEquals("Anna Artist", text(shown, R.id.songartist));

        shown.findViewById(R.id.forward).performClick();                // next
        await("Bravo playing", () -> lastTone() == 550);
        await("Bravo in the notification", () -> text(notificationView(), R.id.songtitle).equals("Bravo Song"));
        shown = notificationView();
        shown.findViewById(R.id.rewind).performClick();                 // previous
        await("Alpha again", () -> lastTone() == 440);
        shown.findViewById(R.id.playback).performClick();               // play/pause
        await("paused", () -> MainActivity.playbackService.MPStatus() == 1);

        shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(R.string.remote_service).deleteIntent.send();                                          // swiped away
        await("service stopped", () -> shadowOf(host.service.get()).isStoppedBySelf());
    }

    /** Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class that SDK 35 lacks: a home screen without a wallpaper. */
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected Drawable getFastDrawable() { return null; }
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void widgetShowsThePlayingSongAndItsButtonsControlPlayback() throws Exception {
        int widget = shadowOf(AppWidgetManager.getInstance(host.app))
                .createWidget(MelnoTecWidgetProviderPro.class, R.layout.melnotec_widget);
        playAlpha();
        View shown = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widget);
        assertEquals("Alpha Song", text(shown, R.id.songtitle));
        assertEquals("Anna Artist", text(shown, R.id.songartist));
        assertTrue(((ImageView) shown.findViewById(R.id.coverart)).getDrawable() != null);

        shown.findViewById(R.id.forward).performClick();
        host.deliverServiceIntents();
        await("Bravo playing", () -> lastTone() == 550);
        shown = shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widget);
        assertEquals("Bravo Song", text(shown, R.id.songtitle));
        shown.findViewById(R.id.playback).performClick();
        host.deliverServiceIntents();
        await("paused", () -> MainActivity.playbackService.MPStatus() == 1);
    }

    @Test
    public void mediaButtonHeadsetUnplugAndAudioFocusPauseAndResume() throws Exception {
        IPlaybackService service = MainActivity.playbackService;
        playAlpha();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new MediaControlReceiver().onReceive(host.app, key);          // the hardware key
        await("paused by the key", () -> service.MPStatus() == 1);
        new MediaControlReceiver().onReceive(host.app, key);
        await("resumed by the key", () -> service.MPStatus() == 0);

        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        await("paused by the unplug", () -> service.MPStatus() == 1);
        click(R.id.btnPlay);
        await("resumed", () -> service.MPStatus() == 0);

        AudioManager.OnAudioFocusChangeListener focus = host.service.get();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await("paused by focus loss", () -> service.MPStatus() == 1);
        int written = tones.size();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await("resumed by focus gain", () -> service.MPStatus() == 0 && tones.size() > written);
    }

    @Test
    public void sleepTimerStopsPlaybackAndEndsTheServiceAtTheAlarm() throws Exception {
        IPlaybackService service = MainActivity.playbackService;
        playAlpha();
        service.setSleepTime(60);                                       // as the settings' sleep row does
        service.activateSleepMode(true);
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 55_000);
        service.activateSleepMode(false);                               // turned off: nothing pending
        assertEquals(null, alarms.peekNextScheduledAlarm());
        service.activateSleepMode(true);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());               // the alarm time
        await("service stopped", () -> shadowOf(host.service.get()).isStoppedBySelf());
        assertEquals(2, service.MPStatus());
    }

    @Test
    public void soundSettingsReachTheEngine() throws Exception {
        IPlaybackService service = MainActivity.playbackService;
        service.enableMixMode(true);                                    // crossfade over the last second
        service.setMixTime(1000);
        service.SetFifoTime(4);
        assertEquals(4, service.GetFifoTime(0));
        playAlpha();
        await("the crossfade started", NativeWrapper::isMixStarted);
        assertEquals("Alpha Song", service.getCurrentSongTitle());
        await("Bravo playing", () -> lastTone() == 550);
        service.enableMixMode(false);
        assertTrue(!NativeWrapper.isMixStarted());

        assertEquals(3, service.getAudioPlayListSize());                // "show all audio" lets non-music in
        ContentValues ringtone = new ContentValues();
        ringtone.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 0);
        host.app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone, "title=?", new String[] {"Charlie Song"});
        service.setAllMediaList("date_added");
        assertEquals(2, service.getAudioPlayListSize());
        service.enableAllAudio(true);
        assertEquals(3, service.getAudioPlayListSize());
    }

    @Test
    public void recordToDiskWritesTheStreamToAWavFile() throws Exception {
        byte[] wav = java.nio.file.Files.readAllBytes(
                WavFiles.write(tmp.newFile("radio.wav"), "Radio", "Station", "Live", 3, 440).toPath());
        HttpServer radio = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        radio.createContext("/live", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, wav.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < wav.length; i += 8820) {          // as fast as it is heard
                    out.write(wav, i, Math.min(8820, wav.length - i));
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (InterruptedException ignored) { }
        });
        radio.start();
        try {
            IPlaybackService service = MainActivity.playbackService;
            File folder = tmp.newFolder("records");
            service.saveToDisk();                                       // no folder chosen yet: ignored
            assertTrue(!service.isSavingToDisk());
            service.SetSavePath(folder.getPath());
            service.playURLStream("http://127.0.0.1:" + radio.getAddress().getPort() + "/live", "Test Radio", "", 0);
            await("the stream playing", () -> lastTone() == 440);
            click(R.id.btnSave);                                        // record
            assertTrue(service.isSavingToDisk());
            Thread.sleep(1000);
            click(R.id.btnSave);                                        // stop recording
            await("a closed record", () -> {                           // its header counts the data it holds
                File[] records = folder.listFiles((d, n) -> n.endsWith(".wav"));
                if (records.length != 1 || records[0].length() <= 44 + 44100) return false;
                byte[] head = java.nio.file.Files.readAllBytes(records[0].toPath());
                return head.length - 44 == ((head[40] & 0xff) | (head[41] & 0xff) << 8 | (head[42] & 0xff) << 16 | (head[43] & 0xff) << 24);
            });
            byte[] head = java.nio.file.Files.readAllBytes(folder.listFiles()[0].toPath());
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        } finally {
            radio.stop(0);
        }
    }

    @Test
    public void pushMessageShowsANotification() throws Exception {
        ServiceController<liquidFirebase> push = Robolectric.buildService(liquidFirebase.class).create();
        push.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender").putExtra("k", "data only")).startCommand(0, 1);
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        assertEquals(null, shadowOf(nm).getNotification(0));            // a data-only message shows nothing
        push.withIntent(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender").putExtra("gcm.notification.body", "New scenes are here")).startCommand(0, 2);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("New scenes are here", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void autoMixOrdersTheQueueByTheEnginesAnalysis() throws Exception {
        IPlaybackService service = MainActivity.playbackService;
        assertTrue(!service.setMix());                                   // nothing analysed yet: no mix
        WavFiles.write(new File(tmp.getRoot(), "music/d.wav"), "Delta Song", "Dora", "Third Album", 2, 880);
        host.mediaStore.scan(new File(tmp.getRoot(), "music"));
        service.setAllMediaList("date_added");
        android.database.Cursor songs = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "_data", "duration"}, null, null, "_id");
        List<String> analysed = new ArrayList<>();
        while (songs.moveToNext()) {                                     // the engine's analysis, stored per song
            long h = service.initSoundFileForAnalysis(songs.getString(1), songs.getInt(2));
            service.startAudioAnalysis(h);
            while (service.processAudioAnalysis(h, 4096) > 0) { }
            service.finishAudioAnalysis(h);
            android.os.Parcel p = android.os.Parcel.obtain();
            service.getAudioAnalyserResults(h).writeToParcel(p, 0);
            p.setDataPosition(0);
            p.readString();
            float bpm = p.readFloat();
            p.readString();
            float dance = p.readFloat();
            int key = p.readInt();
            service.freeHandle(h);
            ContentValues row = new ContentValues();
            row.put("mediaID", songs.getString(0));
            row.put("songtempo", bpm);
            row.put("danceability", dance);
            row.put("keynameIndex", key);
            host.app.getContentResolver().insert(SongsStatsContentProvider.contentUri, row);
            if (key > 0) analysed.add(songs.getString(0));
        }
        songs.close();
        assertEquals(4, analysed.size());
        assertTrue(service.setMix());
        assertEquals(4, service.getAudioPlayListSize());
        assertTrue(analysed.contains(service.getCurSongId()));
        String first = service.getCurrentSongTitle();
        click(R.id.btnPlay);                                            // the mix plays from its first song
        await("the mix playing", () -> service.MPStatus() == 0 && lastTone() != 0);
        assertEquals(first, service.getCurrentSongTitle());
    }
}
