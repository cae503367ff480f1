// Stand-in for the platform's ILcd2DBoundsIndexedModel: a model that finds its elements by 2D bounds.
package com.luciad.model;

import com.luciad.shape.ILcdBounds;
import com.luciad.util.ILcdFunction;

public interface ILcd2DBoundsIndexedModel extends ILcdModel {

  /**
   * Applies the function to each element that touches the bounds widened by the distances, until it answers
   * false; returns how many elements it was applied to.
   */
  int applyOnInteract2DBounds(ILcdBounds aBounds, boolean aAllPointsRequired, ILcdFunction aFunction,
                              double aDistanceX, double aDistanceY,
                              double aCandidateSpanX, double aCandidateSpanY, boolean aScaled);

  ILcdBounds getBounds();
}
