package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.DataStreamStartPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.media.DataCodecType;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers a data stream for DTMF handling. Only TELEPHONE_EVENT streams are added to the data
 * stream list, so events on any other codec are passed by in OnDataEventAction.
 */
public class OnDataStreamStartAction extends FsmPassFailAction<MediaIpcMessage> {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
	
	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
	
	public OnDataStreamStartAction(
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
		
		// Create an Integer for our data stream number
		Integer ipcStreamNo = new Integer(ipcMsg.streamNumber);

		// Extract the data stream start payload
		DataStreamStartPayload ipcMsgPayload = new DataStreamStartPayload();
		// A payload that cannot be parsed fails the transition before the stream is registered or
		// its sequence number is recorded.
		try {
			ipcMsgPayload.fromByteArray(ipcMsg.messagePayload);
		}
		catch(IOException ioEx) {
			
			fsmLogger.error(sContext.sessionId + ": Cannot extract IPC payload", ioEx);
			return(fail(ipcMsg));
		}
		
		// Let's make sure we support the data format for this stream
		// TO-DO: Extend to support other data formats!
		if(ipcMsgPayload.mediaFormat.codecType != DataCodecType.TELEPHONE_EVENT) {
			
			// An unsupported stream still passes. Its sequence number is not recorded and it never
			// joins the data stream list.
			fsmLogger.warn(sContext.sessionId + ": Unsupported data codec, ignoring session stream " + ipcMsg.streamNumber);
			return(pass(ipcMsg));
		}
		
		// Set the last sequence to be the sequence number for this message
		sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);
		
		// Add the stream to our list
		fsmContext.dataStreamList.add(ipcStreamNo);
		
		// Log that we have started a supported stream in debug
		if(fsmLogger.isDebugEnabled()) {
			fsmLogger.debug(sContext.sessionId + ": Start of session data stream: " + ipcMsg.streamNumber + ", " + "data format: TELEPHONE_EVENT");
		}
		
		return(pass(ipcMsg));
	}

	@Override
	public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(fail(ipcMsg));
	}
	
}
