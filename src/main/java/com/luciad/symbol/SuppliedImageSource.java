package com.luciad.symbol;

import com.luciad.transformation.Transformation;

import java.awt.image.RenderedImage;
import java.util.function.Supplier;

/**
 * A lightweight ImageSource implementation that is defined by a {@link Transformation}
 * and a {@link RenderedImage} or a supplier of one.
 */
public class SuppliedImageSource implements ImageSource {

  private final Transformation transform;
  private final Supplier<RenderedImage> imageSupplier;

  public SuppliedImageSource(Transformation transform, RenderedImage image) {
    // The image is captured in a constant supplier, so getImage always returns this same instance.
    this(transform, () -> image);
  }

  public SuppliedImageSource(Transformation transform, Supplier<RenderedImage> imageSupplier) {
    this.transform = transform;
    this.imageSupplier = imageSupplier;
  }

  /**
   * Returns the transformation given at construction.
   */
  @Override
  public Transformation getTransform() {
    return transform;
  }

  /**
   * Returns the image provided by the image supplier.
   */
  @Override
  public RenderedImage getImage() {
    // The supplier is invoked on every call with no caching, so successive calls may return
    // different images.
    return imageSupplier.get();
  }

}
