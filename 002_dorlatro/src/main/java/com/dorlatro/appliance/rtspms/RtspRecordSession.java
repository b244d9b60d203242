package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.MediaSession;
import com.dorlatro.appliance.RtpMediaStream;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.RtpPacketHeader;
import com.dorlatro.protocol.rtp.nio.RtpPacketListener;
import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;
import com.dorlatro.stream.rtsp.RtspUtility;
import com.dorlatro.stream.rtsp.server.RtspRecordSessionManager;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.rtsp.RtspHeaderNames;
import io.netty.handler.codec.rtsp.RtspResponseStatuses;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The recording made over one RTSP connection. ANNOUNCE gives the SDP of the audio tracks, SETUP
 * sets a track up over UDP (an RTP port of the server) or interleaved in the RTSP connection,
 * RECORD starts the session, TEARDOWN or the end of the connection ends it. The calling party is
 * the client's socket address, the called party the URL recorded to.
 */
public class RtspRecordSession implements RtspRecordSessionManager {
	private static Logger logger = LoggerFactory.getLogger(RtspRecordSession.class);

	private static final Pattern INTERLEAVED = Pattern.compile("interleaved=(\\d+)(-\\d+)?");
	private static final Pattern CLIENT_PORT = Pattern.compile("client_port=(\\d+)(-\\d+)?");

	/**
	 * An audio track of the announced SDP.
	 */
	private class Track implements RtpPacketListener {
		String control;
		int namedEventPt = -1;
		int interleavedChannel = -1;
		RtpPacketPipe rtpPipe;
		RtpMediaStream mediaStream;

		@Override
		public void handleRtpPacket(RtpPacket rtpPacket) {
			synchronized (RtspRecordSession.this) {
				if (mediaStream != null) {
					mediaStream.accept(rtpPacket);
				}
			}
		}
	}

	private RtspSessionManager sessionManager;
	private InetSocketAddress remoteAddress;
	private String url;
	private List<Track> tracks;
	private MediaSession session;

	public RtspRecordSession(RtspSessionManager sessionManager) {
		this.sessionManager = sessionManager;
		this.tracks = new ArrayList<Track>();
		this.session = null;
	}

	@Override
	public boolean isAnnounceAllowed() {
		return true;
	}

	@Override
	public boolean isSetupAllowed() {
		return true;
	}

	@Override
	public boolean isRecordAllowed() {
		return true;
	}

	@Override
	public boolean isPauseAllowed() {
		return false;
	}

	@Override
	public boolean isTeardownAllowed() {
		return true;
	}

	@Override
	public boolean isSetParameterAllowed() {
		return true;
	}

	@Override
	public boolean isGetParameterAllowed() {
		return true;
	}

