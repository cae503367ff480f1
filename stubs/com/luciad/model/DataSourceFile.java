// Stand-in for the platform's DataSourceFile: a file a model was decoded from, with its mime type.
package com.luciad.model;

public class DataSourceFile {

  private final String path;
  private final String mimeType;

  public DataSourceFile(String aPath, String aMimeType) {
    path = aPath;
    mimeType = aMimeType;
  }

  public String getPath() {
    return path;
  }
}
