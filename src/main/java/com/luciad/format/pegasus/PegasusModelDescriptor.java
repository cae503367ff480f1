/*
 * Describes a decoded Pegasus model to SymbolModel: the source path and display name come from the
 * file set, and the shared data model supplies the Pegasus type, passed in both type sets.
 */
package com.luciad.format.pegasus;

import com.luciad.symbol.SymbolModel;

import java.util.Collections;

final class PegasusModelDescriptor extends SymbolModel {

  public PegasusModelDescriptor(PegasusFileSet aFileSet) {
    super(aFileSet.getFullPath(), TLcdPegasusModelDecoder.FORMAT_NAME, aFileSet.getDisplayName(),
          TLcdPegasusModelDecoder.sDataModel,
          Collections.singleton(TLcdPegasusModelDecoder.PEGASUS_TYPE),
          Collections.singleton(TLcdPegasusModelDecoder.PEGASUS_TYPE));
  }
}
