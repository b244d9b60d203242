package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * An RTP stream recording service: the recorder receives one RTP stream on a local address and
 * UDP port, optionally from a multicast group.
 */
public class RtpStreamServiceSettings implements Serializable {
	private static final long serialVersionUID = -2059526133307752435L;

	// Local address to receive on
	private String ipAddress;

	// Local UDP port to receive on
	private String udpPort;

	// Multicast group to join; null if the stream is unicast
	private String multicastAddress;

	// The stream source, an RtpType code
	private int rtpType;

	// VoX timeout in seconds
	private int voxTimeout;

	// RTP payload types of the event packets; -1 if not used
	private int eventsPayloadType;
	private int namedEventPayloadType;
	private int toneEventPayloadType;

	public RtpStreamServiceSettings() {
		ipAddress = "192.168.2.100";
		udpPort = "5004";
		multicastAddress = null;
		rtpType = RtpType.types[0].getType();
		voxTimeout = 15;
		eventsPayloadType = -1;
		namedEventPayloadType = 101;
		toneEventPayloadType = -1;
	}

	public RtpStreamServiceSettings(RtpStreamServiceSettings other) {
		ipAddress = other.ipAddress;
		udpPort = other.udpPort;
		multicastAddress = other.multicastAddress;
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

	public String getUdpPort() {
		return udpPort;
	}

	/**
	 * @throws IllegalArgumentException unless a port 1025 to 65535
	 */
	public void setUdpPort(String udpPort) {
		this.udpPort = checkUdpPort(udpPort);
	}

	public String getMulticastAddress() {
		return multicastAddress;
	}

	public void setMulticastAddress(String multicastAddress) {
		this.multicastAddress = multicastAddress;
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

	/**
	 * @return the port text trimmed
	 * @throws IllegalArgumentException unless the text is a port 1025 to 65535
	 */
	static String checkUdpPort(String udpPort) {
		if (udpPort == null) throw new IllegalArgumentException("Request does not specify UDP port");
		String port = udpPort.trim();
		// NumberFormatException is an IllegalArgumentException
		int value = Integer.parseInt(port);
		if (value <= 1024 || value > 65535) {
			throw new IllegalArgumentException("Invalid UDP port. Must be between 1025 and 65535 inclusive.");
		}
		return port;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RtpStreamServiceSettings[ipAddress="); sb.append(ipAddress);
		sb.append(", udpPort="); sb.append(udpPort);
		sb.append(", multicastAddress="); sb.append(multicastAddress);
		sb.append(", rtpType="); sb.append(rtpType);
		sb.append(", voxTimeout="); sb.append(voxTimeout);
		sb.append(", eventsPayloadType="); sb.append(eventsPayloadType);
		sb.append(", namedEventPayloadType="); sb.append(namedEventPayloadType);
		sb.append(", toneEventPayloadType="); sb.append(toneEventPayloadType);
		sb.append("]");
		return sb.toString();
	}
}
