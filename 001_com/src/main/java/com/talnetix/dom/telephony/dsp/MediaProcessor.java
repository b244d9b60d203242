/*
 * Tracks two flags for one channel, processing and recording, and forwards media to the
 * EventListenerRegistrar only while both are set. The first frame of each recording announces a
 * new stream, with the frame size taken from that frame's length. stopRecording announces the end
 * of the stream and re-arms that announcement for the next recording. Sinks that join during a
 * recording get the stream announced directly, and sinks that leave get it terminated. reBoot
 * drops both flags without notifying anyone.
 */
package com.talnetix.dom.telephony.dsp;

import com.talnetix.dom.telephony.MediaSink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Processes recorded media of a single channel and passes streams and
 *  samples on to the registered media listeners.
 */
class MediaProcessor {

  /**
   * A new processor is idle, with newStreamFlag set so that the first frame it forwards announces
   * a stream.
   */
  public MediaProcessor(int channelId) {
    logger.info("MediaProcessor for channel " + Integer.toString(channelId) + " starting.");

    this.channelId = channelId;
    isProcessing = false;
    isRecording = false;
    newStreamFlag = true;
    mediaFormat = new HqvqMediaFormat();

    logger.info("MediaProcessor for channel " + Integer.toString(this.channelId) + " is ready.");
  }
  
  /**
   * Clears both flags but sends no terminate notification and leaves newStreamFlag untouched, so
   * callers that need the terminate must call stopRecording first.
   */
  public void reBoot() {
    isProcessing = false;
    isRecording = false;
  }

  public void setChannelId(int channelId) {
    this.channelId = channelId;
  }

  public void startRecording() {
    if(!isRecording) isRecording = true;
  }
  
  public void stopRecording() {
    if(isRecording) {
      isRecording = false;
      long timeNow = System.currentTimeMillis();
      EventListenerRegistrar.getInstance().notifyTerminateStream(timeNow,channelId, 0);
      
      // Next Recording will be new.
      newStreamFlag = true;
    }
  }

  /**
   * A joining sink is told about the stream only when media is actually flowing, meaning both
   * processing and recording are on.
   */
  public void handleMediaSinkJoined(MediaSink s) {
    if(isProcessing && isRecording) {
      long timeNow = System.currentTimeMillis();
      s.handleNewStream(timeNow, channelId, 0, mediaFormat);
    }
  }

  /**
   * Unlike a join, a leave needs only the recording flag, so a sink is terminated even when
   * processing is off.
   */
  public void handleMediaSinkLeft(MediaSink s) {
    if(isRecording) {
      long timeNow = System.currentTimeMillis();
      s.handleTerminateStream(timeNow, channelId,  0);
    }
  }

  public void startProcessing() {
    if(!isProcessing) {
      isProcessing = true;
      logger.debug("Media processing enabled for channel: " + Integer.toString(channelId));
    }
  }

  public void stopProcessing() {
    if(isProcessing) {
      isProcessing = false;
      logger.debug("Media processing terminated for channel: " + Integer.toString(channelId));
    }
  }

  public void processMedia(long timeStamp, byte[] data) {
    if (isProcessing && isRecording) {
      // Check whether it's a new recording.
      if (newStreamFlag) {
        // The format is fixed once per stream: a 600-byte first frame gives 600, and any other
        // length, such as 160, gives 300. Later frames do not change it, and the same format
        // object is reused and mutated for each new stream.
        if (data.length == 600)
          mediaFormat.frameSize = 600;
        else
          mediaFormat.frameSize = 300;
        
        long timeNow = System.currentTimeMillis();
        EventListenerRegistrar.getInstance().notifyNewStream(timeNow, channelId, 0, mediaFormat);
        newStreamFlag = false;
      }

      EventListenerRegistrar.getInstance().notifyMedia(timeStamp,channelId, 0, data, 1);
    }
  }

  private int channelId;
  /**
   * True until the first frame of a recording is forwarded; only stopRecording sets it back.
   */
  private boolean newStreamFlag;
  private boolean isProcessing;
  private boolean isRecording;
  private HqvqMediaFormat mediaFormat;
  private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.dsp"); 
}
