package app.model;

import app.items.TrackInfo;

/**
 * A credits row.
 */
public class CreditEntry extends ValueSlot<TrackInfo> {

    public CreditEntry(int id, TrackInfo value) {
        super(id, value);
    }
}
