/*
 * Pairs a name with a mutable count. The natural ordering compares names alone with
 * String.compareTo, so counts never affect sorting.
 */
package com.melnotec.utils;

import java.util.Comparator;

public class NameCount implements Comparable<NameCount> {
  private final String name;
  private int count;

  public NameCount(String name, int count) {
    this.name = name;
    this.count = count;
  }

  @Override
  public int compareTo(NameCount other) {
    return NameComparator.comparator.compare(this, other);
  }

  public String getName() {
    return name;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  private static class NameComparator {

    /**
     * Shared comparator behind compareTo; two entries with equal names sort as equal whatever
     * their counts.
     */
    public static Comparator<NameCount> comparator = (o1, o2) ->
        compareByName(o1, o2);

    private static int compareByName(NameCount nc1, NameCount nc2) {
      return nc1.name.compareTo(nc2.name);
    }
  }
}
