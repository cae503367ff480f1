// Stand-in for the platform's ILcdModelReferenceDecoder: finds and decodes the reference that belongs to a source.
package com.luciad.model;

import java.io.IOException;

public interface ILcdModelReferenceDecoder {

  /**
   * The reference of the source with the file it was read from, or null when the source has none.
   */
  ModelReferenceResult decodeModelReference(String aSourceName) throws IOException;
}
