package app.model;

import app.items.MenuItem2;

/**
 * A settings row; the value is the MenuItem2 its holder binds.
 */
public class SettingsEntry extends ValueSlot<MenuItem2> {

    public SettingsEntry(int id, MenuItem2 value) {
        super(id, value);
    }
}
