package com.dorlatro.appliance.aric;

import com.dorlatro.appliance.ApplianceConfiguration;

/**
 * Configuration of the audit REST IPC connector: the audit topic it drains and the base URL of
 * the audit REST server the events are posted to.
 */
public class AuditIpcConnectorConfiguration extends ApplianceConfiguration {

	public static final String IPC_AUDIT_TOPIC = "ipc.audit.topic";
	public static final String IPC_AUDIT_TOPIC_TRACE = "ipc.audit.topic.trace";
	public static final String AUDIT_REST_URL = "audit.rest.url";

	public AuditIpcConnectorConfiguration(AuditIpcConnectorProperties appProperties) {
		super(appProperties);
	}

	public String getIpcAuditTopic() {
		return getAsString(IPC_AUDIT_TOPIC);
	}

	public void setIpcAuditTopic(String topic) {
		if (topic == null || "".compareTo(topic.trim()) == 0) {
			throw new IllegalArgumentException("Specify an audit topic");
		}
		setProperty(IPC_AUDIT_TOPIC, topic);
	}

	public boolean isIpcAuditTopicTrace() {
		Boolean trace = getAsBoolean(IPC_AUDIT_TOPIC_TRACE, true);
		return (trace == null) ? false : trace;
	}

	public void setIpcAuditTopicTrace(boolean trace) {
		setProperty(IPC_AUDIT_TOPIC_TRACE, Boolean.toString(trace));
	}

	/**
	 * @return base URL of the audit REST server, e.g. http://127.0.0.1:8080/audit
	 */
	public String getAuditRestUrl() {
		return getAsString(AUDIT_REST_URL);
	}

	public void setAuditRestUrl(String url) {
		validateAsHttpUrl(url);
		setProperty(AUDIT_REST_URL, url);
	}
}
