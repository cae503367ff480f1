// Stand-in for the platform's lock handle c: a held lock, released on close.
package com.luciad.util.b;

import java.util.concurrent.locks.Lock;

public class c implements AutoCloseable {

  private final Lock lock;

  c(Lock aLock) {
    lock = aLock;
    lock.lock();
  }

  @Override
  public void close() {
    lock.unlock();
  }
}
