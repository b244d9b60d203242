package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.AudioSegmentPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FSM action for an audio frame on a mapped session stream: fills skipped frames with silence,
 * queues the frame, then drains frames to the recorder.
 */
public class OnAudioSegmentAction extends FsmPassFailAction<MediaIpcMessage> {
  private static Logger fsmLogger = LoggerFactory
      .getLogger("com.talnetix.dom.telephony.genv.ri");
  private GenVSessionFsmContext fsmContext = null;
  
  private GenVSessionContext sContext = null;

  public OnAudioSegmentAction(GenVSessionFsmContext fsmContext,
      FsmTransition passTransition, FsmTransition failTransition) {
    super(passTransition, failTransition);
    this.fsmContext = fsmContext;
    sContext = this.fsmContext.sContext;
  }

  @SuppressWarnings("unused")
  @Override
  public FsmTransition execute(MediaIpcMessage ipcMsg) {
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
      // Stale or duplicate frames are dropped before setLastSeqNo so the recorded sequence number
      // never goes backwards.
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
    // The gap counts the current frame too, so seqNo 10 followed by 13 adds 2 silence frames
    // before the new frame.
    if (seqNoGap > 1) {
      fsmLogger.warn(sContext.sessionId + ": "
          + "Media gap of " + (seqNoGap - 1) + " frames in session stream "
          + ipcMsg.streamNumber);
      audioStream.addSilenceFrames(seqNoGap - 1);
    }

    // Get the payload of the current message
    AudioSegmentPayload ipcMsgPayload = new AudioSegmentPayload();
    try {
      ipcMsgPayload.fromByteArray(ipcMsg.messagePayload);
    } catch (IOException e) {
      fsmLogger.error(sContext.sessionId + ": "
          + "Cannot extract IPC payload", e);
      return fail(ipcMsg);
    }
    audioStream.addFrame(ipcMsgPayload.samples);

    // If we have N audio frames then send recorder the most senior frame
    // of each active stream in sequential order
    boolean okToNotify = true;
    // Each pass sends one frame from every recorder stream, in stream index order, so all channels
    // stay aligned; the loop stops once the condition fails.
    while (okToNotify) {
      // Assumes the vector holds at least one stream; the mapped stream found above was added to
      // it when the stream started.
      if (fsmContext.recorderAudioStreamVector.size() < 2) {
        // One channel mode
        audioStream = fsmContext.recorderAudioStreamVector.get(0);
        // We want 1 clean frame to be disposed
        okToNotify = audioStream.hasFrame();
      } else {
        // Two channel mode
        long maxFrameCnt = 0L;
        for (int streamId = 0; streamId < fsmContext.recorderAudioStreamVector
            .size(); ++streamId) {
          audioStream = fsmContext.recorderAudioStreamVector.get(streamId);
          maxFrameCnt = (audioStream.getFrameCount() > maxFrameCnt) ? audioStream
              .getFrameCount() : maxFrameCnt;
        }
        // We want 5 frames in a stream before we start sending stereo frames
        okToNotify = (maxFrameCnt >= 5) ? true : false;
      }
      if (okToNotify) {
        for (int streamId = 0; streamId < fsmContext.recorderAudioStreamVector
            .size(); ++streamId) {
          audioStream = fsmContext.recorderAudioStreamVector.get(streamId);
          sContext.eventListenerRegistrar.notifyMedia(fsmContext.sessionTime,
              sContext.channelId, streamId, audioStream.getFrame(), 1);
        }
      }
    }

    return pass(ipcMsg);
  }

  @Override
  public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
    fsmLogger.error(sContext.sessionId + ": " + "Unexpected", t);
    return fail(ipcMsg);
  }
}
