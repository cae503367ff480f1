// Stand-in for the platform's TLcdGeoJsonModelEncoder, on Gson: writes a model as a GeoJSON FeatureCollection with
// one Feature per element: its feature id, a Point geometry and the plain values of its type as properties.
package com.luciad.format.geojson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataProperty;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.internal.d.i;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelEncoder;
import com.luciad.shape.ALcdShape;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.ShapePoint;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public class TLcdGeoJsonModelEncoder implements ILcdModelEncoder {

  private boolean indented = true;

  /**
   * Turns indented output on or off; it is on by default.
   */
  public void ba(boolean aIndented) {
    indented = aIndented;
  }

  @Override
  public String getDisplayName() {
    return "GeoJSON";
  }

  @Override
  public boolean canSave(ILcdModel aModel) {
    return aModel.getModelDescriptor() != null && isGeoJsonName(aModel.getModelDescriptor().getSourceName());
  }

  @Override
  public void save(ILcdModel aModel) throws IOException {
    export(aModel, aModel.getModelDescriptor().getSourceName());
  }

  @Override
  public boolean canExport(ILcdModel aModel, String aDestinationName) {
    return isGeoJsonName(aDestinationName);
  }

  @Override
  public void export(ILcdModel aModel, String aDestinationName) throws IOException {
    JsonArray features = new JsonArray();
    for (Object element : Collections.list(aModel.elements())) {
      features.add(toFeature((ILcdDataObject) element));
    }
    JsonObject collection = new JsonObject();
    collection.addProperty("type", "FeatureCollection");
    collection.add("features", features);
    GsonBuilder gson = new GsonBuilder();
    if (indented) {
      gson.setPrettyPrinting();
    }
    try (Writer writer = Files.newBufferedWriter(Paths.get(aDestinationName), StandardCharsets.UTF_8)) {
      gson.create().toJson(collection, writer);
    }
  }

  static boolean isGeoJsonName(String aName) {
    String name = aName == null ? "" : aName.toLowerCase();
    return name.endsWith(".json") || name.endsWith(".geojson");
  }

  private static JsonObject toFeature(ILcdDataObject aObject) {
    JsonObject feature = new JsonObject();
    feature.addProperty("type", "Feature");
    Object id = i.getFeatureId(aObject);
    if (id != null) {
      feature.addProperty("id", id.toString());
    }
    ILcdShape shape = ALcdShape.fromDomainObject(aObject);
    // This stub writes only the shape's focus point, as a GeoJSON Point, and always gives it three
    // coordinates. The LuciadLightspeed GeoJSON encoder writes the shape's own geometry instead,
    // such as a LineString or Polygon.
    if (shape != null && shape.getFocusPoint() != null) {
      ShapePoint point = shape.getFocusPoint();
      JsonArray coordinates = new JsonArray();
      coordinates.add(point.getX());
      coordinates.add(point.getY());
      coordinates.add(point.getZ());
      JsonObject geometry = new JsonObject();
      geometry.addProperty("type", "Point");
      geometry.add("coordinates", coordinates);
      feature.add("geometry", geometry);
    }
    TLcdPrimaryKeyAnnotation key = aObject.getDataType().getAnnotation(TLcdPrimaryKeyAnnotation.class);
    JsonObject properties = new JsonObject();
    for (TLcdDataProperty property : aObject.getDataType().getProperties()) {
      Object value = aObject.getValue(property);
      boolean isKey = key != null && key.getProperty() == property;
      if (value == null || isKey || property.getType().getDataModel() != TLcdCoreDataTypes.getDataModel()) {
        continue;
      }
      if (value instanceof Number) {
        properties.addProperty(property.getName(), (Number) value);
      } else if (value instanceof double[]) {
        JsonArray array = new JsonArray();
        for (double element : (double[]) value) {
          array.add(element);
        }
        properties.add(property.getName(), array);
      } else {
        properties.addProperty(property.getName(), value.toString());
      }
    }
    feature.add("properties", properties);
    return feature;
  }
}
