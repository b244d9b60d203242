package com.dorlatro.appliance.rtpms;

import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.RtpReceiver;
import com.dorlatro.appliance.SessionPublisher;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session handling of the RTP media server: one RTP packet pipe per port of each service access
 * point, all read on one receiver thread. The stream received on a port is one session at a time.
 */
public class RtpSessionManager extends MediaSessionManager {
	private static Logger logger = LoggerFactory.getLogger(RtpSessionManager.class);

	private RtpMediaServerConfiguration appConfig;
	private RtpReceiver rtpReceiver;
	private List<RtpSapStream> sapStreamList;

	public RtpSessionManager(RtpMediaServerConfiguration appConfig, SessionPublisher publisher,
			int maxSessions) {
		super(publisher, maxSessions);
		this.appConfig = appConfig;
		this.sapStreamList = new ArrayList<RtpSapStream>();
		this.rtpReceiver = new RtpReceiver("rtpms", new Runnable() {
			@Override
			public void run() {
				tick();
			}
		});
	}

	@Override
	public void open() throws IOException {
		for (RtpSap sap : appConfig.getRtpSaps()) {
			for (int port : RtpMediaServerConfiguration.getPorts(sap.getUdpPort())) {
				RtpPacketPipe pipe = new RtpPacketPipe(new InetSocketAddress(sap.getIp(), port));
				addStream(pipe, new RtpSapStream(this, pipe.getRtpSocketAddress(), false, sap));
			}
		}

		for (RtpMulticastSap sap : appConfig.getRtpMulticastSaps()) {
			NetworkInterface ni = NetworkInterface.getByName(sap.getNiName());
			if (ni == null) {
				throw new IOException("Unknown network interface " + sap.getNiName());
			}
			for (int port : RtpMediaServerConfiguration.getPorts(sap.getUdpPort())) {
				RtpPacketPipe pipe = new RtpPacketPipe(new InetSocketAddress(sap.getGroupIp(), port), ni);
				addStream(pipe, new RtpSapStream(this, pipe.getMulticastSocketAddress(), true, sap));
			}
		}

		rtpReceiver.start();
		logger.info("RTP media server receiving on " + sapStreamList.size() + " ports");
	}

	@Override
	public void close() {
		rtpReceiver.stop();
		synchronized (sapStreamList) {
			for (RtpSapStream s : sapStreamList) {
				s.end(SessionEndReason.TERMINATED);
			}
		}
		endAllSessions(SessionEndReason.TERMINATED);
	}

	private void addStream(RtpPacketPipe pipe, RtpSapStream sapStream) throws IOException {
		pipe.setRtpPacketListener(sapStream);
		rtpReceiver.add(pipe);
		synchronized (sapStreamList) {
			sapStreamList.add(sapStream);
		}
	}

	/**
	 * Runs on the receiver thread after each read of the pipes.
	 */
	private void tick() {
		long timeNow = System.currentTimeMillis();
		synchronized (sapStreamList) {
			for (RtpSapStream s : sapStreamList) {
				s.tick(timeNow);
			}
		}
	}
}
