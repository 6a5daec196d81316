package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the folder provider.
 */
public class FolderCursor extends CursorWrapper {

    public FolderCursor(Cursor cursor) {
        super(cursor);
    }
}
