/*
 * Registers a newly started session audio stream with the recorder, mapping at most two session
 * streams onto recorder streams 0 and 1. execute decodes the start payload and converts its format
 * to a recorder MediaFormat. It rejects unsupported codecs, and frame sizes that differ from any
 * stream already mapped. The outcome then depends on how many recorder streams exist and which are
 * active. New recorder streams are appended to the shared recorder vector, keyed by session stream
 * number in the shared map, and announced to listeners. An inactive recorder stream is reused when
 * the new format matches. Each accepted stream seeds the sequence validator with the message's
 * sequence number, so gap and segment handling measure from it.
 */
package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.base.audio.MediaFormat;
import com.dorlatro.fsm.FsmPassFailAction;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.ipc.topic.session.AudioStreamStartPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnAudioStreamStartAction extends FsmPassFailAction<MediaIpcMessage> {
  private static Logger fsmLogger = LoggerFactory
      .getLogger("com.talnetix.dom.telephony.genv.ri");
  private GenVSessionFsmContext fsmContext = null;
  
  private GenVSessionContext sContext = null;

  /**
   * Maps the payload codec to the recorder's codec name and copies the channel count, sample rate
   * and bits per sample. Any codec other than the three listed returns null, which execute treats
   * as unsupported.
   */
  private MediaFormat getMediaFormat(AudioMediaFormat amf) {
    MediaFormat mf = new MediaFormat();
    switch (amf.codecType) {
    case G711A:
      mf.codec = "PCMA";
      break;
    case G711U:
      mf.codec = "PCMU";
      break;
    case AMBE_34:
      mf.codec = "AMBE_VRP";
      break;
    default:
      return null;
    }
    mf.noOfChannels = amf.noOfChannels;
    // frameSize holds samples per frame as computed from the whole format, and it is the value
    // compared between streams below.
    mf.frameSize = AudioMediaFormatUtility.getSamplesPerFrame(amf);
    mf.sampleRate = amf.sampleRate;
    mf.sampleSize = amf.bitsPerSample;
    return mf;
  }

  public OnAudioStreamStartAction(GenVSessionFsmContext fsmContext,
      FsmTransition passTransition, FsmTransition failTransition) {
    super(passTransition, failTransition);
    this.fsmContext = fsmContext;
    sContext = this.fsmContext.sContext;
  }

  @SuppressWarnings({ "unused", "static-access" })
  @Override
  public FsmTransition execute(MediaIpcMessage ipcMsg) {
    // Session time only moves forward, and the value reached here is the time sent with new-stream
    // notifications.
    if (ipcMsg.timeStamp > fsmContext.sessionTime)
      fsmContext.sessionTime = ipcMsg.timeStamp;

    // Get the payload of the current message
    AudioStreamStartPayload ipcMsgPayload = new AudioStreamStartPayload();
    try {
      ipcMsgPayload.fromByteArray(ipcMsg.messagePayload);
    } catch (IOException e) {
      fsmLogger.error(sContext.sessionId + ": "
          + "Cannot extract IPC payload", e);
      // A payload that fails to decode takes the fail transition before anything is mapped or
      // announced.
      return fail(ipcMsg);
    }

    // Get recorder compatible media format. Its genv compatibility will be
    // checked separately
    MediaFormat mediaFormat = getMediaFormat(ipcMsgPayload.mediaFormat);
    // Ignore stream with unsupported codec
    if (mediaFormat == null) {
      fsmLogger.warn(sContext.sessionId + ": " + "Ignoring stream "
          + ipcMsg.streamNumber + " with unsupported format: "
          + ipcMsgPayload.mediaFormat);
      // The stream never enters the session map, so its later gap and segment messages find no
      // stream and pass unhandled.
      return pass(ipcMsg);
    }
    // Ignore streams with different frame size
    int streamCnt = fsmContext.recorderAudioStreamVector.size();
    // The new stream must match the samples per frame of every recorder stream already present,
    // inactive ones included. The first stream always passes because the vector is empty.
    for (int streamId = 0; streamId < streamCnt; ++streamId) {
      GenVAudioStream audioStream = fsmContext.recorderAudioStreamVector
          .get(streamId);
      if (mediaFormat.frameSize != audioStream.getMf().frameSize) {
        fsmLogger.warn(sContext.sessionId + ": " + "Ignoring stream "
            + ipcMsg.streamNumber + " with different frame duration: "
            + ipcMsgPayload.mediaFormat);
        return pass(ipcMsg);
      }
    }

    // Map the stream as follows:
    // Always assign 0 to first stream, regardless of number/position
    // Assign 1 to second stream if stream 0 is still active
    // Ignore further streams
    GenVAudioStream audioStream;
    GenVAudioStream audioStreamZero;
    GenVAudioStream audioStreamOne;
    // streamCnt is read before any add, so at most one branch runs. A count above two matches no
    // branch and the message passes without mapping.
    if (streamCnt <= 0) {
      // No stream mapped so far
      sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
          ipcMsg.streamNumber, ipcMsg.sequenceNumber);
      // Assign GenV stream 0
      audioStream = new GenVAudioStream(ipcMsgPayload.mediaFormat, mediaFormat);
      // Keying by session stream number lets gap and segment messages find this stream. Its
      // position in the recorder vector becomes its recorder stream id.
      fsmContext.sessionAudioStreamMap.put(new Integer(ipcMsg.streamNumber),
          audioStream);
      fsmContext.recorderAudioStreamVector.add(audioStream);
      if (fsmLogger.isDebugEnabled()) {
        fsmLogger.debug(sContext.sessionId + ": "
            + "Start of session audio stream: " + ipcMsg.streamNumber);
        fsmLogger.debug(sContext.sessionId + ": "
            + "GenV audio stream 0, media format: " + mediaFormat.toString());
      }
      sContext.eventListenerRegistrar.notifyNewStream(fsmContext.sessionTime,
          sContext.channelId, 0, mediaFormat);
    } else if (streamCnt == 1) {
      audioStreamZero = fsmContext.recorderAudioStreamVector.get(0);
      // With stream 0 active, the second stream gets its own recorder stream without a format
      // comparison. The frame-size check above is its only compatibility test.
      if (audioStreamZero.isActive()) {
        // Stream 0 is active so ignore any compatibility
        sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
            ipcMsg.streamNumber, ipcMsg.sequenceNumber);
        // Assign GenV stream 1
        audioStream = new GenVAudioStream(ipcMsgPayload.mediaFormat,
            mediaFormat);
        fsmContext.sessionAudioStreamMap.put(new Integer(ipcMsg.streamNumber),
            audioStream);
        // Appended at index 1, which matches the id passed to notifyNewStream below.
        fsmContext.recorderAudioStreamVector.add(audioStream);
        if (fsmLogger.isDebugEnabled()) {
          fsmLogger.debug(sContext.sessionId + ": "
              + "Start of session audio stream: " + ipcMsg.streamNumber);
          fsmLogger.debug(sContext.sessionId + ": "
              + "GenV audio stream 1, media format: " + mediaFormat.toString());
        }
        sContext.eventListenerRegistrar.notifyNewStream(fsmContext.sessionTime,
            sContext.channelId, 1, mediaFormat);
      } else {
        // Stream 0 is inactive so check compatibility
        if (audioStreamZero.getAmf().isSameAs(ipcMsgPayload.mediaFormat)) {
          // Re-assign GenV stream 0
          sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
              ipcMsg.streamNumber, ipcMsg.sequenceNumber);
          // The new session stream number now points to the existing stream object, so it keeps
          // recorder id 0 and its first announced format.
          fsmContext.sessionAudioStreamMap.put(new Integer(ipcMsg.streamNumber),
              audioStreamZero);
          // Reuse reactivates the stream with this message's timestamp and sends no new-stream
          // notification.
          audioStreamZero.setActive(true, ipcMsg.timeStamp);
          if (fsmLogger.isDebugEnabled()) {
            fsmLogger.debug(sContext.sessionId + ": "
                + "Start of session audio stream: " + ipcMsg.streamNumber);
            fsmLogger.debug(sContext.sessionId + ": "
                + "GenV audio stream 0 re-assigned, media format: "
                + mediaFormat.toString());
          }
        } else {
          // Ignore incompatible stream
          fsmLogger.warn(sContext.sessionId + ": "
              + "Ignoring session stream " + ipcMsg.streamNumber
              + ", incompatible media format: " + mediaFormat.toString());
        }
      }
    } else if (streamCnt == 2) {
      audioStreamZero = fsmContext.recorderAudioStreamVector.get(0);
      audioStreamOne = fsmContext.recorderAudioStreamVector.get(1);
      // Stream 0 has priority. When it is inactive, only it is considered for reuse, even if
      // stream 1 is also inactive. Stream 1 can be reused only while stream 0 is active.
      if (audioStreamZero.isActive()) {
        if (!audioStreamOne.isActive()) {
          // Stream 0 active, Stream 1  is inactive, so check compatibility
          if (audioStreamOne.getAmf().isSameAs(ipcMsgPayload.mediaFormat)) {
            // Re-assign GenV stream 1
            sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
                ipcMsg.streamNumber, ipcMsg.sequenceNumber);
            fsmContext.sessionAudioStreamMap.put(new Integer(
                ipcMsg.streamNumber), audioStreamOne);
            audioStreamOne.setActive(true, ipcMsg.timeStamp);
            if (fsmLogger.isDebugEnabled()) {
              fsmLogger.debug(sContext.sessionId + ": "
                  + "Start of session audio stream: " + ipcMsg.streamNumber);
              fsmLogger
                  .debug(sContext.sessionId + ": "
                      + "GenV audio stream 1 re-assigned, media format: "
                      + mediaFormat.toString());
            }
          } else {
            // Ignore incompatible stream
            fsmLogger.warn(sContext.sessionId + ": "
                + "Ignoring session stream " + ipcMsg.streamNumber
                + ", incompatible media format: " + mediaFormat.toString());
          }
        } else {
          // Both recorder streams are active, so a third session stream is not mapped and its
          // messages will be ignored.
          fsmLogger.warn(sContext.sessionId + ": "
              + "Ignoring session stream " + ipcMsg.streamNumber
              + ", too many active streams");
        }
      } else {
        // Stream 0 inactive so check compatibility
        if (audioStreamZero.getAmf().isSameAs(ipcMsgPayload.mediaFormat)) {
          // Re-assign GenV stream 0
          sContext.sessionTopicSeqNoValidator.setLastSeqNo(sContext.sessionId,
              ipcMsg.streamNumber, ipcMsg.sequenceNumber);
          fsmContext.sessionAudioStreamMap.put(new Integer(ipcMsg.streamNumber),
              audioStreamZero);
          audioStreamZero.setActive(true, ipcMsg.timeStamp);
          if (fsmLogger.isDebugEnabled()) {
            fsmLogger.debug(sContext.sessionId + ": "
                + "Start of session audio stream: " + ipcMsg.streamNumber);
            fsmLogger.debug(sContext.sessionId + ": "
                + "GenV audio stream 0 re-assigned, media format: "
                + mediaFormat.toString());
          }
        } else {
          // Ignore incompatible stream
          fsmLogger.warn(sContext.sessionId + ": "
              + "Ignoring session stream " + ipcMsg.streamNumber
              + ", incompatible media format: " + mediaFormat.toString());
        }
      }
    }

    // Every ignore path also ends here with pass, so rejected streams never fail the state
    // machine.
    return pass(ipcMsg);
  }

  @Override
  public FsmTransition onThrowable(Throwable t, MediaIpcMessage ipcMsg) {
    // Any throwable raised while mapping the stream is logged with the session id and takes the
    // fail transition.
    fsmLogger.error(sContext.sessionId + ": " + "Unexpected", t);
    return fail(ipcMsg);
  }
}
