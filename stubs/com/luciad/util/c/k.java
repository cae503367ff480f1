// Stand-in for the platform's enumeration k: another enumeration with a function applied to each element.
package com.luciad.util.c;

import java.util.Enumeration;
import java.util.function.Function;

public class k<S, T> implements Enumeration<T> {

  private final Enumeration<S> source;
  private final Function<S, T> function;

  public k(Enumeration<S> aSource, Function<S, T> aFunction) {
    source = aSource;
    function = aFunction;
  }

  @Override
  public boolean hasMoreElements() {
    return source.hasMoreElements();
  }

  @Override
  public T nextElement() {
    return function.apply(source.nextElement());
  }
}
