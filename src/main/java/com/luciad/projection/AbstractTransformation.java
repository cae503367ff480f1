package com.luciad.projection;

import com.luciad.internal.geometry.TransformUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.PointSink;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.Shape;
import com.luciad.shape.shape2D.Rectangle;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;

/**
 * Projection with fixed bounds (0,0)-(1,1).
 */
abstract class AbstractTransformation implements Transformation {

  /**
   * Projected points must fall inside, and unprojected points must come from, this unit square.
   */
  protected final Shape bounds = new Rectangle(0, 0, 1, 1);

  protected AbstractTransformation() {
  }

  /**
   * Provided by subclasses.
   *
   * @param dx World x coordinate.
   * @param dy World y coordinate.
   * @param dz World z coordinate.
   * @param mp A <code>ModelPoint</code> used for storing the transformed point.
   * @return <code>true</code> if the point was successfully projected; <code>false</code>
   * otherwise.
   */
  protected abstract boolean projectPoint(double dx, double dy, double dz, ModelPoint mp);

  /**
   * Provided by subclasses.
   *
   * @param dx X coordinate on screen.
   * @param dy Y coordinate on screen.
   * @param mp A <code>ModelPoint</code> used for storing the computed point
   * @return <code>true</code> if the point was successfully un-projected; <code>false</code>
   * otherwise.
   */
  protected abstract boolean unprojectPoint(double dx, double dy, ModelPoint mp);

  /**
   * {@inheritDoc}
   */
  @Override
  public void transform(ShapePoint point,
                      ModelPoint modelPoint) throws TransformationException {
    // A rejected or out-of-bounds result throws. In the second case modelPoint has already been
    // moved.
    if (!projectPoint(point.getX(), point.getY(), point.getZ(), modelPoint)) {
      throw TransformationException.create();
    }
    // Even a successful subclass projection is rejected outside the unit square.
    if (!TransformUtil.isWithinBounds(bounds, modelPoint)) {
      throw TransformationException.create();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void inverseTransform(ShapePoint point, ModelPoint transformedPoint) throws TransformationException {
    // Image points are expected on the z = 0 plane, which is where projectPoint writes them. This
    // is only checked when assertions are enabled.
    assert point.getZ() == 0;
    // Out-of-bounds input throws before transformedPoint is written.
    if (!TransformUtil.isWithinBounds(bounds, point)) {
      throw TransformationException.create();
    }
    if (!unprojectPoint(point.getX(), point.getY(), transformedPoint)) {
      throw TransformationException.create();
    }
  }

  /**
   * Not applicable.
   */
  public void setModelReference(ILcdModelReference aModelReference) {
    // Always throws; this projection never takes a model reference.
    throw new UnsupportedOperationException("Not applicable");
  }

  /**
   * Not applicable.
   */
  public void clearModelReference(ILcdModelReference aModelReference) {
    throw new UnsupportedOperationException("Not applicable");
  }

  /**
   * Transforming bounds is not supported.
   */
  public void transformBounds(Shape aSourceModelXYZWorld, PointSink aTargetModelXYZWorld) {
    // Always throws; callers must transform individual points instead.
    throw new UnsupportedOperationException("transforming bounds is not supported");
  }

  /**
   * Transforming bounds is not supported.
   */
  public void transformBoundsInPlace(Shape aSourceModelXYZWorld, PointSink aTargetModelXYZWorld) {
    throw new UnsupportedOperationException("transforming bounds is not supported");
  }


}
