// Stand-in for the platform's ILcdInputStreamFactory: opens a stream for a source name.
package com.luciad.io;

import java.io.IOException;
import java.io.InputStream;

public interface ILcdInputStreamFactory {

  InputStream createInputStream(String aSourceName) throws IOException;
}
