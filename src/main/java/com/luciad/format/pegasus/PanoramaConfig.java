package com.luciad.format.pegasus;

import com.luciad.internal.geometry.TransformUtil;

import org.hiranabe.vecmath.Point2d;

/**
 * Mutable holder of the orientation file values; validate rounds the limits in place.
 */
final class PanoramaConfig {
  // Default values, overwritten by the values read from the orientation file.
  /**
   * The hotspot of the image, in the units of the limits.
   */
  public Point2d hotspot = new Point2d(180.0, 90.0);
  /**
   * The horizontal limits of the image.
   */
  public Point2d widthLimits = new Point2d(0, 360);
  /**
   * The vertical limits of the image.
   */
  public Point2d heightLimits = new Point2d(0, 180);
  /**
   * The radius of the sphere.
   */
  public double sphereRadius = 100.0;
  /**
   * The size of the image.
   */
  public Point2d imageSize = new Point2d(2000, 1000);

  public double getWidthRange() {
    return widthLimits.y - widthLimits.x;
  }

  public double getHeightRange() {
    return heightLimits.y - heightLimits.x;
  }

  public double getHotspotU() {
    // Hotspot as a fraction of the width range; defaults give (180 - 0) / 360 = 0.5. A zero range
    // gives an infinite or NaN result.
    return (hotspot.x - widthLimits.x) / getWidthRange();
  }

  public double getHotspotV() {
    return (hotspot.y - heightLimits.x) / getHeightRange();
  }

  /**
   * Validate configuration.
   */
  public void validate() {
    // Allow a pixel due to round-off error, as limits can be in floating point representation.
    double pixelSize = (widthLimits.y - widthLimits.x) / imageSize.x;
    // Defaults give a tolerance of 360 / 2000 = 0.18, so a lower limit of 0.05 becomes 0 and an
    // upper limit of 359.9 becomes 360.
    if (widthLimits.x - Math.floor(widthLimits.x) < pixelSize) {
      widthLimits.x = Math.floor(widthLimits.x);
    }
    if (Math.ceil(widthLimits.y) - widthLimits.y < pixelSize) {
      widthLimits.y = Math.ceil(widthLimits.y);
    }
    if (heightLimits.x - Math.floor(heightLimits.x) < pixelSize) {
      heightLimits.x = Math.floor(heightLimits.x);
    }
    if (Math.ceil(heightLimits.y) - heightLimits.y < pixelSize) {
      heightLimits.y = Math.ceil(heightLimits.y);
    }
    // Only warns and decoding goes on; limits 10 and 350 count as symmetric.
    if (!isNearlyEqual(widthLimits.x, 360 - widthLimits.y)) {
      TLcdPegasusModelDecoder.LOGGER.warn(() -> "Asymmetrical spherical image");
    }
    if (!isNearlyEqual(heightLimits.x, 180 - heightLimits.y)) {
      TLcdPegasusModelDecoder.LOGGER.warn(() -> "Asymmetrical spherical image");
    }
    if (!isNearlyEqual(hotspot.x, (widthLimits.x + widthLimits.y) / 2)) {
      TLcdPegasusModelDecoder.LOGGER.warn(() -> "Spherical images with hotspot off-center");
    }
    if (!isNearlyEqual(hotspot.y, (heightLimits.x + heightLimits.y) / 2)) {
      TLcdPegasusModelDecoder.LOGGER.warn(() -> "Spherical images with hotspot off-center");
    }
  }

  private static boolean isNearlyEqual(double value, double other) {
    // Absolute tolerance of 1e-8; a NaN difference compares as larger, so NaN is never nearly
    // equal.
    return Double.compare(Math.abs(value - other), TransformUtil.EPSILON) <= 0;
  }
}
