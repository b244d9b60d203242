package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.SearchCallDlg;
import com.talnetix.app.embeddedui.common.table.SwCallListModel;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.app.embeddedui.search.SearchView;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.dom.recorder.DspFeed;

import org.junit.Test;

/**
 * A call the recorder stored is listed by a search on the Search screen: the Search button, then
 * the search dialog's Search with no filter set.
 */
public class SearchScreenTest {

	private static final int LINE = 0;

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
	}
}
