// Stand-in for the platform's feature id utility i: an object's feature id is the value of its primary key.
package com.luciad.internal.d;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;

public final class i {

  private i() {
  }

  /**
   * Sets the feature id of the object.
   */
  public static void a(ILcdDataObject aObject, Object aFeatureId) {
    aObject.setValue(primaryKey(aObject).getProperty(), aFeatureId);
  }

  /**
   * The feature id of the object, or null when its type has no primary key.
   */
  public static Object getFeatureId(Object aObject) {
    if (!(aObject instanceof ILcdDataObject) ||
        !((ILcdDataObject) aObject).getDataType().isAnnotationPresent(TLcdPrimaryKeyAnnotation.class)) {
      return null;
    }
    return ((ILcdDataObject) aObject).getValue(primaryKey((ILcdDataObject) aObject).getProperty());
  }

  private static TLcdPrimaryKeyAnnotation primaryKey(ILcdDataObject aObject) {
    TLcdPrimaryKeyAnnotation key = aObject.getDataType().getAnnotation(TLcdPrimaryKeyAnnotation.class);
    if (key == null) {
      throw new IllegalArgumentException("Type " + aObject.getDataType() + " has no primary key");
    }
    return key;
  }
}
