// Stand-in for the platform's TLcdDataObject: holds one value per property of its type, by name or property.
package com.luciad.datamodel;

import java.util.HashMap;
import java.util.Map;

public class TLcdDataObject implements ILcdDataObject {

  private final TLcdDataType dataType;
  private final Map<String, Object> values = new HashMap<>();

  public TLcdDataObject(TLcdDataType aDataType) {
    dataType = aDataType;
  }

  @Override
  public TLcdDataType getDataType() {
    return dataType;
  }

  @Override
  public Object getValue(String aPropertyName) {
    return values.get(checkedName(aPropertyName));
  }

  @Override
  public Object getValue(TLcdDataProperty aProperty) {
    return getValue(aProperty.getName());
  }

  @Override
  public void setValue(String aPropertyName, Object aValue) {
    // Accepts any value for a known property without checking it against the property's type,
    // which the platform's TLcdDataObject does check.
    values.put(checkedName(aPropertyName), aValue);
  }

  @Override
  public void setValue(TLcdDataProperty aProperty, Object aValue) {
    setValue(aProperty.getName(), aValue);
  }

  private String checkedName(String aPropertyName) {
    if (dataType.getProperty(aPropertyName) == null) {
      throw new IllegalArgumentException("Type " + dataType.getName() + " has no property " + aPropertyName);
    }
    return aPropertyName;
  }
}
