package com.luciad.internal.cubemap.render;

import com.luciad.calculation.geometry.GeometryUtils;
import com.luciad.internal.util.MathUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.shape.Shape;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;
import com.luciad.shape.spatial.PointSink;
import com.luciad.shape.shape2D.DefaultPoint2D;
import com.luciad.shape.shape2D.EditablePoint2D;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;
import com.luciad.util.logging.Logger;
import com.luciad.util.logging.LoggerFactory;

/**
 * Approximates a transformation by interpolating between its results on a regular grid of destination pixels,
 * taking the wrapping around the source width into account.
 */
final class GridTransformation implements Transformation {

  private static final Logger LOG = LoggerFactory.getLogger(GridTransformation.class);
  private final int cellSize;
  /**
   * Transformed grid corners indexed [column][row]; null where the delegate threw, so every corner
   * must be checked before use.
   */
  private final ShapePoint[][] cells;
  /**
   * Per corner, [0] flags a jump across the source wrap towards the next column and [1] towards
   * the next row.
   */
  private final boolean[][][] wrapFlags;
  /**
   * True only when no grid corner transformed but some destination border pixel did; then every
   * point goes straight to the delegate.
   */
  private final boolean edgeValid;
  private final Transformation delegate;
  private final double wrapWidth;
  private final double sourceHeight;

  // caches, purely to reduce allocations
  private final EditablePoint2D scratchA = new DefaultPoint2D();
  private final EditablePoint2D scratchB = new DefaultPoint2D();


  /**
   * Create a new {@link GridTransformation}.
   *
   * @param aSource the actual transformation to be used for computation, from destination pixels to source pixels.
   * @param aDestinationWidth The pixel width of the destination image
   * @param aDestinationHeight The pixel height of the destination image
   * @param aSourceWidth The pixel width of the source image
   * @param aSourceHeight The pixel height of the source image
   * @param aTargetGridSize The size of a grid cell in pixels
   */
  GridTransformation( Transformation aSource, int aDestinationWidth, int aDestinationHeight, int aSourceWidth, int aSourceHeight, int aTargetGridSize ) {
    delegate = aSource;
    wrapWidth = aSourceWidth;
    sourceHeight = aSourceHeight;
    cellSize = aTargetGridSize;

    // One extra column and row so the last partial cell still has its far corners; e.g. width 100
    // with cells of 32 gives ceil(3.125) + 1 = 5 columns, with corners at 0, 32, 64, 96 and 128.
    int columnCount = (int) Math.ceil( (double) aDestinationWidth / aTargetGridSize ) + 1;
    int rowCount = (int) Math.ceil( (double) aDestinationHeight / aTargetGridSize ) + 1;
    LOG.logLazily( () -> String.format( "applying a grid of %d pixels: %d x %d cells", aTargetGridSize, columnCount - 1, rowCount - 1 ) );
    cells = new Point3D[columnCount][rowCount];

    //pre-compute all grid cells. If a position is outside of the valid area, it will be skipped.
    EditablePoint2D scratch = new DefaultPoint2D( 0, 0 );
    // distances[x][y][0] holds the source distance from corner (x,y) to (x+1,y), and [1] the
    // distance to (x,y+1); it stays 0 when either corner failed.
    double[][][] distances = new double[columnCount][rowCount][2];
    boolean allInvalid = true;
    for ( int y = 0; y <= rowCount - 1; y++ ) {
      int rowY = y * aTargetGridSize;
      for ( int x = 0; x <= columnCount - 1; x++ ) {
        // move to the grid position and perform the transformation.
        scratch.move2D( x * aTargetGridSize, rowY );

        Point3D actual;
        try {
          // A fresh point per corner, since it is kept in the grid.
          actual = new Point3D();
          aSource.transform( scratch, actual );
          cells[x][y] = actual;
          allInvalid = false;
          if ( x > 0 ) {
            distances[x - 1][y][0] = cells[x - 1][y] == null ? 0d : GeometryUtils.distance( actual, cells[x - 1][y] );
          }
          if ( y > 0 ) {
            distances[x][y - 1][1] = cells[x][y - 1] == null ? 0d : GeometryUtils.distance( actual, cells[x][y - 1] );
          }
        }
        catch ( TransformationException e ) {
          //nothing against invalid areas. Those are often expected outside the actual photo area
        }
      }
    }

    wrapFlags = new boolean[columnCount][rowCount][2];

    for ( int y = 0; y < rowCount; y++ ) {
      for ( int x = 0; x < columnCount; x++ ) {

        // determine the preceding/next distances to be used for ratio. On the edges, we only have one
        // of the two.
        double[] cellDistances = distances[x][y];
        double cellDistancePrevious = cellDistances[0];
        // The last two columns have no further distance along the row, so they reuse the previous
        // one.
        double cellDistanceNext = x < columnCount - 2 ? distances[x + 1][y][0] : distances[Math.max(x - 1, 0)][y][0];

        // compute the distance ratio. Assume it's OK if it cannot be computed. Only act when the ratio is big enough
        double ratio = 1;
        // A zero distance stands for a missing neighbour, so the ratio stays 1 and no wrap is
        // flagged.
        if ( cellDistancePrevious > 0 && cellDistanceNext > 0 ) {
          ratio = cellDistancePrevious / cellDistanceNext;
        }

        // A step more than 100 times longer than the next one is taken as the jump across the wrap
        // seam, not as ordinary distortion.
        if ( ratio > 100 ) {
          wrapFlags[x][y][0] = true;
        }

        // same for the vertical direction
        cellDistancePrevious = cellDistances[1];
        cellDistanceNext = y < rowCount - 2 ? distances[x][y + 1][1] : distances[x][Math.max(y - 1, 0)][1];
        ratio = 1;
        if ( cellDistancePrevious > 0 && cellDistanceNext > 0 ) {
          ratio = cellDistancePrevious / cellDistanceNext;
        }

        // note that the y-direction is 1
        if ( ratio > 100 ) {
          wrapFlags[x][y][1] = true;
        }
      }
    }


    // when no grid point is valid, test the transformation of the edges, so we can later determine whether
    // we can pass every point through the delegate.
    if ( allInvalid ) {
      // Scans only the border pixels and stops at the first one that transforms.
      boolean found = false;
      for ( int y = 0; !found && y < aDestinationHeight; y++ ) {
        for ( int x = 0; !found && x < aDestinationWidth; x++ ) {
          // skip inner
          if ( x == 0 || x == (aDestinationWidth - 1) || y == 0 || y == (aDestinationHeight - 1) ) {

            scratch.move2D( x, y );
            Point3D actual = new Point3D();
            try {

              aSource.transform( scratch, actual );
              found = true;
            }
            catch ( TransformationException ignored ) {
            }
          }
        }
      }

      edgeValid = found;
    }
    else {
      // With at least one valid corner, interpolation is always used.
      edgeValid = false;
    }

  }

