package com.luciad.symbol;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdDataObject;
import com.luciad.datamodel.TLcdDataProperty;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.shape.ShapePoint;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Default implementation of {@link FocusedDataObject}.
 * Its focus point and image source suppliers are set at construction; its property values can still change.
 */
public class SymbolDataObject extends TLcdDataObject implements FocusedDataObject {
  private final ShapePoint focusPoint;
  /**
   * This is the builder's own list, not a copy, so image sources added to the builder after
   * build() still appear here.
   */
  private final Collection<Supplier<ImageSource>> imageSourceSuppliers;

  protected SymbolDataObject(TLcdDataType type, ShapePoint focusPoint, Collection<Supplier<ImageSource>> imageSourceSuppliers) {
    super(type);
    this.focusPoint = focusPoint;
    this.imageSourceSuppliers = imageSourceSuppliers;
  }

  /**
   * Copies, by name, the values of the properties of this object's type that the source object's type also has.
   */
  protected void copyValuesByName(ILcdDataObject aSource) {
    for (TLcdDataProperty property : getDataType().getProperties()) {
      if (aSource.getDataType().getProperty(property.getName()) != null) {
        setValue(property, aSource.getValue(property.getName()));
      }
    }
  }

  @Override
  public List<ImageSource> getImageSources() {
    // Every call invokes every supplier again and returns a new list, so supplied images are
    // fetched anew each time.
    return imageSourceSuppliers.stream().map(Supplier::get).collect(Collectors.toList());
  }

  @Override
  public ShapePoint getFocusPoint() {
    return focusPoint;
  }

  public static SymbolDataObjectBuilder builder() {
    return new SymbolDataObjectBuilder();
  }
}
