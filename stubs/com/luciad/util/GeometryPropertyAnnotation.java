// Stand-in for the platform's GeometryPropertyAnnotation: marks the property that holds an object's geometry.
package com.luciad.util;

import com.luciad.datamodel.TLcdDataProperty;

public class GeometryPropertyAnnotation {

  private final TLcdDataProperty property;

  public GeometryPropertyAnnotation(TLcdDataProperty aProperty) {
    property = aProperty;
  }

  public TLcdDataProperty getProperty() {
    return property;
  }
}
