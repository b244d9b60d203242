package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * An RTP stream pair recording service: the recorder receives the two directions of a call as two
 * RTP streams on a local address, one per UDP port.
 */
public class RtpStreamPairServiceSettings implements Serializable {
	private static final long serialVersionUID = -386197755660546299L;

	// Local address to receive on
	private String ipAddress;

	// Local UDP ports of the transmit and receive streams
	private String txUdpPort;
	private String rxUdpPort;

	// The stream source, an RtpType code
	private int rtpType;

	// VoX timeout in seconds
	private int voxTimeout;

	// RTP payload types of the event packets; -1 if not used
	private int eventsPayloadType;
	private int namedEventPayloadType;
	private int toneEventPayloadType;

	public RtpStreamPairServiceSettings() {
		ipAddress = "192.168.2.100";
		txUdpPort = "5004";
		rxUdpPort = "5006";
		rtpType = RtpType.types[0].getType();
		voxTimeout = 15;
		eventsPayloadType = -1;
		namedEventPayloadType = 101;
		toneEventPayloadType = -1;
	}

	public RtpStreamPairServiceSettings(RtpStreamPairServiceSettings other) {
		ipAddress = other.ipAddress;
		txUdpPort = other.txUdpPort;
		rxUdpPort = other.rxUdpPort;
		rtpType = other.rtpType;
		voxTimeout = other.voxTimeout;
		eventsPayloadType = other.eventsPayloadType;
		namedEventPayloadType = other.namedEventPayloadType;
		toneEventPayloadType = other.toneEventPayloadType;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getTxUdpPort() {
		return txUdpPort;
	}

	/**
	 * @throws IllegalArgumentException unless a port 1025 to 65535
	 */
	public void setTxUdpPort(String txUdpPort) {
		this.txUdpPort = RtpStreamServiceSettings.checkUdpPort(txUdpPort);
	}

	public String getRxUdpPort() {
		return rxUdpPort;
	}

	/**
	 * @throws IllegalArgumentException unless a port 1025 to 65535
	 */
	public void setRxUdpPort(String rxUdpPort) {
		this.rxUdpPort = RtpStreamServiceSettings.checkUdpPort(rxUdpPort);
	}

	public int getRtpType() {
		return rtpType;
	}

	public void setRtpType(int rtpType) {
		this.rtpType = rtpType;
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
		RtpEndpointSettings.checkPayloadType(eventsPayloadType);
		this.eventsPayloadType = eventsPayloadType;
	}

	public int getNamedEventPayloadType() {
		return namedEventPayloadType;
	}

	/**
	 * @throws IllegalArgumentException unless -1 or an RTP payload type 0 to 127
	 */
	public void setNamedEventPayloadType(int namedEventPayloadType) {
		RtpEndpointSettings.checkPayloadType(namedEventPayloadType);
		this.namedEventPayloadType = namedEventPayloadType;
	}

	public int getToneEventPayloadType() {
		return toneEventPayloadType;
	}

	/**
	 * @throws IllegalArgumentException unless -1 or an RTP payload type 0 to 127
	 */
	public void setToneEventPayloadType(int toneEventPayloadType) {
		RtpEndpointSettings.checkPayloadType(toneEventPayloadType);
		this.toneEventPayloadType = toneEventPayloadType;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RtpStreamPairServiceSettings[ipAddress="); sb.append(ipAddress);
		sb.append(", txUdpPort="); sb.append(txUdpPort);
		sb.append(", rxUdpPort="); sb.append(rxUdpPort);
		sb.append(", rtpType="); sb.append(rtpType);
		sb.append(", voxTimeout="); sb.append(voxTimeout);
		sb.append(", eventsPayloadType="); sb.append(eventsPayloadType);
		sb.append(", namedEventPayloadType="); sb.append(namedEventPayloadType);
		sb.append(", toneEventPayloadType="); sb.append(toneEventPayloadType);
		sb.append("]");
		return sb.toString();
	}
}
