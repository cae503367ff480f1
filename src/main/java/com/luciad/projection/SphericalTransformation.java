/*
 * Maps directions from the origin to the unit image as azimuth by elevation, scaled by the spans
 * and offset by the centre, and maps image points back to unit vectors. Neither direction fails,
 * so only the bounds check in AbstractTransformation rejects points.
 */
package com.luciad.projection;

import com.luciad.shape.spatial.ModelPoint;

import java.util.Objects;

// Projects a spherical world onto a flat (x,y)-plane
class SphericalTransformation extends AbstractTransformation {

  private final double lonSpan;
  private final double latSpan;
  private final double centerLon;
  private final double centerLat;

  public SphericalTransformation(double lonSpan, double latSpan, double centerLon, double centerLat) {
    this.lonSpan = lonSpan;
    this.latSpan = latSpan;
    this.centerLon = centerLon;
    this.centerLat = centerLat;
  }

  @Override
  protected boolean projectPoint(double x, double y, double z, ModelPoint modelPoint) {
    // s is the azimuth in the xy-plane and t the elevation; the origin itself gets 0 for both.
    double r = Math.sqrt(x * x + y * y + z * z);
    double s = Math.atan2(y, x);
    double t = r == 0 ? 0 : Math.asin(z / r);

    modelPoint.move3D(
            centerLon - s / (lonSpan * (Math.PI / 180)),
            1 - (centerLat - t / (latSpan * (Math.PI / 180))),
            0.0
    );
    return true;
  }

  @Override
  protected boolean unprojectPoint(double x, double y, ModelPoint modelPoint) {
    // Undoes the y flip before reversing the scaling; with r fixed at 1 the result is a unit
    // vector.
    y = 1 - y;
    double r = 1.0;
    double s = (centerLon - x) * (lonSpan * (Math.PI / 180));
    double t = (centerLat - y) * (latSpan * (Math.PI / 180));

    double cx = r * Math.cos(t);
    double cz = r * Math.sin(t);
    double px = cx * Math.cos(s);
    double py = cx * Math.sin(s);

    modelPoint.move3D(px, py, cz);
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SphericalTransformation that = (SphericalTransformation) o;
    return Double.compare(that.lonSpan, lonSpan) == 0 && Double.compare(that.latSpan, latSpan) == 0 && Double.compare(that.centerLon, centerLon) == 0 && Double.compare(that.centerLat, centerLat) == 0;
  }

  @Override
  public int hashCode() {
    return Objects.hash(lonSpan, latSpan, centerLon, centerLat);
  }
}
