/*
 * Names the option commands and holds the wire code that HstrpOption writes into the low 7 bits of
 * an option's first byte.
 */
package com.dorlatro.protocol.hdap.hstrp;

public enum HstrpOptionCommand {
  REALTIME  (0x1),
  DEVICE_ID (0x3),
  CHANNEL_ID (0x4);

  private int value;

  public static HstrpOptionCommand valueOf(int value) {
    HstrpOptionCommand e = null;
     if (value == 0) {
      e = REALTIME;
    } else if (value == 1) {
      e = DEVICE_ID;
    } else if (value == 2) {
      e = CHANNEL_ID;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    } 

    return e;
  }

  private HstrpOptionCommand(int value) {
      this.value = value;
  }

  /**
   * Package-private, and read by HstrpOption.asBytes.
   */
  int value() {
      return value;
  } 
}
