package com.dorlatro.appliance;

import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.DataCodecType;
import com.dorlatro.media.DataMediaFormat;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.RtpPacketHeader;
import com.dorlatro.protocol.rtp.RtpToneEvent;
import com.dorlatro.protocol.rtp.nio.RtpEventListener;
import com.dorlatro.protocol.rtp.nio.RtpPacketBroker;
import com.dorlatro.protocol.rtp.nio.RtpPacketListener;

import java.util.List;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns one received RTP stream into the media streams of a session. Packets are put in order by
 * a jitter buffer; each audio packet becomes an AUDIO_SEGMENT (one frame of the stream), each
 * lost packet an AUDIO_GAP, and named events (DTMF/Selcall) become DATA_EVENTs of a
 * TELEPHONE_EVENT stream. The audio format is taken from the first audio packet: payload type 0
 * is G.711 u-law, 8 is G.711 A-law, and the given AMBE payload type is AMBE (8 bytes per 20 ms
 * frame); the frame length is the payload length of that packet.
 */
public class RtpMediaStream implements RtpPacketListener, RtpEventListener {
	private static Logger logger = LoggerFactory.getLogger(RtpMediaStream.class);

	public static final int PCMU_PT = 0;
	public static final int PCMA_PT = 8;

	private static final int AMBE_FRAME_BYTES = 8;
	private static final long AMBE_FRAME_MS = 20;

	private MediaSession session;
	private RtpPacketBroker rtpPacketBroker;
	private int ambePt;
	private int audioPt;
	private long frameDuration;
	private int audioStreamNumber;
	private int dataStreamNumber;
	private long lastPacketTime;

	/**
	 * @param session session the streams belong to
	 * @param namedEventPt payload type of named events, -1 for none
	 * @param ambePt payload type of AMBE audio, -1 for none
	 */
	public RtpMediaStream(MediaSession session, int namedEventPt, int ambePt) {
		this.session = session;
		this.ambePt = ambePt;
		this.audioPt = -1;
		this.frameDuration = 0;
		this.audioStreamNumber = -1;
		this.dataStreamNumber = -1;
		this.lastPacketTime = System.currentTimeMillis();

		this.rtpPacketBroker = new RtpPacketBroker();
		this.rtpPacketBroker.setRtpNamedEventPt(namedEventPt);
		this.rtpPacketBroker.subscribe((RtpPacketListener) this);
		this.rtpPacketBroker.subscribe((RtpEventListener) this);
	}

	/**
	 * @return arrival time of the last packet (ms since 1970)
	 */
	public synchronized long getLastPacketTime() {
		return lastPacketTime;
	}

	/**
	 * Puts a received packet in the jitter buffer and publishes the packets it releases.
	 */
	public synchronized void accept(RtpPacket rtpPacket) {
		if (rtpPacket.getPacketHeader() == null) {
			RtpPacketHeader packetHeader = new RtpPacketHeader();
			packetHeader.setTimeStamp(System.currentTimeMillis());
			rtpPacket.setPacketHeader(packetHeader);
		}
		lastPacketTime = rtpPacket.getPacketHeader().getTimeStamp();

		try {
			rtpPacketBroker.accept(rtpPacket);
			rtpPacketBroker.publish(false);
		} catch (RtpException e) {
			logger.warn(session.getSessionId() + ": Cannot process RTP packet", e);
		}
	}

	/**
	 * Publishes all packets still held in the jitter buffer.
	 */
	public synchronized void flush() {
		try {
			rtpPacketBroker.publish(true);
		} catch (RtpException e) {
			logger.warn(session.getSessionId() + ": Cannot process RTP packet", e);
		}
	}

	/**
	 * Flushes the jitter buffer and ends the media streams.
	 */
	public synchronized void end() {
		flush();
		long timeStamp = System.currentTimeMillis();
		if (audioStreamNumber > 0) {
			session.endStream(audioStreamNumber, timeStamp);
			audioStreamNumber = -1;
		}
		if (dataStreamNumber > 0) {
			session.endStream(dataStreamNumber, timeStamp);
			dataStreamNumber = -1;
		}
	}

