/*
 * Wraps a one-byte result code. The byte constructor maps the byte through
 * RcpPayloadResult.valueOf, and asBytes writes the enum's value back as a single byte. The
 * no-argument constructor starts at FAILURE.
 */
package com.dorlatro.protocol.hdap.rcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Rcp0x80C9Payload {

  public static final int BYTE_CNT = 1;

  private RcpPayloadResult result;

  public Rcp0x80C9Payload(){
    this.setResult(RcpPayloadResult.FAILURE);
  }

  public Rcp0x80C9Payload(byte[] rawBytes) throws RcpException {

    // Exactly one byte is accepted, so an empty or longer array is rejected.
    if(rawBytes.length != BYTE_CNT){
      throw new RcpException("Incorrect number of bytes for RCP 0x80C9 payload: " + rawBytes.length);
    }

    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    byteStream.reset();

    int val = byteStream.read();

    try{
      this.result = RcpPayloadResult.valueOf(val);
    }
    catch(IllegalArgumentException ex){
      throw new RcpException("Invalid Result value: " + val);
    }
  }

  public byte[] asBytes(){
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_CNT);

    byteStream.write(this.result.value());

    return byteStream.toByteArray();
  }

  public RcpPayloadResult getResult() {
    return result;
  }

  public void setResult(RcpPayloadResult result) {
    this.result = result;
  }
}
