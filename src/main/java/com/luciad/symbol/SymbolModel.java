package com.luciad.symbol;

import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.model.DataModelDescriptor;

import java.util.Collection;

/**
 * Adds only the SymbolModelType marker to DataModelDescriptor; all constructor arguments pass
 * through unchanged.
 */
public class SymbolModel extends DataModelDescriptor implements SymbolModelType {

  public SymbolModel(String aModelName,
                     String aLabel,
                     String aDesc,
                     TLcdDataModel aDataModel,
                     Collection<TLcdDataType> aDataTypes,
                     Collection<TLcdDataType> aRefTypes) {
    super(aModelName, aLabel, aDesc, aDataModel, aDataTypes, aRefTypes);
  }
}
