package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.DataEventPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a data event on a session stream. Events on streams not in the data stream list pass
 * through untouched, and stale or duplicate events pass without a DTMF notification.
 */
public class OnDataEventAction extends FsmPassFailAction<MediaIpcMessage> {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");

	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
	
	public OnDataEventAction(
			GenVSessionFsmContext fContext,
			FsmTransition passTransition,
			FsmTransition failTransition) {
		
		super(passTransition, failTransition);
		
		fsmContext = fContext;
		sContext = fsmContext.sContext;
		
	}

	@Override
	public FsmTransition execute(MediaIpcMessage ipcMsg) {
				
		// First thing we do is update the session time
		if(ipcMsg.timeStamp > fsmContext.sessionTime) {
			fsmContext.sessionTime = ipcMsg.timeStamp;
		}
		
		// Create the Integer for our stream number
		Integer ipcStreamNo = new Integer(ipcMsg.streamNumber);
		
		// Do we have a matching data stream in our list?
		if(!fsmContext.dataStreamList.contains(ipcStreamNo)) {
			
			// Just pass by - stream is not in our data stream list
			return(pass(ipcMsg));
		}
		
		// Is this the sequence number we're expecting?
		// If not, is it a staled/glitched/duplicate or an early message (out-of-order)
		long seqNoGap = 0;
		// A gap below 1 means the sequence number is at or behind the last one seen. A gap of N
		// means N-1 events were lost, for example last 10 and received 13 gives a gap of 3 and 2
		// lost.
		if(!sContext.sessionTopicSeqNoValidator.isNextSeqNo(sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber)) {
			
			seqNoGap = sContext.sessionTopicSeqNoValidator.getSeqNoGap(sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);
			
			if(seqNoGap < 1) {
				
				fsmLogger.warn(sContext.sessionId + ": Stale/duplicate IPC message:\n" + ipcMsg.toString());
				
				// Ignore and stay in order to continue
				return(pass(ipcMsg));
			} 
			else {
				
				fsmLogger.warn(sContext.sessionId + ": Early IPC message:\n" + ipcMsg.toString());
				
				// Flag lost events for this data stream
				fsmLogger.warn(sContext.sessionId + ": Lost " + (seqNoGap - 1) + " events for session  stream " + ipcMsg.streamNumber);
			}
		}
		
		// Set the last sequence to be the sequence number for this message
		sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);
		
		// Extract the data event payload
		DataEventPayload ipcMsgPayload = new DataEventPayload();
		// The last sequence number is already advanced at this point, so a payload that fails to
		// parse still counts as received.
		try {
			ipcMsgPayload.fromByteArray(ipcMsg.messagePayload);
		}
		catch(IOException ioEx) {
			
			fsmLogger.error(sContext.sessionId + ": Cannot extract IPC payload", ioEx);
			return(fail(ipcMsg));
		}
				
		// Make a digit string from the digit bytes
		String digits = new String(ipcMsgPayload.eventData);

		// Notify a DTMF event
		sContext.eventListenerRegistrar.notifyDTMF(fsmContext.sessionTime, sContext.channelId, digits);
		
		// All done!
		return(pass(ipcMsg));
	}

	@Override
	public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(fail(ipcMsg));
	}	
	
}
