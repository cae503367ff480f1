// Stand-in for the platform's ILcdModelReference: the coordinate reference of a model.
package com.luciad.model;

import com.luciad.shape.spatial.ModelPoint;

public interface ILcdModelReference extends Cloneable {

  /**
   * A new point in this reference, at the origin.
   */
  ModelPoint makeModelPoint();

  Object clone();
}
