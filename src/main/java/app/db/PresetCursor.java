package app.db;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Rows of the presets provider (_id, presetName, band1..band5); one row can be the selected one.
 */
public class PresetCursor extends CursorWrapper {
    private int selection = -1;

    public PresetCursor(Cursor cursor) {
        super(cursor);
    }

    public void setSelection(int position) {
        selection = position;
    }

    /**
     * True when the row the cursor points at is the selected one; the holders draw it in the
     * preset colour.
     */
    public boolean isHidden() {
        return getPosition() == selection;
    }
}
