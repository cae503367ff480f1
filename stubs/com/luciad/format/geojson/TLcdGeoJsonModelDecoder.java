// Stand-in for the platform's TLcdGeoJsonModelDecoder, on Gson: reads a FeatureCollection of Point features into a
// model on a geodetic reference, with a property per member of "properties", "id" as primary key and "geometry".
package com.luciad.format.geojson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataModelBuilder;
import com.luciad.datamodel.TLcdDataObject;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.datamodel.TLcdDataTypeBuilder;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.internal.io.InputStreamFactories;
import com.luciad.model.BasicModel;
import com.luciad.model.DataModelDescriptor;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDecoder;
import com.luciad.model.aa;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ShapeDataTypes;
import com.luciad.shape.spatial.Point3D;
import com.luciad.util.GeometryPropertyAnnotation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLcdGeoJsonModelDecoder implements ILcdModelDecoder {

  private static final String TYPE_NAME = "Feature";

  @Override
  public String getDisplayName() {
    return "GeoJSON";
  }

  @Override
  public boolean canDecodeSource(String aSourceName) {
    return TLcdGeoJsonModelEncoder.isGeoJsonName(aSourceName);
  }

  @Override
  public ILcdModel decode(String aSourceName) throws IOException {
    JsonArray features;
    try (Reader reader = new InputStreamReader(InputStreamFactories.createDefault().createInputStream(aSourceName), StandardCharsets.UTF_8)) {
      features = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("features");
    } catch (RuntimeException e) {
      throw new IOException("Cannot decode GeoJSON " + aSourceName + ": " + e.getMessage(), e);
    }

    // one property per member of "properties", typed by its first value
    Map<String, TLcdDataType> propertyTypes = new LinkedHashMap<>();
    for (JsonElement feature : features) {
      for (Map.Entry<String, JsonElement> member : properties(feature).entrySet()) {
        TLcdDataType type = typeOf(member.getValue());
        if (type != null) {
          propertyTypes.putIfAbsent(member.getKey(), type);
        }
      }
    }
    TLcdDataModelBuilder modelBuilder = new TLcdDataModelBuilder("GeoJSON");
    TLcdDataTypeBuilder typeBuilder = modelBuilder.typeBuilder(TYPE_NAME);
    propertyTypes.forEach(typeBuilder::addProperty);
    typeBuilder.addProperty("id", TLcdCoreDataTypes.STRING_TYPE);
    typeBuilder.addProperty("geometry", ShapeDataTypes.POINT);
    typeBuilder.annotateFromFactory(type -> new TLcdPrimaryKeyAnnotation(type.getProperty("id")));
    typeBuilder.annotateFromFactory(type -> new GeometryPropertyAnnotation(type.getProperty("geometry")));
    TLcdDataType type = modelBuilder.createDataModel().getDeclaredType(TYPE_NAME);

    BasicModel model = new BasicModel(new TLcdGeodeticReference(),
                                      new DataModelDescriptor(aSourceName, "GeoJSON", aa.sourceNameToDisplayName(aSourceName),
                                                              type.getDataModel(), Collections.singleton(type), Collections.singleton(type)));
    model.setModelEncoder(new TLcdGeoJsonModelEncoder());
    for (JsonElement feature : features) {
      TLcdDataObject object = new TLcdDataObject(type);
      for (Map.Entry<String, JsonElement> member : properties(feature).entrySet()) {
        if (propertyTypes.containsKey(member.getKey())) {
          object.setValue(member.getKey(), valueOf(member.getValue(), propertyTypes.get(member.getKey())));
        }
      }
      JsonObject featureObject = feature.getAsJsonObject();
      if (featureObject.has("id")) {
        object.setValue("id", featureObject.get("id").getAsString());
      }
      JsonElement geometry = featureObject.get("geometry");
      if (geometry != null && geometry.isJsonObject()) {
        // A geometry other than a point, whose first coordinate is itself an array, makes
        // getAsDouble throw here in this stub, while the platform decoder also reads lines and
        // polygons.
        JsonArray coordinates = geometry.getAsJsonObject().getAsJsonArray("coordinates");
        object.setValue("geometry", new Point3D(coordinates.get(0).getAsDouble(), coordinates.get(1).getAsDouble(),
                                                coordinates.size() > 2 ? coordinates.get(2).getAsDouble() : 0));
      }
      model.addElement(object, 0);
    }
    return model;
  }

  private static JsonObject properties(JsonElement aFeature) {
    JsonElement properties = aFeature.getAsJsonObject().get("properties");
    return properties != null && properties.isJsonObject() ? properties.getAsJsonObject() : new JsonObject();
  }

  /**
   * String, integer, double or number array; null for any other value.
   */
  private static TLcdDataType typeOf(JsonElement aValue) {
    if (aValue.isJsonArray()) {
      return TLcdCoreDataTypes.DOUBLE_ARRAY_TYPE;
    }
    if (!aValue.isJsonPrimitive()) {
      return null;
    }
    JsonPrimitive primitive = aValue.getAsJsonPrimitive();
    if (primitive.isString()) {
      return TLcdCoreDataTypes.STRING_TYPE;
    }
    if (primitive.isNumber()) {
      return primitive.getAsString().matches("-?\\d+") ? TLcdCoreDataTypes.INTEGER_TYPE : TLcdCoreDataTypes.DOUBLE_TYPE;
    }
    return null;
  }

  private static Object valueOf(JsonElement aValue, TLcdDataType aType) {
    if (aType == TLcdCoreDataTypes.DOUBLE_ARRAY_TYPE) {
      JsonArray array = aValue.getAsJsonArray();
      double[] values = new double[array.size()];
      for (int index = 0; index < values.length; index++) {
        values[index] = array.get(index).getAsDouble();
      }
      return values;
    }
    if (aType == TLcdCoreDataTypes.INTEGER_TYPE) {
      return aValue.getAsInt();
    }
    if (aType == TLcdCoreDataTypes.DOUBLE_TYPE) {
      return aValue.getAsDouble();
    }
    return aValue.getAsString();
  }
}
