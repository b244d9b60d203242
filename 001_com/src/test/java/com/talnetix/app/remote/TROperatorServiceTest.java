package com.talnetix.app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.recorder.DspFeed;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The operator service erasing all recordings on the in-process server: the recorder records
 * again afterwards. Setting the model, resetting the passwords and restoring the factory defaults
 * are tried on a server of their own (TRMaxAdminAppTest); the shutdown for an upgrade ends the
 * process, so it is not tried.
 */
public class TROperatorServiceTest {

	private static final int LINE = 3;

	private static TRSystemServiceRI system;
	private static TROperatorServiceRI operator;
	private static TRDatabaseServiceRI db;

	@BeforeClass
	public static void services() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		system = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase());
		operator = TRRemoteUtility.getOperatorService(rm.getIpAddress(), rm.getPortBase());
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
	}

	@Test
	public void allRecordingsAreErasedAndRecordingGoesOn() throws Exception {
		final String key = system.logon("0000", "TROperatorServiceTest").toString();
		Recording r = DspFeed.record(db, key, LINE, System.currentTimeMillis(),
				"8" + (System.currentTimeMillis() % 1000000L), DspFeed.frame(7));
		assertTrue(new File(r.getFileName()).isFile());

		operator.eraseAllRecordings(key);
		assertEquals(0L, ((Number) db.getSingleResult(key, "SELECT COUNT(r) FROM RecordingMetaData r")).longValue());
		assertFalse(new File(r.getFileName()).exists());

		// the recorder records again afterwards
		DspFeed.record(db, key, LINE, System.currentTimeMillis(),
				"8" + (System.currentTimeMillis() % 1000000L), DspFeed.frame(7));
	}
}
