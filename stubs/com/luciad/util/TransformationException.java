// Stand-in for the platform's TransformationException: a point could not be transformed.
package com.luciad.util;

public class TransformationException extends Exception {

  private TransformationException() {
  }

  public static TransformationException create() {
    return new TransformationException();
  }
}
