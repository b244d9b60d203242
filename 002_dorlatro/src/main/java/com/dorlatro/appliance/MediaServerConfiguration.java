package com.dorlatro.appliance;

import com.dorlatro.config.ApplicationProperties;

/**
 * Configuration shared by the media servers: the IPC topic the sessions are published on.
 */
public class MediaServerConfiguration extends ApplianceConfiguration {

	public static final String IPC_SESSION_TOPIC = "ipc.session.topic";
	public static final String IPC_SESSION_TOPIC_TRACE = "ipc.session.topic.trace";

	public MediaServerConfiguration(ApplicationProperties appProperties) {
		super(appProperties);
	}

	public String getIpcSessionTopic() {
		return getAsString(IPC_SESSION_TOPIC);
	}

	public void setIpcSessionTopic(String topic) {
		if (topic == null || "".compareTo(topic.trim()) == 0) {
			throw new IllegalArgumentException("Specify a session topic");
		}
		setProperty(IPC_SESSION_TOPIC, topic);
	}

	/**
	 * A missing value means no tracing.
	 */
	public boolean isIpcSessionTopicTrace() {
		Boolean trace = getAsBoolean(IPC_SESSION_TOPIC_TRACE, true);
		return (trace == null) ? false : trace;
	}

	public void setIpcSessionTopicTrace(boolean trace) {
		setProperty(IPC_SESSION_TOPIC_TRACE, Boolean.toString(trace));
	}

	/**
	 * For values where -1 stands for none; a missing value reads as -1.
	 */
	protected int getAsSignedInt(String key) {
		String value = getAsString(key, true);
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value for " + key, e);
		}
	}
}
