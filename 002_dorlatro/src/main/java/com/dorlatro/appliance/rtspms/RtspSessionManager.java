package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.RtpReceiver;
import com.dorlatro.appliance.SessionPublisher;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;
import com.dorlatro.protocol.rtp.nio.RtpSocketAddressAllocator;
import com.dorlatro.protocol.sdp.RtpSocketSdpHelper;
import com.dorlatro.stream.rtsp.RtspStack;
import com.dorlatro.stream.rtsp.RtspTracer;
import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;
import com.dorlatro.stream.rtsp.nio.RtspServerTcpSocket;
import com.dorlatro.stream.rtsp.server.RtspRecordServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session handling of the RTSP media server. Every RTSP connection gets its own
 * {@link RtspRecordSession} behind an {@link RtspRecordServer}; media sent over UDP is read from
 * RTP packet pipes on ports allocated from the RTP base port, interleaved media comes with the
 * RTSP connection.
 */
public class RtspSessionManager extends MediaSessionManager {
	private static Logger logger = LoggerFactory.getLogger(RtspSessionManager.class);

	private RtspMediaServerConfiguration appConfig;
	private RtspStack rtspStack;
	private RtspServerTcpSocket rtspServerSocket;
	private RtpReceiver rtpReceiver;
	private RtpSocketAddressAllocator rtpSocketAllocator;
	private RtpSocketSdpHelper sdpHelper;
	private Set<RtspRecordSession> recordSessions;

	public RtspSessionManager(RtspMediaServerConfiguration appConfig, SessionPublisher publisher,
			int maxSessions) {
		super(publisher, maxSessions);
		this.appConfig = appConfig;
		this.rtspStack = new RtspStack();
		this.rtpReceiver = new RtpReceiver("rtspms", null);
		this.recordSessions = new LinkedHashSet<RtspRecordSession>();
	}

	@Override
	public void open() throws IOException {
		rtpSocketAllocator = appConfig.createRtpSocketAllocator(getMaxSessions());
		sdpHelper = appConfig.createSdpHelper(rtpSocketAllocator);

		rtpReceiver.start();
		rtspStack.start();

		final boolean rtspTrace = appConfig.isRtspTrace();
		InetSocketAddress rtspAddress = new InetSocketAddress(appConfig.getRtspIp(), appConfig.getRtspPort());
		rtspServerSocket = rtspStack.createServerSocket(new RtspListenerFactory() {
			@Override
			public RtspListener getListener() {
				return new RtspRecordServer(new RtspRecordSession(RtspSessionManager.this),
						new RtspTracer(rtspTrace));
			}
		}, rtspAddress);
		logger.info("RTSP media server listening on " + rtspAddress);
	}

	@Override
	public void close() {
		if (rtspServerSocket != null) {
			rtspServerSocket.close();
			rtspServerSocket = null;
		}
		List<RtspRecordSession> sessions;
		synchronized (recordSessions) {
			sessions = new ArrayList<RtspRecordSession>(recordSessions);
		}
		for (RtspRecordSession s : sessions) {
			s.end(SessionEndReason.TERMINATED);
		}
		rtspStack.stop();
		rtpReceiver.stop();
		endAllSessions(SessionEndReason.TERMINATED);
	}

	RtpSocketSdpHelper getSdpHelper() {
		return sdpHelper;
	}

	void addRecordSession(RtspRecordSession s) {
		synchronized (recordSessions) {
			recordSessions.add(s);
		}
	}

	void removeRecordSession(RtspRecordSession s) {
		synchronized (recordSessions) {
			recordSessions.remove(s);
		}
	}

	/**
	 * Opens an RTP pipe on the next free RTP port and reads it from now on.
	 *
	 * @return the open pipe, or null if all RTP ports are in use
	 */
	synchronized RtpPacketPipe openRtpPipe() throws IOException {
		InetSocketAddress rtpAddress = rtpSocketAllocator.acquireRtpSocketAddress();
		if (rtpAddress == null) {
			return null;
		}
		RtpPacketPipe pipe = new RtpPacketPipe(rtpAddress);
		try {
			rtpReceiver.add(pipe);
		} catch (IOException e) {
			rtpSocketAllocator.releaseRtpSocketAddress(rtpAddress);
			throw e;
		}
		return pipe;
	}

	/**
	 * Stops reading the pipe, closes it and frees its port.
	 */
	synchronized void closeRtpPipe(RtpPacketPipe pipe) {
		rtpReceiver.remove(pipe);
		rtpSocketAllocator.releaseRtpSocketAddress(pipe.getRtpSocketAddress());
	}
}
