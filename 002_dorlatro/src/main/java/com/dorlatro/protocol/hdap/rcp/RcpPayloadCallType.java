/*
 * Maps the nine numeric call-type codes, 0 to 8, to enum constants and back. The payload classes
 * read and write these as 16-bit fields.
 */
package com.dorlatro.protocol.hdap.rcp;

public enum RcpPayloadCallType {
  PRIVATE_CALL(0),
  GROUP_CALL(1),
  ALL_CALL(2),
  EMERGENCY_GROUP_CALL(3),
  REMOTE_MONITOR_CALL(4),
  EMERGENCY_ALARM(5),
  PRIORITY_PRIVATE_CALL(6),
  PRIORITY_GROUP_CALL(7),
  PRIORITY_ALL_CALL(8);

  private final int value;

  /**
   * Mapping uses the explicit if chain rather than the value field, so a new constant also needs a
   * new branch here. Any number outside 0 to 8 throws IllegalArgumentException, which the payload
   * constructors convert to RcpException.
   */
  public static RcpPayloadCallType valueOf(int value){
    RcpPayloadCallType e = null;

    if(value == 0){
      e = PRIVATE_CALL;
    }
    else if(value == 1){
      e = GROUP_CALL;
    }
    else if(value == 2){
      e = ALL_CALL;
    }
    else if(value == 3){
      e = EMERGENCY_GROUP_CALL;
    }
    else if(value == 4){
      e = REMOTE_MONITOR_CALL;
    }
    else if(value == 5){
      e = EMERGENCY_ALARM;
    }
    else if(value == 6){
      e = PRIORITY_PRIVATE_CALL;
    }
    else if(value == 7){
      e = PRIORITY_GROUP_CALL;
    }
    else if(value == 8){
      e = PRIORITY_ALL_CALL;
    }
    else{
      throw new IllegalArgumentException("Invalid value: " + value);
    }

    return e;
  }

  RcpPayloadCallType(int value){
    this.value = value;
  }

  /**
   * Package-private accessor for the code that asBytes writes.
   */
  int value(){
    return value;
  }
}
