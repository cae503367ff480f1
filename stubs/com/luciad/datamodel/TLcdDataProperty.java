// Stand-in for the platform's TLcdDataProperty: a named, typed property of a data type.
package com.luciad.datamodel;

public class TLcdDataProperty {

  private final String name;
  private final TLcdDataType type;

  TLcdDataProperty(String aName, TLcdDataType aType) {
    name = aName;
    type = aType;
  }

  public String getName() {
    return name;
  }

  public TLcdDataType getType() {
    return type;
  }
}
