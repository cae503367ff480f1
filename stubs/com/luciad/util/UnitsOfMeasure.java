// Stand-in for the platform's UnitsOfMeasure: only the default length unit is used here.
package com.luciad.util;

public enum UnitsOfMeasure {
  DEFAULT_LENGTH_UNIT
}
