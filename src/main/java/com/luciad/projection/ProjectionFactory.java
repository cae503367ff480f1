/*
 * Static entry point with a private constructor; each call returns a new, independent builder for
 * a pinhole or a spherical camera transformation.
 */
package com.luciad.projection;

import com.luciad.util.logging.Logger;
import com.luciad.util.logging.LoggerFactory;

/**
 * Factory for builders of standard camera image projections.
 */
public class ProjectionFactory {

  private static final Logger LOG = LoggerFactory.getLogger(ProjectionFactory.class);

  private ProjectionFactory() {
  }

  public static PinholeBuilder newPinholeBuilder() {
    return new PinholeBuilder();
  }

  public static SphericalBuilder newSphericalBuilder() {
    return new SphericalBuilder();
  }
}
