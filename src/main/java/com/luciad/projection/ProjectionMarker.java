package com.luciad.projection;

/**
 * Marker interface for projections.
 */
interface ProjectionMarker {
}
