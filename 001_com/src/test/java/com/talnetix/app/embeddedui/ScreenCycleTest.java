package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.option.OptionView;

import java.awt.Component;

import org.junit.Test;

/**
 * The Menu key of the front panel moves between its screens: Log, Search and, for an admin,
 * Option; a standard user goes from Search back to Log.
 */
public class ScreenCycleTest {

	@Test
	public void menuCyclesLogSearchOptionForAnAdmin() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		FrontPanel.logOut();
		FrontPanel.logIn(FrontPanel.ADMIN_PIN);
		toLogScreen(panel);

		FrontPanel.key(FrontPanel.MENU);
		assertTrue("search screen", panel.isSearchView());
		FrontPanel.key(FrontPanel.MENU);
		assertTrue("option screen", panel.isOptionView());
		FrontPanel.key(FrontPanel.MENU);
		assertTrue("log screen", panel.isLogView());
	}

	@Test
	public void menuSkipsOptionForAStandardUser() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		FrontPanel.logOut();
		FrontPanel.logIn(FrontPanel.USER_PIN);
		toLogScreen(panel);

		FrontPanel.key(FrontPanel.MENU);
		assertTrue("search screen", panel.isSearchView());
		FrontPanel.key(FrontPanel.MENU);
		assertTrue("log screen", panel.isLogView());
	}

	@Test
	public void optionScreenHoldsOnlyItsTitleAndButtons() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		OptionView view = null;
		for (Component c : panel.getContentPane().getComponents()) {
			if (c instanceof OptionView) {
				view = (OptionView) c;
			}
		}
		// the title bar and the panel of option buttons
		assertEquals(2, view.getComponentCount());
	}

	private static void toLogScreen(TRLanEmbeddedClient panel) throws Exception {
		for (int i = 0; i < 3 && !panel.isLogView(); i++) {
			FrontPanel.key(FrontPanel.MENU);
		}
		assertTrue("log screen", panel.isLogView());
	}
}
