/*
 * Starts recording by announcing each recorder audio stream to the given media sink. Each stream's
 * index in the recorder vector is its stream id, sent with the session time and channel id. The
 * stop-recording action terminates the same index range, so the order of that vector is what ties
 * a started stream to its later termination. Any throwable is logged and takes the fail
 * transition.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.dom.telephony.MediaSink;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OnStartRecordingAction starts the recording on a MediaSink object:
 * see OnRecordingConfigAction
 *
 */
public class OnStartRecordingAction extends FsmPassFailAction<MediaSink> {

	private static Logger fsmLogger =
			LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");

	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;

	/**
	 * Construct an OnStartRecordingAction.
	 */
	public OnStartRecordingAction(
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
		// Stream ids are positions 0 to size-1. An empty vector announces nothing and still
		// passes.
		for (int streamId=0; streamId<fsmContext.recorderAudioStreamVector.size(); streamId++) {
			GenVAudioStream audioStream = fsmContext.recorderAudioStreamVector.get(streamId);
			sink.handleNewStream(fsmContext.sessionTime, sContext.channelId,
				streamId, audioStream.getMf());
		}

		return pass(sink);
	}

	
	@Override
	public FsmTransition onThrowable(Throwable t, MediaSink sink) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return fail(sink);
	}
}
