package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the recent list provider (_id, pos, mediaID, TITLE, ARTIST, status).
 */
public class VideoCursor extends CursorWrapper {

    public VideoCursor(Cursor cursor) {
        super(cursor);
    }
}
