/*
 * Decoder bound to one native OPUS decoder handle. The constructor checks the sampling rate (8000,
 * 16000, 24000 or 48000) and the channel count (1 or 2). decode passes the handle and input range
 * to the shared OPUSBridge instance, which runs the native call under its lock.
 */
package com.dorlatro.codec.opus;

import com.dorlatro.codec.Decoder;

public class OPUSDecoder implements Decoder {

  private long id;

  private int fs;

  private int channels;

  public OPUSDecoder(long id, int fs, int channels) {
    if (fs != 8000 && fs != 16000 && fs != 24000 && fs != 48000) {
      throw new IllegalArgumentException("Invalid sampling rate: " + fs);
    }
    if (channels != 1 && channels != 2) {
      throw new IllegalArgumentException("Invalid number of channels: " + channels);
    }

    this.id = id;
    this.fs = fs;
    this.channels = channels;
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

  @Override
  public byte[] decode(byte[] source, int sourceOffset, int bytesToDecode) {
    return OPUSBridge.getInstance().decode(id, source, sourceOffset, bytesToDecode);
  }
}
