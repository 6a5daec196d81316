package app.model;

import app.items.SelectionState;

/**
 * The recognition result row RecognitionAdapter builds.
 */
public class RecognitionSlot extends HighlightEntry {

    public RecognitionSlot(int id, SelectionState value) {
        super(id, value);
    }
}
