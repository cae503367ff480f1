// Stand-in for the platform's status source aa: takes and drops status listeners.
package com.luciad.util;

public interface aa {

  void addStatusListener(Z aListener);

  void removeStatusListener(Z aListener);
}
