package com.talnetix.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.bom.SystemStatus;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.recorder.DspFeed;

/**
 * The recorder's RMI services as a client reaches them: looked up through TRRemoteUtility
 * at the address and port base the in-process server is bound to.
 */
public class TRRemoteServicesTest {

	private static String host;
	private static int port;
	private static TRSystemServiceRI system;
	private static String adminKey;

	@BeforeClass
	public static void logOn() throws Exception {
		RemoteManagerSettings rmi = RunningServer.rmi();
		host = rmi.getIpAddress();
		port = rmi.getPortBase();
		system = TRRemoteUtility.getSystemService(host, port);
		adminKey = system.logon(new GeneralSettings().getAdminPassword(), "test").toString();
	}

	@Test
	public void defaultPinsLogOnAndReadSystemStatus() throws Exception {
		GeneralSettings defaults = new GeneralSettings();
		SecurityKey admin = system.logon(defaults.getAdminPassword(), "test");
		SecurityKey user = system.logon(defaults.getPassword(), "test");
		assertTrue(admin.isOfSecurityLevel(SecurityLevelType.ADMIN));
		assertTrue(user.isOfSecurityLevel(SecurityLevelType.USER));

		SystemStatus status = system.getSystemStatus(user.toString());
		BufferedReader version = new BufferedReader(new FileReader("version.txt"));
		try {
			assertEquals(version.readLine(), status.getVersion());
		} finally {
			version.close();
		}
		assertEquals(String.valueOf(system.getRecorderID(user.toString())), status.getRecorderID());
		assertTrue(status.isServerVersion());
	}

	@Test
	public void wrongPinAndUserKeyAreRefused() throws Exception {
		try {
			system.logon("not a pin", "test");
			fail("wrong PIN accepted");
		} catch (SecurityException expected) {
		}
		String userKey = system.logon(new GeneralSettings().getPassword(), "test").toString();
		try {
			TRRemoteUtility.getConfigurationService(host, port).getGeneralSettings(userKey);
			fail("user key given the admin settings");
		} catch (SecurityException expected) {
		}
	}

	@Test
	public void configurationSetIsReadBackAndStored() throws Exception {
		TRConfigurationServiceRI config = TRRemoteUtility.getConfigurationService(host, port);
		GeneralSettings before = config.getGeneralSettings(adminKey);
		// a language other than the default one, and other than the one set now
		LanguageType language = LanguageType.FRENCH.equals(before.getLanguage()) ? LanguageType.ITALIAN
				: LanguageType.FRENCH;
		GeneralSettings changed = new GeneralSettings(before);
		changed.setLanguage(language);
		changed.setMaxRecordingLength(before.getMaxRecordingLength() + 60);
		try {
			config.setGeneralSettings(adminKey, changed);
			assertEquals(changed.getMaxRecordingLength(), config.getGeneralSettings(adminKey).getMaxRecordingLength());
			// the settings file, read back as the settings store reads it at start-up
			XMLDecoder stored = new XMLDecoder(new FileInputStream("tmp/xml/GeneralSettings.xml"));
			try {
				GeneralSettings loaded = (GeneralSettings) stored.readObject();
				assertSame(language, loaded.getLanguage());
				assertEquals(changed.getMaxRecordingLength(), loaded.getMaxRecordingLength());
				assertEquals(changed.getRecorderID(), loaded.getRecorderID());
			} finally {
				stored.close();
			}
		} finally {
			config.setGeneralSettings(adminKey, before);
		}
	}

	@Test
	public void manualCallIsMonitoredThenFoundBySearch() throws Exception {
		TRManualCallControlServiceRI calls = TRRemoteUtility.getManualCallControlService(host, port);
		TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(host, port);
		TRDatabaseServiceRI database = TRRemoteUtility.getDatabaseService(host, port);
		int channel = system.getChannelsStatus(adminKey).length;

		calls.startCall(adminKey, channel);
		final Recording[] active = new Recording[1];
		try {
			active[0] = DspFeed.active(monitor, adminKey, channel);
		} finally {
			calls.terminateCall(adminKey, channel);
		}
		assertNotNull("no active recording on channel " + channel, active[0]);

		final Recording[] found = new Recording[1];
		assertTrue(active[0].getFileName() + " not found by search", DspFeed.until(
				() -> (found[0] = find(database.getMatchingRecordings(adminKey, new SearchCriteria(10)), active[0].getFileName())) != null));

		// an update of a column its own WHERE clause reads also reaches the file header
		assertEquals(1, database.executeUpdate(adminKey,
				"UPDATE RecordingMetaData r SET r.tagged = true WHERE r.tagged = false AND r.id = " + found[0].getDbKey()));
		assertTrue(AudioFileUtility.getNonRepairedRecording(found[0].getFileName()).isTagged());
	}

	private static Recording find(List recordings, String fileName) {
		for (Object r : recordings)
			if (((Recording) r).getFileName().equals(fileName))
				return (Recording) r;
		return null;
	}
}
