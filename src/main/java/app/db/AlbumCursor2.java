package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the artists table (_id, number_of_tracks, artist, artist_key), or an artist's songs.
 */
public class AlbumCursor2 extends CursorWrapper {

    public AlbumCursor2(Cursor cursor) {
        super(cursor);
    }
}
