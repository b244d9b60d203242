package com.dorlatro.appliance.rtpms;

import com.dorlatro.appliance.MediaSession;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.RtpMediaStream;
import com.dorlatro.metadata.DataType;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.hdap.rtp.HdapRtpCallType;
import com.dorlatro.protocol.hdap.rtp.HdapRtpException;
import com.dorlatro.protocol.hdap.rtp.HdapRtpExtension;
import com.dorlatro.protocol.mpt.Mpt1237Address;
import com.dorlatro.protocol.omni.OmniException;
import com.dorlatro.protocol.omni.OmniNmeaLocationInfoDetector;
import com.dorlatro.protocol.omni.rtp.OmniRtpCallProgressType;
import com.dorlatro.protocol.omni.rtp.OmniRtpCallType;
import com.dorlatro.protocol.omni.rtp.OmniRtpElementType;
import com.dorlatro.protocol.omni.rtp.OmniRtpExtension;
import com.dorlatro.protocol.omni.rtp.OmniRtpLocationInfo;
import com.dorlatro.protocol.omni.rtp.OmniRtpNmeaLocationInfo;
import com.dorlatro.protocol.omni.rtp.OmniRtpRadioCallInfo;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.nio.RtpPacketListener;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The RTP stream received on one port of a service access point. The first packet after a quiet
 * period starts a session; the session ends when no packet came for the voice activity timeout,
 * on a Hytera packet flagged last, or on an Omnitronics call end. The calling and called party
 * are the radio ids of the extension, else the source and the local socket address.
 * Runs on the receiver thread.
 */
class RtpSapStream implements RtpPacketListener {
	private static Logger logger = LoggerFactory.getLogger(RtpSapStream.class);

	private MediaSessionManager sessionManager;
	private InetSocketAddress localAddress;
	private boolean multicast;
	private long voxTimeoutMs;
	private int eventsPt;
	private int namedEventPt;
	private int toneEventPt;
	private RtpExtensionType extensionType;

	private MediaSession session;
	private RtpMediaStream mediaStream;
	private OmniNmeaLocationInfoDetector nmeaDetector;
	private String lastNmeaSentence;

	RtpSapStream(MediaSessionManager sessionManager, InetSocketAddress localAddress,
			boolean multicast, RtpSap sap) {
		this.sessionManager = sessionManager;
		this.localAddress = localAddress;
		this.multicast = multicast;
		this.voxTimeoutMs = sap.getVoxTimeout() * 1000L;
		this.eventsPt = sap.getEventsPt();
		this.namedEventPt = sap.getNamedEventPt();
		this.toneEventPt = sap.getToneEventPt();
		this.extensionType = sap.getExtensionType();
		this.session = null;
		this.mediaStream = null;
	}

	@Override
	public void handleRtpPacket(RtpPacket rtpPacket) {
		// private and tone events are not recorded
		if ((eventsPt >= 0 && rtpPacket.getPayloadType() == eventsPt) ||
			(toneEventPt >= 0 && rtpPacket.getPayloadType() == toneEventPt)) {
			return;
		}

		if (session == null) {
			startSession(rtpPacket);
			if (session == null) {
				return;
			}
		}

		mediaStream.accept(rtpPacket);

		boolean isLast = false;
		if (extensionType == RtpExtensionType.HYTERA) {
			isLast = processHyteraExtension(rtpPacket);
		} else if (extensionType == RtpExtensionType.OMNITRONICS) {
			isLast = processOmniExtension(rtpPacket);
		}
		if (isLast) {
			end(SessionEndReason.NORMAL);
		}
	}

	/**
	 * Ends the session after the voice activity timeout.
	 */
	void tick(long timeNow) {
		if (session == null || voxTimeoutMs <= 0) {
			return;
		}
		if (timeNow - mediaStream.getLastPacketTime() >= voxTimeoutMs) {
			if (logger.isDebugEnabled()) {
				logger.debug(session.getSessionId() + ": No RTP on " + localAddress + " for " +
					voxTimeoutMs + "ms, ending session");
			}
			end(SessionEndReason.NORMAL);
		}
	}

	void end(SessionEndReason reason) {
		if (session == null) {
			return;
		}
		mediaStream.end();
		sessionManager.endSession(session, reason);
		session = null;
		mediaStream = null;
	}

