/*
 * Maps the four receive process codes, 0 to 3, to constants and back. Any other number throws
 * IllegalArgumentException. Rcp0xB844Payload uses these codes for its process field.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadRxProcess {
  UNAVAILABLE(0),
  VOICE_RX(1),
  HANG_TIME(2),
  CALL_END(3);

  private final int value;

  public static RcpPayloadRxProcess valueOf(int value){
    RcpPayloadRxProcess e = null;

    if(value == 0){
      e = UNAVAILABLE;
    }
    else if(value == 1){
      e = VOICE_RX;
    }
    else if(value == 2){
      e = HANG_TIME;
    }
    else if(value == 3){
      e = CALL_END;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadRxProcess(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
