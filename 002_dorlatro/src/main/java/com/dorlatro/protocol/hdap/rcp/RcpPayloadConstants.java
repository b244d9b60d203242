/*
 * Holds one ID constant: 0x00FFFFFF, the largest 24-bit number.
 */
package com.dorlatro.protocol.hdap.rcp;

public class RcpPayloadConstants {
  public static final int ALL_CALL_ID = 0x00FFFFFF;
}
