package com.dorlatro.appliance.rtpms;

/**
 * A multicast RTP service access point: the multicast group joined on a network interface and
 * the UDP port, or a regular expression of ports, RTP streams are received on.
 */
public class RtpMulticastSap {
	private static final String SEPARATOR = "|";

	private String groupIp;
	private String udpPort;
	private String niName;
	private int voxTimeout;
	private int eventsPt;
	private int namedEventPt;
	private int toneEventPt;
	private RtpExtensionType extensionType;

	/**
	 * @param groupIp multicast group address
	 * @param udpPort UDP port or regular expression of ports
	 * @param niName name of the network interface the group is joined on
	 * @param voxTimeout seconds without RTP after which a session ends
	 * @param eventsPt payload type of private events, -1 for none
	 * @param namedEventPt payload type of named events (RFC 4733), -1 for none
	 * @param toneEventPt payload type of tone events, -1 for none
	 * @param extensionType RTP header extension decoded
	 */
	public RtpMulticastSap(String groupIp, String udpPort, String niName, int voxTimeout,
			int eventsPt, int namedEventPt, int toneEventPt, RtpExtensionType extensionType) {
		this.groupIp = groupIp;
		this.udpPort = udpPort;
		this.niName = niName;
		this.voxTimeout = voxTimeout;
		this.eventsPt = eventsPt;
		this.namedEventPt = namedEventPt;
		this.toneEventPt = toneEventPt;
		this.extensionType = extensionType;
	}

	public String getGroupIp() {
		return groupIp;
	}

	public String getUdpPort() {
		return udpPort;
	}

	public String getNiName() {
		return niName;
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
		return groupIp + SEPARATOR + niName + SEPARATOR + voxTimeout + SEPARATOR + eventsPt + SEPARATOR +
			namedEventPt + SEPARATOR + toneEventPt + SEPARATOR + extensionType.name() + SEPARATOR + udpPort;
	}

	/**
	 * Parses the property form written by {@link #toString()}.
	 */
	public static RtpMulticastSap valueOf(String value) {
		String[] t = value.split("\\" + SEPARATOR, 8);
		if (t.length != 8) {
			throw new IllegalArgumentException("Invalid RTP multicast SAP " + value);
		}
		return new RtpMulticastSap(t[0], t[7], t[1], Integer.parseInt(t[2]), Integer.parseInt(t[3]),
				Integer.parseInt(t[4]), Integer.parseInt(t[5]), RtpExtensionType.valueOf(t[6]));
	}
}
