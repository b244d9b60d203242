package com.dorlatro.appliance.rtpms;

/**
 * A multicast RTP service access point: the multicast group joined on a network interface and
 * the UDP port, or a regular expression of ports, RTP streams are received on.
 */
public class RtpMulticastSap extends RtpSap {
	private static final String SEPARATOR = "|";

	private String niName;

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
		super(groupIp, udpPort, voxTimeout, eventsPt, namedEventPt, toneEventPt, extensionType);
		this.niName = niName;
	}

	public String getGroupIp() {
		return getIp();
	}

	public String getNiName() {
		return niName;
	}

	/**
	 * The property form, fields joined by '|'. The port comes last, as a port regular expression
	 * may itself hold '|'.
	 */
	@Override
	public String toString() {
		return getGroupIp() + SEPARATOR + niName + SEPARATOR + getVoxTimeout() + SEPARATOR + getEventsPt() +
			SEPARATOR + getNamedEventPt() + SEPARATOR + getToneEventPt() + SEPARATOR + getExtensionType().name() +
			SEPARATOR + getUdpPort();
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
