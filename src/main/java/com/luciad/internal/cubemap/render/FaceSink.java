package com.luciad.internal.cubemap.render;

import com.luciad.internal.geometry.CubeFace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;

/**
 * CubeFaceRenderer passes the same image object for every tile, so its pixels must be written or
 * copied before the call returns.
 */
public interface FaceSink {

  /**
   * Writes the rendered cube map image into the specified face sink.
   *
   * @param aLevel the level of detail, 0 being the coarsest
   * @param aX the given x tile coordinate.
   * @param aY the given y tile coordinate.
   * @param aFace the cube face being written
   * @param aImage the rendered cube map image
   */
  void writeFace( int aLevel, int aX, int aY, CubeFace aFace, BufferedImage aImage );

  /**
   * Write the given image to the given file as a JPEG with the given quality.
   *
   * @param aImage The image
   * @param aFile The file
   * @param aQuality A value between 0.0 and 1.0 indicating the quality (the larger the better). A value of 1.0 is already lossy
   * @throws IOException on write error
   */
  default void writeJpeg( BufferedImage aImage, File aFile, double aQuality ) throws IOException {
    // setCompressionQuality throws unless the compression mode is explicit.
    JPEGImageWriteParam param = new JPEGImageWriteParam( null );
    param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
    param.setCompressionQuality( (float) aQuality );

    // Takes the first registered JPEG writer; next() throws NoSuchElementException when there is
    // none.
    ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpg" ).next();
    try ( FileImageOutputStream outputStream = new FileImageOutputStream( aFile ) ) {
      writer.setOutput( outputStream );
      IIOImage img = new IIOImage( aImage, null, null );
      writer.write( null, img, param );
    }
    finally {
      writer.dispose();
    }
  }
}
