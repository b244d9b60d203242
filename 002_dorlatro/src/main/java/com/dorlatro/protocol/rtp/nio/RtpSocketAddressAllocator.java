package com.dorlatro.protocol.rtp.nio;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/* ......................................................................
. public class RtpSocketAddressAllocator
. ......................................................................
. Allocates RTP socket addresses for a given InetAddress, using an
. RtpPortAllocator for the port numbers.
. ................................................................... */

public class RtpSocketAddressAllocator {
 private InetAddress rtpInetAddress;
 private RtpPortAllocator rtpPortAllocator;

 public RtpSocketAddressAllocator(InetAddress rtpInetAddress,
         int rtpBasePort,
         int rtpPortCnt) {
  // Used as-is for every issued address and compared with equals() on release.
  this.rtpInetAddress = rtpInetAddress;
  this.rtpPortAllocator = new RtpPortAllocator(rtpBasePort, rtpPortCnt);
 }

 public InetAddress getRtpInetAddress() {
  return (this.rtpInetAddress);
 }

 public int getRtpBasePort() {
  return (this.rtpPortAllocator.getBasePort());
 }

 public int getRtpPortCnt() {
  return (this.rtpPortAllocator.getPortCnt());
 }

 // returns null if no more ports are available

 public InetSocketAddress acquireRtpSocketAddress() {
  int rtpPort = this.rtpPortAllocator.get();
  if (rtpPort < 0) {
   return (null);
  }
  // return RTP socket address...
  return (rtpPort < 0) ? null : new InetSocketAddress(this.rtpInetAddress, rtpPort);
 }

 public void releaseRtpSocketAddress(InetSocketAddress rtpSocketAddress) {
  // take the port number and give it back
  // but only if we issued it in first place
  if (!rtpSocketAddress.getAddress().equals(this.rtpInetAddress)) {
   return; // no, this is foreign
  }
  this.rtpPortAllocator.put(rtpSocketAddress.getPort());
 }

 /**
  * Unlike the other overload, rtpAddress itself, not a socket address, must be non-null for the
  * equals() call.
  */
 public void releaseRtpSocketAddress(InetAddress rtpAddress,
             int port) {
  // same as for releaseRtpSocketAddress() but w/o
  // constructing yet another InetSocketAddress
  if (!rtpAddress.equals(this.rtpInetAddress)) {
   return; // no, this is foreign
  }
  this.rtpPortAllocator.put(port);
 }
}
