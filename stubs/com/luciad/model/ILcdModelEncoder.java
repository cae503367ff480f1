// Stand-in for the platform's ILcdModelEncoder: saves a model to its source or exports it to another one.
package com.luciad.model;

import java.io.IOException;

public interface ILcdModelEncoder {

  String getDisplayName();

  boolean canSave(ILcdModel aModel);

  void save(ILcdModel aModel) throws IllegalArgumentException, IOException;

  boolean canExport(ILcdModel aModel, String aDestinationName);

  void export(ILcdModel aModel, String aDestinationName) throws IllegalArgumentException, IOException;
}