  @Override
  public void transform( ShapePoint aSourcePoint, ModelPoint aModel_out ) throws TransformationException {
    // short-circuit the processing of the entire image when the edges were fine
    if ( edgeValid ) {
      delegate.transform( aSourcePoint, aModel_out );
      return;
    }
    // determine the parameters of the cell that contains the params. x-axis is
    // horizontal modulo, y-axis is always 0-bounded
    //noinspection NumericCastThatLosesPrecision
    int x0 = (int) (aSourcePoint.getX() / cellSize);
    int x1 = x0 + 1;
    //noinspection NumericCastThatLosesPrecision
    int y0 = (int) (aSourcePoint.getY() / cellSize);
    int y1 = y0 + 1;
    // Cell (x0,y0) needs the corners x0+1 and y0+1, so points in the extra last column or row, or
    // beyond it, are rejected.
    if ( x1 >= cells.length || y1 >= cells[0].length ) {
      //we're out of bounds. bail out.
      throw TransformationException.create();
    }
    //interpolation coefficients x and y
    double xi = aSourcePoint.getX() / cellSize - x0;
    double yi = aSourcePoint.getY() / cellSize - y0;

    ShapePoint p00 = cells[x0][y0]; //NW
    ShapePoint p10 = cells[x1][y0]; //NE
    ShapePoint p01 = cells[x0][y1]; //SW
    ShapePoint p11 = cells[x1][y1]; //SE


    // no corners fit for this grid. May be totally out or invalid region. check...
    if ( p00 == null && p10 == null && p01 == null && p11 == null ) {
      // Looks one cell further in every direction. A valid corner there sends the point to the
      // delegate below; otherwise the point fails.
      int lowX = Math.max( 0, x0 - 1 );
      int highX = Math.min( cells.length - 1, x1 + 1 );
      int lowY = Math.max( 0, y0 - 1 );
      int highY = Math.min( cells[lowX].length - 1, y1 + 1 );
      boolean empty = true;
      for ( int x = lowX; empty && x <= highX; x++ ) {
        for ( int y = lowY; empty && y <= highY; y++ ) {
          empty = cells[x][y] == null;
        }
      }
      if ( empty ) {
        throw TransformationException.create();
      }
    }
    //one/more corner is missing. use the delegate for this point.
    if ( p00 == null || p10 == null || p01 == null || p11 == null ) {
      delegate.transform( aSourcePoint, aModel_out );
      return;
    }


    //now find the grid/wrap combinations for the relevant 4 corners.
    boolean wrapHor00 = wrapFlags[x0][y0][0];
    boolean wrapVer00 = wrapFlags[x0][y0][1];
    boolean wrapHor01 = wrapFlags[x0][y1][0];

    //interpolate the horizontal edges
    //the following methods can return a 'wrap-intent' boolean. If a wrap is intended, the x is guaranteed to be between 0 and cubemap-width. Not directly correct.
    boolean top = interpolateWrapped( p00, p10, xi, wrapHor00, scratchA );
    boolean bot = interpolateWrapped( p01, p11, xi, wrapHor01, scratchB );

    // Prepare walking down between top and bottom. if both edges should be wrapped or neither, check the other wrapVal.
    // else, use the corner-info. If this should be used in top-bot, negate the result (e.g. if wrapVal has a wrapVal and top is
    // in positive region, bot will be negative.
    boolean zWrap = false;

    // The vertical wrap follows from which rows wrapped and whether their result was shifted back;
    // e.g. when both rows wrap but only one result was shifted, top and bottom lie on opposite
    // sides of the seam.
    if ( wrapHor00 || wrapHor01 ) {
      if ( wrapHor00 && wrapHor01 ) {
        zWrap = top != bot;
      }
      else if ( wrapHor00 ) {
        if ( wrapVer00 ) {
          zWrap = !top;
        }
        else {
          zWrap = top;
        }
      }
      else if ( wrapVer00 ) {
        zWrap = !bot;
      }
      else {
        zWrap = bot;
      }
    }
    else if ( wrapVer00 ) {
      // Only a vertical jump at the west corner: always wrap between the two rows.
      zWrap = true;
    }

    // now walk down. Not much logic left to do; everything is done already;
    interpolateWrapped( scratchA, scratchB, yi, zWrap, aModel_out );
  }


