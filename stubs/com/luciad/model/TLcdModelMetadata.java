// Stand-in for the platform's TLcdModelMetadata: names a model's source, mime type, category and source files.
package com.luciad.model;

import java.util.List;

public class TLcdModelMetadata {

  private final String source;
  private final String mimeType;
  private final Object category;
  private final List<DataSourceFile> dataSourceFiles;

  public TLcdModelMetadata(String aSource, String aMimeType, Object aCategory, List<DataSourceFile> aDataSourceFiles) {
    source = aSource;
    mimeType = aMimeType;
    category = aCategory;
    dataSourceFiles = List.copyOf(aDataSourceFiles);
  }

  /**
   * A builder of metadata.
   */
  public static Builder fMI() {
    return new Builder();
  }

  public List<DataSourceFile> getDataSourceFiles() {
    return dataSourceFiles;
  }

  public static class Builder {
    private String source;
    private Object category;

    /**
     * Sets the source.
     */
    public Builder iz(String aSource) {
      source = aSource;
      return this;
    }

    /**
     * Sets the category.
     */
    public Builder a(af aCategory) {
      category = aCategory;
      return this;
    }

    /**
     * Builds the metadata.
     */
    public TLcdModelMetadata fMK() {
      return new TLcdModelMetadata(source, null, category, List.of());
    }
  }
}