	private void startSession(RtpPacket rtpPacket) {
		SessionMetaData smd = new SessionMetaData();
		String fromCli = null;
		String toCli = null;

		if (extensionType == RtpExtensionType.HYTERA &&
			rtpPacket.getExtension() != null && rtpPacket.getExtensionId() == HdapRtpExtension.EXTENSION_ID) {
			try {
				HdapRtpExtension ext = new HdapRtpExtension(rtpPacket.getExtension());
				fromCli = getCli(ext.getSourceId().getMpt1237Address());
				toCli = getCli(ext.getDestinationId().getMpt1237Address());
				HdapRtpCallType callType = ext.getCallType();
				smd.setMulticast(callType == HdapRtpCallType.GROUP);
				smd.setBroadcast(callType == HdapRtpCallType.ALL);
			} catch (HdapRtpException e) {
				logger.error("Cannot read Hytera RTP extension on " + localAddress, e);
			}
		} else if (extensionType == RtpExtensionType.OMNITRONICS &&
			rtpPacket.getExtension() != null && rtpPacket.getExtensionId() == OmniRtpExtension.EXTENSION_ID) {
			try {
				byte[] extBytes = rtpPacket.getExtension();
				OmniRtpExtension ext = new OmniRtpExtension(extBytes);
				if (ext.getElementType() == OmniRtpElementType.RADIO_CALL_INFO) {
					OmniRtpRadioCallInfo info = new OmniRtpRadioCallInfo(extBytes);
					fromCli = getCli(info.getSourceId().getMpt1237Address());
					toCli = getCli(info.getDestinationId().getMpt1237Address());
					smd.setMulticast(info.getCallType() == OmniRtpCallType.GROUP);
					smd.setBroadcast(info.getCallType() == OmniRtpCallType.ALL);
				}
			} catch (OmniException | IllegalArgumentException e) {
				logger.error("Cannot read Omnitronics RTP extension on " + localAddress, e);
			}
		}

		if (fromCli == null || toCli == null) {
			InetSocketAddress fromAddress = rtpPacket.getPacketHeader().getFromSocketAddress();
			fromCli = fromAddress.getAddress().getHostAddress() + ":" + fromAddress.getPort();
			toCli = localAddress.getAddress().getHostAddress() + ":" + localAddress.getPort();
			if (multicast) {
				smd.setMulticast(true);
			}
		}
		if (smd.getMulticast() == null || !smd.getMulticast()) {
			smd.setUnicast(true);
		}

		MediaSession.addParticipant(smd, fromCli, null, true);
		MediaSession.addParticipant(smd, toCli, null, false);

		session = sessionManager.startSession(smd);
		if (session == null) {
			return;
		}
		mediaStream = new RtpMediaStream(session, namedEventPt, -1);
		nmeaDetector = new OmniNmeaLocationInfoDetector();
		lastNmeaSentence = null;
		if (logger.isDebugEnabled()) {
			logger.debug(session.getSessionId() + ": RTP session from " + fromCli + " to " + toCli);
		}
	}

	/**
	 * @return true if the packet is flagged as the last of the call
	 */
	private boolean processHyteraExtension(RtpPacket rtpPacket) {
		if (rtpPacket.getExtension() == null || rtpPacket.getExtensionId() != HdapRtpExtension.EXTENSION_ID) {
			return false;
		}
		try {
			return new HdapRtpExtension(rtpPacket.getExtension()).isLast();
		} catch (HdapRtpException e) {
			logger.error(session.getSessionId() + ": Cannot read Hytera RTP extension", e);
			return false;
		}
	}

	/**
	 * Records new location information as a data tag.
	 *
	 * @return true if the packet reports the end of the call
	 */
	private boolean processOmniExtension(RtpPacket rtpPacket) {
		if (rtpPacket.getExtension() == null || rtpPacket.getExtensionId() != OmniRtpExtension.EXTENSION_ID) {
			return false;
		}
		byte[] extBytes = rtpPacket.getExtension();
		try {
			OmniRtpExtension ext = new OmniRtpExtension(extBytes);
			switch (ext.getElementType()) {
			case RADIO_CALL_INFO:
				OmniRtpRadioCallInfo info = new OmniRtpRadioCallInfo(extBytes);
				return info.getCallProgressType() == OmniRtpCallProgressType.END;
			case LOCATION_INFO:
				addLocation(new OmniRtpLocationInfo(extBytes).getNmeaSentence());
				break;
			case NMEA_LOCATION_INFO:
				int seqNo = nmeaDetector.getLastEventSeqNo();
				nmeaDetector.processEvent(new OmniRtpNmeaLocationInfo(extBytes));
				if (seqNo != nmeaDetector.getLastEventSeqNo()) {
					addLocation(nmeaDetector.getLastNmeaSentence());
				}
				break;
			default:
				break;
			}
		} catch (OmniException | IllegalArgumentException e) {
			logger.error(session.getSessionId() + ": Cannot read Omnitronics RTP extension", e);
		}
		return false;
	}

	private void addLocation(String nmeaSentence) {
		if (nmeaSentence == null || nmeaSentence.equals(lastNmeaSentence)) {
			return;
		}
		lastNmeaSentence = nmeaSentence;
		MediaSession.addDataTag(session.getSessionMetaData(), DataType.GPS_NMEA, nmeaSentence);
		session.update();
	}

	/**
	 * The MPT 1327 form of a radio id: ident-prefix.
	 */
	private static String getCli(Mpt1237Address address) {
		return address.getIdent() + "-" + address.getPrefix();
	}
}
