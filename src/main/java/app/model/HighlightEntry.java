package app.model;

import app.items.SelectionState;

/**
 * A recognition result row.
 */
public class HighlightEntry extends ValueSlot<SelectionState> {

    public HighlightEntry(int id, SelectionState value) {
        super(id, value);
    }
}
