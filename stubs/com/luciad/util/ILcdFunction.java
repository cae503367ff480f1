// Stand-in for the platform's ILcdFunction: applied to objects one by one; false stops the caller.
package com.luciad.util;

public interface ILcdFunction {

  boolean applyOn(Object aObject);
}
