// Stand-in for the platform's model query class n: selects the elements that its condition accepts.
package com.luciad.model;

import java.util.function.Predicate;

public final class n {

  private final Predicate<Object> condition;

  n(Predicate<Object> aCondition) {
    condition = aCondition;
  }

  public boolean accepts(Object aElement) {
    return condition.test(aElement);
  }
}
