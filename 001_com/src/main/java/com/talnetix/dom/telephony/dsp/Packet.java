/*
 * Common contract for packets exchanged with the DSP: a type code taken from the PK_ constants, a
 * byte length, and reading and writing the packet body through a ByteBuffer.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

public interface Packet {
    
  public static final int PK_TRIGGER=1;
  public static final int PK_CLI=2;
  public static final int PK_DTMF=3;
  public static final int PK_RECORDED_DATA=4;
  public static final int PK_PLAYBACK_DATA=5;
  public static final int PK_CHANNEL_SETTINGS=6;
  public static final int PK_ERROR=7;
  public static final int PK_RING_TRIGGER=8;

  
  public int getType();
  public int getLength();
  public void write(ByteBuffer buff);
  public void read(ByteBuffer buff);
  public String toString();  
}
