package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * What the RTSP and SIP media server settings share: on/off, the RTP address and base port, the
 * public RTP address and base port used when the recorder sits behind NAT, and signalling trace.
 * RTP uses even ports upwards from the base port, one per channel.
 */
public abstract class MediaServerSettings implements Serializable {
	private static final long serialVersionUID = -4151808829186766402L;

	private boolean enabled;

	private String rtpIpAddress;
	private int rtpBasePort;

	// Public addresses and ports, used only when natInUse is set
	private boolean natInUse;
	private String natRtpIpAddress;
	private int natRtpBasePort;

	// If true output signalling to console
	private boolean traceSignalling;

	/**
	 * Defaults: disabled, RTP from the given port on eth1's factory address, no NAT.
	 */
	protected MediaServerSettings(int rtpBasePort) {
		enabled = false;
		rtpIpAddress = "192.168.2.100";
		this.rtpBasePort = rtpBasePort;
		natInUse = false;
		natRtpIpAddress = "10.0.0.1";
		natRtpBasePort = rtpBasePort;
		traceSignalling = false;
	}

	protected MediaServerSettings(MediaServerSettings other) {
		enabled = other.enabled;
		rtpIpAddress = other.rtpIpAddress;
		rtpBasePort = other.rtpBasePort;
		natInUse = other.natInUse;
		natRtpIpAddress = other.natRtpIpAddress;
		natRtpBasePort = other.natRtpBasePort;
		traceSignalling = other.traceSignalling;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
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

	/**
	 * The shared part, for the subclasses' toString.
	 */
	@Override
	public String toString() {
		return "\nenabled = " + enabled
			+ "\nrtp = " + rtpIpAddress + ":" + rtpBasePort
			+ "\nnatInUse = " + natInUse
			+ "\nnatRtp = " + natRtpIpAddress + ":" + natRtpBasePort
			+ "\ntraceSignalling = " + traceSignalling;
	}
}
