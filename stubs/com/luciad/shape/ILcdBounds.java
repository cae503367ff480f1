// Stand-in for the platform's ILcdBounds: a 2D bounding box.
package com.luciad.shape;

public interface ILcdBounds extends Shape {
}
