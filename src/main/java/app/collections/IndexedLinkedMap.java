package app.collections;

import java.util.HashMap;
import java.util.Map;

/**
 * The map that uses internal index to look up nodes
 */
public class IndexedLinkedMap<K,V> extends LinkedEntryMap<K,V> {

    /**
     * Holds one entry per linked node, mapping each key to its node, so findNode is a hash lookup
     * instead of a walk from head.
     */
    private HashMap<K, Node2<K,V>> index = new HashMap<K,Node2<K,V>>();

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    protected Node2<K,V> findNode(K key) {
        return index.get(key);
    }

    @Override
    public V put(K key, V value) {
        Node2<K,V> node = findNode(key);

        if (node != null) {
            return node.value;
        }

        // An existing key keeps its first value. Only a newly appended node is indexed.
        index.put(key, appendNode(key, value));
        return null;
    }

    @Override
    public V remove(K key) {
        // super.remove locates the node through findNode, which reads index, so the index entry
        // may only be dropped afterwards.
        V value = super.remove(key);
        index.remove(key);

        return value;
    }

    /**
     * Returns the entry added just before the one with the given key,
     * or null if the key is absent or its entry is the first one.
     */
    public Map.Entry<K,V> previousEntry(K key) {
        return contains(key) ? index.get(key).prev : null;
    }

}
