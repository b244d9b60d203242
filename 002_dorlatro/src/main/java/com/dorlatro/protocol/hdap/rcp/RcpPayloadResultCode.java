/*
 * Maps the thirteen result codes, 0 to 12, to constants and back. Rcp0xB843Payload uses them for
 * its source field.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadResultCode {
  OK(0),
  CHANNEL_BUSY(1),
  RX_ONLY(2),
  LOW_BATTERY(3),
  PLL_UNLOCK(4),
  PRIVATE_CALL_NO_ACK(5),
  REPEATER_WAKEUP_FAIL(6),
  NO_CONTACT(7),
  IGNITION_PTT_DISABLE(8),
  TOT_REKEY(9),
  TX_DENY(10),
  TX_INTERRUPTED(11),
  INVALID_PARA(12);

  private final int value;

  /**
   * Each branch pairs a number with the constant declared with that same number, so
   * valueOf(n).value() returns n for every n from 0 to 12. Any other input, including negatives,
   * throws IllegalArgumentException, which the payload turns into RcpException.
   */
  public static RcpPayloadResultCode valueOf(int value){
    RcpPayloadResultCode e = null;

    if(value == 0){
      e = OK;
    }
    else if(value == 1){
      e = CHANNEL_BUSY;
    }
    else if(value == 2){
      e = RX_ONLY;
    }
    else if(value == 3){
      e = LOW_BATTERY;
    }
    else if(value == 4){
      e = PLL_UNLOCK;
    }
    else if(value == 5){
      e = PRIVATE_CALL_NO_ACK;
    }
    else if(value == 6){
      e = REPEATER_WAKEUP_FAIL;
    }
    else if(value == 7){
      e = NO_CONTACT;
    }
    else if(value == 8){
      e = IGNITION_PTT_DISABLE;
    }
    else if(value == 9){
      e = TOT_REKEY;
    }
    else if(value == 10){
      e = TX_DENY;
    }
    else if(value == 11){
      e = TX_INTERRUPTED;
    }
    else if(value == 12){
      e = INVALID_PARA;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadResultCode(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
