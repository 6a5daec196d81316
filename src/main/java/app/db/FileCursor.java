package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the audio media table (_id, album_id, artist, title, _data, _display_name, duration, date_modified).
 */
public class FileCursor extends CursorWrapper {

    public FileCursor(Cursor cursor) {
        super(cursor);
    }
}
