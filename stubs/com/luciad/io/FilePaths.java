// Stand-in for the platform's FilePaths: splits a path or URL into its directory and file name.
package com.luciad.io;

public final class FilePaths {

  private FilePaths() {
  }

  /**
   * The part up to and with the last separator: "a/b/c.csv" gives "a/b/", "c.csv" gives "".
   */
  public static String getDirectory(String aPath) {
    return aPath.substring(0, lastSeparator(aPath) + 1);
  }

  public static String getFileName(String aPath) {
    return aPath.substring(lastSeparator(aPath) + 1);
  }

  private static int lastSeparator(String aPath) {
    return Math.max(aPath.lastIndexOf('/'), aPath.lastIndexOf('\\'));
  }
}
