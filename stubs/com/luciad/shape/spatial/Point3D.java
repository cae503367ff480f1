// Stand-in for the platform's Point3D: an editable 3D point.
package com.luciad.shape.spatial;

import com.luciad.shape.shape2D.DefaultPoint2D;

public class Point3D extends DefaultPoint2D implements ModelPoint {

  private double z;

  public Point3D() {
  }

  public Point3D(double aX, double aY, double aZ) {
    move3D(aX, aY, aZ);
  }

  @Override
  public void move3D(double aX, double aY, double aZ) {
    move2D(aX, aY);
    z = aZ;
  }

  @Override
  public double getZ() {
    return z;
  }

  @Override
  public String toString() {
    return "Point3D(" + getX() + ", " + getY() + ", " + z + ")";
  }
}
