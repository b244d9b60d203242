package com.dorlatro.stream.rtsp;

import com.dorlatro.stream.rtsp.nio.RtspClientTcpSocket;
import com.dorlatro.stream.rtsp.nio.RtspDataUdpSocket;
import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;
import com.dorlatro.stream.rtsp.nio.RtspServerTcpSocket;
import com.dorlatro.util.NamedThreadFactory;

import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.concurrent.Future;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTSP stack. Starts and stops the RTSP protocol stack.
 *
 */
public class RtspStack {
	private static Logger logger = LoggerFactory.getLogger(RtspStack.class);

	private NioEventLoopGroup rtspEventLoopGroup = null;
	private NioEventLoopGroup dataEventLoopGroup = null;

	/**
	 * Tracing starts disabled.
	 */
	private RtspTracer rtspTracer = new RtspTracer(false);

	public RtspTracer getRtspTracer() {
		return rtspTracer;
	}

	/**
	 * Start the RTSP stack with single threaded event loops.
	 * Stop first if previously started.
	 */
	public void start() {
		// Restarting shuts the old event loops down first so their threads are not leaked.
		if(rtspEventLoopGroup != null)
			stop();
		// One thread each: RTSP control traffic and data traffic run on separate event loops.
		rtspEventLoopGroup = new NioEventLoopGroup(1, new NamedThreadFactory("rtsp", "eventloop"));
		dataEventLoopGroup = new NioEventLoopGroup(1, new NamedThreadFactory("rtsp-data", "eventloop"));
	}

	/**
	 * Start the RTSP stack.
	 * Stop first if previously started.
	 * @param rtspEventLoopGroup New RTSP event loop.
	 * @param dataEventLoopGroup New data event loop.
	 */
	public void start(NioEventLoopGroup rtspEventLoopGroup,
		NioEventLoopGroup dataEventLoopGroup) {
		if(this.rtspEventLoopGroup != null)
			stop();

		// The supplied groups are adopted as they are; stop() later shuts them down.
		this.rtspEventLoopGroup = rtspEventLoopGroup;
		this.dataEventLoopGroup = dataEventLoopGroup;
	}

	/**
	 * Stop the RTSP stack. You can start it again.
	 */
	public void stop() {
		// Stopping a stack that was never started, or is already stopped, does nothing.
		if(rtspEventLoopGroup == null)
			return;

		// Both shutdowns are requested before waiting on either, so the two groups wind down in
		// parallel.
		Future<?> fRtsp =
			rtspEventLoopGroup.shutdownGracefully(0, 500, TimeUnit.MICROSECONDS);
		Future<?> fData =
			dataEventLoopGroup.shutdownGracefully(0, 500, TimeUnit.MICROSECONDS);

		fRtsp.awaitUninterruptibly();
		// On failure the field is kept, so a later stop() or start() will try to shut that group
		// down again.
		if(!fRtsp.isSuccess()) {
			String error = "Failed to stop event loops for RTSP sockets";
			if(fRtsp.cause() != null)
				logger.error(error, fRtsp.cause());
			else
				logger.error(error);
		} else {
			rtspEventLoopGroup = null;
		}

		// The data group is awaited even when the RTSP group failed to stop.
		fData.awaitUninterruptibly();
		if(!fData.isSuccess()) {
			String error = "Failed to stop event loops for RTSP data sockets";
			if(fData.cause() != null)
				logger.error(error, fData.cause());
			else
				logger.error(error);
		} else {
			dataEventLoopGroup = null;
		}
	}


	/**
	 * Create and open new RTSP socket for a server end.
	 * Must start the RTSP stack first.
	 * @param listenerFactory RTSP protocol message listener.
	 * @param localAddress Local address to bind the socket to.
	 * @return New open RTSP socket bound to event loop thread.
	 * @throws IOException Socket problems.
	 */
	public RtspServerTcpSocket createServerSocket(RtspListenerFactory listenerFactory,
		InetSocketAddress localAddress) throws IOException {
		// Sockets need a running event loop group to register on.
		if(rtspEventLoopGroup == null)
			throw new IOException("Start the RTSP stack first");

		RtspServerTcpSocket s = new RtspServerTcpSocket(listenerFactory);
		s.open(localAddress, rtspEventLoopGroup);
		return s;
	}

	/**
	 * Create and open a new RTSP socket for a client end.
	 * Must be connected before sending any data.
	 * Must start the RTSP stack first.
	 * The remote end can be reconnected to even after a disconnect.
	 * @param rtspListener RTSP protocol listener interface.
	 * @param remoteAddress Remote end to connect to.
	 * @return New open RTSP socket bound to the supplied event loop.
	 * @throws IOException Socket problems.
	 */
	public RtspClientTcpSocket createClientSocket(RtspListener rtspListener,
		InetSocketAddress remoteAddress) throws IOException {
		// A null local address leaves the local binding unspecified.
		return createClientSocket(rtspListener, null, remoteAddress);
	}

	/**
	 * Create and open a new RTSP socket for a client end.
	 * Must be connected before sending any data.
	 * Must start the RTSP stack first.
	 * The remote end can be reconnected to even after a disconnect.
	 * @param rtspListener RTSP protocol listener interface.
	 * @param localAddress Local address to bind the socket to.
	 * @param remoteAddress Remote end to connect to.
	 * @return New open RTSP socket bound to the supplied event loop.
	 * @throws IOException Socket problems.
	 */
	public RtspClientTcpSocket createClientSocket(RtspListener rtspListener,
		InetSocketAddress localAddress, InetSocketAddress remoteAddress)
		throws IOException {
		if(rtspEventLoopGroup == null)
			throw new IOException("Start the RTSP stack first");

		RtspClientTcpSocket s = new RtspClientTcpSocket(rtspListener);
		s.open(localAddress, remoteAddress, rtspEventLoopGroup);
		return s;
	}

	/**
	 * Create and open a new UDP socket for RTSP data.
	 * Must start the RTSP stack first.
	 * @param localAddress Local address to bind the socket to.
	 * @param remoteAddress Remote end (not used when opening).
	 * @return New open data socket bound to the data event loop.
	 * @throws IOException Socket problems.
	 */
	public RtspDataUdpSocket createDataUdpSocket(
		InetSocketAddress localAddress, InetSocketAddress remoteAddress)
		throws IOException {
		// The started check uses the RTSP group; both groups are set and cleared together by
		// start().
		if(rtspEventLoopGroup == null)
			throw new IOException("Start the RTSP stack first");

		RtspDataUdpSocket s = new RtspDataUdpSocket();
		// remoteAddress is not used when opening.
		s.open(localAddress, dataEventLoopGroup);
		return s;
	}
}
