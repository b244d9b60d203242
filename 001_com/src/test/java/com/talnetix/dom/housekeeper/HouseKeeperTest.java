package com.talnetix.dom.housekeeper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.DspFeed;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Housekeeping deletes the recordings (file and metadata) older than the maximum call lifetime,
 * and above the DB high watermark the unlocked recordings first, down to the low watermark; locked
 * recordings stay.
 */
public class HouseKeeperTest {

	private static final int LINE = 1;
	private static final long DAY = 24L * 3600 * 1000;

	private String key;
	private TRDatabaseServiceRI db;
	private TRMonitorServiceRI monitor;

	@Test
	public void expiredAndSurplusRecordingsAreDeletedLockedOnesKept() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase())
				.logon("0000", "HouseKeeperTest").toString();
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		monitor = TRRemoteUtility.getMonitorService(rm.getIpAddress(), rm.getPortBase());
		TRConfigurationServiceRI config = TRRemoteUtility.getConfigurationService(rm.getIpAddress(), rm.getPortBase());

		long now = System.currentTimeMillis();
		String expired = record(now - 730 * DAY, false);
		String expiredLocked = record(now - 729 * DAY, true);
		String fresh = record(now, false);

		// past the lifetime of 12 months
		GeneralSettings gs = config.getGeneralSettings(key);
		gs.setMaxCallLifetime(12);
		config.setGeneralSettings(key, gs);
		try {
			HouseKeeper.getInstance().new HoseKeeperWorker().run();
		} finally {
			gs.setMaxCallLifetime(0);
			config.setGeneralSettings(key, gs);
		}
		assertFalse(isStored(expired));
		assertFalse(new File(expired).exists());
		assertTrue(isStored(expiredLocked));
		assertTrue(isStored(fresh));

		// above the DB watermarks
		int count = ((Number) db.getSingleResult(key, "SELECT COUNT(r) FROM RecordingMetaData r")).intValue();
		Field high = HouseKeeper.class.getDeclaredField("highDbWatermark");
		Field low = HouseKeeper.class.getDeclaredField("lowDbWatermark");
		high.setAccessible(true);
		low.setAccessible(true);
		int oldHigh = high.getInt(HouseKeeper.getInstance());
		int oldLow = low.getInt(HouseKeeper.getInstance());
		high.setInt(HouseKeeper.getInstance(), count - 1);
		low.setInt(HouseKeeper.getInstance(), count - 1);
		try {
			HouseKeeper.getInstance().new HoseKeeperWorker().run();
		} finally {
			high.setInt(HouseKeeper.getInstance(), oldHigh);
			low.setInt(HouseKeeper.getInstance(), oldLow);
		}
		assertFalse(isStored(fresh));
		assertFalse(new File(fresh).exists());
		assertTrue(isStored(expiredLocked));
		assertTrue(new File(expiredLocked).exists());
	}

	/** Feeds a call starting at the time, locked while it runs if asked; returns its file once stored. */
	private String record(long time, boolean lock) throws Exception {
		final int channel = EmbeddedDB.getInstance().getChannelConfiguration().getAnalogStartChannel() + LINE;
		DspFeed.trigger(LINE, true, time);
		Recording active = DspFeed.active(monitor, key, channel);
		assertNotNull("call recording", active);
		final String[] fileName = { active.getFileName() };
		if (lock) {
			monitor.flagRecording(key, channel, false, true);
		}
		DspFeed.data(LINE, DspFeed.frame(1), time);
		DspFeed.trigger(LINE, false, time + DspFeed.FRAME_TIME);
		assertTrue("recording stored", DspFeed.until(() -> isStored(fileName[0])));
		return fileName[0];
	}

	private boolean isStored(String fileName) throws Exception {
		SearchCriteria sc = new SearchCriteria(10);
		sc.setFileName(true, fileName);
		return !db.getMatchingRecordings(key, sc).isEmpty();
	}
}
