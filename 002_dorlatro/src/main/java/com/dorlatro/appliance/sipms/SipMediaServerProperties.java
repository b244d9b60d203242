package com.dorlatro.appliance.sipms;

import com.dorlatro.appliance.MediaServerProperties;

/**
 * Properties file of the SIP media server.
 */
public class SipMediaServerProperties extends MediaServerProperties {
	private static final long serialVersionUID = -5246100328745613975L;

	/**
	 * @param fileName properties file, e.g. tmp/xml/sipms.properties
	 */
	public SipMediaServerProperties(String fileName) {
		super(fileName);
	}
}
