package com.dorlatro.appliance;

import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.protocol.rtp.nio.RtpSocketAddressAllocator;
import com.dorlatro.protocol.sdp.RtpSocketSdpHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Configuration shared by the media servers that receive RTP on sockets of their own (RTSP and
 * SIP): the IP address and base port of the RTP sockets and, behind NAT, their public values.
 * A public IP of "" and a public port of -1 mean no NAT.
 */
public abstract class RtpSocketMediaServerConfiguration extends MediaServerConfiguration {

	public static final String RTP_IP = "rtp.ip";
	public static final String RTP_PORT_BASE = "rtp.port.base";
	public static final String PUBLIC_RTP_IP = "public.rtp.ip";
	public static final String PUBLIC_RTP_PORT_BASE = "public.rtp.port.base";

	protected RtpSocketMediaServerConfiguration(ApplicationProperties appProperties) {
		super(appProperties);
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

	/**
	 * Allocator of the RTP sockets: two ports (even ports) per session, within the port range.
	 */
	public RtpSocketAddressAllocator createRtpSocketAllocator(int maxSessions) throws UnknownHostException {
		int rtpPortBase = getRtpPortBase();
		int rtpPortCnt = Math.min(2 * maxSessions, (65535 - rtpPortBase) / 2 + 1);
		return new RtpSocketAddressAllocator(InetAddress.getByName(getRtpIp()), rtpPortBase, rtpPortCnt);
	}

	/**
	 * SDP helper answering on the allocator's ports, with the public IP and port under NAT.
	 */
	public RtpSocketSdpHelper createSdpHelper(RtpSocketAddressAllocator rtpSocketAllocator) {
		RtpSocketSdpHelper sdpHelper = new RtpSocketSdpHelper(rtpSocketAllocator);
		if (getPublicRtpIp() != null && getPublicRtpPortBase() > 0) {
			sdpHelper.useExternaliser(getPublicRtpIp(), getPublicRtpPortBase());
		}
		return sdpHelper;
	}
}
