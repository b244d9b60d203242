/*
 * Converts between a fixed 12-byte little-endian layout and four fields: a 16-bit
 * RcpPayloadRxProcess code, a 16-bit RcpPayloadCallType code, a 32-bit target ID and a 32-bit
 * sender ID. The byte constructor checks the length and maps each code, reporting unknown codes as
 * RcpException. asBytes writes the same order and widths, and both enums map each accepted number
 * back to itself, so parsed bytes serialize to the same array.
 */
package com.dorlatro.protocol.hdap.rcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Rcp0xB844Payload {

  /**
   * 2 + 2 bytes of codes plus 4 + 4 bytes of IDs = 12.
   */
  public static final int BYTE_CNT = 12;

  private RcpPayloadRxProcess process;
  private RcpPayloadCallType callType;
  private int targetId;
  private int senderId;

  /**
   * Defaults leave no null enum field, so asBytes works on a fresh instance.
   */
  public Rcp0xB844Payload() {
    this.setProcess(RcpPayloadRxProcess.UNAVAILABLE);
    this.setCallType(RcpPayloadCallType.PRIVATE_CALL);
    this.setTargetId(0);
    this.setSenderId(0);
  }

  public Rcp0xB844Payload(byte[] rawBytes) throws RcpException {

    if (rawBytes.length != BYTE_CNT) {
      throw new RcpException("Incorrect number of bytes for RCP 0xB844 payload: " + rawBytes.length);
    }

    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    byteStream.reset();

    // Low byte first. For example, 0x02, 0x00 gives 2, which is HANG_TIME, while any result above
    // 3 throws.
    int val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.process = RcpPayloadRxProcess.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Process value: " + val);
    }

    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.callType = RcpPayloadCallType.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Call Type value: " + val);
    }

    // Target ID comes before sender ID, each as four bytes least significant first. Swapping these
    // reads would exchange the two IDs relative to asBytes.
    this.targetId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16) + (byteStream.read() << 24);

    this.senderId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16) + (byteStream.read() << 24);
  }

  public byte[] asBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_CNT);

    // The write order here must stay in step with the read order in the byte constructor.
    byteStream.write((this.process.value() & 0x00FF));
    byteStream.write((this.process.value() >> 8) & 0x00FF);

    byteStream.write((this.callType.value() & 0x00FF));
    byteStream.write((this.callType.value() >> 8) & 0x00FF);

    // Masking after an arithmetic shift keeps each byte in 0..255, even for negative IDs.
    byteStream.write(this.targetId & 0x000000FF);
    byteStream.write((this.targetId >> 8) & 0x000000FF);
    byteStream.write((this.targetId >> 16) & 0x000000FF);
    byteStream.write((this.targetId >> 24) & 0x000000FF);

    byteStream.write(this.senderId & 0x000000FF);
    byteStream.write((this.senderId >> 8) & 0x000000FF);
    byteStream.write((this.senderId >> 16) & 0x000000FF);
    byteStream.write((this.senderId >> 24) & 0x000000FF);

    return byteStream.toByteArray();
  }

  public RcpPayloadRxProcess getProcess() {
    return process;
  }

  public void setProcess(RcpPayloadRxProcess process) {
    this.process = process;
  }

  public RcpPayloadCallType getCallType() {
    return callType;
  }

  public void setCallType(RcpPayloadCallType callType) {
    this.callType = callType;
  }

  public int getTargetId() {
    return targetId;
  }

  public void setTargetId(int targetId) {
    this.targetId = targetId;
  }

  public int getSenderId() {
    return senderId;
  }

  public void setSenderId(int senderId) {
    this.senderId = senderId;
  }
}
