/*
 * Collects settings for a spherical camera and builds a chain that turns world points by the
 * inverse of the accumulated rotation, then maps them with a SphericalTransformation. Angles are
 * in degrees. Missing values fall back to a full 360 by 180 span and a principal point of 0.5,
 * 0.5.
 */
package com.luciad.projection;

import com.luciad.internal.geometry.TransformUtil;
import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.transformation.Transformation;

import java.util.OptionalDouble;

import org.hiranabe.vecmath.Matrix3d;
import org.hiranabe.vecmath.Matrix4d;
import org.hiranabe.vecmath.Vector3d;

public class SphericalBuilder {

  private OptionalDouble fovX = OptionalDouble.empty();
  private OptionalDouble fovY = OptionalDouble.empty();
  private OptionalDouble aspectRatio = OptionalDouble.empty();
  private OptionalDouble principalX = OptionalDouble.empty();
  private OptionalDouble principalY = OptionalDouble.empty();

  private Matrix3d rotation = TransformUtil.identityMatrix3();

  public SphericalBuilder() {
  }

  public Transformation build() {
    double fovX, fovY;

    // Unlike PinholeBuilder, the aspect ratio scales the angles directly rather than their
    // tangents. A missing second angle with no ratio takes the full span: fovX 120 with ratio 2
    // gives fovY 60, and without a ratio gives 180.
    if (this.fovX.isPresent() && this.fovY.isPresent()) {
      fovX = this.fovX.getAsDouble();
      fovY = this.fovY.getAsDouble();
    } else if (this.fovX.isPresent()) {
      fovX = this.fovX.getAsDouble();
      fovY = this.aspectRatio.isPresent() ? fovX / this.aspectRatio.getAsDouble() : 180;
    } else if (this.fovY.isPresent()) {
      fovY = this.fovY.getAsDouble();
      fovX = this.aspectRatio.isPresent() ? fovY * this.aspectRatio.getAsDouble() : 360;
    } else {
      fovX = 360;
      fovY = 180;
    }

    double px = principalX.orElse(0.5);
    double py = principalY.orElse(0.5);

    // Same as PinholeBuilder: the rotation is copied, inverted, and applied first in the chain.
    Matrix4d m = new Matrix4d(rotation, new Vector3d(0, 0, 0), 1);
    m.invert();

    SphericalTransformation spt = new SphericalTransformation(fovX, fovY, px, py);

    return TransformationUtils.chain(new Transformation[]{TransformationUtils.fromMatrix(m), spt});
  }

  /**
   * Post-multiplies, so successive calls compose in order and persist across build calls.
   */
  public SphericalBuilder rotate(double[] angles) {
    rotation.mul(new Matrix3d(angles));
    return this;
  }

  public SphericalBuilder setFieldOfView(double horizontal, double vertical) {
    setFovX(horizontal);
    setFovY(vertical);
    return this;
  }

  public SphericalBuilder setFovX(double fovX) {
    this.fovX = OptionalDouble.of(fovX);
    return this;
  }

  public SphericalBuilder setFovY(double fovY) {
    this.fovY = OptionalDouble.of(fovY);
    return this;
  }

  public SphericalBuilder setAspectRatio(double ratio) {
    this.aspectRatio = OptionalDouble.of(ratio);
    return this;
  }

  public SphericalBuilder setPrincipalPoint(double principalX, double principalY) {
    this.principalX = OptionalDouble.of(principalX);
    this.principalY = OptionalDouble.of(principalY);
    return this;
  }

  /**
   * Resolutions are radians per pixel, turned into degrees: 1000 pixels at 0.001 each give 1
   * radian, about 57.3 degrees.
   */
  public SphericalBuilder setAngularResolution(int horizontalPixels, int verticalPixels, double horizontalResolution, double verticalResolution) {
    double fovX = horizontalResolution * horizontalPixels * (180 / Math.PI);
    double fovY = verticalResolution * verticalPixels * (180 / Math.PI);
    return setFieldOfView(fovX, fovY);
  }
}
