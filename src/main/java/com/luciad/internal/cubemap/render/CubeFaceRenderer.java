package com.luciad.internal.cubemap.render;

import com.luciad.projection.ProjectionFactory;
import com.luciad.symbol.ImageSource;
import com.luciad.symbol.SuppliedImageSource;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.internal.geometry.TransformUtil;
import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.internal.util.MathUtil;
import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.Transformation;
import com.luciad.util.Pair;
import com.luciad.util.TransformationException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Collection;

import org.hiranabe.vecmath.Matrix4d;

class CubeFaceRenderer {

  private final int gridSize;
  private final boolean drawGrid;

  CubeFaceRenderer( int aTargetGridSize, boolean aDrawGrid ) {
    // A grid size of 1 selects the exact transformation for every pixel; smaller values are
    // rejected.
    if ( aTargetGridSize < 1 ) {
      throw new IllegalArgumentException( "aTargetGridSize must be at least 1 but was " + aTargetGridSize );
    }
    gridSize = aTargetGridSize;
    drawGrid = aDrawGrid;
  }

  /**
   * Renders all source images onto the given face and hands its tiles for every level to the sink.
   */
  public SuppliedImageSource renderCubeFaces( Collection<Pair<ImageSource, RenderedImage>> aRenderedImages, CubeFace aFace, Matrix4d aFrameMatrix,
                                              int aLevels, int aResolution, FaceSink aSink ) {
    //the intermediate image for the current face, at resolution
    BufferedImage faceImage = new BufferedImage( aResolution, aResolution, BufferedImage.TYPE_3BYTE_BGR );
    Graphics2D graphics = (Graphics2D) faceImage.getGraphics();
    // Pixels no source image covers stay light gray.
    graphics.setColor( Color.lightGray );
    graphics.fillRect( 0, 0, faceImage.getWidth(), faceImage.getHeight() );

    //the target camera/transformation to render to
    Transformation targetCamera = ProjectionFactory.newPinholeBuilder()
                                                    .setFieldOfView( 90, 90 )
                                                    .rotate( TransformUtil.getFaceVectors( aFace ) )
                                                    .build();

    Point3D facePixel = new Point3D( 0., 0., 0 );
    Point3D sourcePixel = new Point3D( 0., 0., 0 );

    // Images are drawn in collection order, so a later image overwrites earlier ones where they
    // overlap.
    for ( Pair<ImageSource, RenderedImage> entry : aRenderedImages ) {
      //get the source image...
      RenderedImage sourceImage = entry.getValue();
      //... and the transformation from the face pixels to its pixels
      Transformation transformation = createFaceTransform( targetCamera, aFrameMatrix, aResolution, entry, sourceImage, faceImage );
      //the color model to read the source pixels with
      ColorModel sourceColorModel = sourceImage.getColorModel();
      for ( int py = 0; py < faceImage.getHeight(); py++ ) {
        for ( int px = 0; px < faceImage.getWidth(); px++ ) {

          try {
            facePixel.move3D( px, py, 0 );
            //transform a viewport-point (pixel point) to a source-pixel
            transformation.transform( facePixel, sourcePixel );

            //sample the source color bilinearly
            Integer argb = sampleBilinear( sourcePixel, sourceImage, sourceColorModel );
            // Null when none of the four neighbouring source pixels exist; the face pixel then
            // keeps its earlier color.
            if ( argb != null ) {
              faceImage.setRGB( px, py, argb );
            }
          }
          catch ( TransformationException e ) {
            //invalid region, nothing to do.
          }
        }
      }
    }

    if ( drawGrid ) {
      drawFaceLabel( graphics, aFace, aResolution );
    }
    graphics.dispose();

    //determine the smallest subimage;
    int sideLengthAtDepth = aResolution >> (aLevels - 1);
    //pre-allocate a correctly sized image to reduce interpolation
    BufferedImage outImage = new BufferedImage( sideLengthAtDepth, sideLengthAtDepth, BufferedImage.TYPE_3BYTE_BGR );
    // Every tile is written at the coarsest face size: level 0 scales the whole face down, and the
    // deepest level copies 1:1. E.g. resolution 1400 with 3 levels gives tiles of 1400, 700 and
    // 350 face pixels, all written as 350.
    Graphics2D lvlGraphics = outImage.createGraphics();


    //now we slice the image deciding the pixel tile resolution to write.
    for ( int level = 0; level < aLevels; level++ ) {
      //look at the square tiles.
      int tileCount = (1 << level);
      // Exact only when aResolution is a multiple of 2^(aLevels-1), as computeResolution provides.
      int tileSize = aResolution / tileCount;
      for ( int x = 0; x < tileCount; x++ ) {
        for ( int y = 0; y < tileCount; y++ ) {
          //the tile rows are written bottom-up, so flip the y coordinate.
          //Also, the computeResolution method ensures that our parent's edges align on our edges.
          int flippedY = tileCount - 1 - y;

          //clear our scratch image
          lvlGraphics.setColor( Color.blue );
          lvlGraphics.fillRect( 0, 0, faceImage.getWidth(), faceImage.getHeight() );
          int left = x * tileSize;
          int top = y * tileSize;
          //copy the current tile of the face image to the scratch.
          lvlGraphics.drawImage( faceImage, 0, 0, sideLengthAtDepth, sideLengthAtDepth, left, top, left + tileSize, top + tileSize, null );

          if ( drawGrid ) {
            drawEdges( lvlGraphics, aFace, level, x, y, sideLengthAtDepth );
          }

          // The sink gets the flipped row index; the same outImage is reused for the next tile.
          aSink.writeFace( level, x, flippedY, aFace, outImage );

        }
      }
    }
    lvlGraphics.dispose();

    //we're writing directly, no images will be returned.
    return new SuppliedImageSource( targetCamera, (BufferedImage) null );
  }


