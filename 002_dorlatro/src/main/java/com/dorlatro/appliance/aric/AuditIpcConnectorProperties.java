package com.dorlatro.appliance.aric;

import com.dorlatro.appliance.ApplianceConfiguration;
import com.dorlatro.audit.rest.AuditRestApiConstants;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.ipc.IpcBrokerType;

/**
 * Properties file of the audit REST IPC connector.
 */
public class AuditIpcConnectorProperties extends ApplicationProperties {
	private static final long serialVersionUID = 6003745121409561473L;

	/**
	 * Audit events are taken from the embedded broker and posted to an audit REST server on this
	 * host unless the file says otherwise.
	 */
	@Override
	protected void initDefaults() {
		super.initDefaults();
		setProperty(ApplianceConfiguration.IPC_TYPE, IpcBrokerType.EMBEDDED.name());
		setProperty(AuditIpcConnectorConfiguration.IPC_AUDIT_TOPIC, "applianceAuditTopic");
		setProperty(AuditIpcConnectorConfiguration.IPC_AUDIT_TOPIC_TRACE, "false");
		setProperty(AuditIpcConnectorConfiguration.AUDIT_REST_URL,
				"http://127.0.0.1:8080" + AuditRestApiConstants.PATH_CONTEXT);
		store();
	}

	/**
	 * @param fileName properties file, e.g. tmp/xml/aric.properties
	 */
	public AuditIpcConnectorProperties(String fileName) {
		super(fileName);
	}
}
