// Stand-in for the platform's throwable utility ao.
package com.luciad.internal.util;

public final class ao {

  private ao() {
  }

  /**
   * The deepest cause of the throwable, or the throwable itself when it has none.
   */
  public static Throwable getBaseThrowable(Throwable aThrowable) {
    Throwable base = aThrowable;
    while (base.getCause() != null && base.getCause() != base) {
      base = base.getCause();
    }
    return base;
  }
}
