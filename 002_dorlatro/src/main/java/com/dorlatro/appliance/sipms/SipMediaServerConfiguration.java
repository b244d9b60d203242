package com.dorlatro.appliance.sipms;

import com.dorlatro.appliance.RtpSocketMediaServerConfiguration;

/**
 * Configuration of the SIP media server: the SIP UDP socket, the IP address and base port of the
 * RTP sockets the media is received on, the address of the RTSP media server, and, behind NAT,
 * the public SIP and RTP values. A public IP of "" and a public port of -1 mean no NAT.
 */
public class SipMediaServerConfiguration extends RtpSocketMediaServerConfiguration {

	public static final String SIP_IP = "sip.ip";
	public static final String SIP_PORT = "sip.port";
	public static final String SIP_TRACE = "sip.trace";
	public static final String RTSP_IP = "rtsp.ip";
	public static final String RTSP_PORT = "rtsp.port";
	public static final String PUBLIC_SIP_IP = "public.sip.ip";
	public static final String PUBLIC_SIP_PORT = "public.sip.port";

	public SipMediaServerConfiguration(SipMediaServerProperties appProperties) {
		super(appProperties);
	}

	public String getSipIp() {
		return getAsString(SIP_IP);
	}

	public void setSipIp(String ip) {
		validateAsIp(ip);
		setProperty(SIP_IP, ip);
	}

	public int getSipPort() {
		return getAsUnsignedInt(SIP_PORT);
	}

	public void setSipPort(int port) {
		validateAsPort(port);
		setProperty(SIP_PORT, Integer.toString(port));
	}

	public boolean isSipTrace() {
		Boolean trace = getAsBoolean(SIP_TRACE, true);
		return (trace == null) ? false : trace;
	}

	public void setSipTrace(boolean trace) {
		setProperty(SIP_TRACE, Boolean.toString(trace));
	}

	/**
	 * @return IP address of the RTSP media server (its public one under NAT), or null if none
	 */
	public String getRtspIp() {
		return getAsString(RTSP_IP, true);
	}

	/**
	 * @param ip IP address of the RTSP media server, "" or null if none is configured
	 */
	public void setRtspIp(String ip) {
		if (ip != null && !"".equals(ip)) {
			validateAsIp(ip);
		}
		setProperty(RTSP_IP, (ip == null) ? "" : ip);
	}

	/**
	 * @return RTSP port of the RTSP media server (its public one under NAT), or -1 if none
	 */
	public int getRtspPort() {
		return getAsSignedInt(RTSP_PORT);
	}

	/**
	 * @param port RTSP port of the RTSP media server, 0 or -1 if none is configured
	 */
	public void setRtspPort(int port) {
		if (port > 0) {
			validateAsPort(port);
		}
		setProperty(RTSP_PORT, Integer.toString(port > 0 ? port : -1));
	}

	/**
	 * @return the public SIP IP address, or null without NAT
	 */
	public String getPublicSipIp() {
		return getAsString(PUBLIC_SIP_IP, true);
	}

	public void setPublicSipIp(String ip) {
		if (!"".equals(ip)) {
			validateAsIp(ip);
		}
		setProperty(PUBLIC_SIP_IP, ip);
	}

	/**
	 * @return the public SIP port, or -1 without NAT
	 */
	public int getPublicSipPort() {
		return getAsSignedInt(PUBLIC_SIP_PORT);
	}

	public void setPublicSipPort(int port) {
		if (port != -1) {
			validateAsPort(port);
		}
		setProperty(PUBLIC_SIP_PORT, Integer.toString(port));
	}
}
