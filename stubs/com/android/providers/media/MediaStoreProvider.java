// Stand-in for the Android MediaStore provider (authority "media"), which Robolectric does not have: MediaStore.Audio over SQLite, filled by scan(File).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.wav.WavTag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MediaStore.Audio for the app under test. URIs (volume "external" or any other name):
 * audio/media[/#[/albumart]], audio/albums[/#], audio/artists[/#], audio/genres[/#[/members]],
 * audio/playlists[/#[/members[/#]]], audio/albumart[/#]. Queries take any projection, selection
 * (values bound as arguments) and sort order, as SQL on the views below; inserts, updates and deletes
 * go to the tables behind them. Artist, album and genre names written to audio/media become ids in
 * their tables, so album_id and artist_id agree across tables. Albums are keyed by their name; an
 * album's artist is the artist of its lowest artist_id. Cover art: a file named in audio/albumart,
 * or the picture embedded in the audio file, opened through openFile / loadThumbnail.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key,"
            + " duration, track, year, date_added, date_modified, is_music, artist_id, album_id, genre_id,"
            + " artist, artist_key, album, album_key, genre";
    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_key TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE audio_files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, duration INTEGER,"
                    + " track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, artist_id INTEGER, album_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                    + " date_modified INTEGER)",
            "CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                    + " play_order INTEGER)",
            "CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT, relative_path TEXT)",
            "CREATE VIEW audio AS SELECT f.*, ar.artist, ar.artist_key, al.album, al.album_key, g.name AS genre"
                    + " FROM audio_files f LEFT JOIN artists ar ON ar._id = f.artist_id"
                    + " LEFT JOIN albums al ON al._id = f.album_id LEFT JOIN genres g ON g._id = f.genre_id",
            "CREATE VIEW album_stats AS SELECT album_id, min(artist_id) AS artist_id, count(*) AS numsongs,"
                    + " min(year) AS minyear, max(year) AS maxyear FROM audio_files GROUP BY album_id",
            "CREATE VIEW album_info AS SELECT al._id AS _id, al._id AS album_id, al.album, al.album_key,"
                    + " s.artist_id, ar.artist, ar.artist_key, s.numsongs, s.minyear, s.maxyear,"
                    + " art._data AS album_art FROM albums al JOIN album_stats s ON s.album_id = al._id"
                    + " LEFT JOIN artists ar ON ar._id = s.artist_id LEFT JOIN albumart art ON art.album_id = al._id",
            "CREATE VIEW artist_info AS SELECT ar._id AS _id, ar.artist, ar.artist_key,"
                    + " count(DISTINCT f.album_id) AS number_of_albums, count(*) AS number_of_tracks"
                    + " FROM artists ar JOIN audio_files f ON f.artist_id = ar._id GROUP BY ar._id",
            "CREATE VIEW genre_info AS SELECT _id, name FROM genres g"
                    + " WHERE EXISTS (SELECT 1 FROM audio_files f WHERE f.genre_id = g._id)",
            "CREATE VIEW genre_members AS SELECT _id, _id AS audio_id, " + AUDIO_COLUMNS
                    + " FROM audio WHERE genre_id IS NOT NULL",
            "CREATE VIEW playlist_members_info AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, "
                    + AUDIO_COLUMNS + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id",
    };

    /** One kind of URI: the view it reads, the table it writes, the key of both, the default order. */
    private static final class Route {
        final String view, table, key, sort, parent;

        Route(String view, String table, String key, String sort, String parent) {
            this.view = view; this.table = table; this.key = key; this.sort = sort; this.parent = parent;
        }
    }

    private static final int MEDIA = 0, MEDIA_ID = 1, MEDIA_ART = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5,
            ARTIST_ID = 6, GENRES = 7, GENRE_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11,
            MEMBERS = 12, MEMBER_ID = 13, ALBUMART = 14, ALBUMART_ID = 15;
    private static final Route[] ROUTES = new Route[16];
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static void route(int code, String path, Route route) {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/" + path, code);
        ROUTES[code] = route;
    }

    static {
        Route media = new Route("audio", "audio_files", BaseColumns._ID, AudioColumns.TITLE_KEY, null);
        Route albums = new Route("album_info", "albums", BaseColumns._ID, AudioColumns.ALBUM_KEY, null);
        Route artists = new Route("artist_info", "artists", BaseColumns._ID, AudioColumns.ARTIST_KEY, null);
        Route genres = new Route("genre_info", "genres", BaseColumns._ID, MediaStore.Audio.Genres.NAME, null);
        Route playlists = new Route("playlists", "playlists", BaseColumns._ID, MediaStore.Audio.Playlists.NAME, null);
        Route members = new Route("playlist_members_info", "playlist_members", BaseColumns._ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER, MediaStore.Audio.Playlists.Members.PLAYLIST_ID);
        Route art = new Route("albumart", "albumart", AudioColumns.ALBUM_ID, AudioColumns.ALBUM_ID, null);
        route(MEDIA, "media", media);
        route(MEDIA_ID, "media/#", media);
        route(MEDIA_ART, "media/#/albumart", media);
        route(ALBUMS, "albums", albums);
        route(ALBUM_ID, "albums/#", albums);
        route(ARTISTS, "artists", artists);
        route(ARTIST_ID, "artists/#", artists);
        route(GENRES, "genres", genres);
        route(GENRE_ID, "genres/#", genres);
        route(GENRE_MEMBERS, "genres/#/members", new Route("genre_members", "audio_files", BaseColumns._ID,
                AudioColumns.TITLE_KEY, MediaStore.Audio.Genres.Members.GENRE_ID));
        route(PLAYLISTS, "playlists", playlists);
        route(PLAYLIST_ID, "playlists/#", playlists);
        route(MEMBERS, "playlists/#/members", members);
        route(MEMBER_ID, "playlists/#/members/#", members);
        route(ALBUMART, "albumart", art);
        route(ALBUMART_ID, "albumart/#", art);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.WARNING); // jaudiotagger reports every chunk it reads at INFO
        // no name: the database lives in memory and is filled by scan() on every start
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // one version only, and the database is not kept between starts
            }
        };
        return true;
    }

    /** For tests: closes the database (ContentProvider's documented hook for unit tests). */
    @Override
    public void shutdown() {
        helper.close();
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** A URI for rows; audio/media/#/albumart is a file only. */
    private static int rows(Uri uri) {
        int code = match(uri);
        if (code == MEDIA_ART) throw new UnsupportedOperationException("Only a file at " + uri);
        return code;
    }

    private static boolean isItem(int code) {
        return code == MEDIA_ID || code == ALBUM_ID || code == ARTIST_ID || code == GENRE_ID || code == PLAYLIST_ID
                || code == MEMBER_ID || code == ALBUMART_ID;
    }

    /** The URI's own condition (its id, its playlist or genre) joined with the caller's selection. */
    private static String where(int code, Uri uri, String selection, String[] selectionArgs, List<String> args) {
        Route r = ROUTES[code];
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder();
        if (r.parent != null) {
            where.append(r.parent).append(" = ?");
            args.add(segments.get(3));
        }
        if (isItem(code)) {
            where.append(where.length() > 0 ? " AND " : "").append(r.key).append(" = ?");
            args.add(uri.getLastPathSegment());
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(where.length() > 0 ? " AND (" + selection + ")" : selection);
        }
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = rows(uri);
        Route r = ROUTES[code];
        List<String> args = new ArrayList<>();
        String where = where(code, uri, selection, selectionArgs, args);
        Cursor c = helper.getReadableDatabase().query(r.view, projection, where, args.toArray(new String[0]),
                null, null, sortOrder == null ? r.sort : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        long id;
        switch (code) {
            case MEDIA:
                id = db.insertOrThrow("audio_files", null, toIds(db, v));
                break;
            case PLAYLISTS:
                id = db.insertOrThrow("playlists", null, v);
                break;
            case MEMBERS:
                v.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insertOrThrow("playlist_members", null, v);
                break;
            case ALBUMART:
                id = db.insertWithOnConflict("albumart", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        if (id < 0) return null;
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = rows(uri);
        Route r = ROUTES[code];
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        if (r.table.equals("audio_files")) toIds(db, v);
        int n = db.update(r.table, v, rowsOf(code, uri, selection, selectionArgs), bound(code, uri, selectionArgs));
        if (n > 0) changed(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = rows(uri);
        Route r = ROUTES[code];
        SQLiteDatabase db = helper.getWritableDatabase();
        int n = db.delete(r.table, rowsOf(code, uri, selection, selectionArgs), bound(code, uri, selectionArgs));
        // members of deleted playlists and of deleted songs go with them
        db.execSQL("DELETE FROM playlist_members WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio_files)");
        if (n > 0) changed(uri);
        return n;
    }

    /** Write clause: the table's rows whose key is among the rows the view selects. */
    private static String rowsOf(int code, Uri uri, String selection, String[] selectionArgs) {
        Route r = ROUTES[code];
        String where = where(code, uri, selection, selectionArgs, new ArrayList<>());
        return r.key + " IN (SELECT " + r.key + " FROM " + r.view + (where.isEmpty() ? "" : " WHERE " + where) + ")";
    }

    private static String[] bound(int code, Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        where(code, uri, null, selectionArgs, args);
        return args.toArray(new String[0]);
    }

    /** Replaces artist, album and genre names by the ids of their rows (made when new), and sets the keys. */
    private static ContentValues toIds(SQLiteDatabase db, ContentValues v) {
        String title = v.getAsString(AudioColumns.TITLE);
        if (title != null) v.put(AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(title));
        if (v.containsKey(AudioColumns.ARTIST)) {
            v.put(AudioColumns.ARTIST_ID, idOf(db, "artists", AudioColumns.ARTIST, AudioColumns.ARTIST_KEY,
                    v.getAsString(AudioColumns.ARTIST)));
            v.remove(AudioColumns.ARTIST);
        }
        if (v.containsKey(AudioColumns.ALBUM)) {
            v.put(AudioColumns.ALBUM_ID, idOf(db, "albums", AudioColumns.ALBUM, AudioColumns.ALBUM_KEY,
                    v.getAsString(AudioColumns.ALBUM)));
            v.remove(AudioColumns.ALBUM);
        }
        if (v.containsKey(AudioColumns.GENRE)) {
            String genre = v.getAsString(AudioColumns.GENRE);
            v.put(AudioColumns.GENRE_ID, genre == null ? null
                    : idOf(db, "genres", MediaStore.Audio.Genres.NAME, null, genre));
            v.remove(AudioColumns.GENRE);
        }
        return v;
    }

    private static long idOf(SQLiteDatabase db, String table, String column, String keyColumn, String name) {
        if (name == null || name.isEmpty()) name = MediaStore.UNKNOWN_STRING;
        try (Cursor c = db.query(table, new String[]{BaseColumns._ID}, column + " = ?", new String[]{name},
                null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        if (keyColumn != null) row.put(keyColumn, MediaStore.Audio.keyFor(name));
        return db.insertOrThrow(table, null, row);
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        for (String path : new String[]{"media", "albums", "artists", "genres", "playlists"}) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/audio/" + path), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        switch (code) {
            case MEDIA_ID:
                try (Cursor c = query(uri, new String[]{AudioColumns.MIME_TYPE}, null, null, null)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            case MEDIA_ART:
            case ALBUM_ID:
            case ALBUMART_ID:
                return "image/*";
            case MEDIA:
            case GENRE_MEMBERS:
            case MEMBERS:
                return "vnd.android.cursor.dir/audio";
            default:
                return "vnd.android.cursor." + (isItem(code) ? "item/" : "dir/") + ROUTES[code].table;
        }
    }

    /** audio/media/#: the audio file; audio/media/#/albumart, audio/albums/#, audio/albumart/#: the cover. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = match(uri);
        String path = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (code == MEDIA_ID || code == MEDIA_ART) {
            try (Cursor c = db.query("audio_files", new String[]{AudioColumns.DATA, AudioColumns.ALBUM_ID},
                    "_id = ?", new String[]{uri.getPathSegments().get(3)}, null, null, null)) {
                if (c.moveToFirst()) path = code == MEDIA_ID ? c.getString(0) : coverOf(db, c.getString(1));
            }
        } else if (code == ALBUM_ID || code == ALBUMART_ID) {
            path = coverOf(db, uri.getLastPathSegment());
        }
        if (path == null || !new File(path).isFile()) throw new FileNotFoundException("No file for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private static String coverOf(SQLiteDatabase db, String albumId) {
        try (Cursor c = db.query("albumart", new String[]{AudioColumns.DATA}, "album_id = ?",
                new String[]{String.valueOf(albumId)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** ContentResolver.loadThumbnail asks for "image/*": the covers are served as they are. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        int code = match(uri);
        if ((code == MEDIA_ART || code == ALBUM_ID || code == ALBUMART_ID) && mimeTypeFilter.startsWith("image/")) {
            return new AssetFileDescriptor(openFile(uri, "r"), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    /**
     * Adds (or refreshes, by path) every audio file below dir: tags through jaudiotagger (ID3, Vorbis,
     * MP4, WAV LIST/INFO), duration from the file's header, else title from the file name, artist
     * "&lt;unknown&gt;", album from the folder name. An embedded picture becomes the album's cover.
     * Returns the number of files added.
     */
    public int scan(File dir) {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        for (File f : files) {
            String name = f.getName();
            ContentValues v = new ContentValues();
            v.put(AudioColumns.DATA, f.getAbsolutePath());
            v.put(AudioColumns.DISPLAY_NAME, name);
            v.put(AudioColumns.SIZE, f.length());
            v.put(AudioColumns.MIME_TYPE, mimeOf(name));
            v.put(AudioColumns.DATE_ADDED, now);
            v.put(AudioColumns.DATE_MODIFIED, f.lastModified() / 1000);
            v.put(AudioColumns.IS_MUSIC, 1);
            v.put(AudioColumns.TITLE, name.substring(0, name.lastIndexOf('.')));
            v.put(AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING);
            v.put(AudioColumns.ALBUM, f.getParentFile().getName());
            v.put(AudioColumns.DURATION, 0);
            byte[] cover = null;
            try {
                AudioFile audio = AudioFileIO.read(f);
                v.put(AudioColumns.DURATION, Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
                Tag tag = audio.getTag();
                if (tag instanceof WavTag && ((WavTag) tag).isExistingId3Tag() && ((WavTag) tag).isExistingInfoTag()) {
                    ((WavTag) tag).syncToId3FromInfoIfEmpty(); // a WAV's id3 chunk is read; LIST/INFO fills its gaps
                }
                if (tag != null) {
                    putText(v, AudioColumns.TITLE, tag, FieldKey.TITLE);
                    putText(v, AudioColumns.ARTIST, tag, FieldKey.ARTIST);
                    putText(v, AudioColumns.ALBUM, tag, FieldKey.ALBUM);
                    putText(v, AudioColumns.GENRE, tag, FieldKey.GENRE);
                    putNumber(v, AudioColumns.TRACK, tag, FieldKey.TRACK);
                    putNumber(v, AudioColumns.YEAR, tag, FieldKey.YEAR);
                    Artwork art = tag.getFirstArtwork();
                    if (art != null) cover = art.getBinaryData();
                }
            } catch (Exception e) {
                // unreadable or untagged: the file name and folder stand for the tags
            }
            toIds(db, v);
            long id = db.insertWithOnConflict("audio_files", null, v, SQLiteDatabase.CONFLICT_IGNORE);
            if (id < 0) {
                v.remove(AudioColumns.DATE_ADDED);
                db.update("audio_files", v, AudioColumns.DATA + " = ?", new String[]{f.getAbsolutePath()});
            }
            if (cover != null) saveCover(db, v.getAsLong(AudioColumns.ALBUM_ID), cover);
        }
        changed(MediaStore.Audio.Media.getContentUri("external"));
        return files.size();
    }

    private void saveCover(SQLiteDatabase db, long albumId, byte[] data) {
        File out = new File(getContext().getCacheDir(), "albumthumbs/" + albumId);
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(data);
        } catch (IOException e) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put(AudioColumns.ALBUM_ID, albumId);
        v.put(AudioColumns.DATA, out.getAbsolutePath());
        db.insertWithOnConflict("albumart", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else if (mimeOf(f.getName()) != null) out.add(f);
        }
    }

    private static String mimeOf(String name) {
        if (name.lastIndexOf('.') <= 0) return null;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "wav": return "audio/x-wav";
            case "mp3": return "audio/mpeg";
            case "ogg": case "oga": return "audio/ogg";
            case "flac": return "audio/flac";
            case "m4a": case "mp4": case "aac": return "audio/mp4";
            case "wma": return "audio/x-ms-wma";
            default: return null;
        }
    }

    /** Tag text up to its first NUL (WAV INFO strings keep their terminator), trimmed; empty ones are skipped. */
    private static void putText(ContentValues v, String column, Tag tag, FieldKey key) {
        String s = tag.getFirst(key);
        if (s == null) return;
        int nul = s.indexOf('\0');
        s = (nul >= 0 ? s.substring(0, nul) : s).trim();
        if (!s.isEmpty()) v.put(column, s);
    }

    /** Leading digits of a tag ("3/12" is track 3, "1999-05-01" is year 1999). */
    private static void putNumber(ContentValues v, String column, Tag tag, FieldKey key) {
        String s = tag.getFirst(key);
        int end = 0;
        while (s != null && end < s.length() && Character.isDigit(s.charAt(end))) end++;
        if (end > 0) v.put(column, Integer.parseInt(s.substring(0, Math.min(end, 9))));
    }
}
