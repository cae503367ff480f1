// Stand-in for the platform's org.hiranabe.vecmath.Point2d: the javax.vecmath class with the constructor called here.
package org.hiranabe.vecmath;

public class Point2d extends javax.vecmath.Point2d {

  public Point2d(double aX, double aY) {
    super(aX, aY);
  }
}
