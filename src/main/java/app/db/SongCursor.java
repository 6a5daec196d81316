package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the playlists table (_id, name, date_modified) with a check state per row. checkedItems
 * is indexed by row and stays null until a row is checked or unchecked.
 */
public class SongCursor extends CursorWrapper {
    public List<Boolean> checkedItems;

    public SongCursor(Cursor cursor) {
        super(cursor);
    }

    public void setChecked(int position, boolean checked) {
        if (checkedItems == null)
            checkedItems = new ArrayList<>();
        // Rows up to this one that were never touched are unchecked.
        while (checkedItems.size() <= position)
            checkedItems.add(false);
        checkedItems.set(position, checked);
    }

    public boolean isItemChecked(int position) {
        return checkedItems != null && position < checkedItems.size() && checkedItems.get(position);
    }
}
