package com.melnotec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.util.LiquidApplication;
import app.util.LiquidDatabaseHelper;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import app.util.MediaRepository;
import com.melnotec.pro.service.PlaybackServicePro;
import com.melnotec.service.Backend.PlaybackHandler;
import java.util.List;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.WavFiles;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SongsManager's order rules over a MediaStore of four songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void ownDatabase() {
        // the app keeps one static database connection: let this test's app open its own database
        new LiquidDatabaseHelper(RuntimeEnvironment.getApplication()).close();
    }

    private SongsManager queue() throws Exception {
        File music = tmp.newFolder("music");
        for (int i = 0; i < 4; i++) WavFiles.write(new File(music, i + ".wav"), "Song " + i, "Artist", "Album", 1, 440 + 110 * i);
        new Host().withMusic(music);
        SongsManager songs = new SongsManager(Robolectric.buildService(PlaybackServicePro.class).create().get());
        songs.setAllMediaList("_id");
        return songs;
    }

    @Test
    public void nextWrapsAtTheEndRepeatStaysAndPreviousWrapsBack() throws Exception {
        SongsManager songs = queue();
        assertEquals(4, songs.getSize());
        for (int i = 0; i < 3; i++) songs.UpdateNextSong(false, false);
        assertEquals("Song 3", songs.getCurrentSongTitle());
        songs.UpdateNextSong(false, false);                     // next at the end without repeat: back to the first
        assertEquals("Song 0", songs.getCurrentSongTitle());
        songs.UpdateNextSong(true, false);                      // repeat: the same song again, and next
        assertEquals("Song 0", songs.getCurrentSongTitle());
        assertEquals(songs.getCurrentFilePath(), songs.getNextFilePath());
        songs.UpdatePrevSong(false, false);                     // previous from the first: the last
        assertEquals("Song 3", songs.getCurrentSongTitle());
    }

    @Test
    public void shufflePlaysEverySongOncePerRound() throws Exception {
        SongsManager songs = queue();
        songs.setShuffle(true);
        songs.RegenerateShuffleList();
        Set<String> round = new HashSet<>();
        round.add(songs.getCurSongId());
        for (int i = 0; i < 3; i++) {
            songs.UpdateNextSong(false, true);
            assertTrue("played twice: " + songs.getCurSongId(), round.add(songs.getCurSongId()));
        }
        assertEquals(4, round.size());
    }

    @Test
    public void freeRecordQuotaStopsRecordingAndOffersProPastFifteenMegabytes() throws Exception {
        boolean debug = LiquidApplication.debugEnabled;
        LiquidApplication.debugEnabled = false;                 // the free version's gate
        PlaybackServicePro service = Robolectric.buildService(PlaybackServicePro.class).create().get();
        PlaybackHandler handler = new PlaybackHandler(service, false);
        handler.start();
        while (handler.getState() != Thread.State.WAITING) Thread.sleep(5);   // its loop waits for events
        try {
            service.mIsSavingToDisk = true;
            handler.checkTrialLimit(10 * 1024 * 1024);          // under the quota: still recording
            assertTrue(service.mIsSavingToDisk);
            handler.checkTrialLimit(6 * 1024 * 1024);           // past 15 MB: event 11
            long end = System.currentTimeMillis() + 5000;
            while (service.mIsSavingToDisk && System.currentTimeMillis() < end) Thread.sleep(10);
            assertTrue(!service.mIsSavingToDisk);
            assertEquals(String.valueOf(16 * 1024 * 1024), MediaRepository.getInstance().getOptionText(service, "recordtime"));
            Host.idle();
            List<Intent> sent = shadowOf(service.getApplication()).getBroadcastIntents();
            assertTrue(sent.stream().anyMatch(i -> "stopsave".equals(i.getStringExtra("status"))));
            assertTrue(sent.stream().anyMatch(i -> "showprodialog".equals(i.getStringExtra("status"))));
        } finally {
            handler.destroyThread();
            LiquidApplication.debugEnabled = debug;
        }
    }
}
