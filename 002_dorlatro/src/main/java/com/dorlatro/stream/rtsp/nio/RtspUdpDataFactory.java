/*
 * Inbound handler that wraps each datagram as RtspUdpData and adds it to the queue given to the
 * base class.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;

public class RtspUdpDataFactory extends RtspDataFactory<RtspUdpData> {

	public RtspUdpDataFactory(BlockingQueue<RtspUdpData> imq) {
		super(imq);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// Is this a data type that we can process?
		if (msg instanceof DatagramPacket) {
			// Process message
			DatagramPacket dp = (DatagramPacket) msg;
			// The datagram's recipient becomes the local address and its sender the remote one;
			// other message types go to the base handler.
			InetSocketAddress localIsa = dp.recipient();
			InetSocketAddress remoteIsa = dp.sender();
			RtspUdpData d = new RtspUdpData(dp, localIsa, remoteIsa);
			addToQueue(d);
		}
		else {
			// Call base handler
			super.channelRead(ctx, msg);
		}
	}
}
