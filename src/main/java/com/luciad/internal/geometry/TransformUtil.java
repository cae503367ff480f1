package com.luciad.internal.geometry;

import com.luciad.internal.transformation.TransformationUtils;
import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ShapePoint;
import com.luciad.shape.spatial.ModelPoint;
import com.luciad.shape.Shape;
import com.luciad.transformation.Transformation;
import com.luciad.util.TransformationException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.hiranabe.vecmath.Matrix3d;
import org.hiranabe.vecmath.Matrix4d;
import org.hiranabe.vecmath.Vector3d;

/**
 * Contains a few handy utility methods for dealing with transformations.
 */
public class TransformUtil {

  public static final double EPSILON = 1e-8;
  public static final double TWO_PI = Math.PI * 2;
  public static final double HALF_PI = Math.PI / 2;
  /**
   * Built on first use by faceVectorMap(); always read it through that method, never directly.
   */
  private static Map<CubeFace, double[]> FACE_VECTORS;

  private TransformUtil() {
    throw new IllegalStateException("static class, not to be instantiated");
  }

  /**
   * Converts a Matrix3d to a double array.
   *
   * @param m the Matrix3d
   * @return the double array with the elements of the Matrix3d
   * +----+----+----+
   * | m00 m01 m02 |
   * | m10 m11 m12 |
   * | m20 m21 m22 |
   * +----+----+----+
   */
  public static double[] toDoubleArray(Matrix3d m) {
    // Row-major order, the same layout that buildFaceVectors produces.
    return new double[]{
        m.m00, m.m01, m.m02,
        m.m10, m.m11, m.m12,
        m.m20, m.m21, m.m22
    };
  }

  /**
   * Transforms a point using the given transformation matrix.
   * The result point is returned in the result parameter.
   *
   * @param m    the transformation matrix
   * @param src  the point to transform
   * @param dest the resulting point
   */
  public static void transformPoint(Matrix4d m, ShapePoint src, ModelPoint dest) {
    Vector3d v = toVector3d(src);
    m.transform(v);
    dest.move3D(v.x, v.y, v.z);
  }

  /**
   * Returns a new vector representing the input shape point.
   */
  public static Vector3d toVector3d(ShapePoint p) {
    return copyToVector3d(p, new Vector3d());
  }

  /**
   * Copies the coordinates from the shape point to the given vector.
   * The destination vector is returned.
   */
  public static Vector3d copyToVector3d(ShapePoint p, Vector3d dest) {
    dest.set(p.getX(), p.getY(), p.getZ());
    return dest;
  }

  public static Matrix4d scaleMatrix4(double xScale, double yScale, double zScale) {
    Matrix4d matrix = new Matrix4d();
    matrix.setIdentity();
    matrix.m00 = xScale;
    matrix.m11 = yScale;
    matrix.m22 = zScale;
    return matrix;
  }

  public static Matrix4d translationMatrix4(double x, double y, double z) {
    Matrix4d matrix = new Matrix4d();
    matrix.setIdentity();
    matrix.setTranslation(new Vector3d(x, y, z));
    return matrix;
  }

  public static Matrix4d identityMatrix4() {
    Matrix4d matrix = new Matrix4d();
    matrix.setIdentity();
    return matrix;
  }

  public static Matrix4d rotationXMatrix4(double angle) {
    return applyRotation(angle, Matrix4d::rotX);
  }

  public static Matrix4d rotationYMatrix4(double angle) {
    return applyRotation(angle, Matrix4d::rotY);
  }

  public static Matrix4d rotationZMatrix4(double angle) {
    return applyRotation(angle, Matrix4d::rotZ);
  }

  /**
   * Each vecmath rot call overwrites the whole matrix, so no setIdentity is needed first.
   */
  private static Matrix4d applyRotation(double angle, BiConsumer<Matrix4d, Double> rotation) {
    Matrix4d matrix = new Matrix4d();
    rotation.accept(matrix, angle);
    return matrix;
  }

  public static Matrix3d identityMatrix3() {
    Matrix3d matrix = new Matrix3d();
    matrix.setIdentity();
    return matrix;
  }

  public static Matrix3d rotationXMatrix3(double angle) {
    Matrix3d matrix = new Matrix3d();
    matrix.rotX(angle);
    return matrix;
  }

  public static Matrix3d rotationYMatrix3(double angle) {
    Matrix3d matrix = new Matrix3d();
    matrix.rotY(angle);
    return matrix;
  }

  public static Matrix3d rotationZMatrix3(double angle) {
    Matrix3d matrix = new Matrix3d();
    matrix.rotZ(angle);
    return matrix;
  }

