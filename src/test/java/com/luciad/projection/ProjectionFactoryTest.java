/*
 * Checks the pinhole and spherical camera transformations that ProjectionFactory builders produce:
 * a camera-space direction maps to a point of the unit square at z 0, and inverseTransform maps
 * such a point back to a direction. The helpers transform, inverse and assertPoint each wrap one
 * call, and assertPoint compares within 1e-9. The tests cover field of view, sensor, aspect ratio,
 * principal point, angular resolution and rotations, including which setting wins when several are
 * given, the order in which rotations combine, and the inputs that are rejected.
 */
package com.luciad.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;

import org.junit.jupiter.api.Test;

class ProjectionFactoryTest {

  /**
   * Read row by row, these are counterclockwise quarter turns about z and x, which matches the
   * traces in the rotation test.
   */
  private static final double[] ROTATE_Z_90 = {0, -1, 0, 1, 0, 0, 0, 0, 1};
  private static final double[] ROTATE_X_90 = {1, 0, 0, 0, 0, -1, 0, 1, 0};

  private static void assertPoint(double x, double y, double z, Point3D point) {
    assertEquals(x, point.getX(), 1e-9, "x");
    assertEquals(y, point.getY(), 1e-9, "y");
    assertEquals(z, point.getZ(), 1e-9, "z");
  }

  private static Point3D transform(Transformation transformation, double x, double y, double z) throws TransformationException {
    Point3D result = new Point3D();
    transformation.transform(new Point3D(x, y, z), result);
    return result;
  }

  private static Point3D inverse(Transformation transformation, double x, double y) throws TransformationException {
    Point3D result = new Point3D();
    transformation.inverseTransform(new Point3D(x, y, 0), result);
    return result;
  }

  @Test
  void camerasMapDirectionsToTheUnitSquareAndBack() throws TransformationException {
    Transformation pinhole = ProjectionFactory.newPinholeBuilder().setFieldOfView(90, 90).build();
    // With 90 degrees each way, the image plane at z = -1 spans [-1, 1], so x = 1 maps to (1 + 1)
    // / 2 = 1 and y = 0 maps to 0.5; the inverse returns the direction at z = -1.
    assertPoint(1, 0.5, 0, transform(pinhole, 1, 0, -1));
    assertPoint(1, 0, -1, inverse(pinhole, 1, 0.5));

    Transformation sphere = ProjectionFactory.newSphericalBuilder().build();
    // For the default sphere, (0, 1, 0) lands at x 0.25 on the horizon, and straight up, (0, 0,
    // 1), lands on the top edge.
    assertPoint(0.25, 0.5, 0, transform(sphere, 0, 1, 0));
    assertPoint(0.5, 1, 0, transform(sphere, 0, 0, 1));
    // The inverse returns a unit direction: (0.25, 0.5) gives back (0, 1, 0).
    assertPoint(0, 1, 0, inverse(sphere, 0.25, 0.5));
  }

  @Test
  void pinholeTakesSensorThenBothAnglesThenOneAngleWithAspectRatio() throws TransformationException {
    // Sensor 100 x 0.02 by 50 x 0.04 at focal length 2: the image plane at z = -2 spans x and y in [-1, 1].
    Transformation sensor = ProjectionFactory.newPinholeBuilder().setFieldOfView(10, 10)
                                             .setSensor(2, 100, 50, 0.02, 0.04).build();
    // The sensor wins over the 10-degree field of view set before it; at that angle the plane at z
    // = -2 spans only about ±0.17, so x = 1 would fall outside.
    assertPoint(1, 1, 0, transform(sensor, 1, 1, -2));
    Transformation bothAngles = ProjectionFactory.newPinholeBuilder().setAspectRatio(2).setFieldOfView(90, 90).build();
    // With both angles given, the aspect ratio of 2 has no effect: y = 1 at z = -1 still reaches
    // the top edge.
    assertPoint(0.5, 1, 0, transform(bothAngles, 0, 1, -1));
    // A 2:1 image 90 degrees wide spans y in [-0.5, 0.5] at z = -1.
    Transformation horizontal = ProjectionFactory.newPinholeBuilder().setFovX(90).setAspectRatio(2).build();
    assertPoint(1, 1, 0, transform(horizontal, 1, 0.5, -1));
    // The inverse returns a direction at z = -1, here (1, 0.5, -1).
    assertPoint(1, 0.5, -1, inverse(horizontal, 1, 1));
    // A 2:1 image 90 degrees high spans x in [-2, 2] at z = -1.
    Transformation vertical = ProjectionFactory.newPinholeBuilder().setFovY(90).setAspectRatio(2).build();
    // x = 2 reaches the right edge because the width is the height times the ratio: 2 * tan 45° =
    // 2.
    assertPoint(1, 1, 0, transform(vertical, 2, 1, -1));

    // For a pinhole, a single angle without a ratio is rejected with this message, and so is a
    // ratio without an angle.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                                              () -> ProjectionFactory.newPinholeBuilder().setFovX(90).build());
    assertEquals("You should set FOV or image parameters", e.getMessage());
    assertThrows(IllegalArgumentException.class, () -> ProjectionFactory.newPinholeBuilder().setAspectRatio(2).build());
  }

