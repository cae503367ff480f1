// Stand-in for the platform's PointSink: a receiver of transformed points; nothing here calls it.
package com.luciad.shape.spatial;

public interface PointSink {
}
