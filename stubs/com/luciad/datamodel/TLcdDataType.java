// Stand-in for the platform's TLcdDataType: a named type of a data model, with ordered properties and annotations.
package com.luciad.datamodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TLcdDataType {

  private final String name;
  private final TLcdDataModel dataModel;
  final Map<String, TLcdDataProperty> properties = new LinkedHashMap<>();
  final List<Object> annotations = new ArrayList<>();

  TLcdDataType(String aName, TLcdDataModel aDataModel) {
    name = aName;
    dataModel = aDataModel;
  }

  public String getName() {
    return name;
  }

  public TLcdDataModel getDataModel() {
    return dataModel;
  }

  public List<TLcdDataProperty> getProperties() {
    return Collections.unmodifiableList(new ArrayList<>(properties.values()));
  }

  /**
   * The property with the given name, or null when the type has none.
   */
  public TLcdDataProperty getProperty(String aName) {
    return properties.get(aName);
  }

  public boolean isAnnotationPresent(Class<?> aAnnotationClass) {
    return getAnnotation(aAnnotationClass) != null;
  }

  public <T> T getAnnotation(Class<T> aAnnotationClass) {
    return annotations.stream().filter(aAnnotationClass::isInstance).map(aAnnotationClass::cast).findFirst().orElse(null);
  }

  @Override
  public String toString() {
    return name;
  }
}
