package com.talnetix.dom.recorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.player.PlaybackClientManager;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/**
 * Faults met on the recording paths: the oldest and youngest recording of the database service,
 * the age limit of remote playback sessions (seconds in the settings), and RTSP PLAY of a channel
 * the recorder does not have.
 */
public class RecordingPathFaultsTest {

	private static final int LINE = 3;
	private static final long HOUR = 3600L * 1000;
	private static final long DAY = 24 * HOUR;

	private RemoteManagerSettings rm;
	private String key;
	private TRDatabaseServiceRI db;

	@Before
	public void logon() throws Exception {
		RunningServer.get();
		rm = RunningServer.rmi();
		key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase())
				.logon("0000", "RecordingPathFaultsTest").toString();
		db = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
	}

	@Test
	public void oldestRecordingIsTheEarliestAndYoungestTheLatest() throws Exception {
		long now = System.currentTimeMillis();
		Recording older = record(now - DAY);
		Recording newer = record(now - HOUR);
		Recording oldest = db.getOldestRecording(key);
		Recording youngest = db.getYoungestRecording(key);
		assertFalse(oldest.getStartDateTime().after(older.getStartDateTime()));
		assertFalse(youngest.getStartDateTime().before(newer.getStartDateTime()));
	}

	@Test
	public void playbackSessionOutlivesMaxSessionDurationReadAsMilliseconds() throws Exception {
		Recording r = record(System.currentTimeMillis());
		TRPlayServiceRI play = TRRemoteUtility.getPlayService(rm.getIpAddress(), rm.getPortBase());
		final StreamCollector player = new StreamCollector();
		try {
			String session = play.startRemotePlayback(key, player.getAddress(), new String[] { r.getFileName() });
			// older than the default 3600 taken as milliseconds, far below 3600 seconds
			Thread.sleep(4000);
			PlaybackClientManager.getInstance().run();
			play.play(key, session);
			assertTrue("played media", DspFeed.until(() -> player.getSamples().length >= DspFeed.FRAME_SIZE));
			play.stopRemotePlayback(key, session);
		} finally {
			player.close();
		}
	}

	@Test
	public void rtspPlayOfChannelOutsideTheRecorderIsNotFound() throws Exception {
		int port = rm.getPortBase() + 1;
		String url = "rtsp://" + rm.getIpAddress() + ":" + port + "/monitor/"
				+ (EmbeddedDB.getInstance().getChannelConfiguration().getChannelCount() + 1);
		try (Socket socket = new Socket(rm.getIpAddress(), port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out.write(("SETUP " + url + " RTSP/1.0\r\nCSeq: 1\r\nSession: 4712\r\n"
					+ "Transport: TRVR/SP/TCP;interleaved=0-1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			assertTrue(responseLine(in).startsWith("RTSP/1.0 200"));
			out.write(("PLAY " + url + " RTSP/1.0\r\nCSeq: 2\r\nSession: 4712\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			String play = responseLine(in);
			assertTrue(play, play.startsWith("RTSP/1.0 404"));
		}
	}

	/** Reads a response without body and returns it. */
	private static String responseLine(DataInputStream in) throws Exception {
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			head.append((char) in.readUnsignedByte());
		}
		return head.toString();
	}

	/**
	 * Feeds a one-frame call starting at the time and returns it once stored. The audio is stamped
	 * when it is fed, so only calls fed at the current time play back from their start.
	 */
	private Recording record(long time) throws Exception {
		return DspFeed.record(db, key, LINE, time, Long.toString(time), DspFeed.frame(3));
	}
}
