package com.dorlatro.protocol.sip;

import gov.nist.javax.sip.LogRecord;
import gov.nist.javax.sip.LogRecordFactory;

/**
 * Creates the SipLogRecord entries that SipServerLogger writes for each SIP message.
 */
public class SipLogRecordFactory implements LogRecordFactory {

  /**
   * The first instance registers itself as the shared log record factory; later instances leave
   * the registration unchanged.
   */
  public SipLogRecordFactory() {
    if (SipStackObjects.logRecordFactory == null) {
      SipStackObjects.logRecordFactory = this;
    }
  }

  public LogRecord createLogRecord(String message, String source,
                                   String destination, long timeStamp, boolean isSender,
                                   String firstLine, String tid, String callId, long timestampVal) {
    return new SipLogRecord(message, source, destination, timeStamp, isSender,
        firstLine, tid, callId, timestampVal);
  }
}