  /**
   * Linearly interpolates between two points, shifting one of them by the wrap width when wrapping is requested.
   *
   * @return true if this interpolation is intended to reach across the edge
   */
  private boolean interpolateWrapped( ShapePoint aa, ShapePoint ab, double fraction, boolean aWrap, EditablePoint2D aTarget ) throws TransformationException {
    // Both points are required; a missing one fails the transformation.
    if ( aa != null && ab != null ) {
      //shift the left-most point by the wrap width
      if ( aWrap ) {
        // The point with the smaller x moves one wrap width to the right, on a clone so the grid
        // corner stays unchanged; e.g. width 1000 with xs 990 and 10 gives 990 and 1010, and the
        // midpoint 1000 then wraps to 0.
        if ( ab.getX() < aa.getX() ) {
          ab = ab.cloneAs2DEditablePoint();
          ( (EditablePoint2D) ab ).translate2D( wrapWidth, 0 );
        }
        else {
          aa = aa.cloneAs2DEditablePoint();
          ( (EditablePoint2D) aa ).translate2D( wrapWidth, 0 );
        }
      }
      aTarget.move2D( MathUtil.lerp( aa.getX(), ab.getX(), fraction ), MathUtil.lerp( aa.getY(), ab.getY(), fraction ) );

      boolean wraps = false;
      if ( aWrap ) {
        // Reports whether the result was shifted back into range.
        wraps = wrapX( aTarget );
      }
      return wraps;
    }
    else {
      throw TransformationException.create();
    }
  }

  /**
   * Shifts x back by exactly one wrap width once it reaches that width; values below 0 are left as
   * they are.
   */
  private boolean wrapX( EditablePoint2D p ) {
    boolean wrapped = false;
    //simulate the modulo our delegate was supposed to do if our underlying implementation requires like this.
    if ( p.getX() >= wrapWidth ) {
      p.translate2D( -wrapWidth, 0 );
      wrapped = true;
    }
    return wrapped;
  }

  /**
   * Only forward transformation of single points is supported.
   */
  public void setSourceReference( ILcdModelReference referencedModel ) {
    throw new UnsupportedOperationException( "Not applicable" );
  }

  public void setTargetReference( ILcdModelReference targetGeoRef ) {
    throw new UnsupportedOperationException( "Not applicable" );
  }

  @Override
  public void inverseTransform( ShapePoint aModelPoint, ModelPoint aPointResult ) {
    throw new UnsupportedOperationException( "Not applicable" );
  }


  public void transformShapeForward( Shape aShape_in, PointSink aPointConsumer ) {
    throw new UnsupportedOperationException( "Not applicable" );
  }

  public void transformShapeBackward( Shape aModelShape, PointSink aPointConsumer ) {
    throw new UnsupportedOperationException( "Not applicable" );
  }

}
