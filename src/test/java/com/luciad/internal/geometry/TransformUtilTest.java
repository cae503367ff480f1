/*
 * Checks two TransformUtil helpers by pushing points through the transformations they build: the
 * viewport transform from pixel indices to a unit square with y pointing up, with its inverse, and
 * the frame matrix computed from a frame-to-model transformation and two references.
 * assertTransforms sends one point at z 0 through a transformation and compares x and y within
 * 1e-9.
 */
package com.luciad.internal.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.reference.TLcdCartesianReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;
import com.luciad.util.UnitsOfMeasure;

import org.hiranabe.vecmath.Matrix4d;
import org.junit.jupiter.api.Test;

class TransformUtilTest {

  private static void assertTransforms(Transformation transformation, double x, double y, double expectedX, double expectedY) throws TransformationException {
    Point3D result = new Point3D();
    transformation.transform(new Point3D(x, y, 0), result);
    assertEquals(expectedX, result.getX(), 1e-9, "x");
    assertEquals(expectedY, result.getY(), 1e-9, "y");
  }

  @Test
  void viewportMapsPixelCentresToTheUnitSquareWithYUp() throws TransformationException {
    Transformation viewport = TransformUtil.createViewportTransform(100, 50);
    // Pixel (0, 0) of a 100 by 50 image maps to its centre: x = 0.5 / 100 = 0.005, and y = 1 - 0.5
    // / 50 = 0.99 because y is flipped.
    assertTransforms(viewport, 0, 0, 0.005, 0.99);
    // The last pixel (99, 49) gives 99.5 / 100 = 0.995 and 1 - 49.5 / 50 = 0.01.
    assertTransforms(viewport, 99, 49, 0.995, 0.01);

    Transformation inverse = TransformUtil.createInverseViewportTransform(100, 50);
    assertTransforms(inverse, 0.005, 0.99, 0, 0);
    // The inverse returns pixel indices rather than edges: 0.5 * 100 - 0.5 = 49.5 and (1 - 0.5) *
    // 50 - 0.5 = 24.5.
    assertTransforms(inverse, 0.5, 0.5, 49.5, 24.5);
  }

  @Test
  void frameMatrixHoldsTheFrameDirectionsOfTheModelAxes() throws TransformationException {
    // Frame to model turns a quarter around z, so the model's x axis is the frame's -y.
    Transformation quarterTurn = TransformationUtils.fromMatrix(TransformUtil.rotationZMatrix4(Math.PI / 2));
    TLcdCartesianReference grid = new TLcdCartesianReference(UnitsOfMeasure.DEFAULT_LENGTH_UNIT,
                                                             UnitsOfMeasure.DEFAULT_LENGTH_UNIT,
                                                             UnitsOfMeasure.DEFAULT_LENGTH_UNIT);
    Point3D center = new Point3D(5, 6, 7);

    // A grid and its clone on both sides give the identity, even though a quarter turn is passed.
    assertEquals(TransformUtil.identityMatrix4(),
                 TransformUtil.computeFrameMatrix(grid, (TLcdCartesianReference) grid.clone(), quarterTurn, center));
    // Each column holds the frame direction of one model axis: column 0, (0, -1, 0), belongs to
    // model x, column 1, (1, 0, 0), to model y, and z is unchanged.
    Matrix4d expected = new Matrix4d(0, 1, 0, 0,
                                     -1, 0, 0, 0,
                                     0, 0, 1, 0,
                                     0, 0, 0, 1);
    // The expected matrix has no translation, although a centre of (5, 6, 7) is passed.
    assertTrue(expected.epsilonEquals(TransformUtil.computeFrameMatrix(new TLcdGeodeticReference(), grid, quarterTurn, center), 1e-9),
                 "frame matrix");
  }
}
