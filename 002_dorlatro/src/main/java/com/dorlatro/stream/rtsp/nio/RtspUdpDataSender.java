/*
 * Sends payloads as UDP datagrams to one fixed remote address through an RtspDataUdpSocket,
 * serving as the UDP counterpart to the interleaved RtspDataSender.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.socket.DatagramPacket;

import java.io.IOException;
import java.net.InetSocketAddress;

public class RtspUdpDataSender implements RtspDataSender {

	// Private data members
	private InetSocketAddress remoteAddress;
	private RtspDataUdpSocket dataSocket;
	
	public RtspUdpDataSender(InetSocketAddress remoteAddress, RtspDataUdpSocket dataSocket) {
		// Check parameters
		if (remoteAddress == null) {
			throw new IllegalArgumentException("Specify a remote address");
		}
		if (dataSocket == null) {
			throw new IllegalArgumentException("Specify a data socket");
		}
		
		// Set attributes
		this.remoteAddress = remoteAddress;
		this.dataSocket = dataSocket;
	}
	
	public InetSocketAddress getLocalAddress() {
		return dataSocket.getLocalAddress();
	}
	
	public InetSocketAddress getRemoteAddress() { return remoteAddress; }
	public RtspDataUdpSocket getDataSocket() { return dataSocket; }
	
	@Override
	public void send(byte[] content, ChannelFutureListener cfl) throws IOException {
		// The payload is copied into a new buffer, so the caller may reuse the array once send
		// returns.
		ByteBuf bb = Unpooled.copiedBuffer(content);
		DatagramPacket dp = new DatagramPacket(bb, remoteAddress);
		dataSocket.send(dp, cfl);
	}

	@Override
	public void sendAndWait(byte[] content) throws IOException {
		ByteBuf bb = Unpooled.copiedBuffer(content);
		DatagramPacket dp = new DatagramPacket(bb, remoteAddress);
		// Any waiting is left to the socket's one-argument send, and no listener is attached.
		dataSocket.send(dp);
	}
}
