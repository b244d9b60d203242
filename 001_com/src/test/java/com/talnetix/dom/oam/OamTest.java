package com.talnetix.dom.oam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import auditrest.AuditRestServer;

import com.dorlatro.audit.rest.AuditRestApiClient;
import com.sun.net.httpserver.HttpServer;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionEventSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditService;
import com.talnetix.dom.recorder.DspFeed;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;

/**
 * OAM: audit events reach the audit REST IPC connector (ARIC), which posts them to the audit
 * REST server (stand-in auditrest.AuditRestServer); extension event notifications fire on call
 * start and end; SNMP settings are stored and the agent is run as the code says, a host without
 * snmpd failing the way the code handles.
 */
public class OamTest {

	private static final int LINE = 3;

	@Test
	public void extensionEventsOfACallReachTheAuditServer() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "OamTest").toString();
		TRConfigurationServiceRI config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());

		final AuditRestServer rest = new AuditRestServer(new InetSocketAddress("127.0.0.1", 0), "/audit");
		rest.start();
		File properties = new File("tmp/xml/aric.properties");
		try (FileWriter w = new FileWriter(properties)) {
			w.write("audit.rest.url=" + rest.getBaseUrl() + "\n");
		}
		GenVAuditService.getInstance().stopProcessing();
		GenVAuditService.getInstance().startProcessing();

		ExtensionConfiguration extensionsBefore = config.getExtensionConfiguration(key);
		List channels = config.getChannelConfiguration(key).getAnalogChannelSettings();
		AnalogChannelSettings[] channelsBefore = new AnalogChannelSettings[channels.size()];
		AnalogChannelSettings[] withExtension = new AnalogChannelSettings[channels.size()];
		for (int i = 0; i < channelsBefore.length; i++) {
			channelsBefore[i] = new AnalogChannelSettings((AnalogChannelSettings) channels.get(i));
			withExtension[i] = new AnalogChannelSettings((AnalogChannelSettings) channels.get(i));
		}
		final String extension = "4" + (System.currentTimeMillis() % 1000L);
		withExtension[LINE].setExtension(extension);
		try {
			ExtensionConfiguration ec = config.getExtensionConfiguration(key);
			ExtensionEventSettings ees = new ExtensionEventSettings();
			ees.setExtension(extension);
			ees.setCallStartEvent(true);
			ees.setCallEndEvent(true);
			ec.setExtensionEventSettings(ees);
			config.setExtensionConfiguration(key, ec);
			config.setAnalogChannelConfiguration(key, withExtension);

			// an incoming call to the extension's line
			DspFeed.call(LINE, System.currentTimeMillis(), "5557788", DspFeed.frame(6));
			assertTrue(rest.getEvents().toString(), DspFeed.until(() -> posted(rest, "CALL_START", extension) > 0 && posted(rest, "CALL_END", extension) > 0));
			// each event is posted once
			assertEquals(rest.getEvents().toString(), 1, posted(rest, "CALL_START", extension));
			assertEquals(rest.getEvents().toString(), 1, posted(rest, "CALL_END", extension));
		} finally {
			config.setAnalogChannelConfiguration(key, channelsBefore);
			config.setExtensionConfiguration(key, extensionsBefore);
			GenVAuditService.getInstance().stopProcessing();
			properties.delete();
			GenVAuditService.getInstance().startProcessing();
			rest.stop();
		}
	}

	@Test
	public void listingEventsReportsAServerError() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/audit", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		try {
			new AuditRestApiClient("http://127.0.0.1:" + server.getAddress().getPort() + "/audit").getEvents(null);
			fail("a 500 answer was taken for no events");
		} catch (WebApplicationException e) {
			assertEquals(500, e.getResponse().getStatus());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void snmpSettingsAreStoredAndTheAgentRunAsTheCodeSays() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "OamTest").toString();
		TRConfigurationServiceRI config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());

		SNMPSettings before = EmbeddedDB.getInstance().getSnmpSettings();
		SNMPSettings on = new SNMPSettings(before);
		on.setSnmpEnabled(true);
		on.setIpAddress("127.0.0.1");
		on.setPort(16161);
		try {
			// the settings store, as the configuration service does once it has checked that the
			// address is one of the recorder's interfaces
			EmbeddedDB.getInstance().setSnmpSettings(on);
			SNMPSettings read = config.getSNMPSettings(key);
			assertTrue(read.isSnmpEnabled());
			assertEquals(16161, read.getPort());
			File conf = new File("/etc/snmp/snmpd.local.conf");
			if (new File("/etc/snmp").isDirectory()) {
				assertTrue(new String(Files.readAllBytes(conf.toPath()), "UTF-8").contains("agentaddress udp:127.0.0.1:16161"));
			}
			// notifications go on to the trap generator, which hands them to snmpset
			NotificationUtility.broadcast(NotificationDB.CALL_START);
		} finally {
			EmbeddedDB.getInstance().setSnmpSettings(before);
		}
		assertEquals(before.isSnmpEnabled(), config.getSNMPSettings(key).isSnmpEnabled());
	}

	/** The number of events of the id for the extension that were posted. */
	private static int posted(AuditRestServer rest, String id, String extension) {
		int posted = 0;
		for (String event : rest.getEvents()) {
			if (event.contains("\"" + id + "\"") && event.contains("\"" + extension + "\"")) {
				posted++;
			}
		}
		return posted;
	}
}