  /**
   * Returns null only when all four neighbours lie outside the source. A missing neighbour is
   * replaced by the one present along the same axis.
   */
  private Integer sampleBilinear( Point3D aToSample, RenderedImage aSource, ColorModel aColorModel ) {
    //given the (fractional) coordinates to sample, filter them bi-linearly

    int x0 = (int) Math.floor( aToSample.getX() );
    int y0 = (int) Math.floor( aToSample.getY() );
    int x1 = x0 + 1;
    int y1 = y0 + 1;


    double[] LT = readPixel( aColorModel, aSource, x0, y0 );
    double[] LB = readPixel( aColorModel, aSource, x0, y1 );
    double[] RB = readPixel( aColorModel, aSource, x1, y1 );
    double[] RT = readPixel( aColorModel, aSource, x1, y0 );

    // Fractions in [0,1), used as weights toward x1 and y1.
    double ix = (aToSample.getX() - x0);
    double iy = (aToSample.getY() - y0);

    double[] color = lerpPixel( lerpPixel( LT, LB, iy ), lerpPixel( RT, RB, iy ), ix );
    if ( color != null ) {
      return toArgb( color );
    }
    //TODO: return transparent?
    else {
      return null;
    }

  }

  private static double[] readPixel( ColorModel aModel, RenderedImage aSource, int aX, int aY ) {
    try {
      // A pixel outside the image ends in ArrayIndexOutOfBoundsException and is reported as null.
      Raster data = aSource.getData( new Rectangle( aX, aY, 1, 1 ) );
      Object pixel = data.getDataElements( aX, aY, null );
      // Order is alpha, red, green, blue, matching the shifts in toArgb.
      return new double[]{
          aModel.getAlpha( pixel ),
          aModel.getRed( pixel ),
          aModel.getGreen( pixel ),
          aModel.getBlue( pixel )
      };
    }
    catch ( ArrayIndexOutOfBoundsException e ) {
      return null;
    }
  }

  private static double[] lerpPixel( double[] aFrom, double[] aTo, double aFraction ) {
    // A missing side takes the other side's color unweighted; when both are missing the result is
    // null.
    if ( aFrom == null ) {
      return aTo;
    }
    //so aTo isn't present.
    else if ( aTo == null ) {
      return aFrom;
    }
    else {
      return new double[]{
          MathUtil.lerp( aFrom[0], aTo[0], aFraction ),
          MathUtil.lerp( aFrom[1], aTo[1], aFraction ),
          MathUtil.lerp( aFrom[2], aTo[2], aFraction ),
          MathUtil.lerp( aFrom[3], aTo[3], aFraction )
      };
    }
  }

  private static int toArgb( double[] aColor ) {
    // Components are expected in 0..255; each is rounded and shifted into its own byte.
    return
        (((int) Math.round( aColor[0] )) << 24) |
            (((int) Math.round( aColor[1] )) << 16) |
            (((int) Math.round( aColor[2] )) << 8) |
            (((int) Math.round( aColor[3] )) << 0);
  }

