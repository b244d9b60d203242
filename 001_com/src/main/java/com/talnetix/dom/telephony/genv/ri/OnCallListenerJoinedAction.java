/*
 * Sends the current call's state to a CallEventListener: the new call, any multicast, broadcast or
 * emergency type, and the line identities with a call type code. Nothing is sent until the shared
 * FSM context marks the call as started. Participant addresses are mapped through the embedded
 * database's signalling ID map. The mapped values are checked against the internal dial plan to
 * derive the code.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.TelephonyProviderConstants;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.metadata.Participant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnCallListenerJoinedAction extends
    FsmPassFailAction<CallEventListener> {
  private static Logger fsmLogger = LoggerFactory
      .getLogger("com.talnetix.dom.telephony.genv.ri");
  private GenVSessionFsmContext fsmContext = null;
  
  private GenVSessionContext sContext = null;

  public OnCallListenerJoinedAction(GenVSessionFsmContext fsmContext,
      FsmTransition passTransition, FsmTransition failTransition) {
    super(passTransition, failTransition);
    this.fsmContext = fsmContext;
    sContext = this.fsmContext.sContext;
  }

  @SuppressWarnings({ "unused" })
  @Override
  public FsmTransition execute(CallEventListener monitor) {
    if (!fsmContext.callStarted)
      return pass(monitor);
    monitor.handleNewCall(fsmContext.sessionTime, sContext.channelId);

    // Each metadata flag is a Boolean; null is treated as false, so only a true flag sends its
    // call type.
    if (fsmContext.sessionMetaData.getMulticast() != null
        && fsmContext.sessionMetaData.getMulticast()) {
      monitor.handleCallType(fsmContext.sessionTime, sContext.channelId,
          TelephonyProviderConstants.MULTICAST_CALL);
    }
    if (fsmContext.sessionMetaData.getBroadcast() != null
        && fsmContext.sessionMetaData.getBroadcast()) {
      monitor.handleCallType(fsmContext.sessionTime, sContext.channelId,
          TelephonyProviderConstants.BROADCAST_CALL);
    }
    if (fsmContext.sessionMetaData.getEmergency() != null
        && fsmContext.sessionMetaData.getEmergency()) {
      monitor.handleCallType(fsmContext.sessionTime, sContext.channelId,
          TelephonyProviderConstants.EMERGENCY_CALL);
    }

    SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
    InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();

    String rawFromCli = "";
    String rawToCli = "";
    String mapFromCli = "";
    String mapToCli = "";
    // The code starts at 1 with no internal number. It becomes 3 once a FROM value is internal, 2
    // once a TO value is, and 4 when both sides have one. Later matches leave 4 unchanged.
    int callType = 1;

    String rawVal, mapVal;
    if (fsmContext.sessionMetaData.getParticipants() != null) {
      for (Participant p : fsmContext.sessionMetaData.getParticipants()) {
        // Participants without an address are skipped; the others' address is used.
        if (p.getAddress() == null || p.getAddress().isEmpty()) {
          continue;
        }
        rawVal = p.getAddress();
        mapVal = idMap.getMappedSignallingID(rawVal);

        // A null originator flag counts as a TO participant.
        boolean isFrom = (p.getOriginator() == null) ? false : p.getOriginator();
        if (isFrom) {
          // Add to raw/mapped FROM CLI list
          if (("").compareTo(rawFromCli) == 0) {
            rawFromCli = rawVal;
            mapFromCli = mapVal;
          } else {
            rawFromCli += ";" + rawVal;
            mapFromCli += ";" + mapVal;
          }
          if (dialPlan.isInternal(mapVal)) {
            if (callType == 1) {
              callType = 3;
            } else if (callType == 2) {
              callType = 4;
            }
          }
        } else {
          // Add to raw/mapped TO CLI list
          if (("").compareTo(rawToCli) == 0) {
            rawToCli = rawVal;
            mapToCli = mapVal;
          } else {
            rawToCli += ";" + rawVal;
            mapToCli += ";" + mapVal;
          }
          if (dialPlan.isInternal(mapVal)) {
            if (callType == 1) {
              callType = 2;
            } else if (callType == 3) {
              callType = 4;
            }
          }
        }
      }
    }
    // handleCLI is always sent once the call has started. With no usable participants it carries
    // four empty strings and type 1.
    monitor.handleCLI(fsmContext.sessionTime, sContext.channelId, rawFromCli,
        rawToCli, mapFromCli, mapToCli, callType);
    return pass(monitor);
  }

  @Override
  public FsmTransition onThrowable(Throwable t, CallEventListener monitor) {
    // Any throwable from the listener or database lookups is logged with the session id and takes
    // the fail transition.
    fsmLogger.error(sContext.sessionId + ": " + "Unexpected", t);
    return fail(monitor);
  }
}
