/*
 * Converts between a byte array and three boolean notification flags for the Tx, Rx and repeater
 * Tx targets. The byte constructor reads a count byte, then that many operation/target byte pairs,
 * and sets the flag each pair names. asBytes always writes all three pairs, so its output parses
 * back to the same flags. The no-argument constructor starts with every flag false.
 */
package com.dorlatro.protocol.hdap.rcp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Rcp0x10C9Payload {
  /**
   * Target codes that follow each operation byte; the byte constructor throws RcpException for any
   * other target value.
   */
  private static final int TX_TARGET = 0;
  private static final int RX_TARGET = 1;
  private static final int REPEATER_TX_TARGET = 2;

  private static final int DONT_NOTIFY = 0;
  private static final int NOTIFY = 1;

  /**
   * Length of the asBytes output: one count byte plus three two-byte pairs, 1 + 3 * 2 = 7.
   */
  public static final int BYTE_CNT = 7;

  private boolean notifyTxStatus;

  private boolean notifyRxStatus;
  private boolean notifyRepeaterTxStatus;

  public Rcp0x10C9Payload(){
    this.setNotifyTxStatus(false);
    this.setNotifyRxStatus(false);
    this.setNotifyRepeaterTxStatus(false);
  }

  public Rcp0x10C9Payload(byte[] rawBytes) throws RcpException {

    // Only the minimum for one pair (count plus two bytes) is checked. If the count claims more
    // pairs than the array holds, read returns -1 and the target check throws "Invalid Target
    // value: -1".
    if(rawBytes.length < 3){
      throw new RcpException("Incorrect number of bytes for RCP 0x10C9 payload: " + rawBytes.length);
    }

    ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
    byteStream.reset();

    // A target absent from the pairs stays false, and a repeated target takes its last pair's
    // value. A count of 0 leaves all three flags false, and bytes past the counted pairs are never
    // read.
    this.notifyTxStatus = false;
    this.notifyRxStatus = false;
    this.notifyRepeaterTxStatus = false;


    int functionCnt = byteStream.read();
    int operation;
    int target;

    for(int idx = 0; idx < functionCnt; idx++){
      operation = byteStream.read();

      target = byteStream.read();

      if(target == TX_TARGET){
        if(operation == DONT_NOTIFY){

          this.notifyTxStatus = false;
        }
        else if(operation == NOTIFY){

          this.notifyTxStatus = true;
        }
        else{
          throw new RcpException("Invalid Operation value: " + operation);
        }
      }
      else if(target == RX_TARGET){
        if(operation == DONT_NOTIFY){

          this.notifyRxStatus = false;
        }
        else if(operation == NOTIFY){

          this.notifyRxStatus = true;
        }
        else{
          throw new RcpException("Invalid Operation value: " + operation);
        }
      }
      else if(target == REPEATER_TX_TARGET){
        if(operation == DONT_NOTIFY){

          this.notifyRepeaterTxStatus = false;
        }
        else if(operation == NOTIFY){

          this.notifyRepeaterTxStatus = true;
        }
        else{
          throw new RcpException("Invalid Operation value: " + operation);
        }
      }
      else{
        throw new RcpException("Invalid Target value: " + target);
      }
    }
  }

  public byte[] asBytes(){
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_CNT);

    // Pair count. With every flag set, the output is {3, 1, 0, 1, 1, 1, 2}.
    byteStream.write(3);

    byteStream.write(this.notifyTxStatus ? NOTIFY : DONT_NOTIFY);
    byteStream.write(TX_TARGET);

    byteStream.write(this.notifyRxStatus ? NOTIFY : DONT_NOTIFY);
    byteStream.write(RX_TARGET);

    byteStream.write(this.notifyRepeaterTxStatus ? NOTIFY : DONT_NOTIFY);
    byteStream.write(REPEATER_TX_TARGET);

    return byteStream.toByteArray();
  }

  public boolean isNotifyTxStatus() {
    return notifyTxStatus;
  }

  public void setNotifyTxStatus(boolean notifyTxStatus) {
    this.notifyTxStatus = notifyTxStatus;
  }

  public boolean isNotifyRxStatus() {
    return notifyRxStatus;
  }

  public void setNotifyRxStatus(boolean notifyRxStatus) {
    this.notifyRxStatus = notifyRxStatus;
  }

  public boolean isNotifyRepeaterTxStatus() {
    return notifyRepeaterTxStatus;
  }

  public void setNotifyRepeaterTxStatus(boolean notifyRepeaterTxStatus) {
    this.notifyRepeaterTxStatus = notifyRepeaterTxStatus;
  }
}
