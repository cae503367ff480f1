// Stand-in for the platform's TLcdInputStreamFactory: opens a URL when the name parses as one, else a file.
package com.luciad.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TLcdInputStreamFactory implements ILcdInputStreamFactory {

  /**
   * Throws IOException (FileNotFoundException for a file) when the source can't be opened.
   */
  @Override
  public InputStream createInputStream(String aSourceName) throws IOException {
    URL url;
    try {
      url = new URL(aSourceName);
    } catch (MalformedURLException e) {
      return new FileInputStream(aSourceName);
    }
    return url.openStream();
  }
}
