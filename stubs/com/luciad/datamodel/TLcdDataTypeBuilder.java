// Stand-in for the platform's TLcdDataTypeBuilder: the properties and annotation factories of one type to build.
package com.luciad.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class TLcdDataTypeBuilder {

  final String name;
  final Map<String, TLcdDataType> properties = new LinkedHashMap<>();
  final List<Function<TLcdDataType, ?>> annotationFactories = new ArrayList<>();

  TLcdDataTypeBuilder(String aName) {
    name = aName;
  }

  public TLcdDataTypeBuilder addProperty(String aName, TLcdDataType aType) {
    properties.put(aName, aType);
    return this;
  }

  /**
   * The factory makes the annotation from the built type, so it can look its properties up by name.
   */
  public TLcdDataTypeBuilder annotateFromFactory(Function<TLcdDataType, ?> aFactory) {
    annotationFactories.add(aFactory);
    return this;
  }
}
