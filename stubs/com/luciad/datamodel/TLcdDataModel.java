// Stand-in for the platform's TLcdDataModel: a named set of declared data types.
package com.luciad.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class TLcdDataModel {

  private final String name;
  final Map<String, TLcdDataType> declaredTypes = new LinkedHashMap<>();

  TLcdDataModel(String aName) {
    name = aName;
  }

  public TLcdDataType getDeclaredType(String aName) {
    return declaredTypes.get(aName);
  }

  @Override
  public String toString() {
    return name;
  }
}
