package com.luciad.symbol;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdCoreDataTypes;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.shape.ShapePoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

public class SymbolDataObjectBuilder {
  private TLcdDataType type = TLcdCoreDataTypes.DATA_OBJECT_TYPE;
  private ILcdDataObject dataObject = null;
  private ShapePoint focusPoint = null;
  private final Collection<Supplier<ImageSource>> imageSourceSuppliers = new ArrayList<>();

  SymbolDataObjectBuilder() {
  }

  /**
   * Optionally set the {@link TLcdDataType} of the resulting {@link FocusedDataObject}.
   */
  public SymbolDataObjectBuilder setType(TLcdDataType type) {
    this.type = type;
    return this;
  }

  /**
   * Optionally set an initial {@link ILcdDataObject} for the resulting {@link FocusedDataObject}.
   * The type of the {@link ILcdDataObject} will be assigned to the FocusedDataObject if its type wasn't set previously.
   * The property values of the {@link ILcdDataObject} will be copied to the created one as well.
   */
  public SymbolDataObjectBuilder setDataObject(ILcdDataObject dataObject) {
    // The data object's type is taken only while the type is still the default. An explicit
    // setType before this call wins, and setType after it overrides. Explicitly setting
    // DATA_OBJECT_TYPE counts as unset.
    if (type == TLcdCoreDataTypes.DATA_OBJECT_TYPE) {
      type = dataObject.getDataType();
    }
    this.dataObject = dataObject;
    return this;
  }

  /**
   * Sets the focus point.
   */
  public SymbolDataObjectBuilder setFocusPoint(ShapePoint focusPoint) {
    this.focusPoint = focusPoint;
    return this;
  }

  /**
   * Adds an {@link ImageSource} to the resulting {@link FocusedDataObject}.
   */
  public SymbolDataObjectBuilder addImageSource(ImageSource imageSource) {
    // Wrapped in a constant supplier, so this source is returned as the same instance on every
    // call.
    imageSourceSuppliers.add(() -> imageSource);
    return this;
  }

  public SymbolDataObjectBuilder addImageSources(Collection<ImageSource> imageSources) {
    imageSources.forEach(imageSource -> imageSourceSuppliers.add(() -> imageSource));
    return this;
  }

  public SymbolDataObjectBuilder addImageSourceSupplier(Supplier<ImageSource> supplier) {
    imageSourceSuppliers.add(supplier);
    return this;
  }

  public SymbolDataObject build() {
    // The supplier list is handed over without copying. Objects built from the same builder share
    // it, and later additions change them all.
    SymbolDataObject result = new SymbolDataObject(type, focusPoint, imageSourceSuppliers);
    if (dataObject != null) {
      // Only properties of the resulting type are copied, read from the given data object by name
      // where its own type has them.
      result.copyValuesByName(dataObject);
    }
    return result;
  }
}
