package com.dorlatro.stream.rtsp.nio;

import com.dorlatro.stream.rtsp.RtspUtility;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Writes RTSP messages and interleaved data to one channel; each send flushes at once.
 */
public class RtspServerTransaction {

	// Private data members
	private Channel ch;
	
	public RtspServerTransaction(Channel ch) {
		// Check parameters
		if (ch == null) {
			throw new IllegalArgumentException("Specify a channel");
		}
		
		// Set attributes
		this.ch = ch;
	}
	
	/**
	 * Null if the channel is not connected, e.g. the listening channel of RtspServerTcpSocket; the
	 * error messages in sendAndWait then name null as the peer.
	 */
	public InetSocketAddress getRemoteAddress() {
		return (InetSocketAddress) ch.remoteAddress();
	}
	
	// httpResponse	RTSP response to send from the server to the client
	// cfl			an optional listener for when the send is completed
	public void send(FullHttpResponse httpResponse, ChannelFutureListener cfl) {
		// Check parameters
		if (httpResponse == null) {
			// No listener is added when cfl is null, so write failures then go unreported.
			throw new IllegalArgumentException("Specify an RTSP response to send");
		}
		
		// Send response
		ChannelFuture cf = ch.writeAndFlush(httpResponse);
		
		// Set listener
		if (cfl != null) {
			cf.addListener(cfl);
		}
	}
	
	// httpResponse	RTSP response to send from the server to the client
	// (blocks until the data is sent)
	public void sendAndWait(FullHttpResponse httpResponse) throws IOException {
		// Check parameters
		if (httpResponse == null) {
			throw new IllegalArgumentException("Specify an RTSP response to send");
		}
		
		// Send response
		ChannelFuture cf = ch.writeAndFlush(httpResponse);
		// Waits without reacting to interruption; calling this on the channel's own event loop
		// would block the write it waits for.
		cf.awaitUninterruptibly();
		if (cf.isSuccess() == false)
		{
			String error = "Cannot send RTSP response to " + getRemoteAddress();
			if (cf.cause() != null) {
				// Report
				throw new IOException(error, cf.cause());
			}
			else {
				// Report
				throw new IOException(error);
			}
		}
	}
	
	// httpRequest	RTSP request to send from the server to the client
	// cfl			an optional listener for when the send is completed
	public void send(FullHttpRequest httpRequest, ChannelFutureListener cfl) {
		// Check parameters
		if (httpRequest == null) {
			throw new IllegalArgumentException("Specify an RTSP request to send");
		}
		
		// Send request
		ChannelFuture cf = ch.writeAndFlush(httpRequest);

		// Set listener
		if (cfl != null) {
			cf.addListener(cfl);
		}
	}
	
	// httpRequest	RTSP request to send from the server to the client
	// (blocks until the data is sent)
	public void sendAndWait(FullHttpRequest httpRequest) throws IOException {
		// Check parameters
		if (httpRequest == null) {
			throw new IllegalArgumentException("Specify an RTSP request to send");
		}
		
		// Send request
		ChannelFuture cf = ch.writeAndFlush(httpRequest);
		cf.awaitUninterruptibly();
		if (cf.isSuccess() == false)
		{
			String error = "Cannot send RTSP request to " + getRemoteAddress();
			if (cf.cause() != null) {
				// Report
				throw new IOException(error, cf.cause());
			}
			else {
				// Report
				throw new IOException(error);
			}
		}
	}
	
	// chId			an RTP/RTCP interleave channel ID
	// content		RTP/RTCP packet data
	// cfl			an optional listener for when the send is completed
	public void send(byte chId, byte[] content, ChannelFutureListener cfl) {
		// Construct interleaved packet
		ByteBuf bb = RtspUtility.getInterleaved(chId, content);
		
		// Send data
		ChannelFuture cf = ch.writeAndFlush(bb);
		
		// Set listener
		if (cfl != null) {
			cf.addListener(cfl);
		}
	}
	
	// chId			an RTP/RTCP interleave channel ID
	// content		RTP/RTCP packet data
	public void sendAndWait(byte chId, byte[] content) throws IOException {
		// Construct interleaved packet
		ByteBuf bb = RtspUtility.getInterleaved(chId, content);

		
		// Send data
		ChannelFuture cf = ch.writeAndFlush(bb);
		cf.awaitUninterruptibly();
		if (cf.isSuccess() == false)
		{
			String error = "Cannot send RTSP interleaved data to " + getRemoteAddress();
			if (cf.cause() != null) {
				// Report
				throw new IOException(error, cf.cause());
			}
			else {
				// Report
				throw new IOException(error);
			}
		}
	}
}
