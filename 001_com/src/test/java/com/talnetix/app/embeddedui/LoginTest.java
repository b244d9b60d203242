package com.talnetix.app.embeddedui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;

import org.junit.Test;

/**
 * The front-panel login: a wrong PIN is refused and leaves the panel locked (logging in with the
 * right PINs is part of ScreenCycleTest).
 */
public class LoginTest {

	@Test
	public void wrongPinIsRefused() throws Exception {
		final TRLanEmbeddedClient panel = FrontPanel.get();
		FrontPanel.logOut();

		FrontPanel.logIn("9876");
		FrontPanel.waitForDialog(MessageOkDlg.class);
		FrontPanel.key(FrontPanel.SELECT);
		FrontPanel.until(() -> FrontPanel.topDialog() == null);
		assertTrue("still logged out", SessionManager.getInstance().isSessionTimedOut());
		assertFalse(panel.isOptionView());
	}
}