	/**
	 * Called by the jitter buffer with each packet in order, or null for a lost packet.
	 */
	@Override
	public void handleRtpPacket(RtpPacket rtpPacket) {
		if (rtpPacket == null) {
			if (audioStreamNumber > 0) {
				session.addAudioGap(audioStreamNumber, frameDuration, System.currentTimeMillis());
			}
			return;
		}

		byte[] payload = rtpPacket.getPayload();
		if (payload == null) {
			return;
		}
		long timeStamp = rtpPacket.getPacketHeader().getTimeStamp();

		if (audioPt < 0) {
			AudioMediaFormat amf = getAudioMediaFormat(rtpPacket.getPayloadType(), payload.length);
			if (amf == null) {
				return;
			}
			audioPt = rtpPacket.getPayloadType();
			frameDuration = (long) (1000.0f / amf.frameRate);
			audioStreamNumber = session.startAudioStream(amf, timeStamp);
		}

		// comfort noise, tones and other payload types are not audio of this stream
		if (rtpPacket.getPayloadType() != audioPt) {
			return;
		}
		session.addAudioSegment(audioStreamNumber, payload, frameDuration, timeStamp);
	}

	@Override
	public void handleRtpNamedEvent(List<RtpNamedEvent> rtpEventList) {
		StringBuilder digits = new StringBuilder();
		for (RtpNamedEvent rtpEvent : rtpEventList) {
			if (rtpEvent.isDtmfDigit()) {
				digits.append(rtpEvent.getDtmfDigit());
			} else if (rtpEvent.isSelcalChar()) {
				digits.append(rtpEvent.getSelcalChar());
			}
		}
		if (digits.length() == 0) {
			return;
		}

		long timeStamp = System.currentTimeMillis();
		if (dataStreamNumber < 0) {
			DataMediaFormat dmf = new DataMediaFormat();
			dmf.codecType = DataCodecType.TELEPHONE_EVENT;
			dataStreamNumber = session.startDataStream(dmf, timeStamp);
		}
		session.addDataEvent(dataStreamNumber, digits.toString().getBytes(), timeStamp);
	}

	@Override
	public void handleRtpToneEvent(List<RtpToneEvent> rtpEventList) {
		// Tone events are not recorded
	}

	/**
	 * @return the format of an audio stream whose frames are the given number of bytes, or null
	 * for a payload type that is not recorded
	 */
	private AudioMediaFormat getAudioMediaFormat(int payloadType, int frameBytes) {
		if (frameBytes <= 0) {
			return null;
		}
		AudioMediaFormat amf = new AudioMediaFormat();
		if (payloadType == PCMU_PT || payloadType == PCMA_PT) {
			amf.codecType = (payloadType == PCMU_PT) ? AudioCodecType.G711U : AudioCodecType.G711A;
			amf.sampleRate = 8000.0f;
			amf.bitsPerSample = 8;
			amf.noOfChannels = 1;
			// e.g. 160 bytes are 20 ms, 50 frames per second
			amf.frameRate = 8000.0f / frameBytes;
			amf.bytesPerFrame = frameBytes;
		} else if (payloadType == ambePt && (frameBytes % AMBE_FRAME_BYTES) == 0) {
			amf.codecType = AudioCodecType.AMBE_34;
			amf.sampleRate = 1000.0f / AMBE_FRAME_MS;
			amf.bitsPerSample = AMBE_FRAME_BYTES * 8;
			amf.noOfChannels = 1;
			// e.g. 24 bytes are three AMBE frames, 60 ms
			amf.frameRate = 1000.0f / ((frameBytes / AMBE_FRAME_BYTES) * AMBE_FRAME_MS);
			amf.bytesPerFrame = frameBytes;
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(session.getSessionId() + ": Ignoring RTP payload type " + payloadType);
			}
			return null;
		}
		amf.isBigEndian = false;
		return amf;
	}

	/**
	 * @return the payload type of telephone-event in the media description, or -1
	 */
	public static int getNamedEventPt(MediaDescription md) throws SdpException {
		Vector<Attribute> attrVector = md.getAttributes(false);
		if (attrVector == null) {
			return -1;
		}
		for (Attribute a : attrVector) {
			String value = a.getValue();
			if ("rtpmap".equals(a.getName()) && value != null && value.contains("telephone-event")) {
				try {
					return Integer.parseInt(value.substring(0, value.indexOf(' ')).trim());
				} catch (RuntimeException e) {
					return -1;
				}
			}
		}
		return -1;
	}
}
