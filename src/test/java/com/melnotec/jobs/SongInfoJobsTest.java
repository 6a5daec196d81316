package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import app.util.MainActivity;
import com.melnotec.R;
import com.melnotec.contentprovider.LiquidTagContentProvider;
import com.melnotec.testutil.Host;
import com.melnotec.testutil.SongsWindow;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import javax.imageio.ImageIO;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The song-info pager's tag editor, opened by a song's Info action in All songs. */
@RunWith(RobolectricTestRunner.class)
public class SongInfoJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;

    /** A tagged MP3 of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 5 s), with a cover when one is given. */
    static File mp3(File file, String title, String artist, String album, byte[] cover) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            for (int i = 0; i < 200; i++) out.write(frame);
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.YEAR, "2018");
        if (cover != null) {
            File png = new File(file.getPath() + ".png");
            java.nio.file.Files.write(png.toPath(), cover);
            tag.setField(ArtworkFactory.createArtworkFromFile(png));
        }
        audio.commit();
        return file;
    }

    @Test
    public void infoOpensTheTappedSongsTagsAndSavesTheEditWithTheAlbumCover() throws Exception {
        File music = tmp.newFolder("music");
        BufferedImage red = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) red.setRGB(x, y, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        mp3(new File(music, "a.mp3"), "Kite Runner Tune", "Kay Kite", "Paper Album", png.toByteArray());
        File marble = mp3(new File(music, "b.mp3"), "Marble Steps", "Mo Marble", "Paper Album", null);
        mp3(new File(music, "c.mp3"), "Lantern Walk", "Lu Lantern", "Night Album", null);
        RuntimeEnvironment.getApplication().getSharedPreferences("OpPrefs", 0).edit().putBoolean("allAudio", true).commit();
        activity = (MainActivity) new Host().withMusic(music).start();

        SongsWindow.info(activity, "Marble Steps");
        assertEquals(List.of("Marble Steps", "Mo Marble", "Paper Album", "2018", "00:05"),
                List.of(field(R.id.Title), field(R.id.Artist), field(R.id.Album), field(R.id.releaseDate), field(R.id.duration)));
        ((EditText) activity.findViewById(R.id.Title)).setText("Marble Stairs");
        ((EditText) activity.findViewById(R.id.Artist)).setText("Mo M.");
        activity.findViewById(R.id.sticky).performClick(); // Save
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        Tag tag = AudioFileIO.read(marble).getTag();
        assertEquals("Marble Stairs|Mo M.|Paper Album|2018", tag.getFirst(FieldKey.TITLE) + "|" + tag.getFirst(FieldKey.ARTIST)
                + "|" + tag.getFirst(FieldKey.ALBUM) + "|" + tag.getFirst(FieldKey.YEAR));
        assertNotNull(tag.getFirstArtwork()); // the album's cover, shown in the editor, is written into the song
        try (Cursor c = activity.getContentResolver().query(LiquidTagContentProvider.liquidTagUri, new String[] {"title", "coverart"},
                "songid=?", new String[] {idOf("Marble Stairs")}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Marble Stairs", c.getString(0));
            assertTrue(new File(c.getString(1)).isFile());
        }

        assertEquals(List.of("Kite Runner Tune", "Marble Stairs", "Lantern Walk"), SongsWindow.titles(SongsWindow.allSongs(activity)));
        SongsWindow.info(activity, "Lantern Walk");
        assertEquals("Lantern Walk", field(R.id.Title));
    }

    private String field(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String idOf(String title) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[] {title}, null)) {
            assertTrue(title, c.moveToFirst());
            return c.getString(0);
        }
    }
}
