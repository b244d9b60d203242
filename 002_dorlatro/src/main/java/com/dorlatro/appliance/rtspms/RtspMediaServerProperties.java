package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.ApplianceConfiguration;
import com.dorlatro.appliance.MediaServerConfiguration;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.ipc.IpcBrokerType;

/**
 * Properties file of the RTSP media server.
 */
public class RtspMediaServerProperties extends ApplicationProperties {
	private static final long serialVersionUID = 8826601733934432203L;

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
	 * @param fileName properties file, e.g. tmp/xml/rtspms.properties
	 */
	public RtspMediaServerProperties(String fileName) {
		super(fileName);
	}
}
