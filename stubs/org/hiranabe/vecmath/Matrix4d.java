// Stand-in for the platform's org.hiranabe.vecmath.Matrix4d: the javax.vecmath class with the constructors called here.
package org.hiranabe.vecmath;

public class Matrix4d extends javax.vecmath.Matrix4d {

  public Matrix4d() {
  }

  public Matrix4d(Matrix4d aMatrix) {
    super(aMatrix);
  }

  public Matrix4d(Matrix3d aRotation, Vector3d aTranslation, double aScale) {
    super(aRotation, aTranslation, aScale);
  }

  public Matrix4d(double m00, double m01, double m02, double m03,
                  double m10, double m11, double m12, double m13,
                  double m20, double m21, double m22, double m23,
                  double m30, double m31, double m32, double m33) {
    super(m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33);
  }
}
