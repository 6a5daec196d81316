package app.model;

import app.items.TrackRef;

/**
 * A reverb preset row.
 */
public class CSlot extends PresetEntry<TrackRef> {

    public CSlot(int id, TrackRef value) {
        super(id, value);
    }
}
