// Stand-in for the platform's ShapePoint: a read-only 3D point; a shape that is its own focus point.
package com.luciad.shape;

import com.luciad.shape.shape2D.DefaultPoint2D;
import com.luciad.shape.shape2D.EditablePoint2D;
import com.luciad.shape.shape2D.Rectangle;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;

public interface ShapePoint extends ILcdShape {

  double getX();

  double getY();

  double getZ();

  @Override
  default ShapePoint getFocusPoint() {
    return this;
  }

  @Override
  default Shape getBounds() {
    return new Rectangle(getX(), getY(), 0, 0);
  }

  default EditablePoint2D cloneAs2DEditablePoint() {
    return new DefaultPoint2D(getX(), getY());
  }

  default ModelPoint cloneAs3DEditablePoint() {
    return new Point3D(getX(), getY(), getZ());
  }
}
