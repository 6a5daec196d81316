package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the albums table (_id, album, artist, album_art, album_key).
 */
public class AlbumCursor extends CursorWrapper {

    public AlbumCursor(Cursor cursor) {
        super(cursor);
    }
}
