/*
 * Names the six faces of a cube; TransformUtil maps each to three axis vectors.
 */
package com.luciad.internal.geometry;

public enum CubeFace {
  TOP,
  LEFT,
  FRONT,
  RIGHT,
  BACK,
  BOTTOM
}
