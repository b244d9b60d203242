/*
 * Wraps a caller-supplied array as playback data. write copies the array into the buffer, and read
 * fills the same array in place, so the constructor's array fixes the length.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

public class PlaybackDataPacket implements Packet {
  public PlaybackDataPacket(byte[] data) {
    this.data = data;
  }

  public int getType() {
    return Packet.PK_PLAYBACK_DATA;
  }

  public int getLength() {
    return data.length;
  }

  public void write(ByteBuffer buff) {
    buff.put(data);
  }

  public void read(ByteBuffer buff) {
    // Reads exactly data.length bytes, and BufferUnderflowException is thrown if fewer remain.
    buff.get(data);
  }

  public String toString() {
    return "DataPacket"+ getLength();
  }

  private byte[] data;

}