  /**
   * Result is m * multiple[0] * multiple[1] ..., so for column vectors the last matrix acts first.
   * With no extra matrices, this returns a copy of m.
   */
  public static Matrix4d multiplyMatrix4(Matrix4d m, Matrix4d... multiple) {
    Matrix4d result = new Matrix4d(m);
    for (Matrix4d m2 : multiple) {
      result.mul(m2);
    }
    return result;
  }

  public static Matrix3d multiplyMatrix3(Matrix3d m, Matrix3d... multiple) {
    Matrix3d result = new Matrix3d(m);
    for (Matrix3d m2 : multiple) {
      result.mul(m2);
    }
    return result;
  }

  /**
   * Only the copy is inverted; the input matrix is left unchanged.
   */
  public static Matrix3d invertMatrix3(Matrix3d input) {
    Matrix3d result = new Matrix3d(input);
    result.invert();
    return result;
  }

  public static Matrix4d invertMatrix4(Matrix4d input) {
    Matrix4d result = new Matrix4d(input);
    result.invert();
    return result;
  }

  /**
   * Calculates the angle from v1 to v2 with the given rotational axis.
   *
   * @param v1   Vector 1
   * @param v2   Vector 2
   * @param axis Rotation axis
   * @return Angle in radians
   */
  public static double signedAngle(Vector3d v1, Vector3d v2, Vector3d axis) {
    // The axis is normalized, but v1 and v2 need not be, since atan2 uses only the ratio of det to
    // dot.
    Vector3d normal = new Vector3d(axis);
    normal.normalize();

    double dot = v1.dot(v2);
    // Determinant of the rows v1, v2, normal, which equals normal · (v1 × v2). Example:
    // v1=(1,0,0), v2=(0,1,0), axis=(0,0,1) gives det=1, dot=0, result π/2. The sign flips when the
    // axis is reversed.
    double det = v1.x * v2.y * normal.z + v2.x * normal.y * v1.z + normal.x * v1.y * v2.z - v1.z * v2.y * normal.x - v2.z * normal.y * v1.x - normal.z * v1.y * v2.x;
    return Math.atan2(det, dot);
  }

  /**
   * Checks whether the point is within the 2D bounding box of the given shape
   */
  public static boolean isWithinBounds(Shape shape, ShapePoint p) {
    // Only X and Y are tested, and the bounds are inclusive with EPSILON tolerance.
    return isLessOrEqual(shape.getMinX(), p.getX()) && isLessOrEqual(p.getX(), shape.getMaxX())
           && isLessOrEqual(shape.getMinY(), p.getY()) && isLessOrEqual(p.getY(), shape.getMaxY());
  }

  private static boolean isLessOrEqual(double left, double right) {
    // Values closer than EPSILON count as equal, so a point less than 1e-8 outside the box still
    // passes.
    return left <= right || Math.abs(left - right) < EPSILON;
  }

  public static double[] getFaceVectors(CubeFace face) {
    return faceVectorMap().get(face);
  }

  private static Map<CubeFace, double[]> faceVectorMap() {
    if (FACE_VECTORS == null) {
      Vector3d posX = new Vector3d(1, 0, 0);
      Vector3d negX = new Vector3d(-1, 0, 0);
      Vector3d posY = new Vector3d(0, 1, 0);
      Vector3d negY = new Vector3d(0, -1, 0);
      Vector3d posZ = new Vector3d(0, 0, 1);
      Vector3d negZ = new Vector3d(0, 0, -1);

      Map<CubeFace, double[]> map = new EnumMap<>(CubeFace.class);
      // Each face's three vectors become the columns of its 3x3 matrix.
      map.put(CubeFace.TOP, buildFaceVectors(posX, negY, negZ));
      map.put(CubeFace.LEFT, buildFaceVectors(posY, posZ, posX));
      map.put(CubeFace.FRONT, buildFaceVectors(posX, posZ, negY));
      map.put(CubeFace.RIGHT, buildFaceVectors(negY, posZ, negX));
      map.put(CubeFace.BACK, buildFaceVectors(negX, posZ, posY));
      map.put(CubeFace.BOTTOM, buildFaceVectors(posX, posY, posZ));

      FACE_VECTORS = Collections.unmodifiableMap(map);
    }
    return FACE_VECTORS;
  }

  private static double[] buildFaceVectors(Vector3d col0, Vector3d col1, Vector3d col2) {
    return new double[]{
        col0.x, col1.x, col2.x,
        col0.y, col1.y, col2.y,
        col0.z, col1.z, col2.z
    };
  }

