package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the fast recognition provider (_id, Title, Album, Artist, ALBUMURL).
 */
public class FolderCursor2 extends CursorWrapper {

    public FolderCursor2(Cursor cursor) {
        super(cursor);
    }
}
