/*
 * Adds bounds-indexed querying to the wrapping model by forwarding to the wrapped model. The
 * wrapped model must implement ILcd2DBoundsIndexedModel, or the casts throw ClassCastException.
 * Spatial query hits reach the caller's processor as wrappers built by wrapElement, so callers get
 * the same kind of element as from elements().
 */
package com.luciad.internal.format.panorama;

import com.luciad.model.ILcd2DBoundsIndexedModel;
import com.luciad.model.ILcdModel;
import com.luciad.shape.ILcdBounds;
import com.luciad.util.ILcdFunction;

/**
 * Bounds-indexed variant of the model that wraps around a decoded GeoJSON model.
 */
class CubeMapWrappedBoundedModel extends CubeMapWrappedModel implements ILcd2DBoundsIndexedModel {

  public CubeMapWrappedBoundedModel(ILcdModel model) {
    super(model);
  }

  public int applyOnInteract2DBounds(ILcdBounds candidate, boolean allPointsRequired, ILcdFunction processor, double aDistanceX, double aDistanceY) {
    // Passes zero candidate spans and scaled set to true, so this form runs the full query with no
    // extra span.
    return applyOnInteract2DBounds(candidate, allPointsRequired, processor, aDistanceX, aDistanceY, 0, 0, true);
  }

  @Override
  public int applyOnInteract2DBounds(ILcdBounds candidate, boolean allPointsRequired, ILcdFunction processor, double aDistanceX, double aDistanceY, double candidateSpanX, double candidateSpanY, boolean scaled) {
    // hand wrapped elements to the processor
    ILcdFunction wrappingProcessor = o -> processor.applyOn(wrapElement(o));
    return ((ILcd2DBoundsIndexedModel) wrappedModel).applyOnInteract2DBounds(candidate, allPointsRequired, wrappingProcessor, aDistanceX, aDistanceY, candidateSpanX, candidateSpanY, scaled);
  }

  @Override
  public ILcdBounds getBounds() {
    return ((ILcd2DBoundsIndexedModel) wrappedModel).getBounds();
  }
}
