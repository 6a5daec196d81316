/*
 * Counts occurrences per key. increment stores 1 for an absent key and adds one otherwise, and
 * count reports 0 for keys never added. Only this package can construct it.
 */
package com.melnotec.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class HashBag<K> extends HashMap<K, Integer> {
  private static final long serialVersionUID = 1L;

  HashBag() {
  }

  public void increment(K key) {
    if (this.get(key) == null) {
      this.put(key, 1);
    } else {
      int value = this.get(key);
      this.put(key, ++value);
    }
  }

  public int count(K key) {
    if (this.get(key) == null) {
      return 0;
    } else {
      return this.get(key);
    }
  }

  public Iterator<K> keyIterator() {
    Collection<K> keyCollection = this.keySet();
    return keyCollection.iterator();
  }
}
