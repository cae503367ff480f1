// Stand-in for the platform's Point3D: an editable 3D point.
package com.luciad.shape.spatial;

public class Point3D implements ModelPoint {

  private double x;
  private double y;
  private double z;

  public Point3D() {
  }

  public Point3D(double aX, double aY, double aZ) {
    move3D(aX, aY, aZ);
  }

  @Override
  public void move3D(double aX, double aY, double aZ) {
    x = aX;
    y = aY;
    z = aZ;
  }

  @Override
  public void move2D(double aX, double aY) {
    move3D(aX, aY, z);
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
    return z;
  }

  @Override
  public String toString() {
    return "Point3D(" + x + ", " + y + ", " + z + ")";
  }
}
