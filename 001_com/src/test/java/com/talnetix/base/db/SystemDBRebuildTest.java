package com.talnetix.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRManualCallControlServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.DspFeed;

/**
 * A manually recorded call is still found by a search after the system DB has been rebuilt from
 * the recording files (listed by ./findAllTRCFiles.sh of the working directory).
 */
public class SystemDBRebuildTest {

	@Test
	public void recordingIsFoundAfterRebuild() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase())
				.logon("0000", "SystemDBRebuildTest").toString();
		TRManualCallControlServiceRI calls = TRRemoteUtility.getManualCallControlService(rm.getIpAddress(), rm.getPortBase());
		final TRDatabaseServiceRI db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		int channel = EmbeddedDB.getInstance().getChannelConfiguration().getAnalogStartChannel() + 1;
		long start = System.currentTimeMillis() / 1000 * 1000;

		calls.startCall(key, channel);
		Thread.sleep(1000);
		calls.terminateCall(key, channel);
		final SearchCriteria sc = new SearchCriteria(1);
		sc.setChannel(true, channel);
		assertTrue("recording stored", DspFeed.until(() -> {
			List found = db.getMatchingRecordings(key, sc);
			return !found.isEmpty() && ((Recording) found.get(0)).getStartDateTime().getTime() >= start;
		}));
		String fileName = ((Recording) db.getMatchingRecordings(key, sc).get(0)).getFileName();
		assertTrue(new File(fileName).isFile());

		RunningServer.get().rebuildMainDatabase();

		SearchCriteria byName = new SearchCriteria();
		byName.setFileName(true, fileName);
		List found = db.getMatchingRecordings(key, byName);
		assertEquals(1, found.size());
		assertEquals(channel, ((Recording) found.get(0)).getChannelNumber());
	}
}
