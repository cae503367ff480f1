// Stand-in for the platform's ModelReferenceResult: a decoded model reference and the file it came from, if any.
package com.luciad.model;

import java.util.Optional;

public class ModelReferenceResult {

  private final ILcdModelReference modelReference;
  private final DataSourceFile sourceFile;

  public ModelReferenceResult(ILcdModelReference aModelReference, DataSourceFile aSourceFile) {
    modelReference = aModelReference;
    sourceFile = aSourceFile;
  }

  public ILcdModelReference getModelReference() {
    return modelReference;
  }

  public Optional<DataSourceFile> getSourceFile() {
    return Optional.ofNullable(sourceFile);
  }
}
