/*
 * Maps the sixteen repeater status codes, 0 to 15, to constants and back. Rcp0xB845Payload uses
 * them for its status field.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadRepeaterStatus {
  LOCAL_REPEATING(0),
  LOCAL_CALL_HANG_TIME(1),
  IP_REPEATING(2),
  IP_CALL_HANG_TIME(3),
  CHANNEL_HANG_TIME(4),
  SLEEP(5),
  REMOTE_PTT_TX(6),
  REMOTE_PTT_HANG_TIME(7),
  REMOTE_PTT_TX_END(8),
  REMOTE_PTT_WAIT_ACK(9),
  REMOTE_PTT_TOT(10),
  LOCAL_PTT_TX(11),
  LOCAL_PTT_HANG_TIME(12),
  LOCAL_PTT_TX_END(13),
  LOCAL_PTT_WAIT_ACK(14),
  LOCAL_PTT_TOT(15);

  private final int value;

  /**
   * The if chain maps each code independently of the value field. Adding or renumbering a constant
   * means updating both the constructor argument and the matching branch, or parsing and
   * serializing will disagree. Any number outside 0 to 15, such as 16 or -1, throws
   * IllegalArgumentException.
   */
  public static RcpPayloadRepeaterStatus valueOf(int value){
    RcpPayloadRepeaterStatus e = null;

    if(value == 0){
      e = LOCAL_REPEATING;
    }
    else if(value == 1){
      e = LOCAL_CALL_HANG_TIME;
    }
    else if(value == 2){
      e = IP_REPEATING;
    }
    else if(value == 3){
      e = IP_CALL_HANG_TIME;
    }
    else if(value == 4){
      e = CHANNEL_HANG_TIME;
    }
    else if(value == 5){
      e = SLEEP;
    }
    else if(value == 6){
      e = REMOTE_PTT_TX;
    }
    else if(value == 7){
      e = REMOTE_PTT_HANG_TIME;
    }
    else if(value == 8){
      e = REMOTE_PTT_TX_END;
    }
    else if(value == 9){
      e = REMOTE_PTT_WAIT_ACK;
    }
    else if(value == 10){
      e = REMOTE_PTT_TOT;
    }
    else if(value == 11){
      e = LOCAL_PTT_TX;
    }
    else if(value == 12){
      e = LOCAL_PTT_HANG_TIME;
    }
    else if(value == 13){
      e = LOCAL_PTT_TX_END;
    }
    else if(value == 14){
      e = LOCAL_PTT_WAIT_ACK;
    }
    else if(value == 15){
      e = LOCAL_PTT_TOT;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadRepeaterStatus(int value){
    this.value = value;
  }

  /**
   * Package-private code that asBytes splits into two bytes.
   */
  int value(){
    return value;
  }
}
