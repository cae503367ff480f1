/*
 * Builds 3x3 orientation matrices for one panorama data object, either from its nine stored
 * rotation values or from its omega, phi and kappa angles given in gon. Each public method ends in
 * applyCameraAxes, so all results share the same final change of axes; the class holds no state.
 */
package com.luciad.format.pegasus;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.internal.geometry.TransformUtil;

import org.hiranabe.vecmath.Matrix3d;

class RotationMatrices {
  private RotationMatrices() {
    throw new IllegalStateException("static class, not to be instantiated");
  }

  /**
   * Reads the nine values stored by the decoder and adds a half turn about X, which negates the Y
   * and Z axes, before changing to camera axes.
   */
  public static Matrix3d getOrientationMatrix(ILcdDataObject aObject) {
    Matrix3d matrix = new Matrix3d((double[]) aObject.getValue("rotationMatrix"));
    Matrix3d cameraCorrection = TransformUtil.rotationXMatrix3(Math.PI);
    return applyCameraAxes(TransformUtil.multiplyMatrix3(matrix, cameraCorrection));
  }

  public static Matrix3d createRotationMatrix(ILcdDataObject aObject) {
    // Read angles in gon.
    double omega = (double) aObject.getValue("omega");
    double phi = (double) aObject.getValue("phi");
    double kappa = (double) aObject.getValue("kappa");

    // Convert angles from gon to radian.
    double cosOmega = Math.cos(omega / 200.0 * Math.PI);
    // A full turn is 400 gon, so 100 gon becomes 100 / 200 · π = π/2.
    double sinOmega = Math.sin(omega / 200.0 * Math.PI);
    double cosPhi = Math.cos(phi / 200.0 * Math.PI);
    double sinPhi = Math.sin(phi / 200.0 * Math.PI);
    double cosKappa = Math.cos(kappa / 200.0 * Math.PI);
    double sinKappa = Math.sin(kappa / 200.0 * Math.PI);

    Matrix3d mat = new Matrix3d();

    mat.m00 = cosPhi * cosKappa;
    mat.m01 = cosPhi * sinKappa;
    mat.m02 = -sinPhi;
    mat.m10 = cosOmega * sinKappa + sinOmega * sinPhi * cosKappa;
    mat.m11 = -cosOmega * cosKappa + sinOmega * sinPhi * sinKappa;
    mat.m12 = sinOmega * cosPhi;
    mat.m20 = sinOmega * sinKappa - cosOmega * sinPhi * cosKappa;
    mat.m21 = -sinOmega * cosKappa - cosOmega * sinPhi * sinKappa;
    mat.m22 = -cosOmega * cosPhi;

    return applyCameraAxes(mat);
  }

  /**
   * Constructs the inverted omega-phi-kappa rotation matrix of a data object.
   *
   * @param aObject the data object.
   *
   * @return the inverted rotation matrix, in camera axes.
   */
  public static Matrix3d createInverseRotationMatrix(ILcdDataObject aObject) {
    double omega = (Double) aObject.getValue("omega");
    double phi = (Double) aObject.getValue("phi");
    double kappa = (Double) aObject.getValue("kappa");

    // Omega enters as π minus its radian value, and the product of the Z, Y and X rotations is
    // inverted before the change of axes.
    Matrix3d oMatrix = TransformUtil.rotationXMatrix3(Math.PI - omega * Math.PI / 200.0);
    Matrix3d pMatrix = TransformUtil.rotationYMatrix3(phi * Math.PI / 200.0);
    Matrix3d kMatrix = TransformUtil.rotationZMatrix3(kappa * Math.PI / 200.0);

    Matrix3d rotMat = TransformUtil.multiplyMatrix3(kMatrix, pMatrix, oMatrix);
    Matrix3d rotMatInv = TransformUtil.invertMatrix3(rotMat);
    return applyCameraAxes(rotMatInv);
  }

  /**
   * Maps a rotation matrix to camera coordinates.
   *
   * @param matRot the rotation matrix.
   *
   * @return the orientation matrix (camera coordinates).
   */
  private static Matrix3d applyCameraAxes(Matrix3d matRot) {
    // Given row by row, this matrix sends (x, y, z) to (-y, -z, x).
    Matrix3d cameraTransformMatrix = new Matrix3d(0.0, -1.0, 0.0, 0.0, 0.0, -1.0, 1.0, 0.0, 0.0);
    return TransformUtil.multiplyMatrix3(matRot, cameraTransformMatrix);
  }

}
