// Stand-in for the platform's org.hiranabe.vecmath.Point3d: the javax.vecmath class with the constructor called here.
package org.hiranabe.vecmath;

public class Point3d extends javax.vecmath.Point3d {

  public Point3d(double aX, double aY, double aZ) {
    super(aX, aY, aZ);
  }
}
