/*
 * Keeps key-value entries in a doubly linked chain of Node2 objects in insertion order. put
 * appends at the tail only when findNode finds no node for the key, and remove unlinks the node it
 * finds. Every iterator handed out is registered as a NodeRemovalListener in a weak-keyed map, and
 * remove notifies each live one before relinking the neighbours, so iterators step past a removed
 * node instead of stranding on it. Subclasses can replace the linear key search by overriding
 * findNode, as IndexedLinkedMap does with its hash index.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The map that uses linked list with entries as nodes
 * in order to preserve order of items.
 */
public class LinkedEntryMap<K,V> implements Iterable<Map.Entry<K,V>> {

    /**
     * head and tail are both null exactly when the map is empty; appendNode and remove keep them
     * in step.
     */
    Node2<K,V> head;

    private Node2<K,V> tail;

    /**
     * Iterator that stays valid when nodes are removed during iteration.
     */
    private abstract static class LinkedIterator<K,V> implements Iterator<Map.Entry<K,V>>, NodeRemovalListener<K,V> {

        /**
         * next is the node the following next() call returns; end is the last node to visit, fixed
         * when the iterator is made, so with A,B and end B, a C appended later is never reached.
         */
        Node2<K,V> next;
        Node2<K,V> end;

        LinkedIterator(Node2<K,V> start, Node2<K,V> end) {
            this.end = end;
            this.next = start;
        }

        /**
         * Yields null once the node just returned was the end, which finishes iteration; otherwise
         * steps one node in this iterator's direction.
         */
        private Node2<K,V> advance() {
            return (next == end || end == null) ? null : stepNext(next);
        }

        /**
         * Subclasses supply the direction: stepNext moves toward end, and stepEnd pulls end back
         * one node toward the start when the end node is removed.
         */
        abstract Node2<K,V> stepNext(Node2<K,V> current);
        
        abstract Node2<K,V> stepEnd(Node2<K,V> current);

        @Override
        public void onNodeRemoved(Node2<K,V> next) {

            // remove calls this before unlinking, so the node's prev and next links are still
            // intact here; if the removed node is both the pending one and the end, nothing is
            // left to visit.
            if (end == next && next == this.next) {
                this.next = end = null;
            }

            // A removed end shrinks the range by one: going forward over A,B,C with end C and next
            // B, removing C makes end B, so next() returns B and then stops.
            if (end == next) {
                end = stepEnd(end);
            }

            // A removed pending node is skipped by advancing through its still-intact link.
            if (this.next == next) {
                this.next = advance();
            }
        }

        @Override
        public Map.Entry<K,V> next() {
            Node2<K,V> current = next;

            // Advancing before returning lets hasNext only test next for null.
            next = advance();
            return current;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }
    }

    /**
     * Walks from head to tail through next links; iterator() creates these.
     */
    static class ForwardIterator<K,V> extends LinkedIterator<K,V> {

        ForwardIterator(Node2<K,V> next, Node2<K,V> end) {
            super(next, end);
        }

        @Override
        Node2<K,V> stepNext(Node2<K,V> current) {
            return current.next;
        }

        @Override
        Node2<K,V> stepEnd(Node2<K,V> current) {
            return current.prev;
        }
    }

    /**
     * Walks from tail to head through prev links; descendingIterator() creates these.
     */
    private static class BackwardIterator<K,V> extends LinkedIterator<K,V> {

        BackwardIterator(Node2<K,V> start, Node2<K,V> end) {
            super(start, end);
        }

        @Override
        Node2<K,V> stepNext(Node2<K,V> current) {
            return current.prev;
        }

        @Override
        Node2<K,V> stepEnd(Node2<K,V> current) {
            return current.next;
        }
    }

    interface NodeRemovalListener<K,V> {
        void onNodeRemoved(Node2<K,V> node);
    }

    /**
     * Registered iterators are held as weak keys, so ones no longer referenced drop out instead of
     * being notified forever; the Boolean values are never read here.
     */
    private WeakHashMap<NodeRemovalListener<K,V>, Boolean> iterators = new WeakHashMap<NodeRemovalListener<K,V>, Boolean>();

    /**
     * Tracks the last returned node rather than the next one and keeps no end, so it also reaches
     * entries appended after it was created.
     */
    private class SupportIterator implements Iterator<Map.Entry<K,V>>, NodeRemovalListener<K,V> {

        private boolean atStart = true;

        private Node2<K,V> current;

