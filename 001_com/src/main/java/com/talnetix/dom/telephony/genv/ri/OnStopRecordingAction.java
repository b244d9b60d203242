/*
 * Stops recording by telling the media sink to terminate stream ids 0 to size-1 of the recorder
 * audio stream vector. These are the same ids the start-recording action announces. Only the
 * vector's size is read here. Any throwable is logged and takes the fail transition.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.dom.telephony.MediaSink;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OnStopRecordingAction stops the recording on a MediaSink object
 * by terminating each recorder audio stream.
 *
 */
public class OnStopRecordingAction extends FsmPassFailAction<MediaSink> {

	private static Logger fsmLogger =
			LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");

	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;

	/**
	 * Construct an OnStopRecordingAction.
	 */
	public OnStopRecordingAction(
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
	public FsmTransition execute(MediaSink sink) {
		// The terminated ids match the started ones only if the vector's size has not changed
		// since recording started.
		for (int streamId=0; streamId<fsmContext.recorderAudioStreamVector.size(); streamId++) {
			sink.handleTerminateStream(fsmContext.sessionTime, sContext.channelId, streamId);
		}

		return pass(sink);
	}

	
	@Override
	public FsmTransition onThrowable(Throwable t, MediaSink sink) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return fail(sink);
	}
}
