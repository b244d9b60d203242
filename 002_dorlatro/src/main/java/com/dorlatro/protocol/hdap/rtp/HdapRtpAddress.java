package com.dorlatro.protocol.hdap.rtp;

import com.dorlatro.protocol.mpt.Mpt1237Address;

/**
 * A radio id carried in the HDAP RTP extension.
 */
public class HdapRtpAddress {

  private long address;

  HdapRtpAddress(long address) {
    this.address = address;
  }

  /**
   * @return the radio id converted to an Mpt1237Address (its low 20 bits)
   */
  public Mpt1237Address getMpt1237Address() {
    byte[] addressBytes = new byte[4];
    addressBytes[0] = (byte) (address >> 24);
    addressBytes[1] = (byte) (address >> 16);
    addressBytes[2] = (byte) (address >> 8);
    addressBytes[3] = (byte) address;
    return new Mpt1237Address(addressBytes);
  }
}
