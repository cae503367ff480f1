// Stand-in for the platform's status support bj: a list of status listeners.
package com.luciad.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class bj<T> implements aa {

  private final List<Z> listeners = new CopyOnWriteArrayList<>();

  @Override
  public void addStatusListener(Z aListener) {
    listeners.add(aListener);
  }

  @Override
  public void removeStatusListener(Z aListener) {
    listeners.remove(aListener);
  }

  /**
   * A listener that forwards each status to all listeners of this list.
   */
  public Z asListener() {
    return (source, message, progress) -> listeners.forEach(listener -> listener.statusChanged(source, message, progress));
  }
}
