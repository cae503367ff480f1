// Stand-in for the platform's TLcdCoreDataTypes: the plain value types, declared in one core data model.
package com.luciad.datamodel;

public final class TLcdCoreDataTypes {

  private static final TLcdDataModel CORE;

  static {
    TLcdDataModelBuilder builder = new TLcdDataModelBuilder("Core");
    // Declares only these five types, while the platform's core data model also declares others
    // such as Boolean and Long.
    for (String name : new String[]{"String", "Double", "DoubleArray", "Integer", "DataObject"}) {
      builder.typeBuilder(name);
    }
    CORE = builder.createDataModel();
  }

  public static final TLcdDataType STRING_TYPE = CORE.getDeclaredType("String");
  public static final TLcdDataType DOUBLE_TYPE = CORE.getDeclaredType("Double");
  public static final TLcdDataType DOUBLE_ARRAY_TYPE = CORE.getDeclaredType("DoubleArray");
  public static final TLcdDataType INTEGER_TYPE = CORE.getDeclaredType("Integer");
  public static final TLcdDataType DATA_OBJECT_TYPE = CORE.getDeclaredType("DataObject");

  private TLcdCoreDataTypes() {
  }

  public static TLcdDataModel getDataModel() {
    return CORE;
  }
}
