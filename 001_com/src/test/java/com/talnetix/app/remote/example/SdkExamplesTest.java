package com.talnetix.app.remote.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.dom.recorder.DspFeed;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK examples, each run as its users run it (a JVM of its own, the recorder's address and
 * port base as arguments, 127.0.0.1 to receive on) against the in-process recorder: the
 * connection example gets a security key, the playback example plays a recorded call and the
 * monitoring example receives the packets of a call in progress. The playback and monitoring
 * examples run until they are stopped; the test stops them once it has read what they received.
 */
public class SdkExamplesTest {

	private static final int LINE = 1;

	private static final String LOCAL = "127.0.0.1";

	/** The port the playback and monitoring examples receive on. */
	private static final int EXAMPLE_PORT = 10099;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private RemoteManagerSettings rm;

	private String key;

	private Process example;

	private File output;

	@Before
	public void logOn() throws Exception {
		rm = RunningServer.rmi();
		key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "SdkExamplesTest").toString();
	}

	@After
	public void stopExample() throws Exception {
		if (example != null) {
			example.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void connectionExampleGetsASecurityKey() throws Exception {
		start(TRConnectionExample.class);
		assertTrue(output(), example.waitFor(30, TimeUnit.SECONDS));
		assertEquals(output(), 0, example.exitValue());
		Matcher printed = Pattern.compile("GOT SECURITY KEY: (\\S+)").matcher(output());
		assertTrue(output(), printed.find());
		assertEquals("example", SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, printed.group(1)));
	}

	@Test
	public void playbackExamplePlaysARecordedCall() throws Exception {
		// a second after the calls of the other tests, so this call is the newest and its file name is its own (a
		// name already taken moves the file's time a second on, past this short call's frames: none were played)
		Thread.sleep(1000);
		Recording call = DspFeed.record(TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase()), key,
				LINE, System.currentTimeMillis(), "5559001", DspFeed.frame(1), DspFeed.frame(2), DspFeed.frame(3));
		start(TRPlaybackExample.class, LOCAL);
		String out = waitForOutput("Media samples for stream");
		// the newest recording, this call, is the first one listed and the one played
		assertTrue(out, out.contains("Recordings to play:\n" + call.getFileName() + "\n"));
		assertTrue(out, out.contains("Stream starting"));
		// the playback client decodes what it receives
		assertTrue(out, out.contains("Decoded byte count"));
	}

	@Test
	public void monitoringExampleReceivesTheCallInProgress() throws Exception {
		TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(rm.getIpAddress(), rm.getPortBase());
		long time = System.currentTimeMillis();
		DspFeed.trigger(LINE, true, time);
		DspFeed.cli(LINE, "5559002", time);
		final Recording[] live = new Recording[1];
		int frames = 0;
		try {
			assertTrue("call in progress", DspFeed.until(() -> {
				List active = monitor.getActiveRecordings(key);
				return !active.isEmpty() && (live[0] = (Recording) active.get(0)) != null;
			}));
			start(TRMonitoringExample.class, LOCAL);
			// the call goes on a frame at a time until the example has received some of it
			long end = System.currentTimeMillis() + 30000;
			while (!output().contains("Media samples for stream") && System.currentTimeMillis() < end) {
				DspFeed.data(LINE, DspFeed.frame(frames), time + frames * DspFeed.FRAME_TIME);
				frames++;
				Thread.sleep(DspFeed.FRAME_TIME);
			}
			assertTrue(output(), output().contains("Stream starting"));
			assertTrue(output(), output().contains("Media samples for stream"));
		} finally {
			DspFeed.trigger(LINE, false, time + frames * DspFeed.FRAME_TIME);
			if (live[0] != null) {
				// what the example does when it ends
				monitor.stopRemoteMonitor(key, live[0].getChannelNumber(), new InetSocketAddress(LOCAL, EXAMPLE_PORT));
			}
		}
	}

	/** Starts the example's main in a JVM of its own, with the recorder's address and port base. */
	private void start(Class<?> main, String... more) throws Exception {
		output = tmp.newFile("output.txt");
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), main.getName(),
				rm.getIpAddress(), Integer.toString(rm.getPortBase())));
		cmd.addAll(Arrays.asList(more));
		example = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
	}

	private String output() throws Exception {
		return new String(Files.readAllBytes(output.toPath()), "UTF-8");
	}

	/** Waits up to 30 s for the example to print the text; returns all it printed. */
	private String waitForOutput(String text) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; !output().contains(text); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				fail(output());
			}
		}
		return output();
	}
}
