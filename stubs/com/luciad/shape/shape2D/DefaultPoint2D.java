// Stand-in for the platform's DefaultPoint2D: an editable 2D point, z is always 0.
package com.luciad.shape.shape2D;

public class DefaultPoint2D implements EditablePoint2D {

  private double x;
  private double y;

  public DefaultPoint2D() {
  }

  public DefaultPoint2D(double aX, double aY) {
    move2D(aX, aY);
  }

  @Override
  public void move2D(double aX, double aY) {
    x = aX;
    y = aY;
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }

  @Override
  public double getZ() {
    return 0;
  }
}
