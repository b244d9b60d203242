package com.talnetix.base.settings;

/**
 * An RTP stream recording service: the recorder receives one RTP stream on a local address and
 * UDP port, optionally from a multicast group.
 */
public class RtpStreamServiceSettings extends RtpReceiverSettings {
	private static final long serialVersionUID = -2059526133307752435L;

	// Local UDP port to receive on
	private String udpPort;

	// Multicast group to join; null if the stream is unicast
	private String multicastAddress;

	// The stream source, an RtpType code
	private int rtpType;

	public RtpStreamServiceSettings() {
		super("192.168.2.100");
		udpPort = "5004";
		multicastAddress = null;
		rtpType = RtpType.types[0].getType();
	}

	public RtpStreamServiceSettings(RtpStreamServiceSettings other) {
		super(other);
		udpPort = other.udpPort;
		multicastAddress = other.multicastAddress;
		rtpType = other.rtpType;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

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
		sb.append("RtpStreamServiceSettings["); sb.append(super.toString());
		sb.append(", udpPort="); sb.append(udpPort);
		sb.append(", multicastAddress="); sb.append(multicastAddress);
		sb.append(", rtpType="); sb.append(rtpType);
		sb.append("]");
		return sb.toString();
	}
}
