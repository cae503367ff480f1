// Stand-in for the platform's UrlNormalizer: removes "." and ".." segments from a URL and quotes what needs it.
package com.luciad.internal.io;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlNormalizer {

  private UrlNormalizer() {
  }

  public static URL normalize(String aUrl) throws MalformedURLException {
    URL url = new URL(aUrl);
    try {
      return new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef()).normalize().toURL();
    } catch (URISyntaxException e) {
      throw new MalformedURLException(e.getMessage());
    }
  }
}
