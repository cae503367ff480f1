// Stand-in for the platform's status listener Z: told the source, a message and the progress from 0 to 1.
package com.luciad.util;

public interface Z {

  void statusChanged(Object aSource, String aMessage, double aProgress);
}
