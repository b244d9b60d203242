package com.dorlatro.protocol.hdap.rcp;

/**
 * Codes 0..3, the transmit counterpart of RcpPayloadRxProcess; UNAVAILABLE is 0 and is the
 * default used by the 0xB843 payload.
 */
public enum RcpPayloadTxProcess {
  UNAVAILABLE(0),
  VOICE_TX(1),
  HANG_TIME(2),
  CALL_END(3);

  private final int value;

  /**
   * Any code outside 0..3 throws IllegalArgumentException, rethrown by callers as RcpException.
   */
  public static RcpPayloadTxProcess valueOf(int value){
    RcpPayloadTxProcess e = null;

    if(value == 0){
      e = UNAVAILABLE;
    }
    else if(value == 1){
      e = VOICE_TX;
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

  RcpPayloadTxProcess(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
