/*
 * Maps the two repeater mode codes, 0 and 1, to constants and back. Any other number passed to
 * valueOf throws IllegalArgumentException.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadRepeaterMode {
  NORMAL(0),
  SELECTIVE(1);

  private final int value;

  public static RcpPayloadRepeaterMode valueOf(int value){
    RcpPayloadRepeaterMode e = null;

    if(value == 0){
      e = NORMAL;
    }
    else if(value == 1){
      e = SELECTIVE;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadRepeaterMode(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
