package app.model;

import app.items.QueueEntry;

/**
 * A theme row.
 */
public class NSlot extends PresetEntry<QueueEntry> {

    public NSlot(int id, QueueEntry value) {
        super(id, value);
    }
}
