// Stand-in for the platform's ShapeDataTypes: the point geometry type, declared in a shape data model of its own.
package com.luciad.shape;

import com.luciad.datamodel.TLcdDataModelBuilder;
import com.luciad.datamodel.TLcdDataType;

public final class ShapeDataTypes {

  public static final TLcdDataType POINT;

  static {
    TLcdDataModelBuilder builder = new TLcdDataModelBuilder("Shape");
    builder.typeBuilder("Point");
    POINT = builder.createDataModel().getDeclaredType("Point");
  }

  private ShapeDataTypes() {
  }
}
