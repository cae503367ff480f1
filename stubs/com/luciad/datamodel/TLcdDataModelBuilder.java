// Stand-in for the platform's TLcdDataModelBuilder: collects type builders and creates the data model.
package com.luciad.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TLcdDataModelBuilder {

  private final String name;
  private final List<TLcdDataTypeBuilder> typeBuilders = new ArrayList<>();

  public TLcdDataModelBuilder(String aName) {
    name = aName;
  }

  public TLcdDataTypeBuilder typeBuilder(String aTypeName) {
    TLcdDataTypeBuilder builder = new TLcdDataTypeBuilder(aTypeName);
    typeBuilders.add(builder);
    return builder;
  }

  /**
   * Builds every type with its properties first, then runs the annotation factories on the built types.
   */
  public TLcdDataModel createDataModel() {
    TLcdDataModel model = new TLcdDataModel(name);
    for (TLcdDataTypeBuilder builder : typeBuilders) {
      TLcdDataType type = new TLcdDataType(builder.name, model);
      builder.properties.forEach((propertyName, propertyType) ->
          type.properties.put(propertyName, new TLcdDataProperty(propertyName, propertyType)));
      model.declaredTypes.put(builder.name, type);
    }
    for (TLcdDataTypeBuilder builder : typeBuilders) {
      TLcdDataType type = model.getDeclaredType(builder.name);
      builder.annotationFactories.forEach(factory -> type.annotations.add(factory.apply(type)));
    }
    return model;
  }
}
