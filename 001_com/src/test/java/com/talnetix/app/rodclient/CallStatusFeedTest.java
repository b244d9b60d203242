package com.talnetix.app.rodclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.DspFeed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The record-on-demand tray's CallStatusMonitor, connected to the server's call-status feed, hears
 * of a change of the extension settings and of a call starting and ending on its extension.
 */
public class CallStatusFeedTest {

	private static final int LINE = 1;

	private static final String EXTENSION = "4242";

	@Test
	public void trayHearsSettingsChangeAndCallOnItsExtension() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final EmbeddedDB db = EmbeddedDB.getInstance();
		ChannelConfiguration cc = db.getChannelConfiguration();
		((AnalogChannelSettings) cc.getChannelSettings(cc.getAnalogStartChannel() + LINE)).setExtension(EXTENSION);
		db.setChannelConfiguration(cc);

		final List<String> heard = new CopyOnWriteArrayList<String>();
		CallStatusMonitor monitor = new CallStatusMonitor(rm.getIpAddress(), rm.getPortBase(), EXTENSION);
		monitor.addCallStatusListener(new CallStatusListener() {
			public void callStarted() { heard.add("started"); }
			public void callEnded() { heard.add("ended"); }
			public void extensionSettingsChanged() { heard.add("settings"); }
			public void lostConnection() { heard.add("lost"); }
			public void startRecordCodeEntered() { heard.add("start code"); }
			public void stopRecordCodeEntered() { heard.add("stop code"); }
		});
		try {
			// the monitor connects after its first 5 s wait; the feed sends only to connected trays
			assertTrue("settings change heard", DspFeed.until(() -> {
				db.setExtensionConfiguration(db.getExtensionConfiguration());
				Thread.sleep(400);
				return heard.contains("settings");
			}));
			DspFeed.call(LINE, System.currentTimeMillis(), "5551234", DspFeed.frame(1), DspFeed.frame(2));
			assertTrue("call heard", DspFeed.until(() -> heard.contains("ended")));
			assertTrue(heard.contains("started") && heard.indexOf("started") < heard.indexOf("ended"));
			assertFalse(heard.contains("lost"));
		} finally {
			monitor.stopMonitoring();
		}
	}
}
