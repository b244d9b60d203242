/*
 * Encoder bound to one native OPUS encoder handle, keeping the settings it was created with. The
 * constructor rejects any sampling rate other than 8000, 16000, 24000 or 48000, any channel count
 * other than 1 or 2, and any bit rate outside the eight listed values. These are the same checks
 * OPUSBridge.allocateEncoder makes before it creates a handle. encode passes the handle and input
 * range to the shared OPUSBridge instance, whose lock serializes it with every other native
 * request.
 */
package com.dorlatro.codec.opus;

import com.dorlatro.codec.Encoder;

public class OPUSEncoder implements Encoder {

  private long id;

  private int fs;

  private int channels;

  boolean isMusic;
  int bitRate;
  

  public OPUSEncoder(long id, int fs, int channels, boolean isMusic,int bitRate) {
    if (fs != 8000 && fs != 16000 && fs != 24000 && fs != 48000) {
      throw new IllegalArgumentException("Invalid sampling rate: " + fs);
    }
    if (channels != 1 && channels != 2) {
      throw new IllegalArgumentException("Invalid number of channels: " + channels);
    }
    if (bitRate != 8000 && bitRate != 16000 && bitRate != 32000 && bitRate != 48000 && bitRate != 64000 
	    && bitRate != 96000 && bitRate != 128000 && bitRate != 256000)
	  {
      throw new IllegalArgumentException("Invalid bit rate: " + bitRate);
    }

    this.id = id;
    this.fs = fs;
    this.channels = channels;
    this.isMusic = isMusic;
    this.bitRate = bitRate;
  }

  public long getId() {
    return id;
  }
  
  public int getFs() {
    return fs;
  }

  public int getChannels() {
    return channels;
  }
  
  public boolean isMusic() {
    return isMusic;
  }
  
  public int getBitRate() {
    return bitRate;
  }

  @Override
  public byte[] encode(byte[] source, int sourceOffset, int bytesToEncode) {
    return OPUSBridge.getInstance().encode(id, source, sourceOffset, bytesToEncode);
  }
}
