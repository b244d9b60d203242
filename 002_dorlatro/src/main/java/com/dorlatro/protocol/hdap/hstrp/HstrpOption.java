/*
 * Encodes and decodes one option record: a first byte with the command code in its low 7 bits and
 * a continue flag in bit 0x80, a length byte of 0, 1 or 4, then that many payload bytes read as a
 * big-endian value. HstrpPacket chains these records and reads until one has the flag clear.
 */
package com.dorlatro.protocol.hdap.hstrp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class HstrpOption {
  
  // =============================================
	// attributes
  private boolean next;
  private HstrpOptionCommand command;
  private int length;
  private int payload;
  
  // =============================================
  // constructor
  public HstrpOption() {
    this.setNext(false);
    this.setCommand(HstrpOptionCommand.REALTIME);
    this.setLength(0);
    this.setPayload(0);
  }

  public HstrpOption(byte[] bytes) throws HstrpException {
    if(bytes.length < 2)
      throw new HstrpException("Not enough bytes in buffer - is it a HDAP option?");

    ByteArrayInputStream bIs = new ByteArrayInputStream(bytes);
    bIs.reset();
    
    int cByte;
    
    cByte = bIs.read();

    // A first byte of 0x83, for example, parses as DEVICE_ID with another option following.
    this.next = ((cByte & 0x80) == 0x80);

    cByte = (cByte & 0x7F);
    
    // Wire codes are compared directly here rather than through HstrpOptionCommand.valueOf.
    if(cByte == 1)
      this.command = HstrpOptionCommand.REALTIME;
    else if(cByte == 3)
      this.command = HstrpOptionCommand.DEVICE_ID;
    else if(cByte == 4)
      this.command = HstrpOptionCommand.CHANNEL_ID;
    else
      throw new HstrpException("Unknown HDAP option command: "+cByte);
          
    this.length = bIs.read();
    
    this.payload = 0;

    // Lengths 2, 3 and 5..255 are rejected; the parser sets the field directly, bypassing
    // setLength, but enforces the same set of lengths.
    if(this.length > 0)
    {
      if(this.length == 1)
      {
        this.payload = bIs.read();
      }
      else if(this.length == 4)
      {
        // Bytes 00 00 01 2C give 300; a leading byte of 0x80 or more makes the int negative.
        this.payload = (bIs.read() << 24) + (bIs.read() << 16) + (bIs.read() << 8) + bIs.read();
      } 
      else 
      {
        throw new HstrpException("Unsupported HDAP option payload lenght: "+this.length);
      }
    }

  }
  
  // =============================================
  // public functions
  public byte[] asBytes() {
    ByteArrayOutputStream bOs = new ByteArrayOutputStream(2 + this.getLength());
    
    // A DEVICE_ID option with next set and a 4-byte payload of 300 encodes as 83 04 00 00 01 2C.
    bOs.write(this.hasNext() ? (this.command.value() & 0xFF) | 0x80 : (this.command.value() & 0xFF));

    bOs.write(this.length & 0xFF);
    
    if(this.length > 0)
    {
      if(this.length == 1)
      {
        bOs.write(this.payload & 0xFF);
      }
      else if(this.length == 4)
      {
        bOs.write((this.payload >> 24) & 0xFF);
        bOs.write((this.payload >> 16) & 0xFF);
        bOs.write((this.payload >> 8) & 0xFF);
        bOs.write(this.payload & 0xFF);
      }
    }

    return bOs.toByteArray();
  };
  
  // =============================================
  // public functions - getters/setters
  public boolean hasNext() {
    return next;
  }
  public void setNext(boolean next) {
    this.next = next;
  }
  public HstrpOptionCommand getCommand() {
    return command;
  }
  public void setCommand(HstrpOptionCommand command) {
    this.command = command;
  }
  public int getLength() {
    return length;
  }
  public void setLength(int length) {
    // Only 0, 1 and 4 pass, so asBytes never writes a length byte without matching payload bytes.
    if(!((length == 0) || (length == 1) || (length == 4)))
      throw new IllegalArgumentException("Invalid legth: "+length);
    this.length = length;
  }
  public int getPayload() {
    return payload;
  }
  public void setPayload(int payload) {
    this.payload = payload;
  }
  
}
