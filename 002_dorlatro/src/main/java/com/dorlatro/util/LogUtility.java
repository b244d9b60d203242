/*
 * Puts each message's tag in square brackets before the message and passes it at the chosen level
 * to the given SLF4J logger, so tag "db" and message "up" log as "[db] up".
 */
package com.dorlatro.util;

import org.slf4j.Logger;

public class LogUtility {

  public static void debug(Logger log, String tag, String msg) {
    log.debug("[" + tag + "] " + msg);
  }

  public static void info(Logger log, String tag, String msg) {
    log.info("[" + tag + "] " + msg);
  }

  public static void warn(Logger log, String tag, String msg) {
    log.warn("[" + tag + "] " + msg);
  }

  public static void warn(Logger log, String tag, String msg, Throwable t) {
    // The throwable is passed as a separate final argument, so SLF4J logs its stack trace.
    log.warn("[" + tag + "] " + msg, t);
  }

  public static void error(Logger log, String tag, String msg) {
    log.error("[" + tag + "] " + msg);
  }

  public static void error(Logger log, String tag, String msg, Throwable t) {
    log.error("[" + tag + "] " + msg, t);
  }

}
