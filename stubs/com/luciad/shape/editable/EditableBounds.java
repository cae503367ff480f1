// Stand-in for the platform's EditableBounds: 2D bounds that start empty and grow to hold added points.
package com.luciad.shape.editable;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ShapePoint;

public class EditableBounds implements ILcdBounds {

  private double minX = Double.POSITIVE_INFINITY;
  private double maxX = Double.NEGATIVE_INFINITY;
  private double minY = Double.POSITIVE_INFINITY;
  private double maxY = Double.NEGATIVE_INFINITY;

  public void add(ShapePoint aPoint) {
    minX = Math.min(minX, aPoint.getX());
    maxX = Math.max(maxX, aPoint.getX());
    minY = Math.min(minY, aPoint.getY());
    maxY = Math.max(maxY, aPoint.getY());
  }

  public boolean isEmpty() {
    return minX > maxX;
  }

  @Override
  public double getMinX() {
    return minX;
  }

  @Override
  public double getMaxX() {
    return maxX;
  }

  @Override
  public double getMinY() {
    return minY;
  }

  @Override
  public double getMaxY() {
    return maxY;
  }
}
