package com.talnetix.dom.audit.genv;

/**
 * Values shared by the audit service and the utility that publishes to it.
 */
public class GenVAuditConstants {

	/** IPC topic on which audit events are published */
	public static final String IPC_AUDIT_TOPIC = "applianceAuditTopic";

}
