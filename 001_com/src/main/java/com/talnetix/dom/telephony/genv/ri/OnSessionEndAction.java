package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.metadata.SessionMetaDataUtility;
import com.dorlatro.metadata.xml.SessionMetaDataXmlUtility;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ends the session. Stale or duplicate END messages are ignored, while an early END is still
 * accepted.
 */
public class OnSessionEndAction extends FsmPassFailAction<SessionIpcMessage> {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
		
	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
			
	public OnSessionEndAction(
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
		// We are either expecting the END or a duplicate
		if(!sContext.sessionTopicSeqNoValidator.isNextSeqNo(sContext.sessionId, ipcMsg.sequenceNumber)) {
			
			// A gap below 1 is a late or repeated message. A positive gap only logs the message
			// and then goes on to end the session.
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
		
		// Signal end of the stream
		sContext.sessionTopicSeqNoValidator.endSequence(sContext.sessionId);		
		
		// Set the session time from the message
		if(ipcMsg.timeStamp > fsmContext.sessionTime) {
			fsmContext.sessionTime = ipcMsg.timeStamp;
		}

		// We require session meta data for our program - and as we use XML extract each time a data element
		try {
			// A metadata parse error here is only logged. Ending the call must still go ahead, so
			// it does not fail the transition.
			SessionMetaData smd = SessionMetaDataXmlUtility.fromXmlBytes(ipcMsg.messagePayload);
		
			fsmContext.sessionMetaData = SessionMetaDataUtility.mergeSessionMetaData(fsmContext.sessionMetaData, smd);
		}
		catch(JAXBException jaxbEx) {
			fsmLogger.error(sContext.sessionId + ": Cannot extract session meta data", jaxbEx);
		}
				
		// Signal to SUPERV the end of the call
		// But if a call hasn't started, there's no point
		
		if(fsmContext.callStarted) {
			
			// Flush frames
			boolean keepFlushing = true;
			// Each pass sends one frame from every stream, even from streams that are already
			// empty, until none has a frame left. Unlike the shutdown and error actions, this one
			// does not clear the data stream list.
			while(keepFlushing) {
				
				keepFlushing = false;
				
				// Anything left to flush?
				for(int streamId=0; streamId < fsmContext.recorderAudioStreamVector.size(); streamId++) {
					
					GenVAudioStream audioStream = fsmContext.recorderAudioStreamVector.get(streamId);
					
					if(audioStream.hasFrame()) {
						keepFlushing = true;
						break;
					}
				}
				
				if(keepFlushing) {
					
					for(int streamId=0; streamId < fsmContext.recorderAudioStreamVector.size(); streamId++) {
						
						GenVAudioStream audioStream = fsmContext.recorderAudioStreamVector.get(streamId);
											
						sContext.eventListenerRegistrar.notifyMedia(
								fsmContext.sessionTime, 
								sContext.channelId, 
								streamId, 
								audioStream.getFrame(), 
								1);
					}
				} 				
			}
			
			// Close all streams
			for(int streamId=0; streamId < fsmContext.recorderAudioStreamVector.size(); streamId++) {
				// The stream closes and the call complete notice come after all frames have been
				// drained.
				sContext.eventListenerRegistrar.notifyTerminateStream(fsmContext.sessionTime, sContext.channelId, streamId);
			}
			
			// Notify SUPERV of completed call
			sContext.eventListenerRegistrar.notifyCallComplete(fsmContext.sessionTime, sContext.channelId);
		}
		
		// All done
		return(pass(ipcMsg));
	}
	
	@Override
    public FsmTransition onThrowable(Throwable t, SessionIpcMessage ipcMsg) {
		
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(fail(ipcMsg));
    }
}
