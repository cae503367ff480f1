// Stand-in for the platform's Pair: a key and a value.
package com.luciad.util;

public class Pair<K, V> {

  private final K key;
  private final V value;

  public Pair(K aKey, V aValue) {
    key = aKey;
    value = aValue;
  }

  public K getKey() {
    return key;
  }

  public V getValue() {
    return value;
  }
}
