/*
 * Receives each rendered face tile of one panorama and passes it, with the encoder's compression
 * quality, to writeJpeg at a file under the exporter's output directory, named from the feature
 * id, face, level and tile position.
 */
package com.luciad.format.panorama;

import com.luciad.internal.cubemap.render.FaceSink;
import com.luciad.internal.format.panorama.TLinLuciadPanoramaModelDecoder;
import com.luciad.internal.geometry.CubeFace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Handles writing of tiles for a new cubemap.
 */
class CubemapTileWriter implements FaceSink {

  private final String featureId;

  final CubemapExporter exporter;

  CubemapTileWriter(CubemapExporter aExporter, String aFeatureId) {
    exporter = aExporter;
    featureId = aFeatureId;
  }

  @Override
  public void writeFace(int aLevel,
                int aX,
                int aY,
                CubeFace aFace,
                BufferedImage aImage) {
    // Lets a stop request abort a cubemap between faces, not only between panoramas.
    exporter.checkCancelled();
    try {

      Path path = Paths.get(exporter.outputDirectory + File.separator + TLinLuciadPanoramaModelDecoder
              .tileImageName(featureId, aFace, aLevel, aX, aY));
      Files.createDirectories(path.getParent());

      writeJpeg(aImage, path.toFile(), exporter.encoder.compressionQuality);

    } catch (IOException e) {
      // writeFace declares no checked exceptions, so I/O failures are rethrown unchecked.
      throw new IllegalStateException(e);
    }

  }

}
