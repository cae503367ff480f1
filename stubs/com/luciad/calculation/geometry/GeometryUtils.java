// Stand-in for the platform's GeometryUtils: cartesian distance.
package com.luciad.calculation.geometry;

import com.luciad.shape.ShapePoint;

public final class GeometryUtils {

  private GeometryUtils() {
  }

  public static double distance(ShapePoint aFirst, ShapePoint aSecond) {
    return Math.sqrt(Math.pow(aFirst.getX() - aSecond.getX(), 2) +
                     Math.pow(aFirst.getY() - aSecond.getY(), 2) +
                     Math.pow(aFirst.getZ() - aSecond.getZ(), 2));
  }
}
