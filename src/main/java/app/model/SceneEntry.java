package app.model;

import app.items.ViewConfig;

/**
 * A GL scene row.
 */
public class SceneEntry extends ValueSlot<ViewConfig> {

    public SceneEntry(int id, ViewConfig value) {
        super(id, value);
    }
}
