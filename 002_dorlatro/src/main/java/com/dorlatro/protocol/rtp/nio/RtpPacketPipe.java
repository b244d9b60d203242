/*
 * Receives RTP datagrams on a non-blocking UDP channel, either bound to a local unicast address or
 * joined to a multicast group on a given interface. Each read call drains every queued datagram,
 * wraps it in an RtpPacket whose header carries the sender, the destination and a batch time
 * stamp, and passes it to the listener. Callers construct the pipe, set the listener, call open,
 * then poll read until close; the channel field doubles as the open flag.
 */
package com.dorlatro.protocol.rtp.nio;

import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.RtpPacketHeader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.MembershipKey;
import java.util.Arrays;

/* ......................................................................
. public class RtpPacketPipe
. ......................................................................
. This class implements the RTP packet reception component for RTP
. streaming.
. ................................................................... */

public class RtpPacketPipe {

 /**
  * Local bind address; for a multicast pipe this is the wildcard address carrying the group's
  * port.
  */
 private InetSocketAddress rtpSocketAddress;
 private InetSocketAddress muticastSocketAddress;
 private NetworkInterface multicastInterface;
 private DatagramChannel rtpChannel;
 private ByteBuffer rtpRcvBuffer;

 private RtpPacketListener rtpPacketListener;

 /* ......................................................................
  . Private methods.
  . ...................................................................... */

 private void openRtp() throws IOException {
  if (!isMulticast()) {
   try {
    this.rtpChannel = DatagramChannel.open();
    this.rtpChannel.configureBlocking(false);
    this.rtpChannel.bind(rtpSocketAddress);
   }
   catch (IOException ioe) {
    closeRtp();
    throw ioe;
   }
  }
  else {
   // OK, this is a multicast RTP pipe;
   // open a multicast channel instead.
   // open socket as usual
   // but join the multicast group
   // and bind only to the RTP port
   try {
    // The channel is IPv4, so the multicast group joined below must be an IPv4 address.
    this.rtpChannel = DatagramChannel.open(StandardProtocolFamily.INET);
    // Address reuse must be set before bind so other sockets on this host can bind the same group
    // port.
    this.rtpChannel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
    this.rtpChannel.configureBlocking(false);
    this.rtpChannel.bind(this.rtpSocketAddress);
    this.rtpChannel.setOption(StandardSocketOptions.IP_MULTICAST_IF,
                  this.multicastInterface);
    MembershipKey mk = this.rtpChannel.join(this.muticastSocketAddress.getAddress(),
                        this.multicastInterface);
    if (!mk.isValid()) {
     closeRtp();
     throw new IOException("Cannot join multicast group " +
              this.muticastSocketAddress.getAddress().getHostAddress() + " over " +
              this.multicastInterface.getName());
    }
   }
   catch (IOException ioe) {
    closeRtp();
    throw ioe;
   }
  }
 }

 /**
  * The finally block resets the field even if close throws, so isOpen reports closed afterwards.
  */
 private void closeRtp() throws IOException {
  try {
   this.rtpChannel.close();
  }
  finally {
   this.rtpChannel = null;
  }
 }

