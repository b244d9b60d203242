package com.dorlatro.protocol.rtp.nio;

/* ......................................................................
. public class RtpSeqNoGenerator
. ......................................................................
. This class implements a generator of RTP sequence numbers.
. ................................................................... */

public class RtpSeqNoGenerator {

 public static final short START_SEQNO = 0; // default start sequence number

 private short seqNo;      // current sequence number

 /* ......................................................................
  . Constructors.
  . ...................................................................... */

 public RtpSeqNoGenerator() {
  this.seqNo = START_SEQNO;
 }

 public RtpSeqNoGenerator(short startSeqNo) {
  if (startSeqNo < 0) {
   throw new IllegalArgumentException("Initial sequence number must be >= 0");
  }
  this.seqNo = startSeqNo;
 }

 /* ......................................................................
  . Public methods.
  . ...................................................................... */

 public short getSeqNo() {
  // Returns the value the next getNextSeqNo() call will hand out, without advancing.
  return (this.seqNo);
 }

 /**
  * Values cycle through [0, 32767], e.g. 32767 is followed by 0, never by a negative short.
  */
 public short getNextSeqNo() {
  // Note that the aim is to always return a number >= 0
  // so wrapping around to 0 when 32767 comes by
  short nextSeqNo = this.seqNo;
  if (this.seqNo == Short.MAX_VALUE) {
   this.seqNo = START_SEQNO;
  }
  else {
   this.seqNo++;
  }
  return (nextSeqNo);
 }

}
