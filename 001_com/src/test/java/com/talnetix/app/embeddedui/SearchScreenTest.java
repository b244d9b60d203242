package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.SearchArchiveDlg;
import com.talnetix.app.embeddedui.common.dlg.SearchCallDlg;
import com.talnetix.app.embeddedui.common.table.SwCallListModel;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.app.embeddedui.search.SearchView;
import com.talnetix.app.server.RunningServer;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.dom.recorder.DspFeed;

import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A call the recorder stored is listed by a search on the Search screen: the Search button, then
 * the search dialog's Search with no filter set. Search Archive given up in the archive dialog
 * leaves those calls to be played (Play = F5; what is played goes to the file dspplayback).
 */
public class SearchScreenTest {

	private static final int LINE = 0;

	@Test
	public void selectOnAFilterCheckboxNotifiesItsListenerOnce() throws Exception {
		RunningServer.get();
		final SwCheckbox box = new SwCheckbox("Date");
		final List<ItemEvent> events = new ArrayList<ItemEvent>();
		box.addItemListener(events::add);
		// a session as after a login, ended again as by Stop
		SessionManager.getInstance().clearTimeout();
		try {
			SwingUtilities.invokeAndWait(() -> box.keyPressed(new KeyEvent(box, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		} finally {
			SessionManager.getInstance().timeOut();
		}
		assertTrue("ticked", box.isSelected());
		assertEquals(1, events.size());
	}

	@Test
	public void searchListsAStoredRecording() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		final String cli = Long.toString(System.currentTimeMillis() % 10000000L);
		DspFeed.call(LINE, System.currentTimeMillis(), cli, DspFeed.frame(7), DspFeed.frame(8));
		final SearchCriteria stored = new SearchCriteria(10);
		stored.setNumber(true, cli);
		FrontPanel.until(() -> !RecordingService.getInstance().find(stored).isEmpty());

		FrontPanel.logOut();
		FrontPanel.logIn(FrontPanel.ADMIN_PIN);
		for (int i = 0; i < 3 && !panel.isSearchView(); i++) {
			FrontPanel.key(FrontPanel.MENU);
		}
		assertTrue("search screen", panel.isSearchView());
		SearchView view = SearchControl.getInstance().getView();
		for (int i = 0; i < 6 && !view.getBtnSearch().hasFocus(); i++) {
			FrontPanel.key(FrontPanel.UP);
		}
		assertTrue("Search button", view.getBtnSearch().hasFocus());

		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.waitForDialog(SearchCallDlg.class);
		// Menu moves to the dialog's Search button
		FrontPanel.key(FrontPanel.MENU);
		FrontPanel.key(FrontPanel.SELECT);
		// "Search Complete", with the number of calls found
		FrontPanel.waitForDialog(LongMessageOKCancelDlg.class);
		FrontPanel.key(FrontPanel.SELECT);

		SwCallListModel listed = (SwCallListModel) view.getTable().getModel();
		boolean found = false;
		for (int row = 0; row < listed.getRowCount(); row++) {
			found |= cli.equals(listed.getRecording(row).getRawFromCli());
		}
		assertTrue("the stored call is listed", found);

		for (int i = 0; i < 6 && !view.getBtnSearch().hasFocus(); i++) {
			FrontPanel.key(FrontPanel.UP);
		}
		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.waitForDialog(SearchCallDlg.class);
		// Search, then down to Search Archive
		FrontPanel.key(FrontPanel.MENU);
		FrontPanel.key(FrontPanel.DOWN);
		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.waitForDialog(SearchArchiveDlg.class);
		// Menu moves to OK, then to Cancel
		FrontPanel.key(FrontPanel.MENU);
		FrontPanel.key(FrontPanel.MENU);
		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.until(() -> FrontPanel.topDialog() == null);
		final File played = new File("dspplayback");
		final long before = played.length();
		FrontPanel.key(KeyEvent.VK_F5);
		FrontPanel.until(() -> played.length() > before);
		// Stop ends the playback, if still on, and the session
		FrontPanel.key(FrontPanel.STOP);
		FrontPanel.logOut();
	}
}
