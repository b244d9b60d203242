/*
 * Handles a session update message in the session state machine. Stale or duplicate messages are
 * dropped by sequence number. Otherwise the session time moves forward, the XML payload's metadata
 * is merged into the metadata kept in the shared FSM context, and listeners are told the call
 * types and the calling and called parties' CLIs. A payload that cannot be deserialised, or any
 * unexpected throwable, takes the fail transition. Every other path, including a dropped stale
 * message, takes the pass transition.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderConstants;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.metadata.SessionMetaDataUtility;
import com.dorlatro.metadata.xml.SessionMetaDataXmlUtility;

import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OnSessionUpdateAction extracts the session meta data from the SessionIpcMessage
 * into the session super context and notify call type and CLI.
 *
 * See OnStartSessionAction.
 *
 */
public class OnSessionUpdateAction extends FsmPassFailAction<SessionIpcMessage> {

	private static Logger fsmLogger =
			LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");

	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;

	/**
	 * Construct an OnSessionUpdateAction.
	 */
	public OnSessionUpdateAction(
			GenVSessionFsmContext fsmContext,
			FsmTransition passTransition,
			FsmTransition failTransition) {
		super(passTransition, failTransition);
		this.fsmContext = fsmContext;
		sContext = this.fsmContext.sContext;
	}
	
	
	/**
	 * @see FsmPassFailAction#execute
	 */
	@Override
	public FsmTransition execute(SessionIpcMessage ipcMsg) {
		// When the sequence number is not the expected next one, the gap decides what happens. A
		// gap below 1 is stale or a duplicate, so the message is passed without being processed. A
		// gap of 1 or more is logged as early, and processing continues.
		if (!sContext.sessionTopicSeqNoValidator.isNextSeqNo(
				sContext.sessionId, ipcMsg.sequenceNumber)) {
			long seqNoGap 
				= sContext.sessionTopicSeqNoValidator.getSeqNoGap(
													sContext.sessionId, ipcMsg.sequenceNumber);
			if (seqNoGap<1) {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Stale/duplicate IPC message:\n" + ipcMsg.toString());
				return pass(ipcMsg);
			} else {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Early IPC message:\n" + ipcMsg.toString());
				// Accept the message with the higher sequence number
			}
		}

		// The sequence number is recorded before the payload is parsed, so a message whose payload
		// later fails to deserialise still counts as seen.
		sContext.sessionTopicSeqNoValidator.setLastSeqNo(
				sContext.sessionId, ipcMsg.sequenceNumber);

		// session time:
		if (ipcMsg.timeStamp > fsmContext.sessionTime) {
			// only update time if greater than current time
			fsmContext.sessionTime = ipcMsg.timeStamp;
		}

		try {

			// deserialise session meta data structure from the message payload:
			SessionMetaData smd = SessionMetaDataXmlUtility.fromXmlBytes(
					ipcMsg.messagePayload);

			// merge into the session meta data:
			fsmContext.sessionMetaData =
					SessionMetaDataUtility.mergeSessionMetaData(
							fsmContext.sessionMetaData, smd);

		} catch (JAXBException e) {
			fsmLogger.error(sContext.sessionId + ": Cannot extract session meta data", e);
			return fail(ipcMsg);
		}

		// notify call type and CLI updates:
		if (fsmContext.sessionMetaData.getMulticast()!=null
				&& fsmContext.sessionMetaData.getMulticast()) {
			// Each flag is null-checked before it is unboxed. Each true flag sends its own
			// notification, so a multicast emergency session notifies twice. Because the merged
			// metadata is used, flags set by earlier updates are notified again on every update.
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime,
					sContext.channelId, TelephonyProviderConstants.MULTICAST_CALL);
		}

		if (fsmContext.sessionMetaData.getBroadcast()!=null
				&& fsmContext.sessionMetaData.getBroadcast()) {
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime,
					sContext.channelId, TelephonyProviderConstants.BROADCAST_CALL);
		}

		if (fsmContext.sessionMetaData.getEmergency()!=null
				&& fsmContext.sessionMetaData.getEmergency()) {
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime,
					sContext.channelId, TelephonyProviderConstants.EMERGENCY_CALL);
		}

		// Both lookups go to the embedded settings database singleton each time the action runs.
		SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
		InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();

		// An empty string means no party has been seen yet on that side. The first address is
		// stored as it is, and later ones are appended after a ';'.
		String rawFromCli = "";
		String rawToCli = "";
		String mapFromCli = "";
		String mapToCli = "";
		// call type 1..4, upgraded as internal from/to parties are found
		int callType = 1;

		if (fsmContext.sessionMetaData.getParticipants()!=null) {
			Iterator<Participant> pi = fsmContext.sessionMetaData.getParticipants().iterator();
			while (pi.hasNext()) {
				Participant p = pi.next();
				// Each participant's address is used; participants without one are
				// skipped entirely.
				if (p.getAddress()!=null && !p.getAddress().isEmpty()) {
					String rawVal = p.getAddress();
					// The internal-party test below uses this mapped id, not the raw address.
					String mapVal = idMap.getMappedSignallingID(rawVal);
					// A missing originator flag is treated as the "to" side.
					boolean isFrom = ((p.getOriginator()==null) ? false : p.getOriginator());
					if (isFrom) {
						// The comparison is zero only when no from-party has been stored yet.
						if ("".compareTo(rawFromCli) == 0) {
							rawFromCli = rawVal;
							mapFromCli = mapVal;
						} else {
							// For example, from-addresses "a" then "b" give "a;b", and the mapped
							// ids are joined in the same order.
							rawFromCli = rawFromCli + ';' + rawVal;
							mapFromCli = mapFromCli + ';' + mapVal;
						}
						// An internal from-party moves the call type from 1 to 3, and from 2 to 4.
						// An internal to-party moves it from 1 to 2, and from 3 to 4. For example,
						// an internal to-party and then an internal from-party give 1 to 2 to 4.
						// More internal parties on the same side change nothing.
						if (dialPlan.isInternal(mapVal)) {
							if (callType == 1) {
								callType = 3;
							} else {
								if (callType == 2) {
									callType = 4;
								}
							}
						}
					} else {
						if ("".compareTo(rawToCli) == 0) {
							rawToCli = rawVal;
							mapToCli = mapVal;
						} else {
							rawToCli = rawToCli + ';' + rawVal;
							mapToCli = mapToCli + ';' + mapVal;
						}
						if (dialPlan.isInternal(mapVal)) {
							if (callType == 1) {
								callType = 2;
							} else {
								if (callType == 3) {
									callType = 4;
								}
							}
						}
					}
				}
			}
		}

		// This is sent on every accepted update. If there are no usable participants, all four
		// strings are empty and the call type is 1.
		sContext.eventListenerRegistrar.notifyCLI(fsmContext.sessionTime,
				sContext.channelId, rawFromCli, rawToCli, mapFromCli, mapToCli, callType);

		return pass(ipcMsg);
	}


	/**
	 * Unexpected errors take the fail transition, the same as a payload parse error.
	 */
	@Override
	public FsmTransition onThrowable(Throwable t, SessionIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return fail(ipcMsg);
	}	

}
