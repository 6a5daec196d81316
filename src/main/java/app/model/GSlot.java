package app.model;

import app.items.MenuItem2;

/**
 * The settings row SettingsAdapter builds.
 */
public class GSlot extends SettingsEntry {

    public GSlot(int id, MenuItem2 value) {
        super(id, value);
    }

    /**
     * Drops the row's value before the row itself is dropped.
     */
    public void clear() {
        setValue(null);
    }
}
