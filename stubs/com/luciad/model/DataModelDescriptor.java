// Stand-in for the platform's DataModelDescriptor: holds the source, type and display name, data model and types.
package com.luciad.model;

import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataType;

import java.util.Collection;

public class DataModelDescriptor implements ILcdDataModelDescriptor {

  private final String sourceName;
  private final String typeName;
  private final String displayName;
  private final TLcdDataModel dataModel;
  private final Collection<TLcdDataType> elementTypes;
  private final Collection<TLcdDataType> modelTypes;

  public DataModelDescriptor(String aSourceName, String aTypeName, String aDisplayName, TLcdDataModel aDataModel,
                             Collection<TLcdDataType> aElementTypes, Collection<TLcdDataType> aModelTypes) {
    sourceName = aSourceName;
    typeName = aTypeName;
    displayName = aDisplayName;
    dataModel = aDataModel;
    elementTypes = aElementTypes;
    modelTypes = aModelTypes;
  }

  @Override
  public String getSourceName() {
    return sourceName;
  }

  @Override
  public String getTypeName() {
    return typeName;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public TLcdDataModel getDataModel() {
    return dataModel;
  }

  @Override
  public Collection<TLcdDataType> getModelElementTypes() {
    return elementTypes;
  }

  @Override
  public Collection<TLcdDataType> getModelTypes() {
    return modelTypes;
  }
}
