// Stand-in for the platform's model interface l: a model that knows its element count.
package com.luciad.model;

public interface l {

  int size();
}
