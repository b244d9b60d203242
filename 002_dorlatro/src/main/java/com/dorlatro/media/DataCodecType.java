/*
 * Maps each data codec constant to a one-byte wire code and back; DataMediaFormat uses it when it
 * serializes and parses its codec.
 */
package com.dorlatro.media;

/**
 * An enumeration of data codec types and their numeric values.
 */
public enum DataCodecType {
  
  UNKNOWN         (0x01),
  XML             (0x02),
  TELEPHONE_EVENT (0x03),
  GPS_NMEA        (0x04),
  JSON            (0x05);
  
  private final int value;

  /**
   * An unmatched number, including 0, throws IllegalArgumentException instead of mapping to
   * UNKNOWN, whose code is 0x01.
   */
  public static DataCodecType valueOf(int value) {
    DataCodecType e = null;
    if (value == UNKNOWN.value()) {
      e = UNKNOWN;
    } else if (value == XML.value()) {
      e = XML;
    } else if (value == TELEPHONE_EVENT.value()) {
      e = TELEPHONE_EVENT;
    } else if (value == GPS_NMEA.value()) {
      e = GPS_NMEA;
    } else if (value == JSON.value()) {
      e = JSON;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }

  private DataCodecType(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
