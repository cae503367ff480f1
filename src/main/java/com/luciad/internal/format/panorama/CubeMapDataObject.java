package com.luciad.internal.format.panorama;

import com.luciad.datamodel.ILcdDataObject;
import com.luciad.datamodel.TLcdDataType;
import com.luciad.format.database.TLcdPrimaryKeyAnnotation;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.internal.geometry.TransformUtil;
import com.luciad.projection.ProjectionFactory;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.ShapePoint;
import com.luciad.symbol.ImageSource;
import com.luciad.symbol.SuppliedImageSource;
import com.luciad.symbol.SymbolDataObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * A panorama of a cubemap model, placed at its focus point. Its values are copied by name from the source object, which
 * it keeps, and its image sources are the six faces of the coarsest level of its cubemap, read from the tiles below the
 * root directory only when an image is asked for.
 */
public class CubeMapDataObject extends SymbolDataObject implements ILcdShape {

  private final String rootDirectory;
  private final ILcdDataObject sourceObject;

  public CubeMapDataObject(TLcdDataType aType, ShapePoint aFocusPoint, ILcdDataObject aSourceObject, String aRootDirectory) {
    super(aType, aFocusPoint, Collections.emptyList());
    rootDirectory = aRootDirectory;
    sourceObject = aSourceObject;
    copyValuesByName(aSourceObject);
  }

  public ILcdDataObject getSourceObject() {
    return sourceObject;
  }

  /**
   * One image source per cube face, with the 90 degree camera that the face was rendered with. The tile is named by
   * the primary key value at the time the image is read.
   */
  @Override
  public List<ImageSource> getImageSources() {
    return Arrays.stream(CubeFace.values())
                 .map(face -> new SuppliedImageSource(ProjectionFactory.newPinholeBuilder()
                                                                       .setFieldOfView(90, 90)
                                                                       .rotate(TransformUtil.getFaceVectors(face))
                                                                       .build(),
                                                      () -> readTile(face)))
                 .collect(Collectors.toList());
  }

  private BufferedImage readTile(CubeFace aFace) {
    Object id = getValue(getDataType().getAnnotation(TLcdPrimaryKeyAnnotation.class).getProperty());
    File tile = new File(rootDirectory, TLinLuciadPanoramaModelDecoder.tileImageName(String.valueOf(id), aFace, 0, 0, 0));
    try {
      return ImageIO.read(tile);
    } catch (IOException e) {
      // Wrapped because the supplier cannot throw a checked exception.
      throw new IllegalStateException(e);
    }
  }
}
