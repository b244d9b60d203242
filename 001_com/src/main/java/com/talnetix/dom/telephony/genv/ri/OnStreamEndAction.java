/*
 * Handles the end of one media stream in a session. Ends for streams that are neither a known
 * audio nor a known data stream are passed without effect. Stale or duplicate messages are
 * filtered by the per-stream sequence number. The stream is then retired. A data stream is dropped
 * from the data stream list. An audio stream is padded with silence for any missing frames, marked
 * inactive and removed from the audio stream map. Session time only moves forward, and any
 * throwable takes the fail transition.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OnStreamEndAction handles the end of a IPC stream:
 * a data stream is removed from the data stream list;
 * an audio stream is marked as inactive and removed from
 * the session audio stream map.
 *
 */
public class OnStreamEndAction extends FsmPassFailAction<MediaIpcMessage> {

	private static Logger fsmLogger =
			LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");

	private GenVSessionFsmContext fsmContext;
	private GenVSessionContext sContext;

	/**
	 * Construct an OnStreamEndAction.
	 */
	public OnStreamEndAction(
			GenVSessionFsmContext fsmContext,
			FsmTransition passTransition,
			FsmTransition failTransition) {
		super(passTransition, failTransition);
		this.fsmContext = fsmContext;
		sContext = this.fsmContext.sContext;
	}

	@Override
	public FsmTransition execute(MediaIpcMessage ipcMsg) {
		// session time:
		if (ipcMsg.timeStamp > fsmContext.sessionTime) {
			// only update time if greater than current time
			fsmContext.sessionTime = ipcMsg.timeStamp;
		}

		// This one boxed key is used for the map lookup and for the data stream list checks and
		// removal.
		Integer ipcStreamNo = new Integer(ipcMsg.streamNumber);

		GenVAudioStream audioStream =
				fsmContext.sessionAudioStreamMap.get(ipcStreamNo);

		// The unknown-stream check comes before the sequence check, so an end for an unknown
		// stream never updates the validator.
		if (audioStream==null
				&& !fsmContext.dataStreamList.contains(ipcStreamNo)) {
			// unknown stream: skip this stream end
			return pass(ipcMsg);
		}

		// The gap stays 0 when the number is the expected next one, so no loss warning and no
		// silence padding follow.
		long seqNoGap = 0;
		if (!sContext.sessionTopicSeqNoValidator.isNextSeqNo(
				sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber)) {
			seqNoGap 
				= sContext.sessionTopicSeqNoValidator.getSeqNoGap(
						sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);
			if (seqNoGap<1) {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Stale/duplicate IPC message:\n" + ipcMsg.toString());
				return pass(ipcMsg);
			} else {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Early IPC message:\n" + ipcMsg.toString());
				// accepted as the stream end
			}
		}

		sContext.sessionTopicSeqNoValidator.setLastSeqNo(
				sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);

		// A stream in the data stream list takes this branch even if it also appears in the audio
		// map.
		if (fsmContext.dataStreamList.contains(ipcStreamNo)) {

			if (seqNoGap>1) {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Lost " + (seqNoGap-1)
						+ " events for session stream " + ipcMsg.streamNumber);
			}
			if (fsmLogger.isDebugEnabled()) {
				fsmLogger.debug(sContext.sessionId + ":"
						+ " End of session data stream: " + ipcMsg.streamNumber);
			}
			fsmContext.dataStreamList.remove(ipcStreamNo);

		} else {

			if (seqNoGap>1) {
				fsmLogger.warn(sContext.sessionId + ":"
						+ " Media gap of " +  (seqNoGap-1)
						+ " frames in session stream " + ipcMsg.streamNumber);
				// The gap counts one past the missing frames. For example, a gap of 3 pads 2
				// silence frames before the stream is closed.
				audioStream.addSilenceFrames(seqNoGap-1);
			}
			if (fsmLogger.isDebugEnabled()) {
				fsmLogger.debug(sContext.sessionId + ":"
						+ " End of session audio stream: " + ipcMsg.streamNumber);
			}
			// The stream is closed at the message's own timestamp, not at the session time, which
			// may be later.
			audioStream.setActive(false, ipcMsg.timeStamp);
			fsmContext.sessionAudioStreamMap.remove(ipcStreamNo);
		}

		return pass(ipcMsg);
	}

	@Override
	public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
		fsmLogger.error(sContext.sessionId + ": Unexpected", t);
		return fail(ipcMsg);
	}	
}
