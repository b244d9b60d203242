package com.dorlatro.appliance.rtpms;

/**
 * A unicast RTP service access point: the local IP address and the UDP port, or a regular
 * expression of ports, RTP streams are received on.
 */
public class RtpSap {
	private static final String SEPARATOR = "|";

	private String ip;
	private String udpPort;
	private int voxTimeout;
	private int eventsPt;
	private int namedEventPt;
	private int toneEventPt;
	private RtpExtensionType extensionType;

	/**
	 * @param ip local IP address
	 * @param udpPort UDP port or regular expression of ports
	 * @param voxTimeout seconds without RTP after which a session ends
	 * @param eventsPt payload type of private events, -1 for none
	 * @param namedEventPt payload type of named events (RFC 4733), -1 for none
	 * @param toneEventPt payload type of tone events, -1 for none
	 * @param extensionType RTP header extension decoded
	 */
	public RtpSap(String ip, String udpPort, int voxTimeout, int eventsPt, int namedEventPt,
			int toneEventPt, RtpExtensionType extensionType) {
		this.ip = ip;
		this.udpPort = udpPort;
		this.voxTimeout = voxTimeout;
		this.eventsPt = eventsPt;
		this.namedEventPt = namedEventPt;
		this.toneEventPt = toneEventPt;
		this.extensionType = extensionType;
	}

	public String getIp() {
		return ip;
	}

	public String getUdpPort() {
		return udpPort;
	}

	public int getVoxTimeout() {
		return voxTimeout;
	}

	public int getEventsPt() {
		return eventsPt;
	}

	public int getNamedEventPt() {
		return namedEventPt;
	}

	public int getToneEventPt() {
		return toneEventPt;
	}

	public RtpExtensionType getExtensionType() {
		return extensionType;
	}

	/**
	 * The property form, fields joined by '|'. The port comes last, as a port regular expression
	 * may itself hold '|'.
	 */
	@Override
	public String toString() {
		return ip + SEPARATOR + voxTimeout + SEPARATOR + eventsPt + SEPARATOR + namedEventPt +
			SEPARATOR + toneEventPt + SEPARATOR + extensionType.name() + SEPARATOR + udpPort;
	}

	/**
	 * Parses the property form written by {@link #toString()}.
	 */
	public static RtpSap valueOf(String value) {
		String[] t = value.split("\\" + SEPARATOR, 7);
		if (t.length != 7) {
			throw new IllegalArgumentException("Invalid RTP SAP " + value);
		}
		return new RtpSap(t[0], t[6], Integer.parseInt(t[1]), Integer.parseInt(t[2]),
				Integer.parseInt(t[3]), Integer.parseInt(t[4]), RtpExtensionType.valueOf(t[5]));
	}
}
