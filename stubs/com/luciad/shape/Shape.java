// Stand-in for the platform's Shape: here only its 2D extent.
package com.luciad.shape;

public interface Shape {

  double getMinX();

  double getMaxX();

  double getMinY();

  double getMaxY();
}
