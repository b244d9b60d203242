package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import auditrest.AuditRestServer;

import com.dorlatro.appliance.aric.AuditIpcConnector;
import com.dorlatro.appliance.aric.AuditIpcConnectorConfiguration;
import com.dorlatro.appliance.aric.AuditIpcConnectorProperties;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.xml.AuditEventXmlUtility;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcBroker;
import com.dorlatro.ipc.topic.audit.AuditIpcMessage;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An audit event put on the audit topic reaches the audit REST server (the stand-in).
 */
public class AuditIpcConnectorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void auditEventIsPosted() throws Exception {
		AuditRestServer auditServer = new AuditRestServer(new InetSocketAddress("127.0.0.1", 0), "/audit");
		auditServer.start();

		AuditIpcConnectorConfiguration cfg = new AuditIpcConnectorConfiguration(
				new AuditIpcConnectorProperties(tmp.newFolder().getPath() + "/aric.properties"));
		cfg.setIpcType(IpcBrokerType.EMBEDDED.name());
		cfg.setIpcAuditTopic("aricTestTopic");
		cfg.setIpcAuditTopicTrace(false);
		cfg.setAuditRestUrl(auditServer.getBaseUrl());
		AuditIpcConnector connector = new AuditIpcConnector(cfg);
		connector.start();
		try {
			assertTrue(connector.isActive());

			AuditEvent event = new AuditEvent();
			event.setEventCategory(AuditEventCategory.INFO);
			event.setEventSource("recorder");
			event.setEventActor("admin");
			event.setEventAction("login");
			event.setEventDateTime(new Date());
			AuditIpcMessage ipcMsg = new AuditIpcMessage();
			ipcMsg.sourceId = "recorder";
			ipcMsg.timeStamp = System.currentTimeMillis();
			ipcMsg.messagePayload = AuditEventXmlUtility.toXmlBytes(event);
			EmbeddedIpcBroker.getInstance().send("aricTestTopic", ipcMsg);

			while (auditServer.getEvents().isEmpty()) {
				Thread.sleep(50);
			}
			assertEquals(1, auditServer.getEvents().size());
			assertTrue(auditServer.getEvents().get(0).contains("login"));
		} finally {
			connector.terminate();
			auditServer.stop();
		}
	}
}
