package com.luciad.symbol;

import com.luciad.transformation.Transformation;

import java.awt.image.RenderedImage;

/**
 * Represents an image source.
 */
public interface ImageSource {
  /**
   * The transformation indicating how to use the image.
   */
  Transformation getTransform();

  /**
   * The actual RenderedImage to be drawn.
   */
  RenderedImage getImage();
}