        @Override
        public void onNodeRemoved(Node2<K,V> next) {

            // When the last returned node is removed, step back to its predecessor so the
            // following next() reads predecessor.next, which by then points to the successor; if
            // the removed node was head, atStart makes next() reread head.
            if (next == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public Map.Entry<K,V> next() {

            if (atStart) {
                atStart = false;
                current = head;
            }
            else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {

            if (atStart) {
                return head != null;
            }
            // Past the start, more remains only if the last returned node has a successor.
            return current != null && current.next != null;
        }
    }

    /**
     * Runs from tail back to head; like iterator(), its range is fixed at creation, and it is
     * registered for removal updates.
     */
    public Iterator<Map.Entry<K,V>> descendingIterator() {
        NodeRemovalListener<K,V> iterator = new BackwardIterator<K,V>(tail, head);
        iterators.put(iterator, false);

        return (Iterator<Map.Entry<K,V>>) iterator;
    }

    public SupportIterator supportIterator() {
        NodeRemovalListener<K,V> it = new SupportIterator();
        iterators.put(it, false);
        return (SupportIterator) it;
    }

    @Override
    public int hashCode() {
        // Summing makes the result independent of order; each call also registers a forward
        // iterator in the weak map.
        int hash = 0;
        for (Map.Entry<K,V> entry : this) {
            hash += entry.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof LinkedEntryMap)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        LinkedEntryMap<K,V> that = (LinkedEntryMap<K,V>) o;

        // Sizes are compared first; after that, entries are matched pairwise in insertion order,
        // so the same entries in a different order make the maps unequal.
        if (size() != that.size()) {
            return false;
        }

        Iterator<Map.Entry<K,V>> i = iterator();
        Iterator<Map.Entry<K,V>> j = that.iterator();
        boolean equality = true;

        while (equality && i.hasNext() && j.hasNext()) {
            Map.Entry<K,V> e = i.next();
            Map.Entry<K,V> f = j.next();

            equality = (e == null ? null == f : e.equals(f));
        }
        return equality && !(i.hasNext() || j.hasNext());
    }

    /**
     * Raised in appendNode and lowered in remove only for found keys; size() returns it.
     */
    private int count = 0;


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        for (Iterator<Map.Entry<K,V>> iterator = this.iterator(); iterator.hasNext();) {
            builder.append(iterator.next().toString());

            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        return builder.append("]").toString();
    }

    /**
     * Linear scan from head comparing keys with equals, so the cost grows with size; returns null
     * when no key matches.
     */
    protected Node2<K,V> findNode(K key) {
        Node2<K,V> node = head;

        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    static class Node2<K,V> implements Map.Entry<K,V> {

        Node2(K key, V value) {
            this.value = value;
            this.key = key;
        }

        Node2<K,V> prev;

        final K key;

        final V value;

        Node2<K,V> next;


        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Node2)) {
                return false;
            }

            @SuppressWarnings("unchecked")
            Node2<K,V> that = (Node2<K,V>) o;
            return key.equals(that.key) && value.equals(that.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // XOR of the key and value hashes, the form Map.Entry specifies for non-null keys and
            // values.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            // value is final, so entries cannot be changed in place and this always throws.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    /**
     * Returns the least recent entry still existing in the map.
     */
    public Map.Entry<K,V> eldest() {
        return head;
    }

    /**
     * Returns the most recent entry added to the map.
     */
    public Map.Entry<K,V> newest() {
        return tail;
    }

    /**
     * Links a new node after tail, or makes it both head and tail in an empty map, and returns it
     * so a caller such as IndexedLinkedMap can index it.
     */
    protected Node2<K,V> appendNode(K key, V value) {
        Node2<K,V> node = new Node2<K,V>(key, value);
        count++;

        if (tail == null) {
            head = tail = node;
        }
        else {
            tail.next = node;
            node.prev = tail;
            tail = node;
        }
        return node;
    }

    /**
     * Adds new node to the end of the map.
     * If node with the same key already exists, existing node
     * remains intact
     */
    public V put(K key, V value) {
        // An existing key wins: its current value is returned and the new value dropped; null is
        // returned only when a node was appended.
        Node2<K,V> node = findNode(key);
        
        if (node != null) {
            return node.value;
        }

        appendNode(key, value);
        return null;
    }

    /**
     * Removes node with the specified key
     */
    public V remove(K key) {
        Node2<K,V> node = findNode(key);

        if (node == null) {
            return null;
        }

        count--;

        // Listeners are told before relinking so they still see the node's prev and next;
        // notifying afterwards would leave them reading cleared links.
        if (!this.iterators.isEmpty()) {
            for (NodeRemovalListener<K,V> listener : this.iterators.keySet()) {
                listener.onNodeRemoved(node);
            }
        }

        Node2<K,V> prev = node.prev,
                next = node.next;
        
        // A missing prev means the node was head and a missing next means it was tail, so removing
        // the only node sets both head and tail to null.
        if (prev != null) {
            prev.next = node.next;
        } else {
            head = node.next;
        }

        if (next != null) {
            next.prev = node.prev;
        }
        else {
            tail = prev;
        }

        // Clearing the links keeps a removed entry a caller may still hold from reaching the rest
        // of the chain.
        node.next = node.prev = null;
        return node.value;
    }

    public int size() {
        return count;
    }

    @Override
    public Iterator<Map.Entry<K,V>> iterator() {
        // On an empty map head is null, so the iterator's hasNext is false at once.
        NodeRemovalListener<K,V> iterator = new ForwardIterator<K,V>(head, tail);
        iterators.put(iterator, false);

        return (Iterator<Map.Entry<K,V>>) iterator;
    }
}
