// Stand-in for the platform's EditablePoint2D: a point that can be moved in x and y.
package com.luciad.shape.shape2D;

import com.luciad.shape.ShapePoint;

public interface EditablePoint2D extends ShapePoint {

  void move2D(double aX, double aY);

  default void translate2D(double aDeltaX, double aDeltaY) {
    move2D(getX() + aDeltaX, getY() + aDeltaY);
  }
}
