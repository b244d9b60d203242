package com.dorlatro.appliance.sipms;

import com.dorlatro.appliance.ApplianceConfiguration;
import com.dorlatro.appliance.MediaServerConfiguration;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.ipc.IpcBrokerType;

/**
 * Properties file of the SIP media server.
 */
public class SipMediaServerProperties extends ApplicationProperties {
	private static final long serialVersionUID = -5246100328745613975L;

	/**
	 * Sessions go to the embedded broker unless the file says otherwise.
	 */
	@Override
	protected void initDefaults() {
		super.initDefaults();
		setProperty(ApplianceConfiguration.IPC_TYPE, IpcBrokerType.EMBEDDED.name());
		setProperty(MediaServerConfiguration.IPC_SESSION_TOPIC, "applianceSessionTopic");
		setProperty(MediaServerConfiguration.IPC_SESSION_TOPIC_TRACE, "false");
		store();
	}

	/**
	 * @param fileName properties file, e.g. tmp/xml/sipms.properties
	 */
	public SipMediaServerProperties(String fileName) {
		super(fileName);
	}
}
