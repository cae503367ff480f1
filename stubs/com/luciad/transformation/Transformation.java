// Stand-in for the platform's Transformation: maps points forward and back.
package com.luciad.transformation;

import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.util.TransformationException;

public interface Transformation {

  void transform(ShapePoint aSource, ModelPoint aResult) throws TransformationException;

  void inverseTransform(ShapePoint aSource, ModelPoint aResult) throws TransformationException;
}
