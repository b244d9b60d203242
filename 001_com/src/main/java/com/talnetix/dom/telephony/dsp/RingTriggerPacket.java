package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

public class RingTriggerPacket implements Packet {

  public RingTriggerPacket(long timeStamp, int channel, boolean startRing) {
    this.timeStamp = timeStamp;
    this.channel = channel;
    this.startRing = startRing;
  }
  
  /**
   * Leaves channel and startRing at defaults until read fills them.
   */
  public RingTriggerPacket(long timeStamp) {
    this.timeStamp = timeStamp;
  }
  
  public long getTimeStamp()  {
    return timeStamp;
  }

  public int getChannel()  {
    return channel;
  }

  public boolean isStartRing()  {
    return startRing;
  }
  
  public int getType() {
    return Packet.PK_RING_TRIGGER;
  }

  public int getLength() {
    return 2;
  }

  public void write(ByteBuffer buff) {
    throw new UnsupportedOperationException();
  }

  /**
   * Reads two bytes: a nonzero first byte means ring start, and the second byte is the channel.
   * That byte is read as unsigned, so values above 127 stay positive.
   */
  public void read(ByteBuffer buff) {
    startRing = buff.get()!=0;
    channel = buff.get() & 0xFF;
  }

  public String toString() {
    String str = "RingTrigger on " + channel;
    str += " startRing=" + startRing;
    return str;
  }

  private int channel;

  private boolean startRing; // true if ring start false if ring stop
  
  private long timeStamp;
}
