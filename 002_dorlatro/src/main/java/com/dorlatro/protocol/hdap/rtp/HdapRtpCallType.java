package com.dorlatro.protocol.hdap.rtp;

/**
 * Call types carried in the HDAP RTP extension.
 */
public enum HdapRtpCallType {
  PRIVATE,
  GROUP,
  ALL;

  /**
   * Maps a wire value 0 to 2 to its constant; any other value throws IllegalArgumentException,
   * never returns null.
   */
  public static HdapRtpCallType valueOf(int value){
    HdapRtpCallType e = null;

    if(value == 0){
      e = PRIVATE;
    }
    else if(value == 1){
      e = GROUP;
    }
    else if(value == 2){
      e = ALL;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }
}
