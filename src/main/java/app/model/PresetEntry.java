package app.model;

/**
 * A preset row; the value is the preset the row shows.
 */
public class PresetEntry<T> extends ValueSlot<T> {

    public PresetEntry(int id, T value) {
        super(id, value);
    }
}
