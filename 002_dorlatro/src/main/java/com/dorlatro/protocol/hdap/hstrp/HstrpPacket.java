/*
 * Encodes and decodes a packet that opens with the bytes '2' and 'B', a version byte of 0, a
 * packet-type flag byte and a big-endian 16-bit sequence number. An option chain follows when the
 * type has its OPTION flag, and every remaining byte is payload. Parsing walks this layout once
 * and hands each option record to HstrpOption, and asBytes writes the same fields in the same
 * order. asBytes writes the option list as it is, so a round trip keeps the options only if the
 * caller sets OPTION and marks every option but the last with next.
 */
package com.dorlatro.protocol.hdap.hstrp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HstrpPacket {
  
  // =============================================
  // public static constants
  public static final byte HEADER_0 = (byte)'2';
  public static final byte HEADER_1 = (byte)'B';
  public static final byte VERSION = (byte)0;
  
  // =============================================
	// attributes
  private HstrpPacketType packetType;
  private int sequenceNo;
  private List<HstrpOption> options;
  private byte[] payloadBytes;
  
  // =============================================
  // construction
  public HstrpPacket() {
    this.setPacketType(new HstrpPacketType());
    this.setSequenceNo(HstrpConstants.NULL_SEQ_NO);
    this.setOptions(new ArrayList<HstrpOption>());
    this.setPayload(new byte[0]);
  }
	  
	/**
	 * Six bytes cover the fixed fields, so a packet may have no options and no payload.
	 */
	public HstrpPacket(byte [] bytes) throws HstrpException {
	  if(bytes.length < 6)
	    throw new HstrpException("Not enough bytes in buffer - is it a HSTRP packet?");
	  
	  ByteArrayInputStream bIs = new ByteArrayInputStream(bytes);
	  bIs.reset();
	  
	  int cByte;
	  
    cByte = bIs.read();
    if(cByte != HEADER_0)
      throw new HstrpException("Invalid header byte 1: "+cByte);

    cByte = bIs.read();
    if(cByte != HEADER_1)
      throw new HstrpException("Invalid header byte 2: "+cByte);

    cByte = bIs.read();
    if(cByte != VERSION)
      throw new HstrpException("Unsupportdert HSTRP version: "+cByte);

    cByte = bIs.read();
    // HstrpPacketType drops any bits above its six known flags.
    this.packetType = new HstrpPacketType((byte)cByte);

    // Bytes 01 02 give 258, and the field spans 0..65535.
    cByte = (bIs.read() << 8) + bIs.read();
    this.sequenceNo = cByte;

    // read options into buffer
    
    this.options = new ArrayList<HstrpOption>();
    
    // Options are read until one has the next bit clear. A truncated buffer reads -1 as the length
    // and throws an HstrpException.
    if(this.packetType.isOPTION()) {
      int id;
      int len;
      byte[] extBytes;
      HstrpOption o;
      // The loop is a do-while, so a set OPTION flag requires at least one option record.
      do {
        id = bIs.read();
        len = bIs.read();
        if(len < 0)
          throw new HstrpException("Not enough bytes in buffer for option");
        
        // Rebuilds the option's own bytes so HstrpOption can parse the record alone; if fewer than
        // len bytes remain, the missing ones stay zero.
        extBytes = new byte[2 + len];
        extBytes[0] = (byte)id;
        extBytes[1] = (byte)len;
        if(len > 0)
          bIs.read(extBytes, 2, len);
        
        o = new HstrpOption(extBytes);
        this.options.add(o);
        
      } while (o.hasNext());
      
    }
    
    // read payload into buffer
    this.payloadBytes = new byte[bIs.available()];
    if(this.payloadBytes.length > 0) {
      bIs.read(this.payloadBytes, 0, bIs.available());
    }
 
	}

	// =============================================
	// public functions
  public byte[] asBytes() {
      
    int bSize = 6; // 2 header bytes + 1 byte for version + 1 byte for packet type + 2 bytes for seq no
    for(HstrpOption o : this.options) {
      bSize += 2 + o.getLength(); // 1 byte for command, 1 byte for length, + n bytes for payload
    }
    bSize += this.payloadBytes.length; 
            
    ByteArrayOutputStream bOs = new ByteArrayOutputStream(bSize);
    
    bOs.write(HEADER_0);
    bOs.write(HEADER_1);
    bOs.write(VERSION);
    
    try {
      // write(byte[]) comes from OutputStream and declares IOException, which a
      // ByteArrayOutputStream does not throw; these catches only satisfy that declaration.
      bOs.write(this.packetType.asBytes());
    } catch (IOException e) {
      // swallow
    }
    
    // Only the low 16 bits are sent, which matches MAX_SEQ_NO of 65535.
    bOs.write((this.sequenceNo >> 8) & 0xFF);
    bOs.write(this.sequenceNo & 0xFF);
        
    for(HstrpOption o : this.options) {
      try {
        bOs.write(o.asBytes());
      } catch (IOException e) {
        // swallow
      }
    }
    
    try {
      bOs.write(this.payloadBytes);
    } catch (IOException e) {
      // swallow      
    }
    
    return bOs.toByteArray();
  }
  
  // =============================================
	// public functions - getters/setters
  public HstrpPacketType getPacketType() {
    return packetType;
  }
  public void setPacketType(HstrpPacketType packetType) {
    this.packetType = packetType;
  }
  public int getSequenceNo() {
    return sequenceNo;
  }
  public void setSequenceNo(int sequenceNo) {
    this.sequenceNo = sequenceNo;
  }
  public List<HstrpOption> getOptions() {
    // Returns the live list, so adding to it changes what asBytes writes.
    return options;
  }
  public void setOptions(List<HstrpOption> options) {
    this.options = options;
  }
  public byte[] getPayload() {
    return payloadBytes;
  }
  public void setPayload(byte[] payloadBytes) {
    this.payloadBytes = payloadBytes;
  }
  
  
}
