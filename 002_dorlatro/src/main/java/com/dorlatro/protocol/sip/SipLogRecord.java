/*
 * Holds an encoded SIP message with its source, destination and timestamp, and formats them as a
 * header line plus the message between cut marks.
 */
package com.dorlatro.protocol.sip;

import gov.nist.javax.sip.LogRecord;

public class SipLogRecord implements LogRecord {

  private String message;
  private String source;
  private String destination;
  private long timeStamp;

  /**
   * Stores only the first four arguments; the sender flag, first line, transaction id, Call-ID and
   * message timestamp are dropped.
   */
  public SipLogRecord(String message, String source, String destination,
		      long timeStamp, boolean isSender, String firstLine, String txId,
		      String msgCallId, long msgTimeStamp) {
    this.message = message;
    this.source = source;
    this.destination = destination;
    this.timeStamp = timeStamp;
  }

  /**
   * Equal when the message text and timestamp match; source and destination are ignored.
   */
  public boolean equals(Object other) {
    if ((other instanceof SipLogRecord) == false) return false;
    SipLogRecord otherLog = (SipLogRecord) other;
    return otherLog.message.equals(this.message)
      && otherLog.timeStamp == this.timeStamp;
  }
  
  public int hashCode() {
    return super.hashCode();
  }
  
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("SIP message: source=" + source + ", destination=" + destination
	      + ", at=" + timeStamp + "\n");
    sb.append("-- 8< --\n");
    sb.append(message.toString() + "\n");
    sb.append("-- >8 --");
    return sb.toString();
  }
}
