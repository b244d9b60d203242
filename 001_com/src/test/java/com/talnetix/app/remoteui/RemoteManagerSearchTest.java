package com.talnetix.app.remoteui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.ConfigUserDlg;
import com.talnetix.app.remoteui.playback.TableTreeTransferHandler;
import com.talnetix.app.remoteui.playback.TalnetixTreeObject;
import com.talnetix.app.remoteui.search.SearchPanel;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.dom.recorder.DspFeed;
import com.talnetix.tech.util.FileMgr;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The remote manager logs on to the recorder through its own connection classes, with the PIN as
 * a recorder profile stores it, and searches the calls of a playback tree date node. The other
 * cases drive its own parts without a recorder: user login, search panel, playback tree and copy.
 */
public class RemoteManagerSearchTest {

	private static final int LINE = 1;

	@Test
	public void logsOnAndFindsACallOfTheDay() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		TRProfile profile = new TRProfile(rm.getIpAddress(), SimpleStringEncrypter.getInstance().encrypt("0000"),
				"recorder", "RemoteManagerSearchTest");
		profile.setRmiPort(rm.getPortBase());
		// stored in a user's list as the user dialog does; a recorder added next gets another ID
		UserProfile user = new UserProfile("search", SimpleStringEncrypter.getInstance().encrypt(""), UserProfile.DEFAULT_LANGUAGE);
		user.setTRProfiles(new TRProfile[] { profile });
		assertNotEquals(profile.getProfileID(), user.getAndIncNextTRProfileID());
		final Connection con = ConnectionManager.getNewConnection(profile);
		assertTrue(con.isConnectionLoggedIn());
		assertTrue(con.isAdministratorLogon());

		long start = System.currentTimeMillis();
		DspFeed.call(LINE, start, "5557001", DspFeed.frame(1), DspFeed.frame(2));

		// the criteria of the day's node in the playback tree, as the search panel hands them on
		SearchCriteria day = new SearchCriteria();
		day.setDateRange(DateTimeFormatter.getPrintableDateFormat().format(new Date(start)));
		SearchPanel panel = new SearchPanel();
		panel.setCriteria(day);
		final SearchCriteria sc = panel.getCriteria();
		assertEquals(day.getFromDate(), sc.getFromDate());
		assertEquals(day.getToDate(), sc.getToDate());

		sc.setNumber(true, "5557001");
		assertTrue("call found", DspFeed.until(
				() -> !con.getDatabaseService().getMatchingRecordings(con.getSecurityKey(), sc).isEmpty()));
		List found = con.getDatabaseService().getMatchingRecordings(con.getSecurityKey(), sc);
		assertEquals(1, found.size());
		assertEquals("5557001", ((Recording) found.get(0)).getRawFromCli());
	}

	@Test
	public void loginPasswordIsStoredHashedAndOldPasswordsStillLogIn() {
		UIConfigurationSettings settings = new UIConfigurationSettings();
		// a user as settings files of older versions hold it: "secret", encrypted under their key
		UserProfile user = new UserProfile("old", "Jl924OfpeK0dvoJaCbGwcA==", UserProfile.DEFAULT_LANGUAGE);
		settings.addUserProfile(user);
		assertFalse(settings.approveUser("old", "wrong"));
		assertTrue(settings.approveUser("old", "secret"));
		assertNotEquals("secret", SimpleStringEncrypter.getInstance().decrypt(user.getPassword()));
		assertTrue(settings.approveUser("old", "secret"));
		assertFalse(settings.approveUser("old", "wrong"));
		// the user dialog keeps the stored password when no new one is entered
		UserProfile edited = new ConfigUserDlg(null, user, true).getUserProfile();
		assertEquals(user.getPassword(), edited.getPassword());
	}

	@Test
	public void pinIsNoLongerStoredUnderTheKeyBuiltIntoTheProgram() {
		// "0000" as settings files of older versions hold it
		String old = "O6C+2gFQDExPipZ46nyEAg==";
		assertEquals("0000", SimpleStringEncrypter.getInstance().decrypt(old));
		assertNotEquals(old, SimpleStringEncrypter.getInstance().encrypt("0000"));
	}

	@Test
	public void folderFilterRestoredBySetCriteriaSearchesTheSameFolder() {
		SearchCriteria folder = new SearchCriteria();
		folder.setFileName(true, "calls");
		SearchPanel panel = new SearchPanel();
		panel.setCriteria(folder);
		SearchCriteria first = panel.getCriteria();
		assertEquals("calls" + File.separator, first.getFileName());
		panel.setCriteria(first);
		assertEquals(first.getFileName(), panel.getCriteria().getFileName());
	}

	@Test
	public void copyOfSeveralCallsReportsAFailureFollowedByASuccess() throws Exception {
		File dir = new File(FileMgr.getFullTempPath("RemoteManagerSearchTest"), "copy");
		File folder = new File(dir, "folder");
		folder.mkdirs();
		File present = new File(dir, "present.trc");
		Files.write(present.toPath(), new byte[] { 1, 2, 3 });
		// the first call's file is gone, the second one's is there
		Recording gone = new Recording("3", (short) 1, new Date());
		gone.setFileName(new File(dir, "gone.trc").getPath());
		Recording there = new Recording("3", (short) 2, new Date());
		there.setFileName(present.getPath());
		CurrentUser.setUserProfile(new UserProfile("copy", SimpleStringEncrypter.getInstance().encrypt(""), UserProfile.DEFAULT_LANGUAGE));
		SearchState.getInstance().setSearchDevice(SearchState.SD_LOCAL_FOLDER);
		SearchState.getInstance().setSearchResult(Arrays.asList(new Recording[] { gone, there }));
		SearchState.getInstance().setSearchSelections(new int[] { 0, 1 });
		JTree tree = new JTree(new DefaultMutableTreeNode(new TalnetixTreeObject(folder.getPath(),
				TalnetixTreeObject.LOCAL_FOLDER, TalnetixTreeObject.SECTION_TYPE_LOCAL_FOLDERS, folder.getPath())));
		tree.setSelectionRow(0);
		assertTrue(new TableTreeTransferHandler().importData(tree, null));

		// the dialog that closes the copy
		String failed = Messages.getString("TableTreeTransferHandler.Copy_Failed_3");
		String complete = Messages.getString("TableTreeTransferHandler.Copy_Complete_6");
		final AtomicReference<JDialog> shown = new AtomicReference<JDialog>();
		assertTrue(DspFeed.until(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()
						&& (failed.equals(((JDialog) w).getTitle()) || complete.equals(((JDialog) w).getTitle()))) {
					shown.set((JDialog) w);
				}
			}
			return shown.get() != null;
		}));
		shown.get().dispose();
		assertEquals(failed, shown.get().getTitle());
	}
}
