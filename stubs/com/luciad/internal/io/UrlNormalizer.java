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
      URI quoted = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
      // That constructor quotes every '%', also those of escapes already in aUrl; those are put back.
      return new URI(quoted.toString().replaceAll("%25(\\p{XDigit}{2})", "%$1")).normalize().toURL();
    } catch (URISyntaxException e) {
      throw new MalformedURLException(e.getMessage());
    }
  }
}
