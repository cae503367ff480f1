// Stand-in for the platform's TLcdGeodeticReference: longitude, latitude and height; all instances are equal.
package com.luciad.reference;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;

public class TLcdGeodeticReference implements ILcdModelReference {

  @Override
  public ModelPoint makeModelPoint() {
    return new Point3D();
  }

  @Override
  public Object clone() {
    return new TLcdGeodeticReference();
  }

  @Override
  public boolean equals(Object aOther) {
    return aOther instanceof TLcdGeodeticReference;
  }

  @Override
  public int hashCode() {
    return TLcdGeodeticReference.class.hashCode();
  }
}
