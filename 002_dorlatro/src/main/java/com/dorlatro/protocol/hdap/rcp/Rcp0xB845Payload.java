/*
 * Converts between a fixed 16-byte little-endian layout and six fields. Four 16-bit codes (mode,
 * status, service type, call type) come first, each mapped through its enum's valueOf. A 32-bit
 * target ID and a 32-bit sender ID follow. The byte constructor rejects any other length and
 * reports an unmapped code as RcpException naming the field. asBytes writes the same fields in the
 * same order and widths.
 */
package com.dorlatro.protocol.hdap.rcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Rcp0xB845Payload {

  /**
   * Four 2-byte codes (8 bytes) plus two 4-byte IDs (8 bytes) = 16.
   */
  public static final int BYTE_CNT = 16;

  private RcpPayloadRepeaterMode mode;
  private RcpPayloadRepeaterStatus status;
  private RcpPayloadServiceType serviceType;
  private RcpPayloadCallType callType;
  private int targetId;
  private int senderId;

  /**
   * Every enum field starts non-null so that asBytes can run straight away. Status defaults to
   * SLEEP, which is code 5.
   */
  public Rcp0xB845Payload() {
    this.setMode(RcpPayloadRepeaterMode.NORMAL);
    this.setStatus(RcpPayloadRepeaterStatus.SLEEP);
    this.setServiceType(RcpPayloadServiceType.NONE);
    this.setCallType(RcpPayloadCallType.PRIVATE_CALL);
    this.setTargetId(0);
    this.setSenderId(0);
  }

  public Rcp0xB845Payload(byte[] rawBytes) throws RcpException {

    if (rawBytes.length != BYTE_CNT) {
      throw new RcpException("Incorrect number of bytes for RCP 0xB845 payload: " + rawBytes.length);
    }

    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    byteStream.reset();

    // Each code is read low byte first. For example, 0x01, 0x00 gives 1, which is SELECTIVE, while
    // 0x02, 0x00 is rejected because mode accepts only 0 and 1.
    int val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.mode = RcpPayloadRepeaterMode.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Mode value: " + val);
    }

    // Status accepts 0 to 15. For example, 0x05, 0x00 gives SLEEP.
    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.status = RcpPayloadRepeaterStatus.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Status value: " + val);
    }

    // Service type is converted by RcpPayloadServiceType.valueOf, and its IllegalArgumentException
    // becomes RcpException in the same way as the other codes.
    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.serviceType = RcpPayloadServiceType.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Service Type value: " + val);
    }

    val = byteStream.read() + (byteStream.read() << 8);

    try {
      this.callType = RcpPayloadCallType.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new RcpException("Invalid Call Type value: " + val);
    }

    // Target ID and then sender ID, each four bytes least significant first. Bytes 0xFF, 0xFF,
    // 0xFF, 0x00 give 0x00FFFFFF. A top byte of 0x80 or more yields a negative int.
    this.targetId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16) + (byteStream.read() << 24);

    this.senderId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16) + (byteStream.read() << 24);
  }

  public byte[] asBytes() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_CNT);

    // Codes are written as low byte then high byte, in the same order the constructor reads them.
    // A reordering on either side would misplace every later field.
    byteStream.write((this.mode.value() & 0x00FF));
    byteStream.write((this.mode.value() >> 8) & 0x00FF);

    byteStream.write((this.status.value() & 0x00FF));
    byteStream.write((this.status.value() >> 8) & 0x00FF);

    byteStream.write((this.serviceType.value() & 0x00FF));
    byteStream.write((this.serviceType.value() >> 8) & 0x00FF);

    byteStream.write((this.callType.value() & 0x00FF));
    byteStream.write((this.callType.value() >> 8) & 0x00FF);

    // Each byte is masked to 8 bits, so a negative ID still writes back the exact four bytes it
    // was read from.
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

  public RcpPayloadRepeaterMode getMode() {
    return mode;
  }

  public void setMode(RcpPayloadRepeaterMode mode) {
    this.mode = mode;
  }

  public RcpPayloadRepeaterStatus getStatus() {
    return status;
  }

  public void setStatus(RcpPayloadRepeaterStatus status) {
    this.status = status;
  }

  public RcpPayloadServiceType getServiceType() {
    return serviceType;
  }

  public void setServiceType(RcpPayloadServiceType serviceType) {
    this.serviceType = serviceType;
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
