/*
 * Holds the six packet-type flags ACK, HEARTBEAT, CONNECT, CLOSE, REJECT and OPTION as a BitSet,
 * where bit i matches mask 1 << i. set(byte) loads the flags from the wire byte and asBytes
 * returns them as one byte, so ACK with OPTION round-trips as 0x21.
 */
package com.dorlatro.protocol.hdap.hstrp;

import java.util.BitSet;

public class HstrpPacketType extends BitSet {
  
  // =============================================
  // static attributes
  private static final long serialVersionUID = 7571216964970956288L;

  // =============================================
  // constants
  private static final int ACK_BIT = 0;
  private static final int HEARTBEAT_BIT = 1;
  private static final int CONNECT_BIT = 2;
  private static final int CLOSE_BIT = 3;
  private static final int REJECT_BIT = 4;
  private static final int OPTION_BIT = 5;

  private static final int ACK_BIT_MASK = 0x01;
  private static final int HEARTBEAT_BIT_MASK = 0x02;
  private static final int CONNECT_BIT_MASK = 0x04;
  private static final int CLOSE_BIT_MASK = 0x08;
  private static final int REJECT_BIT_MASK = 0x10;
  private static final int OPTION_BIT_MASK = 0x20;
  
  // =============================================
  // construction
  public HstrpPacketType() {
    
    super(6);
    
    this.clear();
    
  }

  public HstrpPacketType(byte typeByte) {
    
    super(6);
    
    // typeByte is a byte, so this calls the set(byte) overload and decodes the wire value.
    this.set(typeByte);
    
  }

  // =============================================
  // public methods
  public void set(byte typeByte) {
    
    // Clearing first makes this a replacement rather than a merge; input bits 0x40 and 0x80 have
    // no flag and are dropped.
    this.clear();

    if ((typeByte & ACK_BIT_MASK) == ACK_BIT_MASK)
      this.setACK();

    if ((typeByte & HEARTBEAT_BIT_MASK) == HEARTBEAT_BIT_MASK)
      this.setHEARTBEAT();

    if ((typeByte & CONNECT_BIT_MASK) == CONNECT_BIT_MASK)
      this.setCONNECT();

    if ((typeByte & CLOSE_BIT_MASK) == CLOSE_BIT_MASK)
      this.setCLOSE();

    if ((typeByte & REJECT_BIT_MASK) == REJECT_BIT_MASK)
      this.setREJECT();

    if ((typeByte & OPTION_BIT_MASK) == OPTION_BIT_MASK)
      this.setOPTION();

  }
  
  public byte[] asBytes() {   
    
    byte[] bitSetBytes = this.toByteArray();
    
    // BitSet.toByteArray returns an empty array when no bit is set, but the packet still needs one
    // type byte, so 0x00 is supplied.
    if(bitSetBytes.length < 1)
    {
      // initialise to zero
      bitSetBytes = new byte[1];
      bitSetBytes[0] = (byte)0; 
    }
    
    return bitSetBytes;
  }
  
  // =============================================
  // public methods - getters/setters
  public void setACK() {
    // ACK_BIT is an int, so this resolves to BitSet.set(int); casting the constant to byte would
    // call set(byte) instead, which treats it as a whole type byte.
    this.set(ACK_BIT);
  }
  public boolean isACK() {
    return this.get(ACK_BIT);
  }

  public void setHEARTBEAT() {
    this.set(HEARTBEAT_BIT);
  }
  public boolean isHEARTBEAT() {
    return this.get(HEARTBEAT_BIT);
  }

  public void setCONNECT() {
    this.set(CONNECT_BIT);
  }
  public boolean isCONNECT() {
    return this.get(CONNECT_BIT);
  }

  public void setCLOSE() {
    this.set(CLOSE_BIT);
  }
  public boolean isCLOSE() {
    return this.get(CLOSE_BIT);
  }

  public void setREJECT() {
    this.set(REJECT_BIT);
  }
  public boolean isREJECT() {
    return this.get(REJECT_BIT);
  }

  public void setOPTION() {
    this.set(OPTION_BIT);
  }
  public boolean isOPTION() {
    return this.get(OPTION_BIT);
  }

}
