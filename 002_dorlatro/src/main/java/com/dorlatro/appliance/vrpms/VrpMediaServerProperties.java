package com.dorlatro.appliance.vrpms;

import com.dorlatro.appliance.MediaServerProperties;

/**
 * Properties file of the VRP media server.
 */
public class VrpMediaServerProperties extends MediaServerProperties {
	private static final long serialVersionUID = -3380217622412839012L;

	/**
	 * @param fileName properties file, e.g. tmp/xml/vrpms.properties
	 */
	public VrpMediaServerProperties(String fileName) {
		super(fileName);
	}
}
