// Stand-in for the platform's TransformationUtils: chains, matrix transformations and inverses.
package com.luciad.internal.transformation;

import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.spatial.Point3D;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point4d;

public final class TransformationUtils {

  private TransformationUtils() {
  }

  /**
   * Applies the transformations in order; the inverse applies their inverses in reverse order.
   */
  public static Transformation chain(Transformation[] aTransformations) {
    return new Transformation() {
      @Override
      public void transform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
        ShapePoint point = aSource;
        for (Transformation transformation : aTransformations) {
          Point3D next = new Point3D();
          transformation.transform(point, next);
          point = next;
        }
        aResult.move3D(point.getX(), point.getY(), point.getZ());
      }

      @Override
      public void inverseTransform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
        ShapePoint point = aSource;
        for (int i = aTransformations.length - 1; i >= 0; i--) {
          Point3D next = new Point3D();
          aTransformations[i].inverseTransform(point, next);
          point = next;
        }
        aResult.move3D(point.getX(), point.getY(), point.getZ());
      }
    };
  }

  /**
   * Transforms points as homogeneous coordinates (x, y, z, 1) with the matrix; the inverse uses the inverse matrix.
   */
  public static Transformation fromMatrix(Matrix4d aMatrix) {
    Matrix4d matrix = new Matrix4d(aMatrix);
    Matrix4d inverse = new Matrix4d(aMatrix);
    inverse.invert();
    return new Transformation() {
      @Override
      public void transform(ShapePoint aSource, ModelPoint aResult) {
        apply(matrix, aSource, aResult);
      }

      @Override
      public void inverseTransform(ShapePoint aSource, ModelPoint aResult) {
        apply(inverse, aSource, aResult);
      }
    };
  }

  private static void apply(Matrix4d aMatrix, ShapePoint aSource, ModelPoint aResult) {
    Point4d point = new Point4d(aSource.getX(), aSource.getY(), aSource.getZ(), 1);
    aMatrix.transform(point);
    aResult.move3D(point.x / point.w, point.y / point.w, point.z / point.w);
  }

  /**
   * The same transformation with its two directions swapped.
   */
  public static Transformation invert(Transformation aTransformation) {
    return new Transformation() {
      @Override
      public void transform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
        aTransformation.inverseTransform(aSource, aResult);
      }

      @Override
      public void inverseTransform(ShapePoint aSource, ModelPoint aResult) throws TransformationException {
        aTransformation.transform(aSource, aResult);
      }
    };
  }
}
