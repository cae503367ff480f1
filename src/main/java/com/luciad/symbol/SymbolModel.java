/*
 * Describes a symbol model. The constructor passes its source name, type name, display name, data
 * model, element types and model types straight to DataModelDescriptor, and the class adds the
 * SymbolModelType interface.
 */
package com.luciad.symbol;

import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.model.DataModelDescriptor;

import java.util.Collection;

public class SymbolModel extends DataModelDescriptor implements SymbolModelType {

  public SymbolModel(String aSourceName,
                     String aTypeName,
                     String aDisplayName,
                     TLcdDataModel aDataModel,
                     Collection<TLcdDataType> aElementTypes,
                     Collection<TLcdDataType> aModelTypes) {
    super(aSourceName, aTypeName, aDisplayName, aDataModel, aElementTypes, aModelTypes);
  }
}
