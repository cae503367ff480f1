// Stand-in for the platform's lock utility b: the read or write lock that belongs to an object.
package com.luciad.util.b;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class b {

  private static final Map<Object, ReadWriteLock> LOCKS = Collections.synchronizedMap(new WeakHashMap<>());

  private b() {
  }

  /**
   * Takes the read lock of the object, until the returned handle is closed.
   */
  public static c ne(Object aObject) {
    return new c(lockOf(aObject).readLock());
  }

  /**
   * Takes the write lock of the object, until the returned handle is closed.
   */
  public static c ng(Object aObject) {
    return new c(lockOf(aObject).writeLock());
  }

  private static ReadWriteLock lockOf(Object aObject) {
    return LOCKS.computeIfAbsent(aObject, key -> new ReentrantReadWriteLock());
  }
}
