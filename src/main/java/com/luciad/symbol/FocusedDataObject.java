package com.luciad.symbol;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.shape.Bounded;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.editable.EditableBounds;
import com.luciad.shape.Shape;

import java.util.List;

/**
 * Extension of ILcdDataObject with a focus point and image sources.
 */
public interface FocusedDataObject extends ILcdDataObject, Bounded {
  /**
   * Image sources, each providing an image and a transformation indicating how to use that image.
   */
  List<ImageSource> getImageSources();

  /**
   * The point of interest of this object. If undefined, this method returns null.
   */
  ShapePoint getFocusPoint();

  /**
   * With no focus point, the bounds are an empty EditableBounds, never null.
   */
  default Shape getBounds() {
    return getFocusPoint() == null ? new EditableBounds() : getFocusPoint().getBounds();
  }
}
