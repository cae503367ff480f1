// Stand-in for the platform's Bounded: something with 2D bounds.
package com.luciad.shape;

public interface Bounded {

  Shape getBounds();
}
