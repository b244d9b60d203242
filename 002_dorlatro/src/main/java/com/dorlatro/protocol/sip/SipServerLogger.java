/*
 * Sends the SIP stack's message logging to slf4j: each logged message is encoded, wrapped in a log
 * record and written at debug level. It logs only while the stackLogger registered in
 * SipStackObjects exists and has logging enabled, so a SipStackLogger must be constructed first.
 */
package com.dorlatro.protocol.sip;

import gov.nist.core.ServerLogger;
import gov.nist.javax.sip.LogRecord;
import gov.nist.javax.sip.LogRecordFactory;
import gov.nist.javax.sip.header.CallID;
import gov.nist.javax.sip.message.SIPMessage;

import java.util.Properties;

import javax.sip.SipStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SipServerLogger implements ServerLogger {

  private static Logger logger = LoggerFactory.getLogger(SipServerLogger.class);

  private LogRecordFactory logRecordFactory = new SipLogRecordFactory();

  /**
   * False while no stack logger is registered, so messages are dropped until one is.
   */
  private boolean isLoggingEnabled() {
    return (SipStackObjects.stackLogger == null) ? false :
      SipStackObjects.stackLogger.isLoggingEnabled();
  }

  /**
   * Registers the first instance as the shared server logger; later instances stay unregistered.
   */
  public SipServerLogger() {
    if (SipStackObjects.serverLogger == null) {
      SipStackObjects.serverLogger = this;
    }
  }

  public void setSipStack(SipStack sipStack) {
  }

  public void setStackProperties(Properties sipStackProperties) {
  }

  public void closeLogFile() {
  }

  public void logException(Exception e) {
    if (isLoggingEnabled() && logger.isErrorEnabled()) {
      logger.error("", e);
    }
  }

  public void logMessage(SIPMessage message, String source,
                         String destination, boolean isSender, long timeStamp) {
    // Both checks run before message.encode(), so the encoding cost is paid only when the record
    // will be written.
    if (isLoggingEnabled() && logger.isDebugEnabled()) {
      String firstLine = message.getFirstLine();
      String tid = message.getTransactionId();
      CallID cid = (CallID) message.getCallId();
      // Stays null when the message has no Call-ID header.
      String callId = null;
      if (cid != null) {
        callId = cid.getCallId();
      }
      LogRecord logRecord = logRecordFactory.createLogRecord(message.encode(),
          source, destination, timeStamp, isSender, firstLine, tid, callId, 0);
      logger.debug(logRecord.toString());
    }
  }

  /**
   * Uses the current wall-clock time in milliseconds as the timestamp.
   */
  public void logMessage(SIPMessage message, String from, String to,
                         String status, boolean sender) {
    logMessage(message, from, to, status, sender, System.currentTimeMillis());
  }

  /**
   * The status text is dropped; logging goes through the five-argument overload.
   */
  public void logMessage(SIPMessage message, String source,
                         String destination, String status, boolean isSender,
                         long timeStamp) {
    logMessage(message, source, destination, isSender, timeStamp);
  }
}
