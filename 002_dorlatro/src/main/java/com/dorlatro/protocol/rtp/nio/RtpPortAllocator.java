package com.dorlatro.protocol.rtp.nio;

import java.util.Vector;

/* ......................................................................
. public class RtpPortAllocator
. ......................................................................
. RTP ports must be even; so it makes sense to have a dedicated
. port allocator managing the RTP ports according to the range
. the RTP port allocator is dedicated to.
. Ports are round-robind assigned.
. ................................................................... */

public class RtpPortAllocator {

 private static final int DEFAULT_BASE_PORT = 7000;
 private static final int DEFAULT_PORT_CNT = 100;

 private int basePort;    // base RTP port number
 private int portCnt;    // number of RTP ports to allocate

 /**
  * Slot i covers port basePort + 2*i; TRUE means handed out.
  */
 private Vector<Boolean> portStatus;  // (basePort + 2 * [0, portCnt - 1]) port status array

 /**
  * Round-robin cursor: the next search starts after the last slot examined, not at 0.
  */
 private int statusIdx;

 /* ......................................................................
  . Constructors.
  . ...................................................................... */

 public RtpPortAllocator() {
  this(DEFAULT_BASE_PORT, DEFAULT_PORT_CNT);
 }

 public RtpPortAllocator(int basePort,
       int portCnt) {
  // must be in [1024, 65535] and even
  if ((basePort & 1) != 0) {
   throw new IllegalArgumentException("RTP base port must be even");
  }
  if ((basePort < 1024) || (basePort > 65535)) {
   throw new IllegalArgumentException("RTP base port must be in range (1024, 65535]");
  }
  if (portCnt <= 0) {
   throw new IllegalArgumentException("RTP port count must be 1 or more");
  }
  // Highest port handed out, e.g. 7000 + 2*(100-1) = 7198 for the defaults.
  int maxPort = basePort + 2 * (portCnt - 1);
  if (maxPort > 65535) {
   throw new IllegalArgumentException("RTP port count is too large");
  }
  // O.K.
  this.basePort = basePort;
  this.portCnt = portCnt;
  this.portStatus = new Vector<Boolean>(portCnt);
  for (int idx = 0; idx < portCnt; idx++) {
   this.portStatus.add(idx, Boolean.FALSE);
  }
  this.statusIdx = 0;
 }

 /* ......................................................................
  . Public methods.
  . ...................................................................... */

 public int getBasePort() {
  return (this.basePort);
 }

 public int getPortCnt() {
  return (this.portCnt);
 }

 // get the next port
 // returns -1, if none is available

 public int get() {
  int portIdx = -1;
  int count = this.portCnt;
  // Checks at most portCnt slots, one full lap from the cursor, before giving up with -1.
  while ((portIdx < 0) && (count > 0)) {
   // Identity comparison works because only the Boolean.TRUE/FALSE constants are ever stored.
   if (this.portStatus.get(this.statusIdx) == Boolean.FALSE) {
    portIdx = this.statusIdx;
    this.portStatus.set(this.statusIdx, Boolean.TRUE); // set it as used
   }
   this.statusIdx++;
   if (this.statusIdx >= this.portCnt) {
    this.statusIdx = 0;
   }
   count--;
  }
  return (portIdx < 0 ? -1 :
     (this.basePort + portIdx * 2));
 }

 public void put(int port) {
  // check first if this port number is within range
  int portIdx = (port - this.basePort) / 2;
  // Ports outside the range are ignored silently; releasing a free port again has no effect.
  if ((portIdx >= 0) && (portIdx < this.portCnt)) {
   this.portStatus.set(portIdx, Boolean.FALSE); // set it as free
  }
 }

}
