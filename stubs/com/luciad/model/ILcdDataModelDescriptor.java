// Stand-in for the platform's ILcdDataModelDescriptor: a model descriptor that names the data types of the model.
package com.luciad.model;

import com.luciad.datamodel.TLcdDataModel;
import com.luciad.datamodel.TLcdDataType;

import java.util.Collection;

public interface ILcdDataModelDescriptor extends ILcdModelDescriptor {

  TLcdDataModel getDataModel();

  /**
   * The types of the model's elements.
   */
  Collection<TLcdDataType> getModelElementTypes();

  /**
   * All types used in the model.
   */
  Collection<TLcdDataType> getModelTypes();
}
