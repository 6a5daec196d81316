package app.model;

import app.items.ViewConfig;

/**
 * The scene row SceneStore builds from the scene manager provider.
 */
public class HSlot extends SceneSlot {

    public HSlot(int id, ViewConfig value) {
        super(id, value);
    }
}
