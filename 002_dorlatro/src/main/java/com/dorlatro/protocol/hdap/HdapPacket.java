/*
 * Builds and parses a framed message: a one-byte header, a 16-bit opcode, a 16-bit payload length,
 * the payload, a checksum and the 0x03 terminator, so a frame is 7 bytes plus its payload. The
 * header fixes the byte order of the opcode, the length and getPayloadValue: RCP and R_RCP are
 * little-endian and every other header is big-endian, and littleEndian is recomputed wherever the
 * header is assigned. The byte-array constructor checks a frame and asBytes writes one, and both
 * sum the same bytes through getChecksum. The default packet encodes as 02 C9 80 00 00 E9 03.
 */
package com.dorlatro.protocol.hdap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class HdapPacket {
  // =============================================
	// static constants
	private static final byte MSG_END = 0x03;
		
	// =============================================
	// attributes
	private HdapPacketHeader header;
	/**
	 * asBytes writes only the low 16 bits, and a parsed value lies in 0..65535.
	 */
	private int opCode;
	private byte[] payloadBytes;

  private boolean littleEndian;

  // =============================================
	// private methods - computation
	private int getChecksum(int byteSum) { 
		// The sum covers the opcode, length and payload bytes but not the header or terminator; a
		// sum of 0x149 gives (0xB6 + 0x33) & 0xFF = 0xE9.
		return (~byteSum+0x33)&0xFF;
	}

	// =============================================
	// public functions - constructors
	public HdapPacket() {
		this.setHeader(HdapPacketHeader.RCP);
		this.setOpCode(0x80C9);
		this.setPayload(new byte[0]);
	}
  
	public HdapPacket(byte [] bytes) throws HdapException {
    // A longer buffer that still ends early reads -1 past its end, which never matches a checksum
    // in 0..255 or the terminator, so the checks below reject it.
    if(bytes.length < 7) {
      throw new HdapException("Not enough bytes in buffer - is it a HDAP packet?");
    }
    
	  ByteArrayInputStream bIs = new ByteArrayInputStream(bytes);
	  bIs.reset();
	  
	  int byteSum = 0;
	  int cByte;
	  
	  cByte = bIs.read();	  
	  try
	  {
	    this.header = HdapPacketHeader.valueOf(cByte);
	  }
	  catch (IllegalArgumentException e) 
	  {
	    throw new HdapException("Invalid MsgHdr value: " + cByte);
	  }
	  
	  this.littleEndian = (this.header == HdapPacketHeader.RCP) || (this.header == HdapPacketHeader.R_RCP);	      
	  
    cByte = bIs.read(); 
    // Bytes C9 80 give opcode 0x80C9 under RCP but 0xC980 under a big-endian header.
    if(this.littleEndian)
    {
      // little endian
      this.opCode = (cByte << 0);
    }
    else
    {
      // big endian
      this.opCode = (cByte << 8);
    }
    
    byteSum += cByte;

    cByte = bIs.read(); 
    if(this.littleEndian)
    {
      // little endian
      this.opCode += (cByte << 8);
    }
    else
    {
      // big endian
      this.opCode += (cByte << 0);
    }
    
    byteSum += cByte;
	  
	  int length = 0;
	  
	  cByte = bIs.read(); 
    if(this.littleEndian)
    {
      // little endian
      length = (cByte << 0);
    }
    else
    {
      // big endian
      length = (cByte << 8);
    }

	  byteSum += cByte;

    cByte = bIs.read(); 
    if(this.littleEndian)
    {
      // little endian
      length += (cByte << 8);
    }
    else
    {
      // big endian
      length += (cByte << 0);
    }

	  byteSum += cByte;
	  	  
	  this.payloadBytes = new byte[length];
	  
	  bIs.read(this.payloadBytes, 0, length);

	  // Payload bytes are added as signed Java bytes, just as in asBytes, so both sides reach the
	  // same checksum.
	  for(byte b : this.payloadBytes) byteSum += b;
	  
	  cByte = bIs.read();
	  
	  int checkSum = this.getChecksum(byteSum);	  
	  if(cByte != checkSum)
	    throw new HdapException("Bad HDAP message checksum: "+cByte+" != "+checkSum);

	  cByte = bIs.read();
	  
	  if((cByte & 0xFF) != MSG_END)
	    throw new HdapException("Incorrect terminator for HDAP message: "+cByte);
	  
	}
	
	// =============================================
	// public functions
	public byte [] asBytes() {
		int    bSize = 7 + this.payloadBytes.length; 
				
		ByteArrayOutputStream bOs = new ByteArrayOutputStream(bSize);
		
		int byteSum = 0;
    int cByte;

    bOs.write(this.header.value() & 0xFF);
		  
    if(this.littleEndian)
    {
      // little endian
      cByte = this.opCode & 0xFF;
    }
    else
    {
      // big endian
      cByte = (this.opCode >> 8) & 0xFF;
    }
    bOs.write(cByte);
    byteSum += cByte;

    if(this.littleEndian)
    {
      // little endian
      cByte = (this.opCode >> 8) & 0xFF;
    }
    else
    {
      // big endian
      cByte = this.opCode & 0xFF;
    }
    bOs.write(cByte);
    byteSum += cByte;

    // Payloads must stay within 65535 bytes, since only the low 16 bits of the length are written.
    if(this.littleEndian)
    {
      // little endian
      cByte = this.payloadBytes.length & 0xFF;
    }
    else
    {
      // big endian
      cByte = (this.payloadBytes.length >> 8) & 0xFF;
    }
    bOs.write(cByte);
    byteSum += cByte;
    
    if(this.littleEndian)
    {
      // little endian
      cByte = (this.payloadBytes.length >> 8) & 0xFF;
    }
    else
    {
      // big endian
      cByte = this.payloadBytes.length & 0xFF;
    }
    bOs.write(cByte);
    byteSum += cByte;

    bOs.write(this.payloadBytes, 0, this.payloadBytes.length);

    for(byte b : this.payloadBytes) byteSum += b;

		cByte = this.getChecksum(byteSum);	  
		bOs.write(cByte);

		bOs.write(MSG_END);

		return bOs.toByteArray();
	}	  

	// =============================================
	// public functions - getters/setters
	   
  public HdapPacketHeader getHeader() {
    return header;
  }

  public void setHeader(HdapPacketHeader header) {
    this.littleEndian = (header == HdapPacketHeader.RCP) || (header == HdapPacketHeader.R_RCP);
    this.header = header;      
  }

  public int getOpCode() {
    return this.opCode;
  }

  public void setOpCode(int opCode) {
    this.opCode = opCode;
  }

  public byte[] getPayload() {
    // Returns the stored array itself, so changes to it reach later asBytes and getPayloadValue
    // calls.
    return payloadBytes;
  }
  
  public void setPayload(byte[] payloadBytes) {
    this.payloadBytes = payloadBytes;
  }
  
  /**
   * Combines count bytes from offset as unsigned bytes in the packet's order; payload 34 12 with
   * offset 0 and count 2 gives 0x1234 when little-endian and 0x3412 when big-endian.
   */
  public int getPayloadValue(int offset, int count) throws HdapException {
    int val = 0;
    
    // The offset must index an existing byte even when count is 0, so an empty payload always
    // throws here; a count of 0 on a non-empty payload yields 0.
    if((offset < 0) || (offset >= this.payloadBytes.length))
      throw new HdapException("Out of bounds offest: "+offset);

    if((count < 0) || ((offset+count) > this.payloadBytes.length))
      throw new HdapException("Out of bounds count: "+count);

    if(this.littleEndian)
    {
      // little-endian
      for(int idx=0;idx<count;idx++) {
        val += (this.payloadBytes[offset + idx] & 0xFF) << (8 * idx);
      }
    } else {
      // big-endian
      for(int idx=0;idx<count;idx++) {
        val += (this.payloadBytes[offset + idx] & 0xFF) << (8 * (count - 1 - idx));
      }
    }

    return val;
    
  }
  
}
