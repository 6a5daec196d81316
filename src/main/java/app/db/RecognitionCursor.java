package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the fast recognition provider (_id, Title, Album, Artist, ALBUMURL).
 */
public class RecognitionCursor extends CursorWrapper {

    public RecognitionCursor(Cursor cursor) {
        super(cursor);
    }
}
