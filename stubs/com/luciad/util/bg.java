// Stand-in for the platform's progress utility bg: starts a progress report.
package com.luciad.util;

public final class bg {

  private bg() {
  }

  /**
   * Tells the listener progress 0 at once; see bh for the rest.
   */
  public static bh a(Z aListener, Object aSource, String aMessage) {
    return new bh(aListener, aSource, aMessage);
  }
}
