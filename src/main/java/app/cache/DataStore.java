package app.cache;

import app.adapter.SectionData;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded list sections kept by key and request type, so a list seen once is shown again without
 * a new request. The same key under another type is another entry.
 */
public class DataStore {
    private final Map<String, CacheEntry<SectionData>> entries = new HashMap<>();

    private static String keyOf(String key, int type) {
        return type + ":" + key;
    }

    /**
     * @return the entry stored for this key and type, or null if there is none.
     */
    public synchronized CacheEntry<SectionData> get(String key, int type) {
        return entries.get(keyOf(key, type));
    }

    public synchronized void put(String key, int type, SectionData data) {
        entries.put(keyOf(key, type), new CacheEntry<>(data));
    }

    public synchronized void clear() {
        entries.clear();
    }
}
