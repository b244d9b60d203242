package com.dorlatro.protocol.sdp;

import com.dorlatro.protocol.rtp.nio.RtpSocketAddressAllocator;

import java.net.InetSocketAddress;

/**
 * RTP socket SDP helper support implementing TRVR UA. Performs the allocation
 * of the RTP sockets addresses for media ports, and offers allocation and
 * mapping of media IPs and ports for manipulation of SDP.
 *
 */
public class RtpSocketSdpHelper extends AbstractSdpHelper {

	/**
	 * RTP socket address allocator. 
	 */
	protected RtpSocketAddressAllocator rtpSocketAllocator;

	/**
	 * Get media IP address used in RTP session.
	 * @return RTP session IP address string.
	 */
	protected String getMediaIp() {
		return rtpSocketAllocator.getRtpInetAddress().getHostAddress();
	}

	protected int getMediaPortBase() {
		return rtpSocketAllocator.getRtpBasePort();
	}
	
	protected int acqureMediaPort() {
		InetSocketAddress mediaIsa = rtpSocketAllocator.acquireRtpSocketAddress();
		
		// Port 0 tells callers that no address is free.
		return (mediaIsa == null) ? 0 : mediaIsa.getPort();
	}
	
	protected void releaseMediaPort(int mediaPort) {
		// Ports 0 and below were never acquired, so there is nothing to release.
		if (mediaPort <= 0) {
			return;
		}
		
		// The socket address is rebuilt from the current media IP, so the allocator must match on
		// IP and port values.
		InetSocketAddress mediaIsa = new InetSocketAddress(getMediaIp(), mediaPort);
		
		rtpSocketAllocator.releaseRtpSocketAddress(mediaIsa);
	}
	
	/**
	 * Construct RTP socket SDP helper using the given RTP socket allocator.
	 * @param rtpSocketAllocator
	 */
	public RtpSocketSdpHelper(RtpSocketAddressAllocator rtpSocketAllocator) {
		super();
		
		if (rtpSocketAllocator == null) {
			throw new IllegalArgumentException("Specify an RTP socket allocator");
		}
		
		this.rtpSocketAllocator = rtpSocketAllocator;
	}

}
