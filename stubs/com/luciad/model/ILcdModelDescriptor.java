// Stand-in for the platform's ILcdModelDescriptor: the names of a model and of its source.
package com.luciad.model;

public interface ILcdModelDescriptor {

  String getSourceName();

  String getTypeName();

  String getDisplayName();
}
