// Stand-in for the platform's ILcdDataObject: an object that holds a value for each property of its data type.
package com.luciad.datamodel;

public interface ILcdDataObject {

  TLcdDataType getDataType();

  Object getValue(String aPropertyName);

  Object getValue(TLcdDataProperty aProperty);

  void setValue(String aPropertyName, Object aValue);

  void setValue(TLcdDataProperty aProperty, Object aValue);
}
