// Stand-in for the platform's setting b: an integer system property with a default.
package com.luciad.internal;

import com.luciad.util.logging.Logger;

public final class b {

  private final int value;

  private b(int aValue) {
    value = aValue;
  }

  /**
   * The integer value of the system property, or the default when it is unset or no integer.
   */
  public static b a(String aPropertyName, int aDefault, Logger aLogger) {
    String property = System.getProperty(aPropertyName);
    if (property == null) {
      return new b(aDefault);
    }
    try {
      return new b(Integer.parseInt(property.trim()));
    } catch (NumberFormatException e) {
      aLogger.warn(() -> "Ignoring " + aPropertyName + "=" + property + ", using " + aDefault);
      return new b(aDefault);
    }
  }

  public int getValue() {
    return value;
  }
}
