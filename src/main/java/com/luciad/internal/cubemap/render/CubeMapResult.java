/*
 * Carries what CubeMapBuilder.build returns: the focus point in the target reference, one image
 * source per cube face, and the tiling's level count and tile side.
 */
package com.luciad.internal.cubemap.render;

import com.luciad.symbol.ImageSource;
import com.luciad.shape.ShapePoint;

import java.util.Collection;

public class CubeMapResult {
  public final ShapePoint focusPoint;
  public final Collection<ImageSource> images;
  public final int levels;
  /**
   * The deepest-level face resolution shifted right by levels minus one; for example, 700 pixels
   * over 2 levels gives 350, the pixel side of every written tile.
   */
  public final int minFaceSize;

  public CubeMapResult( ShapePoint aFocusPoint, Collection<ImageSource> aImages, int aLevels, int aMinFaceSize ) {
    focusPoint = aFocusPoint;
    images = aImages;
    levels = aLevels;
    minFaceSize = aMinFaceSize;
  }

}
