// Stand-in for the platform's org.hiranabe.vecmath.Vector3d: the javax.vecmath class with the constructors called here.
package org.hiranabe.vecmath;

public class Vector3d extends javax.vecmath.Vector3d {

  public Vector3d() {
  }

  public Vector3d(double aX, double aY, double aZ) {
    super(aX, aY, aZ);
  }

  public Vector3d(Vector3d aVector) {
    super(aVector);
  }
}
