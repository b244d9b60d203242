package com.talnetix.dom.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;

/**
 * A call on a DSP analogue line, fed through the DSP stand-in, is recorded into a recording file
 * with its metadata in the system DB, streamed by live monitoring while it runs, found by the
 * search and played back remotely. A manual call started and ended from the server's console
 * (RecorderApp.startCall/endCall) records the audio fed in between.
 */
public class DspCallRecordingTest {

	private static final int LINE = 0;

	@Test
	public void fedCallIsRecordedMonitoredFoundAndPlayedBack() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase())
				.logon("0000", "DspCallRecordingTest").toString();
		final TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(rm.getIpAddress(), rm.getPortBase());
		final TRDatabaseServiceRI db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		TRPlayServiceRI play = TRRemoteUtility.getPlayService(rm.getIpAddress(), rm.getPortBase());
		final int channel = EmbeddedDB.getInstance().getChannelConfiguration().getAnalogStartChannel() + LINE;

		long start = System.currentTimeMillis();
		DspFeed.trigger(LINE, true, start);
		DspFeed.cli(LINE, "5551234", start);
		final Recording[] active = { DspFeed.active(monitor, key, channel) };
		assertNotNull("call recording", active[0]);

		// live monitoring while the call runs
		final StreamCollector live = new StreamCollector();
		ByteArrayOutputStream fed = new ByteArrayOutputStream();
		try {
			monitor.startRemoteMonitor(key, channel, live.getAddress());
			for (int i = 0; i < 6; i++) {
				byte[] frame = DspFeed.frame(i);
				fed.write(frame);
				DspFeed.data(LINE, frame, start + i * DspFeed.FRAME_TIME);
			}
			assertTrue("monitored media", DspFeed.until(() -> live.getMediaPackets() >= 6));
			monitor.stopRemoteMonitor(key, channel, live.getAddress());
		} finally {
			live.close();
		}
		assertArrayEquals(fed.toByteArray(), live.getSamples());
		DspFeed.trigger(LINE, false, start + 6 * DspFeed.FRAME_TIME);

		// the search finds it
		final SearchCriteria sc = new SearchCriteria(10);
		sc.setFileName(true, active[0].getFileName());
		assertTrue("recording stored", DspFeed.until(() -> !db.getMatchingRecordings(key, sc).isEmpty()));
		List found = db.getMatchingRecordings(key, sc);
		assertEquals(1, found.size());
		Recording r = (Recording) found.get(0);
		assertEquals(channel, r.getChannelNumber());
		assertEquals("5551234", r.getRawFromCli());
		assertEquals(CallDirection.IN.getType(), r.getCallDirection());
		assertEquals(6 * DspFeed.FRAME_TIME, r.getCallLength());
		assertTrue(r.getFileName().startsWith(RecordingStorage.getBaseDir()));
		assertTrue(new File(r.getFileName()).isFile());

		// remote playback
		final StreamCollector player = new StreamCollector();
		try {
			String session = play.startRemotePlayback(key, player.getAddress(), new String[] { r.getFileName() });
			assertNotNull(session);
			play.play(key, session);
			assertTrue("played media", DspFeed.until(() -> player.getSamples().length >= 6 * DspFeed.FRAME_SIZE));
			play.stopRemotePlayback(key, session);
		} finally {
			player.close();
		}
		assertArrayEquals(fed.toByteArray(), player.getSamples());
	}

	@Test
	public void consoleManualCallRecordsFedAudio() throws Exception {
		RecorderApp app = RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase())
				.logon("0000", "DspCallRecordingTest").toString();
		final TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(rm.getIpAddress(), rm.getPortBase());
		final TRDatabaseServiceRI db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		final int channel = EmbeddedDB.getInstance().getChannelConfiguration().getAnalogStartChannel() + LINE;

		app.startCall(channel);
		final Recording[] active = { DspFeed.active(monitor, key, channel) };
		assertNotNull("call recording", active[0]);
		long time = System.currentTimeMillis();
		DspFeed.data(LINE, DspFeed.frame(9), time);
		DspFeed.data(LINE, DspFeed.frame(10), time + DspFeed.FRAME_TIME);
		Thread.sleep(1000);
		app.endCall(channel);

		final SearchCriteria sc = new SearchCriteria(10);
		sc.setFileName(true, active[0].getFileName());
		assertTrue("recording stored", DspFeed.until(() -> !db.getMatchingRecordings(key, sc).isEmpty()));
		assertEquals(2 * DspFeed.FRAME_TIME, ((Recording) db.getMatchingRecordings(key, sc).get(0)).getCallLength());
	}
}
