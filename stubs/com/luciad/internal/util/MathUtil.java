// Stand-in for the platform's MathUtil: linear interpolation.
package com.luciad.internal.util;

public final class MathUtil {

  private MathUtil() {
  }

  /**
   * a at fraction 0, b at fraction 1.
   */
  public static double lerp(double a, double b, double aFraction) {
    return a + (b - a) * aFraction;
  }
}
