// Stand-in for the platform's Rectangle: 2D bounds given by a corner, a width and a height.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;

public class Rectangle implements ILcdBounds {

  private final double x;
  private final double y;
  private final double width;
  private final double height;

  public Rectangle(double aX, double aY, double aWidth, double aHeight) {
    x = aX;
    y = aY;
    width = aWidth;
    height = aHeight;
  }

  @Override
  public double getMinX() {
    return x;
  }

  @Override
  public double getMaxX() {
    return x + width;
  }

  @Override
  public double getMinY() {
    return y;
  }

  @Override
  public double getMaxY() {
    return y + height;
  }
}
