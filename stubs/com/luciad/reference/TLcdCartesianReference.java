// Stand-in for the platform's TLcdCartesianReference: a cartesian grid, equal to another one with the same units.
package com.luciad.reference;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;
import com.luciad.util.UnitsOfMeasure;

import java.util.List;

public class TLcdCartesianReference implements ILcdModelReference {

  private final List<UnitsOfMeasure> units;

  public TLcdCartesianReference(UnitsOfMeasure aXUnit, UnitsOfMeasure aYUnit, UnitsOfMeasure aZUnit) {
    units = List.of(aXUnit, aYUnit, aZUnit);
  }

  @Override
  public ModelPoint makeModelPoint() {
    return new Point3D();
  }

  @Override
  public Object clone() {
    return new TLcdCartesianReference(units.get(0), units.get(1), units.get(2));
  }

  @Override
  public boolean equals(Object aOther) {
    return aOther instanceof TLcdCartesianReference && units.equals(((TLcdCartesianReference) aOther).units);
  }

  @Override
  public int hashCode() {
    return units.hashCode();
  }
}
