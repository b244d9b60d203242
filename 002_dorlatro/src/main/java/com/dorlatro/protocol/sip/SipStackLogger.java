/*
 * Sends the SIP stack's internal log calls to an slf4j logger, each one gated by an on/off flag
 * held per instance and by the matching slf4j level. The first instance constructed registers
 * itself in SipStackObjects, where SipServerLogger reads its flag to decide whether to log
 * messages.
 */
package com.dorlatro.protocol.sip;

import gov.nist.core.StackLogger;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipStackLogger implements StackLogger {

  private static Logger logger = LoggerFactory.getLogger(SipStackLogger.class);

  /**
   * Starts on; disableLogging silences every method here and, when this is the registered
   * instance, SipServerLogger's message logging too.
   */
  private boolean loggingEnabled = true;

  public SipStackLogger() {
    // Only the first instance is registered; a later one keeps its own flag, which SipServerLogger
    // never sees.
    if (SipStackObjects.stackLogger == null) {
      SipStackObjects.stackLogger = this;
    }
  }

  public String getLoggerName() {
    return logger.getName();
  }

  public void disableLogging() {
    loggingEnabled = false;
  }

  public void enableLogging() {
    loggingEnabled = true;
  }

  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  public boolean isLoggingEnabled(int sipLogLevel) {
    if (!loggingEnabled) {
      return false;
    }

    // maps the SIP stack trace levels onto the slf4j levels
    switch (sipLogLevel) {
      // Level 0 and any value not listed below report disabled.
      case 0:
        return false;
      // Example: level 32 maps to debug, so with slf4j set to info this returns false and the
      // stack skips that trace.
      case 2:
      case 4:
        return logger.isErrorEnabled();
      case 8:
        return logger.isWarnEnabled();
      case 16:
        return logger.isInfoEnabled();
      case 32:
        return logger.isDebugEnabled();
      case 64:
        return logger.isTraceEnabled();
      default:
        return false;
    }
  }

  /**
   * Always 0; no line count is kept.
   */
  public int getLineCount() {
    return 0;
  }

  public void logFatalError(String msg) {
    if (loggingEnabled && logger.isErrorEnabled()) {
      logger.error(msg);
    }
  }

  public void logException(Throwable t) {
    if (loggingEnabled && logger.isErrorEnabled()) {
      logger.error("", t);
    }
  }

  public void logError(String msg) {
    if (loggingEnabled && logger.isErrorEnabled()) {
      logger.error(msg);
    }
  }

  public void logError(String msg, Exception e) {
    if (loggingEnabled && logger.isErrorEnabled()) {
      logger.error(msg, e);
    }
  }

  public void logWarning(String msg) {
    if (loggingEnabled && logger.isWarnEnabled()) {
      logger.warn(msg);
    }
  }

  public void logInfo(String msg) {
    if (loggingEnabled && logger.isInfoEnabled()) {
      logger.info(msg);
    }
  }

  public void logDebug(String msg) {
    if (loggingEnabled && logger.isDebugEnabled()) {
      logger.debug(msg);
    }
  }

  public void logDebug(String msg, Exception e) {
    if (loggingEnabled && logger.isDebugEnabled()) {
      logger.debug(msg, e);
    }
  }

  public void logTrace(String msg) {
    if (loggingEnabled && logger.isTraceEnabled()) {
      logger.trace(msg);
    }
  }
  
  public void logStackTrace() {
    if (loggingEnabled && logger.isTraceEnabled()) {
      // The exception is never thrown; it only captures the current call stack for the trace
      // output.
      Exception e = new Exception();
      logger.trace("Stack trace", e);
    }
  }

  /**
   * Checks the requested level first, then logStackTrace also requires trace, so level 16 with
   * slf4j at info still prints nothing.
   */
  public void logStackTrace(int traceLevel) {
    if (isLoggingEnabled(traceLevel)) {
      logStackTrace();
    }
  }

  public void setBuildTimeStamp(String ts) {
    if (loggingEnabled && logger.isInfoEnabled()) {
      logger.info("SIP build time stamp: " + ts);
    }
  }

  public void setStackProperties(Properties p) {
    if (loggingEnabled && logger.isInfoEnabled()) {
      logger.info("SIP stack properties: " + p);
    }
  }
}
