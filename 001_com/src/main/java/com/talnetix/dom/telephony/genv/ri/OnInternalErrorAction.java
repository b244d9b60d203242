package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmBasicAction;
import com.dorlatro.fsm.FsmTransition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs on an internal error. If a call was started, it drains the audio, closes each stream and
 * reports the call as complete. The session sequence is ended in every case.
 */
public class OnInternalErrorAction extends FsmBasicAction {

	private static Logger fsmLogger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
	
	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;
	
	public OnInternalErrorAction(
			GenVSessionFsmContext fContext) {
		
		fsmContext = fContext;
		sContext = fsmContext.sContext;
		
	}
	
	public void execute() {
		
		if(fsmContext.callStarted) {
			
			// Start flushing pending audio frames to supervisor
			// We only flush a frame for each stream per each main loop iteration
			
			// Clear our data stream list
			fsmContext.dataStreamList.clear();
			
			// Flush frames
			boolean keepFlushing = true;
			// Each pass sends one frame from every stream, even from streams that are already
			// empty. The loop ends only when no stream has a frame left, so the streams drain in
			// lockstep.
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
				// Streams are closed only after every pending frame has been sent, and the call
				// complete notice follows the stream closes.
				sContext.eventListenerRegistrar.notifyTerminateStream(fsmContext.sessionTime, sContext.channelId, streamId);
			}
			
			// Notify SUPERV of completed call
			sContext.eventListenerRegistrar.notifyCallComplete(fsmContext.sessionTime, sContext.channelId);
		}
		
		// Signal end of sequence for our session topic sequence number validator
		sContext.sessionTopicSeqNoValidator.endSequence(sContext.sessionId);
	}
	
	@Override
    public FsmTransition onThrowable(Throwable t) {
		
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return(super.onThrowable(t));
    }	

}
