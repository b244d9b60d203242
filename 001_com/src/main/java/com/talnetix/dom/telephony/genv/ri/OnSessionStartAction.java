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

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the call. It merges metadata, reports the new call and its call types, then reports the
 * FROM and TO CLIs along with an internal or external classification.
 */
public class OnSessionStartAction extends FsmPassFailAction<SessionIpcMessage> {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
	
	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
	
	
	public OnSessionStartAction(
			GenVSessionFsmContext fContext,
			FsmTransition passTransition,
			FsmTransition failTransition) {
		
		super(passTransition, failTransition);
		
		fsmContext = fContext;
		sContext = fsmContext.sContext;
		
	}

	@Override
	public FsmTransition execute(SessionIpcMessage ipcMsg) {
		
		// Is this the sequence number we're expecting?
		// If not, is it a late message? If yes, it is stale so we ignore it
		// (we don't need to worry about them filling in the gap!)
		// We are either expecting the START or a duplicate
		if(!sContext.sessionTopicSeqNoValidator.isNextSeqNo(sContext.sessionId, ipcMsg.sequenceNumber)) {
			
			// A gap below 1 is a late or repeated message and is ignored. An early START is still
			// accepted.
			long seqNoGap = sContext.sessionTopicSeqNoValidator.getSeqNoGap(sContext.sessionId, ipcMsg.sequenceNumber);
			
			if(seqNoGap < 1) {
				
				fsmLogger.warn(sContext.sessionId + ": Stale/duplicate IPC message:\n" + ipcMsg.toString());
				
				// Stay in order to continue
				return(pass(ipcMsg));
			} 
			else {
				
				fsmLogger.warn(sContext.sessionId + ": Early IPC message:\n" + ipcMsg.toString());
			}
		}
		
		// Set the last sequence to be the sequence number for this message
		sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId, ipcMsg.sequenceNumber);
		
		// Set the session time from the message
		if(ipcMsg.timeStamp > fsmContext.sessionTime) {
			fsmContext.sessionTime = ipcMsg.timeStamp;
		}

		// We are prepared to handle having local meta data
		if((ipcMsg.messagePayload != null) && (ipcMsg.messagePayload.length > 0)) {
			
			// We require session meta data for our program - and as we use XML extract each time a data element
			try {
				// The announcement's metadata is merged with this message's payload. An empty or
				// null payload keeps the announcement's metadata as it is.
				SessionMetaData smd = SessionMetaDataXmlUtility.fromXmlBytes(ipcMsg.messagePayload);
			
				fsmContext.sessionMetaData = SessionMetaDataUtility.mergeSessionMetaData(fsmContext.sessionMetaData, smd);
			}
			catch(JAXBException jaxbEx) {
				fsmLogger.error(sContext.sessionId + ": Cannot extract session meta data", jaxbEx);
				return(fail(ipcMsg));
			}
		}
		
		// Signal to SUPERV of a new call
		sContext.eventListenerRegistrar.notifyNewCall(fsmContext.sessionTime, sContext.channelId);

		// Track we have started
		fsmContext.callStarted = true;		
		
		// Send the call type (1003 multicast, 1002 broadcast, 1001 emergency)
		if((fsmContext.sessionMetaData.getMulticast() != null) && (fsmContext.sessionMetaData.getMulticast())) {
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime, sContext.channelId, TelephonyProviderConstants.MULTICAST_CALL);
		}
		if((fsmContext.sessionMetaData.getBroadcast() != null) && (fsmContext.sessionMetaData.getBroadcast())) {
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime, sContext.channelId, TelephonyProviderConstants.BROADCAST_CALL);
		}
		if((fsmContext.sessionMetaData.getEmergency() != null) && (fsmContext.sessionMetaData.getEmergency())) {
			sContext.eventListenerRegistrar.notifyCallType(fsmContext.sessionTime, sContext.channelId, TelephonyProviderConstants.EMERGENCY_CALL);
		}
			
	    // Now call the CLI callback (even if there is no CLI)
	    SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
	    InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();

	    // Scan for the FROM and TO CLIs
	    String rawFromCli = "";
	    String rawToCli = "";
	    String mapFromCli = "";
	    String mapToCli = "";
	    
	    // 1: neither side internal, 3: FROM internal, 2: TO internal, 4: both internal
	    int callType = 1;
	    
	    // We need to be a bit careful here as we may not have any participants!
	    if(fsmContext.sessionMetaData.getParticipants() != null) {
		    // Each participant's address is used. A participant without an address is
		    // skipped.
		    for(final Participant p : fsmContext.sessionMetaData.getParticipants()) {
		    	
		    	if((p.getAddress() != null) && (!p.getAddress().isEmpty())) {
		    		
		    		String rawVal = p.getAddress();
		    		String mapVal = idMap.getMappedSignallingID(rawVal);
		    		
		        	// A null originator flag counts as TO.
		        	boolean isFrom = p.getOriginator() == null ? false : p.getOriginator();
		        	
		        	if(isFrom) {
		        		
		        		// FROM participant
		        		
		        		if("".compareTo(rawFromCli) == 0) {
		        			
		        			rawFromCli = rawVal;
		        			mapFromCli = mapVal;
		        		}
		        		else {
		        			// Several participants on one side are joined with ";", raw and mapped
		        			// values alike, for example "a;b".
		        			rawFromCli = rawFromCli + ";" + rawVal;
		        			mapFromCli = mapFromCli + ";" + mapVal;
		        		}
		        		
		        		// Are we internal or external?
		        		if(dialPlan.isInternal(mapVal)) {
		        			
		        			// The call type is built up one side at a time: 1 to 3 when FROM is
		        			// internal, 2 to 4 when FROM is internal and TO already was. A
		        			// repeated internal FROM leaves 3 or 4 unchanged.
		        			if(callType == 1) {
		        				callType = 3;
		        			}
		        			else if(callType == 2) {
		        				callType = 4;
		        			}
		        		}
		        	} else {
		        		if("".compareTo(rawToCli) == 0) {
		        			
		        			rawToCli = rawVal;
		        			mapToCli = mapVal;
		        		}
		        		else {
		        			rawToCli = rawToCli + ";" + rawVal;
		        			mapToCli = mapToCli + ";" + mapVal;
		        		}
		        		
		        		// Are we internal or external?
		        		if(dialPlan.isInternal(mapVal)) {
		        			
		        			// The TO side mirrors this: 1 to 2 when TO is internal, 3 to 4 when TO
		        			// is internal and FROM already was.
		        			if(callType == 1) {
		        				callType = 2;
		        			}
		        			else if(callType == 3) {
		        				callType = 4;
		        			}
		        		}        		
		        	}
		    	}
		    }
	    }

	    // Note - the FROM/MAPPEDFROM/TO/MAPPEDTO are either '' or the collected values
	    sContext.eventListenerRegistrar.notifyCLI(fsmContext.sessionTime, sContext.channelId, rawFromCli, rawToCli, mapFromCli, mapToCli, callType);	
		
		// notifyCLI is sent even when there are no participants. In that case all four CLIs are
		// empty and the call type is 1.
		return(pass(ipcMsg));
	}
	
	@Override
	public FsmTransition onThrowable(Throwable t, SessionIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(fail(ipcMsg));
	}
}
