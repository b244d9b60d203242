/*
 * Converts between a fixed 10-byte little-endian layout and four fields. Three 16-bit codes are
 * mapped to RcpPayloadTxProcess, RcpPayloadResultCode and RcpPayloadCallType, and a 32-bit radio
 * ID follows them. The byte constructor checks the length and converts every code, turning a
 * rejected code into RcpException. asBytes writes the fields in the same order and widths.
 */
package com.dorlatro.protocol.hdap.rcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Rcp0xB843Payload {

  /**
   * 2 + 2 + 2 bytes of codes plus 4 bytes of radio ID = 10.
   */
  public static final int BYTE_CNT = 10;

  private RcpPayloadTxProcess process;
  private RcpPayloadResultCode source;
  private RcpPayloadCallType callType;
  private int radioId;

  /**
   * Every enum field starts non-null, so asBytes can run straight after construction.
   */
  public Rcp0xB843Payload() {
    this.setProcess(RcpPayloadTxProcess.UNAVAILABLE);
    this.setSource(RcpPayloadResultCode.OK);
    this.setCallType(RcpPayloadCallType.PRIVATE_CALL);
    this.setRadioId(0);
  }

  public Rcp0xB843Payload(byte[] rawBytes) throws RcpException {

    if (rawBytes.length != BYTE_CNT) {
      throw new RcpException("Incorrect number of bytes for RCP 0xB843 payload: " + rawBytes.length);
    }

    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    byteStream.reset();

    // Low byte first. For example, bytes 0x03, 0x00 give 3 + (0 << 8) = 3, while 0x00, 0x01 give
    // 256.
    int val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.process = RcpPayloadTxProcess.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Process value: " + val);
    }

    // Source code: 0 to 12 map to RcpPayloadResultCode, and anything else throws.
    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.source = RcpPayloadResultCode.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Source value: " + val);
    }

    // Call type: 0 to 8 are accepted.
    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.callType = RcpPayloadCallType.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Call Type value: " + val);
    }

    // Four bytes, least significant first. For example, 0xFF, 0xFF, 0xFF, 0x00 give 0x00FFFFFF. A
    // top byte of 0x80 or more makes radioId negative, and asBytes still writes the same four
    // bytes back because each shifted value is masked to 8 bits.
    this.radioId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16) + (byteStream.read() << 24);
  }

  public byte[] asBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_CNT);

    // Each code is split into a low byte and then a high byte, mirroring the constructor. value()
    // is package-private, so this works only inside this package.
    byteStream.write((this.process.value() & 0x00FF));
    byteStream.write((this.process.value() >> 8) & 0x00FF);

    byteStream.write((this.source.value() & 0x00FF));
    byteStream.write((this.source.value() >> 8) & 0x00FF);

    byteStream.write((this.callType.value() & 0x00FF));
    byteStream.write((this.callType.value() >> 8) & 0x00FF);

    byteStream.write(this.radioId & 0x000000FF);
    byteStream.write((this.radioId >> 8) & 0x000000FF);
    byteStream.write((this.radioId >> 16) & 0x000000FF);
    byteStream.write((this.radioId >> 24) & 0x000000FF);


    return byteStream.toByteArray();
  }

  public RcpPayloadTxProcess getProcess() {
    return process;
  }

  public void setProcess(RcpPayloadTxProcess process) {
    this.process = process;
  }

  public RcpPayloadResultCode getSource() {
    return source;
  }

  public void setSource(RcpPayloadResultCode source) {
    this.source = source;
  }

  public RcpPayloadCallType getCallType() {
    return callType;
  }

  public void setCallType(RcpPayloadCallType callType) {
    this.callType = callType;
  }

  public int getRadioId() {
    return radioId;
  }

  public void setRadioId(int radioId) {
    this.radioId = radioId;
  }
}
