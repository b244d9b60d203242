package com.dorlatro.protocol.sdp;

import java.net.InetAddress;

/**
 * Null or dummy socket SDP helper can be used for creating and manipulating session
 * descriptions that are not resolved at SDP helper construction time. The resolution
 * of media RTP port/IP must be performed independently of SDP helper.
 *
 */
public class NullSocketSdpHelper extends AbstractSdpHelper {

	/**
	 * Media IP address.
	 */
	private InetAddress mediaInetAddress;

	/**
	 * Construct SDP helper that does not do any port allocation or mapping.
	 * @param mediaInetAddress Media IP address.
	 */
	public NullSocketSdpHelper(InetAddress mediaInetAddress) {
		
		if (mediaInetAddress == null) {
			throw new IllegalArgumentException("Specify media IP address");
		}
				
		this.mediaInetAddress = mediaInetAddress;
	}

	@Override
	protected String getMediaIp() {
		// Returns the textual address only; no name lookup is done.
		return this.mediaInetAddress.getHostAddress();
	}

	@Override
	protected int getMediaPortBase() {
		// With base 0, an externaliser maps every port by adding it to the external base.
		return 0;
	}
	
	@Override
	protected int acqureMediaPort() {
		// Always 0, so audio answers from this helper are always disabled and
		// getOfferSessionDescription always throws.
		return 0;
	}
	
	@Override
	protected void releaseMediaPort(int mediaPort) {
	}

}
