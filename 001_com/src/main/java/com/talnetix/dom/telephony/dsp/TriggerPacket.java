package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

public class TriggerPacket implements Packet {

  public TriggerPacket(long timeStamp, int channel, boolean startCall) {
    this.timeStamp = timeStamp;
    this.channel = channel;
    this.startCall = startCall;
    fromDsp = true;
  }
  
  /**
   * Channel and startCall stay at defaults until read fills them; fromDsp is true by default.
   */
  public TriggerPacket(long timeStamp) {
    this.timeStamp = timeStamp;
    fromDsp = true;
  }
  
  public long getTimeStamp()  {
    return timeStamp;
  }

  public int getChannel()  {
    return channel;
  }

  public boolean isStartCall()  {
    return startCall;
  }

  public boolean isFromDsp() {
      return fromDsp;
  }
  
  public void setFromDsp(boolean fromDsp) {
      this.fromDsp = fromDsp;
  }
  
  public int getType() {
    return Packet.PK_TRIGGER;
  }

  public int getLength() {
    return 2;
  }

  public void write(ByteBuffer buff) {
    throw new UnsupportedOperationException();
  }

  /**
   * The same two-byte layout as the ring trigger: a nonzero first byte starts the call, and the
   * unsigned second byte is the channel. fromDsp is not read from the buffer.
   */
  public void read(ByteBuffer buff) {
    startCall = buff.get()!=0;
    channel = buff.get() & 0xFF;
  }

  public String toString() {
    String str = "Trigger on " + channel;
    str += " startCall=" + startCall;
    str += " fromDsp=" + fromDsp;
    return str;
  }

  private int channel;

  private boolean startCall; // true if call start false if call stop

  private boolean fromDsp;
  
  private long timeStamp;
}