	@Override
	public synchronized FullHttpResponse processAnnounce(FullHttpRequest httpRequest) {
		if (session != null) {
			return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.METHOD_NOT_VALID);
		}
		if (sessionManager.getActiveSessionCnt() >= sessionManager.getMaxSessions()) {
			logger.warn("Rejecting RTSP recording of " + httpRequest.uri() + ", all licensed sessions are in use");
			return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.NOT_ENOUGH_BANDWIDTH);
		}

		String sdp = httpRequest.content().toString(StandardCharsets.UTF_8);
		releaseTracks();
		try {
			SessionDescription sd = sessionManager.getSdpHelper().getSessionDescription(sdp);
			Vector<MediaDescription> mdVector = sd.getMediaDescriptions(true);
			for (MediaDescription md : mdVector) {
				if (!"audio".equals(md.getMedia().getMediaType())) {
					continue;
				}
				Track t = new Track();
				t.control = md.getAttribute("control");
				t.namedEventPt = RtpMediaStream.getNamedEventPt(md);
				tracks.add(t);
			}
		} catch (SdpException e) {
			logger.warn("Cannot parse SDP of RTSP ANNOUNCE\n" + sdp, e);
			return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.BAD_REQUEST);
		}
		if (tracks.isEmpty()) {
			return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE);
		}

		url = httpRequest.uri();
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
	}

	@Override
	public synchronized FullHttpResponse processSetup(FullHttpRequest httpRequest) {
		Track t = getTrack(httpRequest.uri());
		String transport = httpRequest.headers().get(RtspHeaderNames.TRANSPORT);
		if (t == null || transport == null) {
			return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.BAD_REQUEST);
		}

		String responseTransport;
		Matcher m = INTERLEAVED.matcher(transport);
		if (m.find()) {
			t.interleavedChannel = Integer.parseInt(m.group(1));
			responseTransport = transport;
		} else {
			Matcher cm = CLIENT_PORT.matcher(transport);
			if (!cm.find()) {
				return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.UNSUPPORTED_TRANSPORT);
			}
			if (t.rtpPipe == null) {
				try {
					t.rtpPipe = sessionManager.openRtpPipe();
				} catch (IOException e) {
					logger.error("Cannot open RTP socket", e);
					return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.INTERNAL_SERVER_ERROR);
				}
				if (t.rtpPipe == null) {
					logger.warn("Rejecting RTSP SETUP, all RTP ports are in use");
					return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.NOT_ENOUGH_BANDWIDTH);
				}
				t.rtpPipe.setRtpPacketListener(t);
			}
			int serverPort = sessionManager.getSdpHelper().externaliseMediaPort(t.rtpPipe.getRtpSocketAddress().getPort());
			responseTransport = "RTP/AVP/UDP;unicast;" + cm.group() + ";server_port=" + serverPort + "-" +
				(serverPort + 1) + ";mode=record";
		}

		FullHttpResponse httpResponse = RtspUtility.getBaseResponse(httpRequest, RtspResponseStatuses.OK);
		httpResponse.headers().add(RtspHeaderNames.TRANSPORT, responseTransport);
		return RtspUtility.addNoContent(httpResponse);
	}

	@Override
	public synchronized FullHttpResponse processRecord(FullHttpRequest httpRequest) {
		if (session == null) {
			if (tracks.isEmpty()) {
				return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.METHOD_NOT_VALID);
			}
			SessionMetaData smd = new SessionMetaData();
			smd.setUnicast(true);
			String from = (remoteAddress == null) ? "" :
				remoteAddress.getAddress().getHostAddress() + ":" + remoteAddress.getPort();
			MediaSession.addParticipant(smd, from, null, true);
			MediaSession.addParticipant(smd, url, null, false);

			session = sessionManager.startSession(smd);
			if (session == null) {
				return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.NOT_ENOUGH_BANDWIDTH);
			}
			for (Track t : tracks) {
				t.mediaStream = new RtpMediaStream(session, t.namedEventPt, -1);
			}
		}
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
	}

	@Override
	public FullHttpResponse processPause(FullHttpRequest httpRequest) {
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.METHOD_NOT_ALLOWED);
	}

	@Override
	public FullHttpResponse processTeardown(FullHttpRequest httpRequest) {
		end(SessionEndReason.NORMAL);
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
	}

	/**
	 * Parameters are not used; the request keeps the connection alive.
	 */
	@Override
	public FullHttpResponse processSetParameter(FullHttpRequest httpRequest) {
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
	}

	/**
	 * Parameters are not used; the request keeps the connection alive.
	 */
	@Override
	public FullHttpResponse processGetParameter(FullHttpRequest httpRequest) {
		return RtspUtility.getResponse(httpRequest, RtspResponseStatuses.OK);
	}

	@Override
	public synchronized void processInterleaved(int channel, byte[] packetBytes) {
		for (Track t : tracks) {
			// the odd channel of the pair carries RTCP, which is not recorded
			if (t.interleavedChannel == channel) {
				if (t.mediaStream == null) {
					return;
				}
				try {
					RtpPacket rtpPacket = new RtpPacket(packetBytes);
					RtpPacketHeader packetHeader = new RtpPacketHeader();
					packetHeader.setFromSocketAddress(remoteAddress);
					packetHeader.setTimeStamp(System.currentTimeMillis());
					rtpPacket.setPacketHeader(packetHeader);
					t.mediaStream.accept(rtpPacket);
				} catch (RtpException e) {
					logger.warn("Ignoring interleaved data on channel " + channel, e);
				}
				return;
			}
		}
	}

	@Override
	public void processConnect(InetSocketAddress remoteAddress) {
		synchronized (this) {
			this.remoteAddress = remoteAddress;
		}
		sessionManager.addRecordSession(this);
	}

	/**
	 * A connection closed without TEARDOWN abandons its recording.
	 */
	@Override
	public void processDisconnect(InetSocketAddress remoteAddress) {
		end(SessionEndReason.ABANDONED);
		sessionManager.removeRecordSession(this);
	}

	@Override
	public void processException(Throwable t) {
		logger.warn("RTSP connection from " + remoteAddress + " failed", t);
	}

	/**
	 * Ends the recording and frees its RTP ports.
	 */
	synchronized void end(SessionEndReason reason) {
		for (Track t : tracks) {
			if (t.mediaStream != null) {
				t.mediaStream.end();
				t.mediaStream = null;
			}
		}
		releaseTracks();
		if (session != null) {
			sessionManager.endSession(session, reason);
			session = null;
		}
	}

	private void releaseTracks() {
		for (Track t : tracks) {
			if (t.rtpPipe != null) {
				sessionManager.closeRtpPipe(t.rtpPipe);
				t.rtpPipe = null;
			}
		}
		tracks.clear();
	}

	/**
	 * The track whose control URL the request URL names; the only track if there is just one
	 * without a control URL.
	 */
	private Track getTrack(String uri) {
		for (Track t : tracks) {
			if (t.control != null && (uri.equals(t.control) || uri.endsWith("/" + t.control))) {
				return t;
			}
		}
		if (tracks.size() == 1 && tracks.get(0).control == null) {
			return tracks.get(0);
		}
		return null;
	}
}
