/*
 * Maps camera-frame points with negative z onto the unit image by a perspective divide, and maps
 * image points back to points on the plane z = -focalLength. AbstractTransformation calls these
 * two methods and rejects results outside the unit square. Equality and hashing use all five
 * stored values.
 */
package com.luciad.projection;

import com.luciad.internal.geometry.TransformUtil;
import com.luciad.shape.spatial.ModelPoint;

import java.util.Objects;

// projects 3D points to the near plane
class PinholeTransformation extends AbstractTransformation {

  private final double focalLength;
  private final double principalX;
  private final double principalY;
  private final double imageWidth;
  private final double imageHeight;

  public PinholeTransformation(double focalLength,
                               int imageWidth, int imageHeight,
                               double pixelWidth, double pixelHeight,
                               double principalX, double principalY) {
    this.focalLength = focalLength;
    // Stored as physical sensor sizes, pixel size times pixel count, so only their ratio to
    // focalLength shapes the projection.
    this.imageWidth = pixelWidth * imageWidth;
    this.imageHeight = pixelHeight * imageHeight;
    this.principalX = principalX;
    this.principalY = principalY;
  }

  @Override
  protected boolean projectPoint(double x, double y, double z, ModelPoint modelPoint) {
    if (!isValidDepth(x, y, z)) {
      return false;
    }

    // Image x grows with x / -z. With focal length 1, sensor width 2 and principal x 0.5, the
    // point (1, 0, -1) gives 0.5 + 1 / 2 = 1, the right edge.
    modelPoint.move3D(
            principalX - focalLength * x / (imageWidth * z),
            principalY - focalLength * y / (imageHeight * z),
            0.0
    );
    return true;
  }

  @Override
  protected boolean unprojectPoint(double x, double y, ModelPoint modelPoint) {
    // Inverse of projectPoint up to depth: the result lies on the ray through the image point at z
    // = -focalLength, and every image point succeeds.
    modelPoint.move3D(
            (x - principalX) * imageWidth,
            (y - principalY) * imageHeight,
            -focalLength
    );
    return true;
  }

  private boolean isValidDepth(double x, double y, double z) {
    // Only z below -1e-8 counts as in front; the camera looks along negative z, and the camera
    // plane z = 0 has no perspective divide.
    return z < -TransformUtil.EPSILON;
  }

  @Override
  public String toString() {
    return "TLcdModelPinholeTransformation{" +
            "fFocalLength=" + focalLength +
            ", fImage=(" + imageWidth + "," + imageHeight + ")" +
            ", fPrincipal=(" + principalX + "," + principalY + ")" +
            '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PinholeTransformation that = (PinholeTransformation) o;
    return Double.compare(that.focalLength, focalLength) == 0 && Double.compare(that.principalX, principalX) == 0 && Double.compare(that.principalY, principalY) == 0 && Double.compare(that.imageWidth, imageWidth) == 0 && Double.compare(that.imageHeight, imageHeight) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(focalLength, principalX, principalY, imageWidth, imageHeight);
  }
}
