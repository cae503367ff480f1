package com.luciad.internal.format.panorama;

import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataModelBuilder;
import com.luciad.datamodel.TLcdDataProperty;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.datamodel.TLcdDataTypeBuilder;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.model.ILcdDataModelDescriptor;
import com.luciad.model.ILcdModelDescriptor;

import java.util.Optional;

/**
 * Decorate a GeoJSON datatype for compliance with the Cubemap data type.
 *
 * Properties of the source type whose type belongs to the core data model are shallow-copied into the new type.
 */
public final class CubeMapDataTypes {

  private static final String ID_PROPERTY = "id";
  public static final String VERSION_PROPERTY = "version";
  public static final String TYPE_PROPERTY = "type";
  public static final String LEVEL_COUNT_PROPERTY = "levelCount";
  public static final String TILE_WIDTH_PROPERTY = "tileWidth";
  public static final String TILE_HEIGHT_PROPERTY = "tileHeight";

  /**
   * Returns the source type itself when it already qualifies. Otherwise builds a type in its own
   * data model, e.g. "Feature" gives "Feature_cubemap".
   */
  public static TLcdDataType createCubeMapType(TLcdDataType sourceType) {
    if (hasCubeMapProperties(sourceType)) {
      return sourceType;
    }
    final String cubeMapTypeName = sourceType.getName() + "_cubemap";
    TLcdDataModelBuilder dataModelBuilder = new TLcdDataModelBuilder(cubeMapTypeName);
    TLcdDataTypeBuilder typeBuilder = dataModelBuilder.typeBuilder(cubeMapTypeName);
    copyCoreProperties(sourceType, typeBuilder);
    // add metadata
    typeBuilder.addProperty(VERSION_PROPERTY, TLcdCoreDataTypes.STRING_TYPE);
    typeBuilder.addProperty(TYPE_PROPERTY, TLcdCoreDataTypes.STRING_TYPE);
    typeBuilder.addProperty(LEVEL_COUNT_PROPERTY, TLcdCoreDataTypes.INTEGER_TYPE);
    typeBuilder.addProperty(TILE_WIDTH_PROPERTY, TLcdCoreDataTypes.INTEGER_TYPE);
    typeBuilder.addProperty(TILE_HEIGHT_PROPERTY, TLcdCoreDataTypes.INTEGER_TYPE);
    typeBuilder.addProperty(ID_PROPERTY, TLcdCoreDataTypes.STRING_TYPE);
    // annotation
    typeBuilder.annotateFromFactory(type -> new TLcdPrimaryKeyAnnotation(type.getProperty(ID_PROPERTY)));
    return dataModelBuilder.createDataModel().getDeclaredType(cubeMapTypeName);
  }

  /**
   * True only for a data model descriptor with exactly one element type that has the cubemap
   * properties; null or several element types give false.
   */
  public static boolean isCubeMapCompatible(ILcdModelDescriptor modelDescriptor) {
    return (modelDescriptor instanceof ILcdDataModelDescriptor) &&
           Optional.ofNullable(((ILcdDataModelDescriptor) modelDescriptor).getModelElementTypes())
               .filter(types -> types.size() == 1)
               .map(types -> hasCubeMapProperties(types.iterator().next()))
               .orElse(false);
  }

  /**
   * Minimum requirements for CubeMap compatibility:
   * <ul>
   *   <li>TLcdPrimaryKeyAnnotation annotation</li>
   *   <li>presence of metadata properties: {@link #VERSION_PROPERTY} {@link #TYPE_PROPERTY} {@link #LEVEL_COUNT_PROPERTY} {@link #TILE_WIDTH_PROPERTY} {@link #TILE_HEIGHT_PROPERTY}</li>
   * </ul>
   *
   * @param dataType the datatype of the elements in the model to check
   * @return true if the datatype applies for the luciad panorama model
   */
  private static boolean hasCubeMapProperties(TLcdDataType dataType) {
    // The "id" property is not checked; a primary key annotation on any property is enough.
    return dataType.isAnnotationPresent(TLcdPrimaryKeyAnnotation.class) &&
           dataType.getProperty(VERSION_PROPERTY) != null &&
           dataType.getProperty(TYPE_PROPERTY) != null &&
           dataType.getProperty(LEVEL_COUNT_PROPERTY) != null &&
           dataType.getProperty(TILE_WIDTH_PROPERTY) != null &&
           dataType.getProperty(TILE_HEIGHT_PROPERTY) != null;
  }

  /**
   * Only properties typed by the core data model are carried over; all others are dropped from the
   * new type.
   */
  private static void copyCoreProperties(TLcdDataType sourceType, TLcdDataTypeBuilder typeBuilder) {
    // shallow copy the properties with a core data type from the source type
    for (TLcdDataProperty sourceProperty : sourceType.getProperties()) {
      if (sourceProperty.getType().getDataModel().equals(TLcdCoreDataTypes.getDataModel())) {
        typeBuilder.addProperty(sourceProperty.getName(), sourceProperty.getType());
      }
    }
  }
}
