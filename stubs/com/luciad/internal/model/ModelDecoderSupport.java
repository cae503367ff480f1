// Stand-in for the platform's ModelDecoderSupport: reference lookup and metadata for model decoders.
package com.luciad.internal.model;

import com.luciad.io.ILcdInputStreamFactory;
import com.luciad.model.DataSourceFile;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.ILcdModelReferenceDecoder;
import com.luciad.model.MetadataCategory;
import com.luciad.model.ModelReferenceResult;
import com.luciad.model.TLcdModelMetadata;
import com.luciad.util.logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;

public final class ModelDecoderSupport {

  private ModelDecoderSupport() {
  }

  /**
   * The reference decoder's reference and its file when it finds one, else the default reference.
   */
  public static ModelReferenceResult decodeModelReference(String aSourceName,
                                                          ILcdModelReferenceDecoder aReferenceDecoder,
                                                          ILcdModelReference aDefaultReference,
                                                          ILcdInputStreamFactory aInputStreamFactory,
                                                          Logger aLogger) throws IOException {
    ModelReferenceResult result = aReferenceDecoder.decodeModelReference(aSourceName);
    if (result != null) {
      return result;
    }
    aLogger.debug("No model reference found for " + aSourceName + ", using the default reference");
    return new ModelReferenceResult(aDefaultReference, null);
  }

  /**
   * Metadata naming the source, the mime type, the category and the given source files.
   */
  public static Function<String, TLcdModelMetadata> createMetadataFunction(String aMimeType,
                                                                           MetadataCategory aCategory,
                                                                           List<DataSourceFile> aSourceFiles) {
    return source -> new TLcdModelMetadata(source, aMimeType, aCategory, aSourceFiles);
  }
}