  /**
   * Creates the viewport transformation for a viewport of the given size. Its matrix shifts by half a pixel,
   * flips the y axis within the given height and scales by the inverse of the width and height.
   *
   * @param width  the viewport width
   * @param height the viewport height
   * @return the viewport transform
   */
  public static Transformation createViewportTransform(int width, int height) {
    // The rightmost matrix acts first: shift by half a pixel, flip y, move down by the height,
    // then scale to the unit range. Example: width=100, height=50, pixel (0,0) becomes (0.5,0.5),
    // then (0.5,-0.5), then (0.5,49.5), then (0.005,0.99). A width or height of 0 gives an
    // infinite scale.
    Matrix4d viewportMatrix = multiplyMatrix4(
        scaleMatrix4(1.0 / width, 1.0 / height, 1.0),
        translationMatrix4(0.0, height, 0.0),
        scaleMatrix4(1.0, -1.0, 1.0),
        translationMatrix4(0.5, 0.5, 0.0)
    );
    return TransformationUtils.fromMatrix(viewportMatrix);
  }

  /**
   * Returns the inverse of the viewport transform as produced with createViewportTransform(width, height)
   *
   * @param width  the viewport width
   * @param height the viewport height
   * @return the inverse of the viewport transform
   */
  public static Transformation createInverseViewportTransform(int width, int height) {
    return TransformationUtils.invert(createViewportTransform(width, height));
  }

  /**
   * geoCenter is in frameReference, the source side of the transformation. This throws
   * TransformationException if any of the four point transformations fails.
   */
  public static Matrix4d computeFrameMatrix(ILcdModelReference frameReference, ILcdModelReference modelReference, Transformation transformation, ShapePoint geoCenter) throws TransformationException {
    if (frameReference.equals(modelReference)) {
      //same reference on both sides: the data remains as-is
      return identityMatrix4();
    }

    ModelPoint geoCenterModel = modelReference.makeModelPoint().cloneAs3DEditablePoint();
    // Axis offsets are applied in model coordinates, so the center is first mapped to the model
    // side.
    transformation.transform(geoCenter, geoCenterModel);

    //also calculate points slightly offset from the center, to check where each axis maps to in the frame reference.
    ModelPoint upFromCenterModel = geoCenterModel.cloneAs3DEditablePoint();
    // Only direction matters after normalization. The offsets just need to be small enough for the
    // mapping to stay locally straight, and large enough to survive rounding.
    upFromCenterModel.translate3D(0, 0.01, 0);
    ModelPoint rightFromCenterModel = geoCenterModel.cloneAs3DEditablePoint();
    rightFromCenterModel.translate3D(0.01, 0, 0);
    ModelPoint upperFromCenterModel = geoCenterModel.cloneAs3DEditablePoint();
    upperFromCenterModel.translate3D(0, 0, 10);

    ModelPoint upFromCenterGeo = frameReference.makeModelPoint().cloneAs3DEditablePoint();
    transformation.inverseTransform(upFromCenterModel, upFromCenterGeo);
    ModelPoint rightFromCenterGeo = frameReference.makeModelPoint().cloneAs3DEditablePoint();
    transformation.inverseTransform(rightFromCenterModel, rightFromCenterGeo);
    ModelPoint upperFromCenterGeo = frameReference.makeModelPoint().cloneAs3DEditablePoint();
    transformation.inverseTransform(upperFromCenterModel, upperFromCenterGeo);

    //the matrix columns are the directions in the frame reference of:
    //- "right" (ie from geoCenter to rightFromCenter), mapped to x,
    //- "up" (ie from geoCenter to upFromCenter), mapped to y,
    //- and "upper" (ie from geoCenter to upperFromCenter), mapped to z.
    Vector3d ax = toVector3d(rightFromCenterGeo);
    // The difference is taken from the original geoCenter, not from a round-tripped center, so
    // round-trip error ends up in the axis.
    ax.sub(toVector3d(geoCenter));
    ax.normalize();
    Vector3d ay = toVector3d(upFromCenterGeo);
    ay.sub(toVector3d(geoCenter));
    ay.normalize();
    Vector3d az = toVector3d(upperFromCenterGeo);
    az.sub(toVector3d(geoCenter));
    az.normalize();
    // Columns are the mapped x, y and z directions, with no translation. They are not
    // re-orthogonalized, so the matrix may be slightly skewed.
    return new Matrix4d(
        ax.x, ay.x, az.x, 0,
        ax.y, ay.y, az.y, 0,
        ax.z, ay.z, az.z, 0,
        0, 0, 0, 1
    );
  }
}
