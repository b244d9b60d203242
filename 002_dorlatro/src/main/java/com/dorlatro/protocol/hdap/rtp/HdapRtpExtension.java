package com.dorlatro.protocol.hdap.rtp;

/**
 * Hytera HDAP RTP extension header, as returned by RtpPacket.getExtension().
 * <pre>
 * bytes 0-1   extension id 0x0015, big-endian
 * bytes 2-3   extension length in 32-bit words
 * byte  4     slot (upper 7 bits), last packet flag (lowest bit)
 * bytes 5-8   source id, little-endian, radio id in the upper 24 bits
 * bytes 9-12  destination id, little-endian
 * byte  13    call type, see HdapRtpCallType
 * bytes 14-   reserved
 * </pre>
 */
public class HdapRtpExtension {

  public static final int EXTENSION_ID = 0x0015;
  private static final int MIN_BYTE_CNT = 14;

  private boolean last;
  private HdapRtpAddress sourceId;
  private HdapRtpAddress destinationId;
  private HdapRtpCallType callType;

  public HdapRtpExtension(byte[] rawBytes) throws HdapRtpException {

    // Only a minimum length is enforced; the reserved bytes are not read.
    if (rawBytes == null || rawBytes.length < MIN_BYTE_CNT) {
      throw new HdapRtpException("Not enough bytes in buffer - is it a Hytera HDAP RTP extension?");
    }

    int id = ((rawBytes[0] & 0xFF) << 8) + (rawBytes[1] & 0xFF);
    if (id != EXTENSION_ID) {
      throw new HdapRtpException("Unknown extension ID in packet - is it a Hytera HDAP RTP extension?");
    }

    this.last = (rawBytes[4] & 0x01) == 0x01;
    this.sourceId = new HdapRtpAddress(readUnsignedIntLE(rawBytes, 5) >> 8);
    this.destinationId = new HdapRtpAddress(readUnsignedIntLE(rawBytes, 9));

    int val = rawBytes[13] & 0xFF;
    try {
      this.callType = HdapRtpCallType.valueOf(val);
    } catch (IllegalArgumentException ex) {
      throw new HdapRtpException("Invalid Call Type value: " + val);
    }
  }

  private static long readUnsignedIntLE(byte[] rawBytes, int offset) {
    return (rawBytes[offset] & 0xFFL) + ((rawBytes[offset + 1] & 0xFFL) << 8)
        + ((rawBytes[offset + 2] & 0xFFL) << 16) + ((rawBytes[offset + 3] & 0xFFL) << 24);
  }

  public HdapRtpAddress getSourceId() {
    return sourceId;
  }

  public HdapRtpAddress getDestinationId() {
    return destinationId;
  }

  public HdapRtpCallType getCallType() {
    return callType;
  }

  /**
   * @return true on the last packet of a call
   */
  public boolean isLast() {
    return last;
  }
}
