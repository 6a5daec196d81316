package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the playlists table (_id, name, date_modified).
 */
public class PlaylistCursor extends CursorWrapper {

    public PlaylistCursor(Cursor cursor) {
        super(cursor);
    }
}
