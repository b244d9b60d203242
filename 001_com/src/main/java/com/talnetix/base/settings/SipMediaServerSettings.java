package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the SIP media server, which records calls sent to it with SIP: the SIP and RTP
 * addresses and ports, and the public addresses and ports used when the recorder sits behind NAT.
 * RTP uses even ports upwards from the base port, one per channel.
 */
public class SipMediaServerSettings implements Serializable {
	private static final long serialVersionUID = -2326748465188083976L;

	private boolean enabled;

	private String sipIpAddress;
	private int sipUdpPort;

	private String rtpIpAddress;
	private int rtpBasePort;

	// Public addresses and ports, used only when natInUse is set
	private boolean natInUse;
	private String natSipIpAddress;
	private int natSipUdpPort;
	private String natRtpIpAddress;
	private int natRtpBasePort;

	// If true output signalling to console
	private boolean traceSignalling;

	/**
	 * Defaults: disabled, SIP on port 5060 and RTP from port 20000 on eth1's factory address, no
	 * NAT.
	 */
	public SipMediaServerSettings() {
		enabled = false;
		sipIpAddress = "192.168.2.100";
		sipUdpPort = 5060;
		rtpIpAddress = "192.168.2.100";
		rtpBasePort = 20000;
		natInUse = false;
		natSipIpAddress = "10.0.0.1";
		natSipUdpPort = 5060;
		natRtpIpAddress = "10.0.0.1";
		natRtpBasePort = 20000;
		traceSignalling = false;
	}

	public SipMediaServerSettings(SipMediaServerSettings other) {
		enabled = other.enabled;
		sipIpAddress = other.sipIpAddress;
		sipUdpPort = other.sipUdpPort;
		rtpIpAddress = other.rtpIpAddress;
		rtpBasePort = other.rtpBasePort;
		natInUse = other.natInUse;
		natSipIpAddress = other.natSipIpAddress;
		natSipUdpPort = other.natSipUdpPort;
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

	public String getSipIpAddress() {
		return sipIpAddress;
	}

	public void setSipIpAddress(String sipIpAddress) {
		this.sipIpAddress = sipIpAddress;
	}

	public int getSipUdpPort() {
		return sipUdpPort;
	}

	public void setSipUdpPort(int sipUdpPort) {
		this.sipUdpPort = sipUdpPort;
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

	public String getNatSipIpAddress() {
		return natSipIpAddress;
	}

	public void setNatSipIpAddress(String natSipIpAddress) {
		this.natSipIpAddress = natSipIpAddress;
	}

	public int getNatSipUdpPort() {
		return natSipUdpPort;
	}

	public void setNatSipUdpPort(int natSipUdpPort) {
		this.natSipUdpPort = natSipUdpPort;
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
		sb.append("\nSipMediaServerSettings");
		sb.append("\nenabled = "); sb.append(enabled);
		sb.append("\nsip = "); sb.append(sipIpAddress); sb.append(":"); sb.append(sipUdpPort);
		sb.append("\nrtp = "); sb.append(rtpIpAddress); sb.append(":"); sb.append(rtpBasePort);
		sb.append("\nnatInUse = "); sb.append(natInUse);
		sb.append("\nnatSip = "); sb.append(natSipIpAddress); sb.append(":"); sb.append(natSipUdpPort);
		sb.append("\nnatRtp = "); sb.append(natRtpIpAddress); sb.append(":"); sb.append(natRtpBasePort);
		sb.append("\ntraceSignalling = "); sb.append(traceSignalling);
		sb.append("\n");
		return sb.toString();
	}
}
