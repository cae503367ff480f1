// Stand-in for the platform's functional utility l: turns a consumer that may throw into a Consumer.
package com.luciad.internal.util.q;

import java.util.function.Consumer;

public final class l {

  private l() {
  }

  /**
   * A consumer that may throw any exception.
   */
  public interface ThrowingConsumer<T> {
    void accept(T aValue) throws Exception;
  }

  /**
   * Unchecked exceptions pass as they are; a checked one is rethrown as the cause of a RuntimeException.
   */
  public static <T> Consumer<T> a(ThrowingConsumer<T> aConsumer) {
    return value -> {
      try {
        aConsumer.accept(value);
      } catch (RuntimeException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    };
  }
}
