/*
 * Maps each audio codec constant to a fixed one-byte wire code and back. AudioMediaFormat writes
 * value() into its serialized record and reads the code back through valueOf(int).
 */
package com.dorlatro.media;

/**
 * An enumeration of audio codec types and their numeric values.
 */
public enum AudioCodecType {
  
  UNKNOWN (0x01),
  PCM     (0x02),
  G711A   (0x03),
  G711U   (0x04),
  OPUS    (0x20),
  AMBE_34 (0x40);
  
  private final int value;

  /**
   * Searches the six codes in turn. An unmatched number, including 0, throws
   * IllegalArgumentException rather than mapping to UNKNOWN, whose code is 0x01.
   */
  public static AudioCodecType valueOf(int value) {
    AudioCodecType e = null;
    if (value == UNKNOWN.value()) {
      e = UNKNOWN;
    } else if (value == PCM.value()) {
      e = PCM;
    } else if (value == G711A.value()) {
      e = G711A;
    } else if (value == G711U.value()) {
      e = G711U;
    } else if (value == OPUS.value()) {
      e = OPUS;
    } else if (value == AMBE_34.value()) {
      e = AMBE_34;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }

  private AudioCodecType(int value) {
    this.value = value;
  }

  public int value() {
    return value;
  }
}
