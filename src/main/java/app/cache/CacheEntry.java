package app.cache;

/**
 * One value held by a DataStore.
 */
public class CacheEntry<T> {
    private final T value;

    public CacheEntry(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
