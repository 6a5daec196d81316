package app.model;

/**
 * A list row: the view type id and the value the row shows.
 */
public class ValueSlot<T> {
    private final int id;
    private T value;

    public ValueSlot(int id, T value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * The view holders read the value under this name.
     */
    public T getItem() {
        return value;
    }
}
