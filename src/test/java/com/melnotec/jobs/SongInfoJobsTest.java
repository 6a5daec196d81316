package com.melnotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import app.util.MainActivity;
import com.melnotec.R;
import com.melnotec.contentprovider.LiquidTagContentProvider;
import com.melnotec.testutil.Host;
import java.io.File;
import java.io.FileOutputStream;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The song-info pager's jobs, through its views. */
@RunWith(RobolectricTestRunner.class)
public class SongInfoJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A tagged MP3 of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
    static File mp3(File file, String title, String artist, String album) throws Exception {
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
        audio.commit();
        return file;
    }

    private static long idOf(Activity activity, String title) {
        try (Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[] {title}, null)) {
            assertTrue(title, c.moveToFirst());
            return c.getLong(0);
        }
    }

    @Test
    public void tagEditorWritesTheEditedTagsAndCover() throws Exception {
        File music = tmp.newFolder("music");
        File song = mp3(new File(music, "golf.mp3"), "Golf Song", "Gina Guitar", "Green Album");
        mp3(new File(music, "hotel.mp3"), "Hotel Song", "Gina Guitar", "Green Album");
        MainActivity activity = (MainActivity) new Host().withMusic(music).start();
        long id = idOf(activity, "Golf Song");

        // The song's "info" action opens the pager on its tag editor.
        activity.playbackFragment.showAlbumInfo(String.valueOf(id), "Green Album", "Gina Guitar", 0);
        Host.idle();
        View editor = activity.playbackFragment.getSwipeyInfoFragment().getSongTagFragment().getView();
        assertNotNull(editor);
        assertEquals("Golf Song", ((EditText) editor.findViewById(R.id.Title)).getText().toString());
        ((EditText) editor.findViewById(R.id.Title)).setText("Golf Song (Edit)");
        ((EditText) editor.findViewById(R.id.Artist)).setText("Gina G.");
        ((EditText) editor.findViewById(R.id.Album)).setText("Grey Album");
        ((EditText) editor.findViewById(R.id.releaseDate)).setText("2019");
        Bitmap cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        activity.playbackFragment.getSwipeyInfoFragment().onBitmapLoaded(cover, false);
        Host.idle();
        editor.findViewById(R.id.sticky).performClick();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        try (Cursor c = activity.getContentResolver().query(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)),
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Golf Song (Edit)|Gina G.|Grey Album|2019", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        try (Cursor c = activity.getContentResolver().query(LiquidTagContentProvider.liquidTagUri, new String[] {"title", "coverart"},
                "songid=?", new String[] {String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Golf Song (Edit)", c.getString(0));
            assertTrue(new File(c.getString(1)).isFile());
        }
        Tag tag = AudioFileIO.read(song).getTag();
        assertEquals("Golf Song (Edit)", tag.getFirst(FieldKey.TITLE));
        assertEquals("Gina G.", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Grey Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("2019", tag.getFirst(FieldKey.YEAR));
        assertNotNull(tag.getFirstArtwork());
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).toString(),
                Host.visibleTexts(activity.getWindow().getDecorView()).contains("Golf Song (Edit)"));
    }
}
