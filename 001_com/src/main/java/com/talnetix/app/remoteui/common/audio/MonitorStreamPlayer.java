/*
 * Plays audio that arrives over the network on the local host's audio device, for as long as the
 * player is not paused. The constructor starts a HostMediaDevice and then a StreamPacketReceiver
 * bound to the given address and port, with this object as its listener, so the receiver hands
 * packets to handlePacket. Control packets add, change or remove render streams on the device, and
 * media packets are rendered into those streams. pause stops the device and unPause restarts it,
 * while stop also ends packet processing.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.base.audio.HostMediaDevice;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

/**
 * Receives audio packets from a StreamPacketReceiver and plays it on the 
 * local host's audio device.
 */
public class MonitorStreamPlayer implements StreamPacketListener {
  
  private HostMediaDevice hostDevice;
  private StreamPacketReceiver packetReceiver;
  
  /**
   * The device is started first, and a HostMediaDeviceException from it propagates before any
   * socket is opened. If creating or starting the receiver throws IOException, the device is
   * stopped again and the exception is rethrown. The name argument is not read.
   */
  public MonitorStreamPlayer (String name, InetAddress localAddress, int port) throws IOException, HostMediaDeviceException {
    logger.info ("Monitor Stream Player starting on " + 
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
      // roll-back and quit.
      hostDevice.stop();
      hostDevice = null;
      packetReceiver = null;
      logger.error (
        "Can not start a Monitor Stream Player." 
      );

      throw x;
    }

    logger.info ("Monitor Stream Player ready.");
  }

  @Override
  public void handlePacket (StreamPacket packet) {
    // Type 2 packets carry media samples and type 1 packets carry stream control; any other type
    // is only logged.
    switch (packet.getPacketType()) {
      case 2: {
        // received media bits, render them.
        
        // if paused, then sink these bits
        if (isPaused())
          return;
        
        // The cast relies on every type 2 packet being a StreamMediaPacket.
        StreamMediaPacket smp = (StreamMediaPacket)packet;
        // render
        hostDevice.renderMedia(
          smp.getStreamId(), smp.getMediaSamples()
        );
      } break;
      
      case 1: {
        // received media control, set up the render stream
        
        StreamControlPacket scp = (StreamControlPacket)packet;
        // Actions 1, 2 and 3 act on the stream named by the packet's stream id; any other action
        // value is ignored without a log entry.
        switch (scp.getStreamAction()) {
          case 1: {  // add stream
            hostDevice.addStream (
              scp.getStreamId(), scp.getCodeName() 
            );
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
          } break;
        } // inner switch
      } break;
      
      default:
        logger.error (
          "Unknown streaming packet."
        );
    } // outer switch
  }
  
  public void pause () {
    // Setting the flag before stopping the device means handlePacket drops media packets from this
    // point on instead of rendering them to a stopped device.
    paused = true;
    // stop the audio device; incoming media packets are dropped while paused.
    hostDevice.stop();
  }
  
  public void unPause () {
    // restart audio
    try {
      hostDevice.start();
    } catch (HostMediaDeviceException x) {
      // If the device cannot be restarted, the flag stays true, so media packets keep being
      // dropped until a later unPause succeeds.
      logger.error (
        "Can not restart monitoring - audio device in use."
      );

      return;      
    }
    
    paused = false;
  }
  
  public boolean isPaused () {
    return paused;
  }
  
  public void stop () {
    // Marking the player paused makes any packet handled after this call be dropped, and stopping
    // the receiver ends delivery altogether.
    paused = true;

    hostDevice.stop();
    packetReceiver.stopProcessing();
  }
  
  // --[ instance data ]----------------------------------------------------
  private boolean paused = false;
  /**
   * Shared by all instances and logged under the package name.
   */
  private static Logger logger =
    Logger.getLogger ("com.talnetix.app.remoteui.common.audio");
}