  /**
   * Debug overlay on a tile image of the given size. At level 0 the lines sit at half that size;
   * deeper down, only tiles at index 2^(level-1) get a line at offset 1.
   */
  private void drawEdges( Graphics2D graphics, CubeFace face, int level, int x, int y, int resolution ) {
    graphics.setStroke( new BasicStroke( 2 ) );
    int halfTile = resolution / 2;

    if ( face != CubeFace.TOP && face != CubeFace.BOTTOM ) {
      if ( level == 0 || y == (1 << (level - 1)) ) {
        graphics.setColor( Color.GREEN );
        int topOffset = (level == 0) ? halfTile : 1;
        graphics.drawLine( 0, topOffset, resolution, topOffset );
      }
    }
    if ( face != CubeFace.LEFT && face != CubeFace.RIGHT ) {
      if ( level == 0 || x == (1 << (level - 1)) ) {
        graphics.setColor( Color.RED );
        int leftOffset = (level == 0) ? halfTile : 1;
        graphics.drawLine( leftOffset, 0, leftOffset, resolution );
      }
    }
    if ( face == CubeFace.FRONT || face == CubeFace.BACK ) {
      //nothing
    }
    else {
      graphics.setColor( Color.BLUE );
      if ( face != CubeFace.LEFT && face != CubeFace.RIGHT ) {
        if ( level == 0 || y == (1 << (level - 1)) ) {
          int topOffset = (level == 0) ? halfTile : 1;
          graphics.drawLine( 0, topOffset, resolution, topOffset );
        }
      }
      else {
        if ( level == 0 || x == (1 << (level - 1)) ) {
          int leftOffset = (level == 0) ? halfTile : 1;
          graphics.drawLine( leftOffset, 0, leftOffset, resolution );
        }
      }

    }
  }

  /**
   * Debug label, drawn once on the full face before tiling; TOP and BOTTOM get an empty label.
   */
  private void drawFaceLabel( Graphics2D aFaceGraphics, CubeFace aFace, int aResolution ) {
    aFaceGraphics.setColor( Color.MAGENTA );
    String compassDirection;
    switch ( aFace ) {
      case TOP:
      case BOTTOM:
        compassDirection = "";
        break;
      case LEFT:
        compassDirection = "West";
        break;
      case FRONT:
        compassDirection = "North";
        break;
      case RIGHT:
        compassDirection = "East";
        break;
      case BACK:
        compassDirection = "South";
        break;
      default:
        throw new IllegalArgumentException( "aFace = " + aFace );
    }
    aFaceGraphics.setFont( aFaceGraphics.getFont().deriveFont( 120f ) );
    aFaceGraphics.drawString( compassDirection, (aResolution / 2) + 5, aResolution / 4 - 5 );
  }

  /**
   * Create a new transformation that maps a viewport on the {@code aFrameMatrix} frame to the pixel coordinates
   * of the source image using the appropriate intermediate transformations as an input for {@link GridTransformation}.
   * If this {@link CubeFaceRenderer} is configured with a grid size of 1, the chained transformation is returned
   * without a {@link GridTransformation}.
   *
   * @param aTargetCamera  camera to render
   * @param aFrameMatrix   the frame to adhere to
   * @param aResolution    The raster resolution (screen size to be calculated)
   * @param aSource        position/camera of the source image
   * @param aRenderedImage Rendered reference of the source image
   * @param aFaceImage     the image of the rendered cube face
   * @return a cohesive transformation
   */
  protected Transformation createFaceTransform( Transformation aTargetCamera, Matrix4d aFrameMatrix, int aResolution, Pair<ImageSource, RenderedImage> aSource, RenderedImage aRenderedImage, BufferedImage aFaceImage ) {
    //moving from the viewport of the face image back to the pixel coordinates of the source image, via the cube map frame.
    Transformation transformation = TransformationUtils.chain( new Transformation[]{
        //modelpoint to device
        TransformUtil.createViewportTransform( aResolution, aResolution ),
        //modelpoint to ray
        TransformationUtils.invert( aTargetCamera ),
        //ray into the cube map frame
        TransformationUtils.fromMatrix( aFrameMatrix ),
        //through the camera of the source image
        aSource.getKey().getTransform(),
        //matrix = inverse of viewport->pixel
        TransformUtil.createInverseViewportTransform( aRenderedImage.getWidth(), aRenderedImage.getHeight() )
    } );

    // Grid size 1 uses the exact chain for every pixel; larger sizes interpolate between grid
    // corners.
    if ( gridSize == 1 ) {
      return transformation;
    }
    else {
      return new GridTransformation( transformation, aFaceImage.getWidth(), aFaceImage.getHeight(),
                                     aRenderedImage.getWidth(), aRenderedImage.getHeight(), gridSize );
    }
  }
}
