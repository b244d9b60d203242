package com.talnetix.base.settings;

/**
 * An RTP stream pair recording service: the recorder receives the two directions of a call as two
 * RTP streams on a local address, one per UDP port.
 */
public class RtpStreamPairServiceSettings extends RtpReceiverSettings {
	private static final long serialVersionUID = -386197755660546299L;

	// Local UDP ports of the transmit and receive streams
	private String txUdpPort;
	private String rxUdpPort;

	// The stream source, an RtpType code
	private int rtpType;

	public RtpStreamPairServiceSettings() {
		super("192.168.2.100");
		txUdpPort = "5004";
		rxUdpPort = "5006";
		rtpType = RtpType.types[0].getType();
	}

	public RtpStreamPairServiceSettings(RtpStreamPairServiceSettings other) {
		super(other);
		txUdpPort = other.txUdpPort;
		rxUdpPort = other.rxUdpPort;
		rtpType = other.rtpType;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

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

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RtpStreamPairServiceSettings["); sb.append(super.toString());
		sb.append(", txUdpPort="); sb.append(txUdpPort);
		sb.append(", rxUdpPort="); sb.append(rxUdpPort);
		sb.append(", rtpType="); sb.append(rtpType);
		sb.append("]");
		return sb.toString();
	}
}
