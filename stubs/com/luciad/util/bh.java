// Stand-in for the platform's progress report bh: 0 when made, each fraction given to pX, 1 when closed.
package com.luciad.util;

public class bh implements AutoCloseable {

  private final Z listener;
  private final Object source;
  private final String message;

  bh(Z aListener, Object aSource, String aMessage) {
    listener = aListener;
    source = aSource;
    message = aMessage;
    pX(0);
  }

  /**
   * Reports the given progress, from 0 to 1.
   */
  public void pX(double aProgress) {
    listener.statusChanged(source, message, aProgress);
  }

  @Override
  public void close() {
    pX(1);
  }
}
