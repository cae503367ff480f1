// Stand-in for the platform's ALcdShape: here only the lookup of a domain object's shape.
package com.luciad.shape;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.util.GeometryPropertyAnnotation;

public abstract class ALcdShape implements ILcdShape {

  /**
   * The object itself when it is a shape, else the value of its geometry property, or null when it has none.
   */
  public static ILcdShape fromDomainObject(Object aObject) {
    if (aObject instanceof ILcdShape) {
      return (ILcdShape) aObject;
    }
    if (aObject instanceof ILcdDataObject) {
      ILcdDataObject dataObject = (ILcdDataObject) aObject;
      GeometryPropertyAnnotation geometry = dataObject.getDataType().getAnnotation(GeometryPropertyAnnotation.class);
      if (geometry != null) {
        return (ILcdShape) dataObject.getValue(geometry.getProperty());
      }
    }
    return null;
  }
}
