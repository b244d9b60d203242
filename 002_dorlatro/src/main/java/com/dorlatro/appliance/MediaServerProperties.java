package com.dorlatro.appliance;

import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.ipc.IpcBrokerType;

/**
 * Properties file shared by the media servers.
 */
public class MediaServerProperties extends ApplicationProperties {
	private static final long serialVersionUID = -2093455862270958441L;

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

	public MediaServerProperties(String fileName) {
		super(fileName);
	}
}
