// Stand-in for the platform's InputStreamFactories: the default stream factory.
package com.luciad.internal.io;

import com.luciad.io.ILcdInputStreamFactory;
import com.luciad.io.TLcdInputStreamFactory;

public final class InputStreamFactories {

  private InputStreamFactories() {
  }

  public static ILcdInputStreamFactory createDefault() {
    return new TLcdInputStreamFactory();
  }
}
