package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.RtpSocketMediaServerConfiguration;

/**
 * Configuration of the RTSP media server: the RTSP socket clients record to, the IP address and
 * base port of the RTP sockets the media is received on, and, behind NAT, the public values of
 * both. A public IP of "" and a public port of -1 mean no NAT.
 */
public class RtspMediaServerConfiguration extends RtpSocketMediaServerConfiguration {

	public static final String RTSP_IP = "rtsp.ip";
	public static final String RTSP_PORT = "rtsp.port";
	public static final String RTSP_TRACE = "rtsp.trace";
	public static final String PUBLIC_RTSP_IP = "public.rtsp.ip";
	public static final String PUBLIC_RTSP_PORT = "public.rtsp.port";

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

	public void setPublicRtspIp(String ip) {
		if (!"".equals(ip)) {
			validateAsIp(ip);
		}
		setProperty(PUBLIC_RTSP_IP, ip);
	}

	public void setPublicRtspPort(int port) {
		if (port != -1) {
			validateAsPort(port);
		}
		setProperty(PUBLIC_RTSP_PORT, Integer.toString(port));
	}
}
