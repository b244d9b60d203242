/*
 * Maps the one-byte result codes, 0 as SUCCESS and 1 as FAILURE, to constants and back. Any other
 * number throws IllegalArgumentException.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadResult {
  SUCCESS(0),
  FAILURE(1);

  private final int value;

  public static RcpPayloadResult valueOf(int value){
    RcpPayloadResult e = null;

    if(value == 0){
      e = SUCCESS;
    }
    else if(value == 1){
      e = FAILURE;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadResult(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
