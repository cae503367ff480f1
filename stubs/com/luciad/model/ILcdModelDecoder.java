// Stand-in for the platform's ILcdModelDecoder: decodes a source into a model.
package com.luciad.model;

import java.io.IOException;

public interface ILcdModelDecoder {

  String getDisplayName();

  boolean canDecodeSource(String aSourceName);

  ILcdModel decode(String aSourceName) throws IOException;
}
