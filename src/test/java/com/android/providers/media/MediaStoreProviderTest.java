package com.android.providers.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Size;
import com.melnotec.testutil.WavFiles;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.wav.WavTag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreProviderTest {
    private ContentResolver resolver;
    private MediaStoreProvider provider;
    private File music;

    @Before
    public void scanThreeSongs() throws Exception {
        provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        music = Files.createTempDirectory("music").toFile();
        WavFiles.write(new File(music, "a.wav"), "Alpha Song", "Artist One", "First Album", 2, 440, 2, 1999, "Rock");
        WavFiles.write(new File(music, "b.wav"), "Beta Song", "Artist Two", "Second Album", 3, 550);
        WavFiles.write(new File(music, "sub/c.wav"), "Gamma Song", "Artist One", "First Album", 1, 660, 1, 2001, null);
        assertEquals(3, provider.scan(music));
    }

    @After
    public void closeTheStore() {
        provider.shutdown();
    }

    /** AlbumsFragment's song list: its projection, its filter selection with an empty text, sort by title. */
    @Test
    public void allSongsQueryOfTheSongsList() {
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED};
        String selection = " ( " + MediaStore.Audio.Media.TITLE + " LIKE ? " + " OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?" + " )";
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{"%%", "%%"}, MediaStore.Audio.Media.TITLE)) {
            assertEquals(3, c.getCount());
            List<String> titles = new ArrayList<>();
            while (c.moveToNext()) titles.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            assertEquals(List.of("Alpha Song", "Beta Song", "Gamma Song"), titles);
            c.moveToPosition(1);
            assertEquals(3000, c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            assertEquals("b.wav", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
            assertEquals(new File(music, "b.wav").getAbsolutePath(), c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
        }
        // SongsManager's single-song lookup: media/<id>, one column
        try (Cursor c = resolver.query(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idOf("Gamma Song")),
                new String[]{"title", "track", "year", "count(*)"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Gamma Song", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2001, c.getInt(2));
            assertEquals(1, c.getInt(3));
        }
    }

    /** ArtistsFragment's and AlbumsFragment2's lists, then an album's songs as AlbumSongsAdapter asks. */
    @Test
    public void albumsAndArtistsGroupTheSongs() {
        String[] artistProjection = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.ARTIST_KEY};
        try (Cursor c = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artistProjection,
                MediaStore.Audio.Artists.ARTIST + " LIKE ? ", new String[]{"%%"}, MediaStore.Audio.Artists.ARTIST)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Artist One", c.getString(2));
            assertEquals(2, c.getInt(1));
            c.moveToNext();
            assertEquals("Artist Two", c.getString(2));
            assertEquals(1, c.getInt(1));
        }
        String[] albumProjection = {BaseColumns._ID, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM_ART, MediaStore.Audio.AlbumColumns.ALBUM_KEY};
        String firstAlbumId;
        try (Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection,
                "artist LIKE ? OR album LIKE ? ", new String[]{"%Album%", "%Album%"}, MediaStore.Audio.AlbumColumns.ALBUM_KEY)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("First Album", c.getString(1));
            assertEquals("Artist One", c.getString(2));
            firstAlbumId = c.getString(0);
        }
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.ALBUM_ID + " =? ", new String[]{firstAlbumId}, MediaStore.Audio.Media.TRACK)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Gamma Song", c.getString(1));
            c.moveToNext();
            assertEquals("Alpha Song", c.getString(1));
        }
    }

    /** MediaRepository.createPlaylist, then members as copyIdsToPlaylist adds them and PlaylistAdapter reads them; delete. */
    @Test
    public void playlistsAndMembers() {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, "Mine");
        cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
        assertNotNull(playlist);
        long id = Long.parseLong(playlist.getLastPathSegment());
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        ContentValues[] values = new ContentValues[2];
        String[] songs = {idOf("Beta Song"), idOf("Alpha Song")};
        for (int i = 0; i < 2; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(songs[i]));
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
        }
        assertEquals(2, resolver.bulkInsert(members, values));
        String[] projection = {MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, "_id"};
        try (Cursor c = resolver.query(members, projection, "", null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Beta Song", c.getString(2));
            assertEquals(songs[0], c.getString(0));
        }
        assertEquals(1, resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id = ?", new String[]{String.valueOf(id)}));
        try (Cursor c = resolver.query(members, projection, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** MediaStoreHelper's tag update moves a song to another album; the album-art row serves the cover. */
    @Test
    public void tagUpdateAndCover() throws Exception {
        String alpha = idOf("Alpha Song");
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.TITLE, "Alpha Renamed");
        v.put(MediaStore.Audio.Media.ARTIST, "Artist Two");
        v.put(MediaStore.Audio.Media.ALBUM, "Second Album");
        assertEquals(1, resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, MediaStore.Audio.Media._ID + "=?", new String[]{alpha}));
        long albumId;
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID}, MediaStore.Audio.Media._ID + "=?", new String[]{alpha}, null)) {
            c.moveToFirst();
            albumId = c.getLong(0);
        }
        try (Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        try (Cursor c = resolver.query(Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, String.valueOf(albumId)),
                new String[]{MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Second Album", c.getString(0));
            assertEquals(2, c.getInt(1));
        }
        File jpeg = new File(music, "cover.jpeg");
        try (FileOutputStream os = new FileOutputStream(jpeg)) {
            os.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        ContentValues art = new ContentValues();
        art.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        art.put("_data", jpeg.getAbsolutePath());
        art.put("relative_path", "Music/" + albumId);
        resolver.insert(Uri.parse("content://media/external/audio/albumart"), art);
        try (InputStream in = resolver.openInputStream(Uri.parse("content://media/external/audio/media/" + alpha + "/albumart"))) {
            assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3}, in.readAllBytes());
        }
    }

    /** A picture in the file's tag becomes its album's cover; AlbumViewHolder's loadThumbnail decodes it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void embeddedPictureIsTheAlbumThumbnail() throws Exception {
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        File f = WavFiles.write(new File(music, "art/d.wav"), "Delta Song", "Artist Three", "Third Album", 1, 500);
        AudioFile audio = AudioFileIO.read(f);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        artwork.setPictureType(3); // front cover
        AbstractID3v2Tag id3 = WavTag.createDefaultID3Tag();
        id3.setField(artwork);
        ((WavTag) audio.getTag()).setID3Tag(id3);
        WavSaveOptions saveOptions = TagOptionSingleton.getInstance().getWavSaveOptions();
        TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_BOTH);
        try {
            audio.commit();
        } finally {
            TagOptionSingleton.getInstance().setWavSaveOptions(saveOptions);
        }
        provider.scan(music);
        String albumId;
        try (Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID},
                MediaStore.Audio.Albums.ALBUM + " = ?", new String[]{"Third Album"}, null)) {
            assertTrue(c.moveToFirst());
            albumId = c.getString(0);
        }
        Bitmap thumb = resolver.loadThumbnail(Uri.withAppendedPath(MediaStore.Audio.Albums.getContentUri("external"), albumId),
                new Size(16, 16), null);
        assertEquals(16, thumb.getWidth());
        assertEquals(Color.RED, thumb.getPixel(8, 8));
        try {
            resolver.loadThumbnail(Uri.withAppendedPath(MediaStore.Audio.Albums.getContentUri("external"), idOfAlbum("First Album")),
                    new Size(16, 16), null);
            fail("an album without a picture has no thumbnail");
        } catch (FileNotFoundException expected) {
        }
    }

    /** A WAV without tags: title from the file name, album from its folder. */
    @Test
    public void untaggedFileUsesItsName() throws Exception {
        WavFiles.write(new File(music, "Plain Folder/plain tune.wav"), null, null, null, 1, 300);
        assertEquals(4, provider.scan(music));
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                "_data LIKE ? ", new String[]{"%plain tune.wav"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("plain tune", c.getString(0));
            assertEquals(MediaStore.UNKNOWN_STRING, c.getString(1));
            assertEquals("Plain Folder", c.getString(2));
        }
    }

    private String idOfAlbum(String album) {
        try (Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "album = ?", new String[]{album}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private String idOf(String title) {
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "title = ?", new String[]{title}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
