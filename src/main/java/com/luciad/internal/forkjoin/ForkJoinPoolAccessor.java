/*
 * Lets other code hand a ForkJoinPool to a TLcdLuciadPanoramaModelEncoder through an accessor that
 * can be registered only once, via setAccessor. applyPool looks up the accessor, loading the
 * encoder class first if none is registered yet, and passes the pool to the consumer that the
 * accessor returns for that encoder.
 */
package com.luciad.internal.forkjoin;

import com.luciad.format.panorama.TLcdLuciadPanoramaModelEncoder;
import com.luciad.internal.util.Accessor;

import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

public class ForkJoinPoolAccessor {

  private static Accessor<TLcdLuciadPanoramaModelEncoder, Consumer<ForkJoinPool>> accessor;

  public static void setAccessor(Accessor<TLcdLuciadPanoramaModelEncoder, Consumer<ForkJoinPool>> aAccessor) {
    if (accessor != null) {
      throw new IllegalStateException("ForkJoinPool setter accessor already set");
    }
    accessor = aAccessor;
  }

  private static Accessor<TLcdLuciadPanoramaModelEncoder, Consumer<ForkJoinPool>> getAccessor() {
    if (accessor != null) {
      return accessor;
    }
    // trigger class loading to ensure accessor is set
    try {
      // Class.forName initialises the encoder class; if nothing is registered by then, null is
      // returned and applyPool fails with a NullPointerException.
      Class.forName(TLcdLuciadPanoramaModelEncoder.class.getName());
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    return accessor;
  }

  public static void applyPool(TLcdLuciadPanoramaModelEncoder encoder, ForkJoinPool forkJoinPool) {
    getAccessor().access(encoder).accept(forkJoinPool);
  }
}
