package com.dorlatro.protocol.hdap.hstrp;

public class HstrpConstants {
		  
  // =============================================
  // HSTRP constants
  public static final int C_NUMBEAT = 10;
	public static final int C_NUMRETRY = 3;
	
  public static final long T_HEARTBEAT = 6000; // 6 seconds
  public static final long T_NUMBEAT = T_HEARTBEAT * C_NUMBEAT; // default is 60_000 ms or 60 seconds
  
  /**
   * Zero is reserved for "no sequence number", so valid numbers run from 1 to 65535 and fit in the
   * two-byte field.
   */
  public static final int NULL_SEQ_NO = 0; // sequence number value for NULL
  public static final int MIN_SEQ_NO = (NULL_SEQ_NO + 1); // minimum sequence number
  public static final int MAX_SEQ_NO = 65535; // maximum sequence number

}
