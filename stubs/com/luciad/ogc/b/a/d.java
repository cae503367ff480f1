// Stand-in for the platform's feature id provider d.
package com.luciad.ogc.b.a;

public interface d {

  String retrieveFeatureID(Object aObject);
}
