package app.model;

import app.items.ViewConfig;

/**
 * The scene row SceneAdapter lists.
 */
public class SceneSlot extends SceneEntry {

    public SceneSlot(int id, ViewConfig value) {
        super(id, value);
    }
}
