// Stand-in for the platform's ModelPoint: a point that can be moved in x, y and z.
package com.luciad.shape.spatial;

import com.luciad.shape.shape2D.EditablePoint2D;

public interface ModelPoint extends EditablePoint2D {

  void move3D(double aX, double aY, double aZ);

  default void translate3D(double aDeltaX, double aDeltaY, double aDeltaZ) {
    move3D(getX() + aDeltaX, getY() + aDeltaY, getZ() + aDeltaZ);
  }
}
