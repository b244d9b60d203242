package com.dorlatro.appliance.rtpms;

import com.dorlatro.appliance.MediaServerProperties;

/**
 * Properties file of the RTP media server.
 */
public class RtpMediaServerProperties extends MediaServerProperties {
	private static final long serialVersionUID = 2471265317502117031L;

	/**
	 * @param fileName properties file, e.g. tmp/xml/rtpms.properties
	 */
	public RtpMediaServerProperties(String fileName) {
		super(fileName);
	}
}
