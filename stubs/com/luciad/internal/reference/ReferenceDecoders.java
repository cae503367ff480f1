// Stand-in for the platform's ReferenceDecoders. Plain stand-in: its default decoder knows no reference file
// format, so it never finds a reference and decoders fall back on their default reference.
package com.luciad.internal.reference;

import com.luciad.model.ILcdModelReferenceDecoder;

public final class ReferenceDecoders {

  private ReferenceDecoders() {
  }

  public static ILcdModelReferenceDecoder createDefault() {
    return aSourceName -> null;
  }
}
