/*
 * Bundles a decoded packet with its raw bytes, the local and remote socket addresses and the
 * device and channel ids, all as public fields.
 */
package com.dorlatro.protocol.hdap;

import java.net.InetSocketAddress;

public class HdapPacketDTO  {

  // =============================================
	// constr
	public HdapPacketDTO() {
	  this.localAddress = null;
	  this.remoteAddress = null;
	  this.deviceId = -1;
	  this.channelId = -1;
	  this.hdapPacket = null;
	  this.packetBytes = null;
	}

	// =============================================
	// attributes
	public InetSocketAddress localAddress;
	public InetSocketAddress remoteAddress;
	public int deviceId;
	public int channelId;
	public HdapPacket hdapPacket;
	public byte[] packetBytes;
  
}
