// Stand-in for the platform's ILcdModelListener: told when a model fires its collected changes.
package com.luciad.model;

public interface ILcdModelListener {

  void modelChanged(ILcdModel aModel);
}
