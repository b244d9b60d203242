/*
 * Wraps one CPPBridge, created in the constructor, that playback control and audio data both pass
 * through: enabling or disabling sets the bridge's playback flag, and each byte buffer is sent to
 * it as a PlaybackDataPacket.
 */
package com.talnetix.dom.telephony.dsp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Java wrapper for the player.
 * 
 */
public class DspPlayer 
{
  public DspPlayer()
  {
    logger.info("DSP Player starting.");
        
    cppBridge = new CPPBridge();
    
    logger.info("DSP Player ready.");
  }
  
  public void enablePlayback()
  {
    cppBridge.setPlayback(true);
  }
  
  public void disablePlayback()
  {
    cppBridge.setPlayback(false);
  }
  
  public void addPlaybackData(byte[] buffer)
  {
    // The buffer is handed to the packet as is, with no check for null or empty.
    cppBridge.sendPacket(new PlaybackDataPacket(buffer));
  }
  
  private CPPBridge cppBridge;

  // logging
  private static Logger logger = LoggerFactory.getLogger(
    "com.talnetix.dom.telephony.dsp");
}
