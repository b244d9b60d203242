/*
 * Wraps a received datagram as RtspData together with its local and remote addresses.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;

public class RtspUdpData extends RtspData<DatagramPacket> {

	public RtspUdpData(DatagramPacket content, InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
		super(content, localAddress, remoteAddress);
	}
}
