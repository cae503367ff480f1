// Stand-in for the platform's ChainedTransformation between two model references. It has no geodesy: points are
// copied between equal references, and any other pair of references throws TransformationException.
package com.luciad.transformation;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.util.TransformationException;

public class ChainedTransformation implements Transformation {

  private final boolean sameReference;

  public ChainedTransformation(ILcdModelReference aSourceReference, ILcdModelReference aDestinationReference) {
    sameReference = aSourceReference.equals(aDestinationReference);
  }

  @Override
  public void transform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
    if (!sameReference) {
      throw TransformationException.create();
    }
    aResult.move3D(aSource.getX(), aSource.getY(), aSource.getZ());
  }

  @Override
  public void inverseTransform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
    transform(aSource, aResult);
  }
}
