/*
 * Plays a remotely streamed recording on the local audio device and reports progress and end of
 * playback to a single PlaybackTimeListener. Construction starts a HostMediaDevice and then a
 * StreamPacketReceiver on the given address and port, with this object as its packet listener.
 * Media packets are rendered and their time is passed to the listener. Control packets add, change
 * or remove streams and keep a count of open streams, and when a removal brings that count to zero
 * or below, the listener is told end of file. pause here only sets a flag, and the device keeps
 * running until stop.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.base.audio.HostMediaDevice;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class PlaybackStreamPlayer implements StreamPacketListener {
  
  private HostMediaDevice hostDevice;
  private StreamPacketReceiver packetReceiver;
  
  /**
   * If the receiver cannot be opened, the already started device is stopped again and the
   * IOException is rethrown. A failure to start the device propagates before any socket exists.
   * The name argument is not read.
   */
  public PlaybackStreamPlayer (String name, InetAddress localAddress, int port) throws IOException, HostMediaDeviceException {
    logger.info ("Playback Stream Player starting on " + 
      localAddress + ":" + port
    );
    hostDevice = new HostMediaDevice();
    hostDevice.start();     // throws HostMediaDeviceException

    InetSocketAddress address = new InetSocketAddress(
      localAddress, port
    );
    try {
      packetReceiver = new StreamPacketReceiver(address);
      packetReceiver.setPacketListener(this);
      packetReceiver.startProcessing();
    } catch (IOException x) {
      // clean-up and get out.
      hostDevice.stop();
      hostDevice = null;      
      packetReceiver = null;
      logger.error (
        "Can not start a Playback Stream Player." 
      );

      throw x;
    }
    
    logger.info ("Playback Stream Player ready.");
  }
  
  public void addPlaybackTimeListener (PlaybackTimeListener listener) {
    // Only one listener is kept: a second call replaces the first, and passing null turns the
    // callbacks off.
    this.listener = listener;
  }
  
  @Override
  public void handlePacket (StreamPacket packet) {
    switch (packet.getPacketType()) {
      case 2: {
        // received media bits, render them.
        
        // if paused, then sink these bits
        if (isPaused())
          return;
        
        StreamMediaPacket smp = (StreamMediaPacket)packet;
        // render
        hostDevice.renderMedia(
          smp.getStreamId(), smp.getMediaSamples()
        );
        if (listener != null) {
          // Listener exceptions are caught and logged so that a throwing listener never propagates
          // out of handlePacket.
          try {
            // The time is reported only after the samples are handed to the device, and only for
            // packets that were not dropped while paused.
            listener.currentPlaybackTime (smp.getTime());
          } catch (Throwable t) {
            logger.error (
              "Unexpected: " + t.getMessage(), t
            );
          }
        }
      } break;
      
      case 1: {
        // received media control, set up the render stream
        
        StreamControlPacket scp = (StreamControlPacket)packet;
        switch (scp.getStreamAction()) {
          case 1: {  // add stream
            hostDevice.addStream (
              scp.getStreamId(), scp.getCodeName() 
            );
            
            // streamCnt counts streams added minus streams removed, and a change leaves it as it
            // is.
            streamCnt++;
          } break;
            
          case 2: {  // change stream
            hostDevice.changeStream (
              scp.getStreamId(), scp.getCodeName()
            );
          } break;
            
          case 3: {  // remove stream
            hostDevice.removeStream (
              scp.getStreamId()
            );
            // For example, two adds then two removes give 2, 1, 0, and the second removal triggers
            // handleEndOfFile.
            streamCnt--;
            
            // removing the last stream is treated as end-of-file
            if (streamCnt <= 0 && listener != null) {
              // If extra removes push the count to -1, it is reset to 0 so the next add gives 1.
              // This only happens when a listener is set, so without one the count can stay
              // negative.
              streamCnt = 0;
              try {
                listener.handleEndOfFile();
              } catch (Throwable t) {
                logger.error (
                  "Unexpected: " + t.getMessage(), t
                );
              }
            }
          } break;
        }
      } break;
      
      default:
        logger.error (
          "Unknown streaming packet."
        );
    }
  }
  
  public void pause () {
    // Only media packets are dropped while paused, and control packets are still applied, so the
    // stream count stays in step with the sender.
    paused = true;
  }
  
  public void unPause () {
    paused = false;
  }
  
  public boolean isPaused () {
    return paused;
  }

  public void stop () {
    paused = true;

    // The flag set above makes late media packets be dropped; then the device is stopped and
    // packet processing ends.
    hostDevice.stop();
    packetReceiver.stopProcessing();
  }
  
  // --[ instance data ]----------------------------------------------------
  private PlaybackTimeListener listener = null;
  private int streamCnt = 0;
  private boolean paused = false;
  private static Logger logger =
    Logger.getLogger ("com.talnetix.app.remoteui.common.audio");
}
