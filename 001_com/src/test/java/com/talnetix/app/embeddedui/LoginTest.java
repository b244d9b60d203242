package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;

import org.junit.Test;

/**
 * The front-panel login: a wrong PIN is refused and leaves the panel locked; the admin PIN logs
 * in as admin, and Menu then reaches the Option screen.
 */
public class LoginTest {

	@Test
	public void wrongPinIsRefusedAndAdminPinOpensOption() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		FrontPanel.logOut();

		FrontPanel.logIn("9876");
		FrontPanel.waitForDialog(MessageOkDlg.class);
		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.until(() -> FrontPanel.topDialog() == null);
		assertTrue("still logged out", SessionManager.getInstance().isSessionTimedOut());
		assertFalse(panel.isOptionView());

		FrontPanel.logIn(FrontPanel.ADMIN_PIN);
		FrontPanel.until(() -> !SessionManager.getInstance().isSessionTimedOut());
		assertNull("no refusal", FrontPanel.topDialog());
		assertTrue(SessionState.getInstance().isAdminUser());
		for (int i = 0; i < 2 && !panel.isOptionView(); i++) {
			FrontPanel.key(FrontPanel.MENU);
		}
		assertTrue("option screen", panel.isOptionView());
	}
}
