package com.luciad.internal.cubemap.render;

import com.luciad.symbol.FocusedDataObject;
import com.luciad.symbol.ImageSource;
import com.luciad.internal.geometry.CubeFace;
import com.luciad.internal.geometry.TransformUtil;
import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.model.ILcdModelReference;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.ChainedTransformation;
import com.luciad.transformation.Transformation;
import com.luciad.util.Pair;
import com.luciad.util.TransformationException;
import com.luciad.util.logging.Logger;
import com.luciad.util.logging.LoggerFactory;

import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;
import java.util.stream.Collectors;

import org.hiranabe.vecmath.Matrix4d;
import org.hiranabe.vecmath.Vector3d;

/**
 * Builds a cube map around the focus point of a data object. The faces are rendered by
 * {@link com.luciad.internal.cubemap.render.CubeFaceRenderer#renderCubeFaces(Collection, CubeFace, Matrix4d, int, int, FaceSink)}
 */
public class CubeMapBuilder {

  private static final Logger LOG = LoggerFactory.getLogger( CubeMapBuilder.class );
  public static final int DEFAULT_RESOLUTION = 350;
  public static final double DEFAULT_SCALE = 1;


  private final ILcdModelReference sourceReference;
  private final ILcdModelReference targetReference;
  private final Transformation transformation;
  private final int maxResolution;
  private final double scaleFactor;
  private final CubeFaceRenderer renderer;

  public CubeMapBuilder( ILcdModelReference aSourceReference, ILcdModelReference aTargetReference, int aMaxResolution, double aScaleFactor, int aTargetGridSize, final boolean aDrawGrid ) {
    sourceReference = aSourceReference;
    targetReference = aTargetReference;
    // Source to target reference, used for the focus point and the frame matrix.
    transformation = new ChainedTransformation( sourceReference, targetReference );
    maxResolution = aMaxResolution;
    scaleFactor = aScaleFactor;
    this.renderer = new CubeFaceRenderer( aTargetGridSize, aDrawGrid );
  }

  public CubeMapResult build( FocusedDataObject aObject, FaceSink aSink ) {
    ModelPoint focusPoint;

    try {
      focusPoint = targetReference.makeModelPoint().cloneAs3DEditablePoint();
      transformation.transform( aObject.getFocusPoint(), focusPoint );
      Collection<ImageSource> sources = aObject.getImageSources();
      // Each image is fetched once here and then shared by all six faces.
      Collection<Pair<ImageSource, RenderedImage>> renderedImages = sources.stream()
                                                                           .map( s -> new Pair<>( s, s.getImage() ) )
                                                                           .collect( Collectors.toList() );
      ArrayList<ImageSource> result = new ArrayList<>();

      Pair<Integer, Integer> pair = computeResolution( sources );
      int levels = pair.getKey();
      int resolution = pair.getValue();
      // Face size at the coarsest level; e.g. 1400 over 3 levels gives 350.
      int smallest = resolution >> (levels - 1);

      //below code could be optimized. Some calculations are probably done again and again
      //for the separate cube faces.

      Matrix4d frameMatrix = TransformUtil.computeFrameMatrix( sourceReference, targetReference, transformation, aObject.getFocusPoint() );

      // One render per cube face, each writing its tiles to the sink.
      for ( CubeFace cubeFace : CubeFace.values() ) {
        LOG.debug( cubeFace.toString() );
        result.add( renderer.renderCubeFaces( renderedImages, cubeFace, frameMatrix, levels, resolution, aSink ) );
      }
      return new CubeMapResult( focusPoint, result, levels, smallest );
    }
    catch ( TransformationException e ) {
      //shouldn't happen
      throw new IllegalStateException( e );
    }
  }

  /**
   * Returns (levels, deepest face resolution), with the resolution a multiple of 2^(levels-1).
   */
  private Pair<Integer, Integer> computeResolution( Collection<ImageSource> aSources ) {
    //determines the face resolution from the average angle covered by a pixel of the source images.

    //noinspection MagicNumber
    int samples = 25000;
    //angular resolution, summed over all samples
    double averageResolution = 0;
    //number of samples summed over all images
    double num = 0;

    //pre-alloc
    Point3D aa = new Point3D();
    Point3D ab = new Point3D();
    Vector3d na = new Vector3d();
    Vector3d nb = new Vector3d();

    for ( ImageSource photo : aSources ) {
      //get the image and its width+height
      RenderedImage sourceImage = photo.getImage();
      int sourceWidth = sourceImage.getWidth();
      int sourceHeight = sourceImage.getHeight();

      //prepare our chained transformation
      Transformation transformation = TransformationUtils.chain( new Transformation[]{
          //first our source viewport, for pixel-based operations
          TransformUtil.createViewportTransform( sourceWidth, sourceHeight ),
          //then our camera
          TransformationUtils.invert( photo.getTransform() )
      } );

      //sample random points
      Random rnd = new Random( 0xCAFEBABE );
      // The seed is fixed and reset for each image, so the samples, and with them the chosen
      // resolution, are the same on every run.
      for ( int i = 0; i < samples; i++ ) {
        // Scaled to width-1 so the opposite corner at x+1 stays inside the image.
        double x = rnd.nextDouble() * (sourceWidth - 1);
        double y = rnd.nextDouble() * (sourceHeight - 1);

        try {
          //north-west corner of the sampled pixel
          transformation.transform( new Point3D( x, y, 0 ), aa );
          //south-east corner of the sampled pixel
          transformation.transform( new Point3D( x + 1, y + 1, 0 ), ab );
          //construct direction vectors
          TransformUtil.copyToVector3d( aa, na );
          na.normalize();
          TransformUtil.copyToVector3d( ab, nb );
          nb.normalize();

          //dot product of two normals = cosine of the angle between them
          //the angle is acos(dot-product) in rad
          double solidAngle = Math.acos( na.dot( nb ) );
          averageResolution += solidAngle;
          // Samples that fail to transform are left out of both the sum and the count.
          num++;
        }
        catch ( TransformationException e ) {
          //don't bother
        }
      }
    }

    //average angle across the diagonal of a pixel
    averageResolution /= num;
    //a face spans PI / 2; a pixel side spans the diagonal angle divided by sqrt(2). Scaled with the scale-factor.
    int resolution = (int) (Math.sqrt( 2 ) * Math.PI / (averageResolution * 2) * scaleFactor);

    // Halve until the resolution is within the maximum, adding one level per halving; e.g. 1500
    // with a maximum of 350 gives 750, 375, 187 and 4 levels, then 187 << 3 = 1496 at the deepest
    // level.
    int levels = 1;
    while ( resolution > maxResolution ) {
      resolution /= 2;
      levels++;
    }

    //scale back up to the deepest level, so that every level halves the resolution exactly
    resolution = resolution << (levels - 1);
    //be sure!
    if ( resolution >> (levels - 1) << (levels - 1) != resolution ) {
      throw new AssertionError( "resolutions should round off to perfect integer: " + levels + " levels, " + resolution + " pixels" );
    }

    LOG.debug( "Using " + levels + " levels, at " + resolution + "x" + resolution + " pixels per face at the deepest level" );
    return new Pair<>( levels, resolution );
  }
}
