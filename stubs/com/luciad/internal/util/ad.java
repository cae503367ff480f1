// Stand-in for the platform's argument check ad.
package com.luciad.internal.util;

public final class ad {

  private ad() {
  }

  /**
   * Throws IllegalArgumentException with the message when the condition is false.
   */
  public static void checkTrue(boolean aCondition, String aMessage) {
    if (!aCondition) {
      throw new IllegalArgumentException(aMessage);
    }
  }
}
