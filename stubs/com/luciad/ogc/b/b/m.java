// Stand-in for the platform's filter utility m: conditions on objects.
package com.luciad.ogc.b.b;

import com.luciad.internal.d.i;

import java.util.Arrays;
import java.util.function.Predicate;

public final class m {

  private m() {
  }

  /**
   * The condition "the feature id of the object is one of these".
   */
  public static Predicate<Object> ix(String[] aFeatureIds) {
    return object -> Arrays.asList(aFeatureIds).contains(i.getFeatureId(object));
  }
}
