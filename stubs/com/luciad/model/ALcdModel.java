// Stand-in for the platform's ALcdModel: holds a model's descriptor, encoder and metadata function.
package com.luciad.model;

import java.util.function.Function;

public abstract class ALcdModel implements ILcdModel {

  private ILcdModelDescriptor modelDescriptor;
  private ILcdModelEncoder modelEncoder;
  private Function<String, TLcdModelMetadata> modelMetadataFunction = source -> TLcdModelMetadata.fMI().iz(source).fMK();

  protected void setModelDescriptor(ILcdModelDescriptor aModelDescriptor) {
    modelDescriptor = aModelDescriptor;
  }

  @Override
  public ILcdModelDescriptor getModelDescriptor() {
    return modelDescriptor;
  }

  public void setModelEncoder(ILcdModelEncoder aModelEncoder) {
    modelEncoder = aModelEncoder;
  }

  @Override
  public ILcdModelEncoder getModelEncoder() {
    return modelEncoder;
  }

  /**
   * The function makes the metadata from the source name of the model descriptor.
   */
  public void setModelMetadataFunction(Function<String, TLcdModelMetadata> aModelMetadataFunction) {
    modelMetadataFunction = aModelMetadataFunction;
  }

  @Override
  public TLcdModelMetadata getModelMetadata() {
    return modelMetadataFunction.apply(modelDescriptor.getSourceName());
  }
}
