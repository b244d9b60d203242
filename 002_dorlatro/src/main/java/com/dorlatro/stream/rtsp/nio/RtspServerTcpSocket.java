/*
 * Opens and closes a listening TCP socket for RTSP on a caller-supplied event loop group,
 * installing RtspServerChannelInitializer for accepted connections. nioChannel holds the bound
 * listening channel and is null whenever the socket is closed, which open and getTransaction both
 * check. open must succeed before getTransaction, and open and close both block until Netty
 * finishes.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LoggingHandler;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtspServerTcpSocket {

	// Private data members
	private static Logger logger = LoggerFactory.getLogger(RtspServerTcpSocket.class);
	private RtspListenerFactory listenerFactory;
	private Channel nioChannel;
	
	// Construction
	// listenerFactory	used for obtaining reference to RtspListener for event processing
	public RtspServerTcpSocket(RtspListenerFactory listenerFactory) {
		this.listenerFactory = listenerFactory;
		this.nioChannel = null;
	}
	
	// Data methods
	public InetSocketAddress getLocalAddress() {
		// Returns null while closed rather than throwing, unlike getTransaction.
		return nioChannel == null ? null : (InetSocketAddress) nioChannel.localAddress();
	}

	public InetSocketAddress getRemoteAddress() {
		// A listening channel has no remote peer, so this is expected to be null even while open.
		return nioChannel == null ? null : (InetSocketAddress) nioChannel.remoteAddress();
	}
	
	// return an RTSP server transaction for communication
	public RtspServerTransaction getTransaction() {
		// Are we open?
		if (nioChannel == null) {
			throw new IllegalStateException("RTSP server socket is closed");
		}
		
		// Wraps the listening channel, not an accepted connection; per-connection transactions
		// come from RtspMessageDispatcher events.
		return new RtspServerTransaction(nioChannel);
	}
	
	public void open(InetSocketAddress localAddress, NioEventLoopGroup nioEventLoopGroup) throws IOException {
		// Can we open?
		if (nioChannel != null) {
			throw new IllegalStateException("RTSP server socket is open");
		}
		
		// Create NIO server socket
		ServerBootstrap sb = new ServerBootstrap();
		sb.channel(NioServerSocketChannel.class);
		sb.localAddress(localAddress);
		sb.group(nioEventLoopGroup);
		// Logs events of the listening channel itself, while accepted channels get their pipeline
		// from the childHandler initializer.
		sb.handler(new LoggingHandler());
		sb.childHandler(new RtspServerChannelInitializer(listenerFactory));
		ChannelFuture cf = sb.bind();
		// Blocks the caller until the bind completes, and because interrupts are ignored, an
		// interrupted thread still waits.
		cf.awaitUninterruptibly();
		if (cf.isSuccess() == false)
		{
			String error = "Cannot start RTSP server socket on " + localAddress.toString();
			if (cf.cause() != null) {
				// Report
				throw new IOException(error, cf.cause());
			}
			else {
				// Report
				throw new IOException(error);
			}
		}
		// Set only after a successful bind, so a failed open leaves the socket closed and open can
		// be retried.
		this.nioChannel = cf.channel();
		logger.info("RTSP server socket listening on " + nioChannel.localAddress().toString());
	}
	
	public void close() {
		// Are we already closed?
		if (nioChannel == null) return;
		
		// Is the Netty component open
		if (nioChannel.isOpen() == true) {
			logger.info("Closing RTSP server socket listening on " + nioChannel.localAddress().toString());
			
			// Close socket
			ChannelFuture cf = nioChannel.close();
			cf.awaitUninterruptibly();
			if (cf.isSuccess() == false) {
				String error = "Failed to close RTSP server socket on " + nioChannel.localAddress().toString();
				if (cf.cause() != null) {
					logger.error(error, cf.cause());
				}
				else {
					logger.error(error);
				}
			}
		}
		
		// Cleared even when closing failed, so that failure is only logged and the socket counts
		// as closed afterwards.
		this.nioChannel = null;
	}
}
