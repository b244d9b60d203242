package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.MediaServerProperties;

/**
 * Properties file of the RTSP media server.
 */
public class RtspMediaServerProperties extends MediaServerProperties {
	private static final long serialVersionUID = 8826601733934432203L;

	/**
	 * @param fileName properties file, e.g. tmp/xml/rtspms.properties
	 */
	public RtspMediaServerProperties(String fileName) {
		super(fileName);
	}
}
