package com.talnetix.app.supervisor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remoteui.common.dlg.LoginDlg;
import com.talnetix.app.remoteui.common.util.XMLSettings;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.dom.recorder.DspFeed;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The supervisor, started by its main, logs its user in, connects to the recorder of the user's
 * profile and records on demand: the record button of a channel with the Manual trigger starts a
 * call on the recorder and, pressed again, ends it; the recording is then found. Needs a display
 * (Xvfb will do).
 */
public class SupervisorRecordingTest {

	private static final int LINE = 2;

	private static final String PASSWORD = "secret";

	@Test
	public void recordButtonStartsAndStopsAManualRecording() throws Exception {
		Assume.assumeFalse("the supervisor needs a display", GraphicsEnvironment.isHeadless());
		final RemoteManagerSettings rm = RunningServer.rmi();
		final String key = TRRemoteUtility.getSystemService(rm.getIpAddress(), rm.getPortBase()).logon("0000", "SupervisorRecordingTest").toString();
		final TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(rm.getIpAddress(), rm.getPortBase());
		final TRDatabaseServiceRI database = TRRemoteUtility.getDatabaseService(rm.getIpAddress(), rm.getPortBase());
		EmbeddedDB db = EmbeddedDB.getInstance();
		ChannelConfiguration cc = db.getChannelConfiguration();
		final int channel = cc.getAnalogStartChannel() + LINE;
		TriggerType trigger = ((AnalogChannelSettings) cc.getChannelSettings(channel)).getTrigger();
		((AnalogChannelSettings) cc.getChannelSettings(channel)).setTrigger(TriggerType.MANUAL);
		db.setChannelConfiguration(cc);

		// the supervisor's user, with the recorder's profile, as its user dialogs store them
		SimpleStringEncrypter encrypter = SimpleStringEncrypter.getInstance();
		UserProfile user = new UserProfile("supervisor", encrypter.encrypt(PASSWORD), UserProfile.DEFAULT_LANGUAGE, null, null, true);
		TRProfile recorder = new TRProfile(rm.getIpAddress(), encrypter.encrypt("0000"), "recorder", "supervisor");
		recorder.setRmiPort(rm.getPortBase());
		// the connection manager keeps one connection per profile ID in the JVM; other tests use 0
		recorder.setProfileID(1);
		user.addTRProfile(recorder);
		XMLSettings.getConfigurationSettings().addUserProfile(user);

		Thread supervisor = new Thread(() -> TRSupervisor.main(new String[0]), "TRSupervisor");
		supervisor.setDaemon(true);
		supervisor.start();
		try {
			final LoginDlg login = until(() -> (LoginDlg) showing(LoginDlg.class));
			SwingUtilities.invokeAndWait(() -> {
				((JPasswordField) find(login, JPasswordField.class)).setText(PASSWORD);
				login.getRootPane().getDefaultButton().doClick();
			});
			final ApplicationFrame frame = until(() -> (ApplicationFrame) showing(ApplicationFrame.class));
			final ChannelControlPanel panel = until(() -> channelPanel(frame, channel));
			final JButton record = (JButton) find(panel, JButton.class);
			assertTrue("record button of the Manual channel", record.isEnabled());

			SwingUtilities.invokeAndWait(record::doClick);
			assertTrue(panel.isRecordingOn());
			final Recording[] active = { DspFeed.active(monitor, key, channel) };
			assertNotNull("recording on channel " + channel, active[0]);

			SwingUtilities.invokeAndWait(record::doClick);
			assertFalse(panel.isRecordingOn());
			assertTrue(active[0].getFileName() + " found", DspFeed.until(() -> {
				for (Object r : database.getMatchingRecordings(key, new SearchCriteria(10))) {
					if (((Recording) r).getFileName().equals(active[0].getFileName())) {
						return true;
					}
				}
				return false;
			}));
		} finally {
			// once its main has returned; a dialog it still waits on would end the JVM when closed
			for (Window w : Window.getWindows()) {
				if (w instanceof ApplicationFrame && !supervisor.isAlive()) {
					w.dispose();
				}
			}
			cc = db.getChannelConfiguration();
			((AnalogChannelSettings) cc.getChannelSettings(channel)).setTrigger(trigger);
			db.setChannelConfiguration(cc);
		}
	}

	private static Window showing(Class<? extends Window> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return w;
			}
		}
		return null;
	}

	private static ChannelControlPanel channelPanel(Container frame, int channel) {
		for (Component c : frame.getComponents()) {
			if (c instanceof ChannelControlPanel && ((ChannelControlPanel) c).getChannelId() == channel) {
				return (ChannelControlPanel) c;
			}
			if (c instanceof Container && channelPanel((Container) c, channel) != null) {
				return channelPanel((Container) c, channel);
			}
		}
		return null;
	}

	/** The first component of the type in the container, depth first. */
	private static Component find(Container container, Class<?> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return c;
			}
			if (c instanceof Container && find((Container) c, type) != null) {
				return find((Container) c, type);
			}
		}
		return null;
	}

	/** Waits up to 30 s for the supervisor to show what is looked for. */
	private static <T> T until(Callable<T> lookup) throws Exception {
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(100)) {
			T found = lookup.call();
			if (found != null) {
				return found;
			}
			if (System.currentTimeMillis() > end) {
				fail("the supervisor did not get there in time");
			}
		}
	}
}
