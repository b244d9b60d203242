package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the RTSP media server, which records streams announced to it with RTSP: the RTSP
 * and RTP addresses and ports, and the public addresses and ports used when the recorder sits
 * behind NAT. RTP uses even ports upwards from the base port, one per channel.
 */
public class RtspMediaServerSettings implements Serializable {
	private static final long serialVersionUID = -5863498252275404760L;

	private boolean enabled;

	private String rtspIpAddress;
	private int rtspTcpPort;

	private String rtpIpAddress;
	private int rtpBasePort;

	// Public addresses and ports, used only when natInUse is set
	private boolean natInUse;
	private String natRtspIpAddress;
	private int natRtspTcpPort;
	private String natRtpIpAddress;
	private int natRtpBasePort;

	// If true output signalling to console
	private boolean traceSignalling;

	/**
	 * Defaults: disabled, RTSP on port 554 and RTP from port 30000 on eth1's factory address, no
	 * NAT.
	 */
	public RtspMediaServerSettings() {
		enabled = false;
		rtspIpAddress = "192.168.2.100";
		rtspTcpPort = 554;
		rtpIpAddress = "192.168.2.100";
		rtpBasePort = 30000;
		natInUse = false;
		natRtspIpAddress = "10.0.0.1";
		natRtspTcpPort = 554;
		natRtpIpAddress = "10.0.0.1";
		natRtpBasePort = 30000;
		traceSignalling = false;
	}

	public RtspMediaServerSettings(RtspMediaServerSettings other) {
		enabled = other.enabled;
		rtspIpAddress = other.rtspIpAddress;
		rtspTcpPort = other.rtspTcpPort;
		rtpIpAddress = other.rtpIpAddress;
		rtpBasePort = other.rtpBasePort;
		natInUse = other.natInUse;
		natRtspIpAddress = other.natRtspIpAddress;
		natRtspTcpPort = other.natRtspTcpPort;
		natRtpIpAddress = other.natRtpIpAddress;
		natRtpBasePort = other.natRtpBasePort;
		traceSignalling = other.traceSignalling;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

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

	public String getRtpIpAddress() {
		return rtpIpAddress;
	}

	public void setRtpIpAddress(String rtpIpAddress) {
		this.rtpIpAddress = rtpIpAddress;
	}

	public int getRtpBasePort() {
		return rtpBasePort;
	}

	public void setRtpBasePort(int rtpBasePort) {
		this.rtpBasePort = rtpBasePort;
	}

	public boolean isNatInUse() {
		return natInUse;
	}

	public void setNatInUse(boolean natInUse) {
		this.natInUse = natInUse;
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

	public String getNatRtpIpAddress() {
		return natRtpIpAddress;
	}

	public void setNatRtpIpAddress(String natRtpIpAddress) {
		this.natRtpIpAddress = natRtpIpAddress;
	}

	public int getNatRtpBasePort() {
		return natRtpBasePort;
	}

	public void setNatRtpBasePort(int natRtpBasePort) {
		this.natRtpBasePort = natRtpBasePort;
	}

	public boolean isTraceSignalling() {
		return traceSignalling;
	}

	public void setTraceSignalling(boolean traceSignalling) {
		this.traceSignalling = traceSignalling;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRtspMediaServerSettings");
		sb.append("\nenabled = "); sb.append(enabled);
		sb.append("\nrtsp = "); sb.append(rtspIpAddress); sb.append(":"); sb.append(rtspTcpPort);
		sb.append("\nrtp = "); sb.append(rtpIpAddress); sb.append(":"); sb.append(rtpBasePort);
		sb.append("\nnatInUse = "); sb.append(natInUse);
		sb.append("\nnatRtsp = "); sb.append(natRtspIpAddress); sb.append(":"); sb.append(natRtspTcpPort);
		sb.append("\nnatRtp = "); sb.append(natRtpIpAddress); sb.append(":"); sb.append(natRtpBasePort);
		sb.append("\ntraceSignalling = "); sb.append(traceSignalling);
		sb.append("\n");
		return sb.toString();
	}
}