  @Test
  void pinholeRejectsPointsOutsideTheSquareOrBehindTheCamera() throws TransformationException {
    Transformation pinhole = ProjectionFactory.newPinholeBuilder().setFieldOfView(90, 90)
                                              .setPrincipalPoint(0.25, 0.75).build();
    // The view axis lands on the principal point instead of the centre.
    assertPoint(0.25, 0.75, 0, transform(pinhole, 0, 0, -1));
    // A 90-degree view spans 2 units across the square, so (0, 1) lies (0 - 0.25) * 2 = -0.5
    // across and (1 - 0.75) * 2 = 0.5 up.
    assertPoint(-0.5, 0.5, -1, inverse(pinhole, 0, 1));
    // x = -1 maps to 0.25 - 1 / 2 = -0.25, which is outside the square.
    assertThrows(TransformationException.class, () -> transform(pinhole, -1, 0, -1));
    // Behind the camera; without the depth test this would land at (0, 0.75).
    assertThrows(TransformationException.class, () -> transform(pinhole, 0.5, 0, 1));
    // The inverse also rejects points outside the square, past either edge.
    assertThrows(TransformationException.class, () -> inverse(pinhole, 1.5, 0.5));
    assertThrows(TransformationException.class, () -> inverse(pinhole, 0.5, -0.1));
  }

  @Test
  void sphericalFieldOfViewAndPrincipalPoint() throws TransformationException {
    // 100 pixels of π/100 radians by 50 of π/50: 180 by 180 degrees.
    Transformation half = ProjectionFactory.newSphericalBuilder().setAngularResolution(100, 50, Math.PI / 100, Math.PI / 50).build();
    // Halving the width moves (0, 1, 0) from x 0.25 with the default builder to the left edge, 0.
    assertPoint(0, 0.5, 0, transform(half, 0, 1, 0));
    assertPoint(0.5, 1, 0, transform(half, 0, 0, 1));
    // The direction opposite (1, 0, 0) lies outside the 180-degree view.
    assertThrows(TransformationException.class, () -> transform(half, -1, 0, 0));

    Transformation oneAngle = ProjectionFactory.newSphericalBuilder().setFovX(180).build();
    // Unlike the pinhole builder, the spherical builder accepts a single angle without a ratio;
    // straight down lands on the bottom edge.
    assertPoint(0.5, 0, 0, transform(oneAngle, 0, 0, -1));
    Transformation horizontalRatio = ProjectionFactory.newSphericalBuilder().setFovX(360).setAspectRatio(4).build();
    // A 360-degree width with ratio 4 gives 90 degrees of height, ±45, so (1, 0, 1), which is 45
    // degrees up, reaches the top edge.
    assertPoint(0.5, 1, 0, transform(horizontalRatio, 1, 0, 1));
    Transformation verticalRatio = ProjectionFactory.newSphericalBuilder().setFovY(90).setAspectRatio(2).build();
    // A 90-degree height with ratio 2 gives 180 degrees of width, so (0, 1, 0) lands on the left
    // edge.
    assertPoint(0, 0.5, 0, transform(verticalRatio, 0, 1, 0));

    // The principal point's y is counted from the top: the horizon lands at 1 - 0.25.
    Transformation shifted = ProjectionFactory.newSphericalBuilder().setPrincipalPoint(0.25, 0.25).build();
    assertPoint(0.25, 0.75, 0, transform(shifted, 1, 0, 0));
    // The inverse returns the unit direction (1, 0, 0).
    assertPoint(1, 0, 0, inverse(shifted, 0.25, 0.75));
  }

  @Test
  void rotationsAccumulateInCallOrder() throws TransformationException {
    // Camera to world is Rz * Rx: the camera's view axis (0, 0, -1) turns to (0, 1, 0), then to (-1, 0, 0).
    Transformation zThenX = ProjectionFactory.newPinholeBuilder().setFieldOfView(90, 90)
                                             .rotate(ROTATE_Z_90).rotate(ROTATE_X_90).build();
    assertPoint(0.5, 0.5, 0, transform(zThenX, -1, 0, 0));
    // The inverse returns the world direction of the view axis.
    assertPoint(-1, 0, 0, inverse(zThenX, 0.5, 0.5));
    Transformation xThenZ = ProjectionFactory.newPinholeBuilder().setFieldOfView(90, 90)
                                             .rotate(ROTATE_X_90).rotate(ROTATE_Z_90).build();
    // In the other order, Rz leaves the view axis (0, 0, -1) unchanged and Rx turns it to (0, 1,
    // 0).
    assertPoint(0.5, 0.5, 0, transform(xThenZ, 0, 1, 0));

    // The camera direction (0, 1, 0) at x 0.25 turns to (0, 0, 1) by Rz * Rx, to (-1, 0, 0) by Rx * Rz.
    Transformation sphere = ProjectionFactory.newSphericalBuilder().rotate(ROTATE_Z_90).rotate(ROTATE_X_90).build();
    assertPoint(0.25, 0.5, 0, transform(sphere, 0, 0, 1));
    Transformation reversed = ProjectionFactory.newSphericalBuilder().rotate(ROTATE_X_90).rotate(ROTATE_Z_90).build();
    assertPoint(0.25, 0.5, 0, transform(reversed, -1, 0, 0));
  }
}
