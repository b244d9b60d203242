/*
 * Process-wide static slots; the SipStackLogger and SipServerLogger constructors fill the first
 * two with the first instance created, and SipServerLogger reads stackLogger.
 */
package com.dorlatro.protocol.sip;

import gov.nist.core.ServerLogger;
import gov.nist.core.StackLogger;
import gov.nist.javax.sip.LogRecordFactory;
import gov.nist.javax.sip.stack.SIPEventInterceptor;

public class SipStackObjects {

  public static StackLogger stackLogger = null;
  public static ServerLogger serverLogger = null;
  public static LogRecordFactory logRecordFactory = null;
  public static SIPEventInterceptor eventInterceptor = null;
}
