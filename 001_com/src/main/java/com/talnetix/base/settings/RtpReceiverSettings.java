package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * What the RTP endpoint and RTP stream settings share: the address the RTP packets are taken on,
 * the VoX timeout and the RTP payload types of the event packets.
 */
public abstract class RtpReceiverSettings implements Serializable {
	private static final long serialVersionUID = 2915546331794207035L;

	// Payload type value meaning "not used"
	private static final int NO_PAYLOAD_TYPE = -1;

	private String ipAddress;

	// VoX timeout in seconds
	private int voxTimeout;

	// RTP payload types of the event packets; -1 if not used
	private int eventsPayloadType;
	private int namedEventPayloadType;
	private int toneEventPayloadType;

	protected RtpReceiverSettings(String ipAddress) {
		this.ipAddress = ipAddress;
		voxTimeout = 15;
		eventsPayloadType = NO_PAYLOAD_TYPE;
		namedEventPayloadType = 101;
		toneEventPayloadType = NO_PAYLOAD_TYPE;
	}

	protected RtpReceiverSettings(RtpReceiverSettings other) {
		ipAddress = other.ipAddress;
		voxTimeout = other.voxTimeout;
		eventsPayloadType = other.eventsPayloadType;
		namedEventPayloadType = other.namedEventPayloadType;
		toneEventPayloadType = other.toneEventPayloadType;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getVoxTimeout() {
		return voxTimeout;
	}

	public void setVoxTimeout(int voxTimeout) {
		this.voxTimeout = voxTimeout;
	}

	public int getEventsPayloadType() {
		return eventsPayloadType;
	}

	/**
	 * @throws IllegalArgumentException unless -1 or an RTP payload type 0 to 127
	 */
	public void setEventsPayloadType(int eventsPayloadType) {
		checkPayloadType(eventsPayloadType);
		this.eventsPayloadType = eventsPayloadType;
	}

	public int getNamedEventPayloadType() {
		return namedEventPayloadType;
	}

	/**
	 * @throws IllegalArgumentException unless -1 or an RTP payload type 0 to 127
	 */
	public void setNamedEventPayloadType(int namedEventPayloadType) {
		checkPayloadType(namedEventPayloadType);
		this.namedEventPayloadType = namedEventPayloadType;
	}

	public int getToneEventPayloadType() {
		return toneEventPayloadType;
	}

	/**
	 * @throws IllegalArgumentException unless -1 or an RTP payload type 0 to 127
	 */
	public void setToneEventPayloadType(int toneEventPayloadType) {
		checkPayloadType(toneEventPayloadType);
		this.toneEventPayloadType = toneEventPayloadType;
	}

	private static void checkPayloadType(int payloadType) {
		if (payloadType != NO_PAYLOAD_TYPE && (payloadType < 0 || payloadType > 127)) {
			throw new IllegalArgumentException("Invalid RTP payload type " + payloadType);
		}
	}

	/**
	 * The shared part, for the subclasses' toString.
	 */
	@Override
	public String toString() {
		return "ipAddress=" + ipAddress + ", voxTimeout=" + voxTimeout
			+ ", eventsPayloadType=" + eventsPayloadType
			+ ", namedEventPayloadType=" + namedEventPayloadType
			+ ", toneEventPayloadType=" + toneEventPayloadType;
	}
}
