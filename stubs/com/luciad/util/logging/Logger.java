// Stand-in for the platform's Logger, on java.util.logging.
package com.luciad.util.logging;

import java.util.function.Supplier;
import java.util.logging.Level;

public class Logger {

  private final java.util.logging.Logger delegate;

  Logger(String aName) {
    delegate = java.util.logging.Logger.getLogger(aName);
  }

  /**
   * Logs at debug level; the message is only made when that level is on.
   */
  public void logLazily(Supplier<String> aMessage) {
    delegate.log(Level.FINE, aMessage);
  }

  public void warn(Supplier<String> aMessage) {
    delegate.log(Level.WARNING, aMessage);
  }

  public void info(String aMessage) {
    delegate.info(aMessage);
  }

  public void debug(String aMessage) {
    delegate.fine(aMessage);
  }

  public void debug(String aMessage, Throwable aThrowable) {
    delegate.log(Level.FINE, aMessage, aThrowable);
  }

  public void trace(String aMessage) {
    delegate.finest(aMessage);
  }
}
