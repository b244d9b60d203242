package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.MediaServerConfiguration;

/**
 * Configuration of the RTSP media server: the RTSP socket clients record to, the IP address and
 * base port of the RTP sockets the media is received on, and, behind NAT, the public values of
 * both. A public IP of "" and a public port of -1 mean no NAT.
 */
public class RtspMediaServerConfiguration extends MediaServerConfiguration {

	public static final String RTSP_IP = "rtsp.ip";
	public static final String RTSP_PORT = "rtsp.port";
	public static final String RTSP_TRACE = "rtsp.trace";
	public static final String RTP_IP = "rtp.ip";
	public static final String RTP_PORT_BASE = "rtp.port.base";
	public static final String PUBLIC_RTSP_IP = "public.rtsp.ip";
	public static final String PUBLIC_RTSP_PORT = "public.rtsp.port";
	public static final String PUBLIC_RTP_IP = "public.rtp.ip";
	public static final String PUBLIC_RTP_PORT_BASE = "public.rtp.port.base";

	public RtspMediaServerConfiguration(RtspMediaServerProperties appProperties) {
		super(appProperties);
	}

	public String getRtspIp() {
		return getAsString(RTSP_IP);
	}

	public void setRtspIp(String ip) {
		validateAsIp(ip);
		setProperty(RTSP_IP, ip);
	}

	public int getRtspPort() {
		return getAsUnsignedInt(RTSP_PORT);
	}

	public void setRtspPort(int port) {
		validateAsPort(port);
		setProperty(RTSP_PORT, Integer.toString(port));
	}

	public boolean isRtspTrace() {
		Boolean trace = getAsBoolean(RTSP_TRACE, true);
		return (trace == null) ? false : trace;
	}

	public void setRtspTrace(boolean trace) {
		setProperty(RTSP_TRACE, Boolean.toString(trace));
	}

	public String getRtpIp() {
		return getAsString(RTP_IP);
	}

	public void setRtpIp(String ip) {
		validateAsIp(ip);
		setProperty(RTP_IP, ip);
	}

	public int getRtpPortBase() {
		return getAsUnsignedInt(RTP_PORT_BASE);
	}

	public void setRtpPortBase(int port) {
		validateAsEvenPort(port);
		setProperty(RTP_PORT_BASE, Integer.toString(port));
	}

	/**
	 * @return the public RTSP IP address, or null without NAT
	 */
	public String getPublicRtspIp() {
		return getAsString(PUBLIC_RTSP_IP, true);
	}

	public void setPublicRtspIp(String ip) {
		if (!"".equals(ip)) {
			validateAsIp(ip);
		}
		setProperty(PUBLIC_RTSP_IP, ip);
	}

	/**
	 * @return the public RTSP port, or -1 without NAT
	 */
	public int getPublicRtspPort() {
		return getAsSignedInt(PUBLIC_RTSP_PORT);
	}

	public void setPublicRtspPort(int port) {
		if (port != -1) {
			validateAsPort(port);
		}
		setProperty(PUBLIC_RTSP_PORT, Integer.toString(port));
	}

	/**
	 * @return the public RTP IP address, or null without NAT
	 */
	public String getPublicRtpIp() {
		return getAsString(PUBLIC_RTP_IP, true);
	}

	public void setPublicRtpIp(String ip) {
		if (!"".equals(ip)) {
			validateAsIp(ip);
		}
		setProperty(PUBLIC_RTP_IP, ip);
	}

	/**
	 * @return the public RTP base port, or -1 without NAT
	 */
	public int getPublicRtpPortBase() {
		return getAsSignedInt(PUBLIC_RTP_PORT_BASE);
	}

	public void setPublicRtpPortBase(int port) {
		if (port != -1) {
			validateAsEvenPort(port);
		}
		setProperty(PUBLIC_RTP_PORT_BASE, Integer.toString(port));
	}
}
