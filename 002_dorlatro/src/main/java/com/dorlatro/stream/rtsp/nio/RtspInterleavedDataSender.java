/*
 * Sends payloads over an RTSP TCP connection by handing each one to a server transaction, tagged
 * with a channel id fixed at construction.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.ChannelFutureListener;

import java.io.IOException;

public class RtspInterleavedDataSender implements RtspDataSender {

	// Private data members
	private RtspServerTransaction txn;
	private byte channelId;
	
	public RtspInterleavedDataSender(RtspServerTransaction txn, byte channelId) {
		// Check parameters
		if (txn == null)
			throw new IllegalArgumentException("Specify a server transaction");
		
		// Set attributes
		this.txn = txn;
		this.channelId = channelId;
	}
	
	public RtspServerTransaction getRtspServerTransaction() { return txn; }
	public byte getChannelId() { return channelId; }
	
	@Override
	public void send(byte[] content, ChannelFutureListener cfl) throws IOException {
		// Both send variants pass the stored channel id, so every payload from one sender lands on
		// the same interleaved channel; the transaction does the framing.
		txn.send(channelId, content, cfl);
	}

	@Override
	public void sendAndWait(byte[] content) throws IOException {
		txn.sendAndWait(channelId, content);
	}
}
