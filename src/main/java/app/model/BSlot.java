package app.model;

import app.items.TrackInfo;

/**
 * The credits row CreditsAdapter builds.
 */
public class BSlot extends CreditEntry {

    public BSlot(int id, TrackInfo value) {
        super(id, value);
    }
}
