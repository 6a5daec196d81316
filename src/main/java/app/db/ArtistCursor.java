package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the artists table (_id, number_of_tracks, artist, artist_key), or an artist's songs.
 */
public class ArtistCursor extends CursorWrapper {

    public ArtistCursor(Cursor cursor) {
        super(cursor);
    }
}
