package com.dorlatro.protocol.hdap.rcp;

/**
 * Service type of the 0xB845 repeater status payload. Only code 0, NONE (the payload default), is
 * known; any other code makes valueOf throw IllegalArgumentException.
 */
public enum RcpPayloadServiceType {
  NONE(0);

  private final int value;

  public static RcpPayloadServiceType valueOf(int value){
    RcpPayloadServiceType e = null;

    if(value == 0){
      e = NONE;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadServiceType(int value){
    this.value = value;
  }

  int value(){
    return value;
  }
}
