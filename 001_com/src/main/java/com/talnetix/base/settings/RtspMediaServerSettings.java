package com.talnetix.base.settings;

/**
 * Settings of the RTSP media server, which records streams announced to it with RTSP: the RTSP
 * and RTP addresses and ports, and the public addresses and ports used when the recorder sits
 * behind NAT. RTP uses even ports upwards from the base port, one per channel.
 */
public class RtspMediaServerSettings extends MediaServerSettings {
	private static final long serialVersionUID = -5863498252275404760L;

	private String rtspIpAddress;
	private int rtspTcpPort;

	// Public address and port, used only when natInUse is set
	private String natRtspIpAddress;
	private int natRtspTcpPort;

	/**
	 * Defaults: disabled, RTSP on port 554 and RTP from port 30000 on eth1's factory address, no
	 * NAT.
	 */
	public RtspMediaServerSettings() {
		super(30000);
		rtspIpAddress = "192.168.2.100";
		rtspTcpPort = 554;
		natRtspIpAddress = "10.0.0.1";
		natRtspTcpPort = 554;
	}

	public RtspMediaServerSettings(RtspMediaServerSettings other) {
		super(other);
		rtspIpAddress = other.rtspIpAddress;
		rtspTcpPort = other.rtspTcpPort;
		natRtspIpAddress = other.natRtspIpAddress;
		natRtspTcpPort = other.natRtspTcpPort;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getRtspIpAddress() {
		return rtspIpAddress;
	}

	public void setRtspIpAddress(String rtspIpAddress) {
		this.rtspIpAddress = rtspIpAddress;
	}

	public int getRtspTcpPort() {
		return rtspTcpPort;
	}

	public void setRtspTcpPort(int rtspTcpPort) {
		this.rtspTcpPort = rtspTcpPort;
	}

	public String getNatRtspIpAddress() {
		return natRtspIpAddress;
	}

	public void setNatRtspIpAddress(String natRtspIpAddress) {
		this.natRtspIpAddress = natRtspIpAddress;
	}

	public int getNatRtspTcpPort() {
		return natRtspTcpPort;
	}

	public void setNatRtspTcpPort(int natRtspTcpPort) {
		this.natRtspTcpPort = natRtspTcpPort;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRtspMediaServerSettings");
		sb.append("\nrtsp = "); sb.append(rtspIpAddress); sb.append(":"); sb.append(rtspTcpPort);
		sb.append("\nnatRtsp = "); sb.append(natRtspIpAddress); sb.append(":"); sb.append(natRtspTcpPort);
		sb.append(super.toString());
		sb.append("\n");
		return sb.toString();
	}
}
