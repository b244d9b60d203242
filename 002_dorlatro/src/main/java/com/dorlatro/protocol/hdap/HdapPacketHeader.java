/*
 * Lists the one-byte message header codes and maps a received byte back to its constant; each R_
 * constant is its plain counterpart's value with bit 0x80 set.
 */
package com.dorlatro.protocol.hdap;

public enum HdapPacketHeader {
  RRS    (0x11),
  LP     (0x08),
  TMP    (0x09),
  RCP    (0x02),
  TP     (0x12),
  DTP    (0x13),
  DDS    (0x14),
  R_RRS  (0x91),
  R_LP   (0x88),
  R_TMP  (0x89),
  R_RCP  (0x82),
  R_TP   (0x92);

  private final int value;

  /**
   * Overloads the inherited name lookup with a lookup by code; an unknown code throws
   * IllegalArgumentException, which the HdapPacket parser rethrows as HdapException.
   */
  public static HdapPacketHeader valueOf(int value) {
    HdapPacketHeader e = null;
    if (value == 0x11) {
      e = RRS;
    } else if (value == 0x08) {
      e = LP;
    } else if (value == 0x09) {
      e = TMP;
    } else if (value == 0x02) {
      e = RCP;
    } else if (value == 0x12) {
      e = TP;
    } else if (value == 0x13) {
      e = DTP;
    } else if (value == 0x14) {
      e = DDS;
    } else if (value == 0x91) {
      e = R_RRS;
    } else if (value == 0x88) {
      e = R_LP;
    } else if (value == 0x89) {
      e = R_TMP;
    } else if (value == 0x82) {
      e = R_RCP;
    } else if (value == 0x92) {
      e = R_TP;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    } 

    return e;
  }

  private HdapPacketHeader(int value) {
      this.value = value;
  }

  int value() {
      return value;
  }	
  
}
