// Stand-in for the platform's org.hiranabe.vecmath.Matrix3d: the javax.vecmath class with the constructors called here.
package org.hiranabe.vecmath;

public class Matrix3d extends javax.vecmath.Matrix3d {

  public Matrix3d() {
  }

  public Matrix3d(double[] aRowMajor) {
    super(aRowMajor);
  }

  public Matrix3d(Matrix3d aMatrix) {
    super(aMatrix);
  }

  public Matrix3d(double m00, double m01, double m02,
                  double m10, double m11, double m12,
                  double m20, double m21, double m22) {
    super(m00, m01, m02, m10, m11, m12, m20, m21, m22);
  }
}
