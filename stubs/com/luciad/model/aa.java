// Stand-in for the platform's model utility aa: derives a display name from a source name.
package com.luciad.model;

public final class aa {

  private aa() {
  }

  /**
   * The last part of the path, without its extension: "/data/pano1/cubemap.json" gives "cubemap".
   */
  public static String sourceNameToDisplayName(String aSourceName) {
    String name = aSourceName.substring(Math.max(aSourceName.lastIndexOf('/'), aSourceName.lastIndexOf('\\')) + 1);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }
}
