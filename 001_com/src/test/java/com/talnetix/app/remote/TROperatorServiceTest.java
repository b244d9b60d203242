package com.talnetix.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.recorder.DspFeed;

import java.io.File;
import java.rmi.RemoteException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The operator service (S2): reset passwords, set the model, erase all recordings. Restoring the
 * factory defaults and the shutdown for an upgrade end the in-process server's RMI binding or the
 * process itself, so they are not tried here.
 */
public class TROperatorServiceTest {

	private static final int LINE = 3;

	private static TRSystemServiceRI system;
	private static TROperatorServiceRI operator;
	private static TRConfigurationServiceRI config;
	private static TRDatabaseServiceRI db;

	@BeforeClass
	public static void services() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		system = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase());
		operator = TRRemoteUtility.getOperatorService(rm.getIpAddress(), rm.getPortBase());
		config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
	}

	@Test
	public void passwordsAreResetToTheFactoryPins() throws Exception {
		String key = system.logon("0000", "TROperatorServiceTest").toString();
		GeneralSettings gs = config.getGeneralSettings(key);
		gs.setAdminPassword("9753");
		gs.setPassword("8642");
		config.setGeneralSettings(key, gs);
		try {
			system.logon("0000", "TROperatorServiceTest");
			fail("old admin PIN still accepted");
		} catch (com.talnetix.base.exception.SecurityException expected) {
		}
		operator.resetPasswords(system.logon("9753", "TROperatorServiceTest").toString());
		assertTrue(system.logon("0000", "TROperatorServiceTest").isOfSecurityLevel(SecurityLevelType.ADMIN));
		SecurityKey user = system.logon("1111", "TROperatorServiceTest");
		assertTrue(user.isOfSecurityLevel(SecurityLevelType.USER));
	}

	@Test
	public void modelIsSetWithinItsRange() throws Exception {
		String key = system.logon("0000", "TROperatorServiceTest").toString();
		int before = config.getGeneralSettings(key).getModelType();
		try {
			operator.setModel(5, key);
			assertEquals(5, config.getGeneralSettings(key).getModelType());
			try {
				operator.setModel(11, key);
				fail("model 11 accepted");
			} catch (RemoteException expected) {
			}
			assertEquals(5, config.getGeneralSettings(key).getModelType());
		} finally {
			operator.setModel(before, key);
		}
	}

	@Test
	public void allRecordingsAreErasedAndRecordingGoesOn() throws Exception {
		final String key = system.logon("0000", "TROperatorServiceTest").toString();
		Recording r = record(key, "8" + (System.currentTimeMillis() % 1000000L));
		assertTrue(new File(r.getFileName()).isFile());

		operator.eraseAllRecordings(key);
		assertEquals(0L, ((Number) db.getSingleResult(key, "SELECT COUNT(r) FROM RecordingMetaData r")).longValue());
		assertFalse(new File(r.getFileName()).exists());

		// the recorder records again afterwards
		record(key, "8" + (System.currentTimeMillis() % 1000000L));
	}

	private static Recording record(final String key, String cli) throws Exception {
		final SearchCriteria sc = new SearchCriteria(10);
		sc.setNumber(true, cli);
		DspFeed.call(LINE, System.currentTimeMillis(), cli, DspFeed.frame(7));
		assertTrue("recording stored", DspFeed.until(() -> !db.getMatchingRecordings(key, sc).isEmpty()));
		return (Recording) db.getMatchingRecordings(key, sc).get(0);
	}
}
