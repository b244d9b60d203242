package com.dorlatro.appliance.vrpms;

import com.dorlatro.appliance.MediaSession;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.RtpMediaStream;
import com.dorlatro.appliance.RtpReceiver;
import com.dorlatro.appliance.SessionPublisher;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.mpt.Mpt1343Number;
import com.dorlatro.protocol.mpt.Mpt1343NumberFactory;
import com.dorlatro.protocol.mpt.MptAddressType;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.nio.RtpPacketListener;
import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;
import com.dorlatro.protocol.vrp.VrpAddress;
import com.dorlatro.protocol.vrp.VrpCallType;
import com.dorlatro.protocol.vrp.VrpException;
import com.dorlatro.protocol.vrp.VrpPacket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session handling of the VRP media server. Each VRP call (by its UUID) is a session: it starts
 * with the start-of-call packet, or with the first audio packet if that was missed, and ends with
 * the end-of-call packet or after the voice activity timeout. The audio is AMBE (RTP payload type
 * 100, three 20 ms frames per packet) or G.711.
 */
public class VrpSessionManager extends MediaSessionManager implements RtpPacketListener {
	private static Logger logger = LoggerFactory.getLogger(VrpSessionManager.class);

	/** RTP payload type of the AMBE audio of VRP */
	public static final int AMBE_PT = 100;

	private static class VrpCall {
		MediaSession session;
		RtpMediaStream mediaStream;
	}

	private VrpMediaServerConfiguration appConfig;
	private boolean vrpTrace;
	private long voxTimeoutMs;
	private MptAddressType addressScheme;
	private Mpt1343NumberFactory mpt1343NumberFactory;
	private RtpReceiver rtpReceiver;
	private Map<UUID, VrpCall> callMap;

	public VrpSessionManager(VrpMediaServerConfiguration appConfig, SessionPublisher publisher,
			int maxSessions) {
		super(publisher, maxSessions);
		this.appConfig = appConfig;
		this.callMap = new HashMap<UUID, VrpCall>();
		this.rtpReceiver = new RtpReceiver("vrpms", new Runnable() {
			@Override
			public void run() {
				tick();
			}
		});
	}

	@Override
	public void open() throws IOException {
		vrpTrace = appConfig.isVrpTrace();
		voxTimeoutMs = appConfig.getVoXTimeout() * 1000L;
		addressScheme = appConfig.getAddressSchemeType();
		mpt1343NumberFactory = new Mpt1343NumberFactory();
		for (VrpFleet fleet : appConfig.getVrpFleets()) {
			mpt1343NumberFactory.addFleet(fleet.getNp(), fleet.getFin(), fleet.getFgn(),
					fleet.getUnCnt(), fleet.getGnCnt());
		}

		RtpPacketPipe pipe = new RtpPacketPipe(new InetSocketAddress(appConfig.getVrpIp(), appConfig.getVrpPort()));
		pipe.setRtpPacketListener(this);
		rtpReceiver.add(pipe);
		rtpReceiver.start();
		logger.info("VRP media server receiving on " + pipe.getRtpSocketAddress());
	}

	@Override
	public void close() {
		rtpReceiver.stop();
		synchronized (callMap) {
			for (VrpCall call : callMap.values()) {
				call.mediaStream.end();
				endSession(call.session, SessionEndReason.TERMINATED);
			}
			callMap.clear();
		}
		endAllSessions(SessionEndReason.TERMINATED);
	}

