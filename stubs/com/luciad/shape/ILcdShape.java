// Stand-in for the platform's ILcdShape: a bounded shape with a focus point.
package com.luciad.shape;

public interface ILcdShape extends Bounded {

  ShapePoint getFocusPoint();
}
