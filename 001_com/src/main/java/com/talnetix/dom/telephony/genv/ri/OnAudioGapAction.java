/*
 * Turns an audio-gap IPC message into silence on the session audio stream it belongs to. execute
 * first moves the shared session time forward. It then looks up the stream that stream-start
 * handling put in the shared map. Next it checks the message's sequence number against the
 * session's validator before storing it as the last one seen. Missed sequence numbers add silence
 * frames, and the decoded payload duration adds further silence. Messages for unmapped streams and
 * stale or duplicate ones pass with no effect.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.AudioGapPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnAudioGapAction extends FsmPassFailAction<MediaIpcMessage> {
  private static Logger fsmLogger = LoggerFactory
      .getLogger("com.talnetix.dom.telephony.genv.ri");
  private GenVSessionFsmContext fsmContext = null;
  
  private GenVSessionContext sContext = null;

  public OnAudioGapAction(GenVSessionFsmContext fsmContext,
      FsmTransition passTransition, FsmTransition failTransition) {
    super(passTransition, failTransition);
    this.fsmContext = fsmContext;
    sContext = this.fsmContext.sContext;
  }

  @SuppressWarnings("unused")
  @Override
  public FsmTransition execute(MediaIpcMessage ipcMsg) {
    // Session time only moves forward; a message with an older timestamp leaves it unchanged.
    if (ipcMsg.timeStamp > fsmContext.sessionTime)
      fsmContext.sessionTime = ipcMsg.timeStamp;

    Integer ipcStreamNo = new Integer(ipcMsg.streamNumber);
    GenVAudioStream audioStream = fsmContext.sessionAudioStreamMap
        .get(ipcStreamNo);

    // Ignore IPC message for unassigned streams
    if (audioStream == null) {
      return pass(ipcMsg);
    }

    // Evaluate the context of the message
    long seqNoGap = 0; // zero gap means in-sequence frame
    boolean inSequenceFlag = sContext.sessionTopicSeqNoValidator
        .isNextSeqNo(sContext.sessionId, ipcMsg.streamNumber,
            ipcMsg.sequenceNumber);
    if (!inSequenceFlag) {
      seqNoGap = sContext.sessionTopicSeqNoValidator.getSeqNoGap(
          sContext.sessionId, ipcMsg.streamNumber, ipcMsg.sequenceNumber);
      // A gap below 1 counts as stale or duplicate. It returns before setLastSeqNo, so it can
      // never move the stored sequence number backwards.
      if (seqNoGap < 1) {
        fsmLogger.warn(sContext.sessionId + ": "
            + "Stale/duplicate IPC message:" + "\n"
            + ipcMsg.toString());
        return pass(ipcMsg);
      } else {
        fsmLogger.warn(sContext.sessionId + ": " + "Early IPC message:"
            + "\n" + ipcMsg.toString());
      }
    }
    // this statement is reached for an in-sequence IPC message,
    // or for an early IPC message (because presumably intervening
    // messages will arrive in due course)
    sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
        ipcMsg.streamNumber, ipcMsg.sequenceNumber);
    // A gap of N means N-1 numbers were skipped. For example, a gap of 3 adds 2 silence frames,
    // and a gap of exactly 1 adds none.
    if (seqNoGap > 1) {
      fsmLogger.warn(sContext.sessionId + ": "
          + "Media gap of " + (seqNoGap - 1) + " frames in session stream "
          + ipcMsg.streamNumber);
      audioStream.addSilenceFrames(seqNoGap - 1);
    }

    // Get the payload of the current message
    AudioGapPayload ipcMsgPayload = new AudioGapPayload();
    try {
      // Decoding happens after the sequence number is stored, so a payload that fails to decode
      // still advances the sequence.
      ipcMsgPayload.fromByteArray(ipcMsg.messagePayload);
    } catch (IOException e) {
      fsmLogger.error(sContext.sessionId + ": "
          + "Cannot extract IPC payload", e);
      return fail(ipcMsg);
    }
    if (fsmLogger.isDebugEnabled()) {
      fsmLogger.warn(sContext.sessionId + ": " + "Media gap of "
          + ipcMsgPayload.duration + "ms in session stream "
          + ipcMsg.streamNumber);
    }
    // This duration is added on top of any frame-count silence added above for skipped sequence
    // numbers.
    audioStream.addSilenceDuration(ipcMsgPayload.duration);

    return pass(ipcMsg);
  }

  @Override
  public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
    // Any throwable raised while handling the message is logged with the session id and takes the
    // fail transition.
    fsmLogger.error(sContext.sessionId + ": " + "Unexpected", t);
    return fail(ipcMsg);
  }
}