	/**
	 * Runs on the receiver thread for each packet received.
	 */
	@Override
	public void handleRtpPacket(RtpPacket rtpPacket) {
		byte[] extBytes = rtpPacket.getExtension();
		if (extBytes == null || rtpPacket.getExtensionId() != VrpPacket.EXTENSION_ID) {
			logger.warn("Ignoring RTP packet without VRP extension\n" + rtpPacket.toString());
			return;
		}
		VrpPacket vrpPacket;
		try {
			vrpPacket = new VrpPacket(extBytes);
		} catch (VrpException e) {
			logger.warn("Ignoring RTP packet with bad VRP extension\n" + rtpPacket.toString(), e);
			return;
		}

		synchronized (callMap) {
			VrpCall call = callMap.get(vrpPacket.getUuid());
			switch (vrpPacket.getCallState()) {
			case START_OF_CALL:
				if (vrpTrace) {
					logger.info("\n" + rtpPacket.toString() + "\n" + toString(vrpPacket));
				}
				if (call == null) {
					startCall(vrpPacket);
				}
				break;
			case END_OF_CALL:
				if (vrpTrace) {
					logger.info("\n" + rtpPacket.toString() + "\n" + toString(vrpPacket));
				}
				if (call == null) {
					logger.warn("Ignoring end of unknown VRP call " + vrpPacket.getUuid());
					break;
				}
				endCall(vrpPacket.getUuid(), call, SessionEndReason.NORMAL);
				break;
			case NO_CHANGE:
				if (call == null) {
					// start of call missed
					call = startCall(vrpPacket);
					if (call == null) {
						break;
					}
				}
				call.mediaStream.accept(rtpPacket);
				break;
			default:
				break;
			}
		}
	}

	private VrpCall startCall(VrpPacket vrpPacket) {
		SessionMetaData smd = new SessionMetaData();
		smd.setEmergency(vrpPacket.isEmergencyCall());
		smd.setBroadcast(vrpPacket.isBroadcastCall());
		smd.setMulticast(vrpPacket.getCallType() == VrpCallType.GROUP);
		smd.setUnicast(vrpPacket.getCallType() == VrpCallType.INDIVIDUAL);
		MediaSession.addParticipant(smd, getCli(vrpPacket.getCallingAddress()), null, true);
		MediaSession.addParticipant(smd, getCli(vrpPacket.getCalledAddress()), null, false);

		MediaSession session = startSession(smd);
		if (session == null) {
			return null;
		}
		VrpCall call = new VrpCall();
		call.session = session;
		call.mediaStream = new RtpMediaStream(session, -1, AMBE_PT);
		callMap.put(vrpPacket.getUuid(), call);
		if (logger.isDebugEnabled()) {
			logger.debug(session.getSessionId() + ": VRP call " + vrpPacket.getUuid());
		}
		return call;
	}

	private void endCall(UUID callId, VrpCall call, SessionEndReason reason) {
		callMap.remove(callId);
		call.mediaStream.end();
		endSession(call.session, reason);
	}

	/**
	 * Ends the calls without audio for the voice activity timeout.
	 */
	private void tick() {
		if (voxTimeoutMs <= 0) {
			return;
		}
		long timeNow = System.currentTimeMillis();
		synchronized (callMap) {
			List<UUID> timedOut = new ArrayList<UUID>();
			for (Map.Entry<UUID, VrpCall> e : callMap.entrySet()) {
				if (timeNow - e.getValue().mediaStream.getLastPacketTime() >= voxTimeoutMs) {
					timedOut.add(e.getKey());
				}
			}
			for (UUID callId : timedOut) {
				if (logger.isDebugEnabled()) {
					logger.debug("VRP call " + callId + " ending, no audio for " + voxTimeoutMs + "ms");
				}
				endCall(callId, callMap.get(callId), SessionEndReason.NORMAL);
			}
		}
	}

	/**
	 * The CLI of a radio address: ident-prefix under MPT 1327, the fleet based number under MPT
	 * 1343 (empty when no fleet holds it), else the plain address.
	 */
	private String getCli(VrpAddress address) {
		if (addressScheme == MptAddressType.MPT1327) {
			return address.getMpt1237Address().getIdent() + "-" + address.getMpt1237Address().getPrefix();
		} else if (addressScheme == MptAddressType.MPT1343) {
			try {
				Mpt1343Number number = mpt1343NumberFactory.get(address.getMpt1237Address());
				return (number == null) ? "" : number.toString();
			} catch (IllegalArgumentException e) {
				logger.error("Cannot determine MPT 1343 number", e);
				return "";
			}
		}
		return Long.toString(address.getAddress());
	}

	private static String toString(VrpPacket vrpPacket) {
		return "VRP " + vrpPacket.getCallState() + " " + vrpPacket.getCallType() +
			" call " + vrpPacket.getUuid() +
			", calling " + vrpPacket.getCallingAddress().getAddress() +
			", called " + vrpPacket.getCalledAddress().getAddress() +
			", emergency " + vrpPacket.isEmergencyCall() +
			", broadcast " + vrpPacket.isBroadcastCall();
	}
}
