// Stand-in for the platform's model enum af: the metadata category of a model.
package com.luciad.model;

public enum af {
  TKh
}
