// Stand-in for the platform's LoggerFactory: a logger named after the class.
package com.luciad.util.logging;

public final class LoggerFactory {

  private LoggerFactory() {
  }

  public static Logger getLogger(Class<?> aClass) {
    return new Logger(aClass.getName());
  }
}
