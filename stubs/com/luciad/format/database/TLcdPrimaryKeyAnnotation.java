// Stand-in for the platform's TLcdPrimaryKeyAnnotation: marks the property that holds an object's key (its feature id).
package com.luciad.format.database;

import com.luciad.datamodel.TLcdDataProperty;

public class TLcdPrimaryKeyAnnotation {

  private final TLcdDataProperty property;

  public TLcdPrimaryKeyAnnotation(TLcdDataProperty aProperty) {
    property = aProperty;
  }

  public TLcdDataProperty getProperty() {
    return property;
  }
}
