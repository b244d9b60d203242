/*
 * Names the one-byte call action codes 0 to 3 that the TetraFlex call packets carry.
 */
package com.dorlatro.protocol.damm.tetraflex;

/**
 * Call actions for TetraFlex call packets.
 *
 */
public enum TetraFlexCallAction {

  KEEP_ALIVE               (0),
  CALL_SETUP               (1),
  CALL_THROUGH_CONNECT     (2),
  NUMBER_CHANGE            (3);

  private final int _value;

  /**
   * Decodes a wire byte; any code outside 0 to 3 throws IllegalArgumentException, which the packet
   * parsers rethrow as TetraFlexException.
   */
  public static TetraFlexCallAction valueOf (int value) {
    TetraFlexCallAction e = null;
    if (value == 0) {
      e = KEEP_ALIVE;
    } else if (value == 1) {
      e = CALL_SETUP;
    } else if (value == 2) {
      e = CALL_THROUGH_CONNECT;
    } else if (value == 3) {
      e = NUMBER_CHANGE;
    } else {
      throw new IllegalArgumentException("Invalid value: " + value);
    }
    return e;
  }

  private TetraFlexCallAction (int value) {
    this._value = value;
  }

  int value () {
    return(_value);
  }
}