 private int readRtp() throws IOException {
  int packetCnt = 0;
  // One time stamp is taken per read call and shared by every packet of that batch.
  long timeStamp = System.currentTimeMillis();
  while (true) {
   // Clearing puts the position back to 0 so each datagram lands at the start of the reused
   // buffer; a datagram larger than the 2048 bytes is truncated by receive.
   this.rtpRcvBuffer.clear();
   // On a non-blocking channel receive returns null once the queue is empty, which ends the loop.
   InetSocketAddress isa = (InetSocketAddress) this.rtpChannel.receive(this.rtpRcvBuffer);
   if (isa == null) {
    return (packetCnt);   // got nothing
   }
   // Without a listener, datagrams are still drained from the socket but neither built nor
   // counted.
   if (this.rtpPacketListener == null) {
    continue;    // ignore RTP packet,
   }
   // create an RTP packet object
   byte[] rtpPayload = Arrays.copyOf(rtpRcvBuffer.array(),
             rtpRcvBuffer.capacity() - rtpRcvBuffer.remaining());
   RtpPacket rtpPacket = null;
   try {
    rtpPacket = new RtpPacket(rtpPayload);
    RtpPacketHeader packetHeader = new RtpPacketHeader();
    packetHeader.setFromSocketAddress(isa);
    packetHeader.setToSocketAddress(isMulticast() ? this.muticastSocketAddress :
                        this.rtpSocketAddress);
    packetHeader.setTimeStamp(timeStamp);
    rtpPacket.setPacketHeader(packetHeader);

    // A failed RtpException aborts the batch; packets already delivered in this call stay
    // delivered.
    packetCnt++;
   }
   catch (RtpException e) {
    throw new IOException("Cannot create RTP packets", e);
   }
   // Any listener failure, errors included, stops the loop as an IOException, leaving later
   // datagrams queued for the next read.
   try {
    this.rtpPacketListener.handleRtpPacket(rtpPacket);
   }
   catch (Throwable t) {
    throw new IOException("Unexpected", t);
   }
  }
 }

 /* ......................................................................
  . Public methods.
  . ...................................................................... */

 public RtpPacketPipe(InetSocketAddress rtpSocketAddress) {
  if (rtpSocketAddress == null) {
   throw new IllegalArgumentException("Bad socket address");
  }
  this.rtpSocketAddress = rtpSocketAddress; // local binding address
  this.muticastSocketAddress = null;    // not multicast
  this.multicastInterface = null;      // not multicast
  this.rtpChannel = null;        // not open yet
  this.rtpRcvBuffer = ByteBuffer.allocate(2048);
  this.rtpPacketListener = null;      // no packet listener yet
 }

 public RtpPacketPipe(InetSocketAddress muticastSocketAddress,
       NetworkInterface multicastInterface) {
  if (muticastSocketAddress == null) {
   throw new IllegalArgumentException("Bad multicast socketAddress");
  }
  if (multicastInterface == null) {
   throw new IllegalArgumentException("Bad multicast network interface");
  }
  // The single-port constructor yields the wildcard address, so the socket receives on all local
  // addresses and group selection comes from the join.
  this.rtpSocketAddress = new InetSocketAddress(muticastSocketAddress.getPort());
  this.muticastSocketAddress = muticastSocketAddress;
  this.multicastInterface = multicastInterface;
  this.rtpChannel = null;       // not open yet
  this.rtpRcvBuffer = ByteBuffer.allocate(2048);
  this.rtpPacketListener = null;      // no packet listener yet
 }

 public boolean isMulticast() {
  return (this.muticastSocketAddress != null);
 }

 public InetSocketAddress getRtpSocketAddress() {
  return (this.rtpSocketAddress);
 }

 public InetSocketAddress getMulticastSocketAddress() {
  return (this.muticastSocketAddress);
 }

 public NetworkInterface getMulticastInterface() {
  return (this.multicastInterface);
 }

 public void setRtpPacketListener(RtpPacketListener rtpPacketListener) {
  this.rtpPacketListener = rtpPacketListener;
 }

 /**
  * Calling open on an open pipe does nothing, keeping the existing channel.
  */
 public void open() throws IOException {
  if (isOpen()) {
   return;
  }
  openRtp();
 }

 public void close() throws IOException {
  if (!isOpen()) {
   return;
  }
  closeRtp();
 }

 public boolean isOpen() {
  return (this.rtpChannel != null);
 }

 /**
  * Returns 0 when closed; otherwise the number of packets built and handed to the listener in this
  * call.
  */
 public int read() throws IOException {
  if (!isOpen()) {
   return (0);
  }
  return (readRtp());
 }

}
