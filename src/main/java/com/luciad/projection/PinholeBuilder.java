/*
 * Collects pinhole camera settings through chained setters, and build turns them into a chain of
 * the inverse accumulated rotation followed by a PinholeTransformation. The camera geometry comes
 * from setSensor whenever it was called. Otherwise it comes from field-of-view angles in degrees,
 * which become a focal length of 1 and a sensor size that makes the view span the unit image. The
 * builder's state is mutable and is kept across build calls.
 */
package com.luciad.projection;

import com.luciad.internal.geometry.TransformUtil;
import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.transformation.Transformation;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import org.hiranabe.vecmath.Matrix3d;
import org.hiranabe.vecmath.Matrix4d;
import org.hiranabe.vecmath.Point2d;
import org.hiranabe.vecmath.Vector3d;

public class PinholeBuilder {

  private OptionalDouble fovX = OptionalDouble.empty();
  private OptionalDouble fovY = OptionalDouble.empty();
  private OptionalDouble aspectRatio = OptionalDouble.empty();

  private Matrix3d rotation = TransformUtil.identityMatrix3();
  private Point2d principalPoint = new Point2d(0.5, 0.5);

  private OptionalDouble focalLength = OptionalDouble.empty();
  private OptionalInt imageWidth = OptionalInt.empty();
  private OptionalInt imageHeight = OptionalInt.empty();
  private OptionalDouble pixelWidth = OptionalDouble.empty();
  private OptionalDouble pixelHeight = OptionalDouble.empty();

  public Transformation build() {
    double focalLength;
    double pixelWidth;
    double pixelHeight;
    int imageWidth;
    int imageHeight;

    // setSensor is the only setter of focalLength and sets all five sensor values at once, so the
    // other four are present whenever focalLength is.
    if (this.focalLength.isPresent()) {
      focalLength = this.focalLength.getAsDouble();
      pixelWidth = this.pixelWidth.getAsDouble();
      pixelHeight = this.pixelHeight.getAsDouble();
      imageWidth = this.imageWidth.getAsInt();
      imageHeight = this.imageHeight.getAsInt();
    } else {
      double fovX, fovY;

      // Priority: both angles, then horizontal with aspect ratio, then vertical with aspect ratio.
      // The ratio is the image width over its height, so it holds between the tangents of the half
      // angles: fovX 90 with ratio 2 gives fovY 2 * atan(0.5), about 53.13.
      if (this.fovX.isPresent() && this.fovY.isPresent()) {
        fovX = this.fovX.getAsDouble();
        fovY = this.fovY.getAsDouble();
      } else if (this.fovX.isPresent() && this.aspectRatio.isPresent()) {
        fovX = this.fovX.getAsDouble();
        fovY = 2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fovX) / 2) / this.aspectRatio.getAsDouble()));
      } else if (this.fovY.isPresent() && this.aspectRatio.isPresent()) {
        fovY = this.fovY.getAsDouble();
        fovX = 2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fovY) / 2) * this.aspectRatio.getAsDouble()));
      } else {
        throw new IllegalArgumentException("You should set FOV or image parameters");
      }

      imageWidth = imageHeight = 1;

      focalLength = 1;

      // With focal length 1 the sensor spans 2 tan(fov/2), so the edges of the view land on 0 and
      // 1 of the image: fovX 90 gives a width of 2, and the point x = 1, z = -1 projects to 0.5 +
      // 1 / 2 = 1.
      double w = 2 * focalLength * Math.tan(Math.toRadians(fovX) / 2);
      double h = 2 * focalLength * Math.tan(Math.toRadians(fovY) / 2);

      pixelWidth = w / imageWidth;
      pixelHeight = h / imageHeight;
    }

    // The rotation is copied into a 4x4 matrix with zero translation and then inverted. Points are
    // therefore turned by the inverse rotation first, and later rotate calls leave an already
    // built transformation unchanged.
    Matrix4d m = new Matrix4d(rotation, new Vector3d(0, 0, 0), 1);
    m.invert();

    PinholeTransformation ppt = new PinholeTransformation(focalLength, imageWidth, imageHeight,
            pixelWidth, pixelHeight, principalPoint.x, principalPoint.y);

    return TransformationUtils.chain(new Transformation[]{TransformationUtils.fromMatrix(m), ppt});
  }

  /**
   * Multiplies the accumulated rotation on the right by a matrix built from the array, so calls
   * compose in call order and are never reset.
   */
  public PinholeBuilder rotate(double[] angles) {
    rotation.mul(new Matrix3d(angles));
    return this;
  }

  public PinholeBuilder setPrincipalPoint(double principalPointX, double principalPointY) {
    principalPoint.set(principalPointX, principalPointY);
    return this;
  }

  public PinholeBuilder setFieldOfView(double horizontal, double vertical) {
    setFovX(horizontal);
    setFovY(vertical);
    return this;
  }

  public PinholeBuilder setFovX(double fovX) {
    this.fovX = OptionalDouble.of(fovX);
    return this;
  }

  public PinholeBuilder setFovY(double fovY) {
    this.fovY = OptionalDouble.of(fovY);
    return this;
  }

  /**
   * Width over height; used only when exactly one of the two angles is set.
   */
  public PinholeBuilder setAspectRatio(double ratio) {
    this.aspectRatio = OptionalDouble.of(ratio);
    return this;
  }

  /**
   * Takes priority in build over any field-of-view settings.
   */
  public PinholeBuilder setSensor(double focalLength,
                                  int imageWidth, int imageHeight,
                                  double pixelWidth, double pixelHeight) {
    this.focalLength = OptionalDouble.of(focalLength);
    this.imageWidth = OptionalInt.of(imageWidth);
    this.imageHeight = OptionalInt.of(imageHeight);
    this.pixelWidth = OptionalDouble.of(pixelWidth);
    this.pixelHeight = OptionalDouble.of(pixelHeight);
    return this;
  }
}
