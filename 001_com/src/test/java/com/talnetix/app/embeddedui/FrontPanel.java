package com.talnetix.app.embeddedui;

import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwDlgMgr;
import com.talnetix.app.embeddedui.common.dlg.EnterPasswordDlg;
import com.talnetix.app.server.RunningServer;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * Test helper: the embedded front panel, built once in the test JVM over the in-process recorder
 * (RunningServer) the way TRLanEmbeddedClient.main builds it, and worked like its keypad: real key
 * presses through java.awt.Robot in the keyboard mapping of TRKeyEvent (Select = Enter,
 * Menu = Escape, Up and Down = the arrow keys, Stop = F6). The panel needs a display (Xvfb will
 * do): under java.awt.headless=true the tests that use it are skipped.
 */
public final class FrontPanel {

	public static final int SELECT = KeyEvent.VK_ENTER;
	public static final int MENU = KeyEvent.VK_ESCAPE;
	public static final int UP = KeyEvent.VK_UP;
	public static final int DOWN = KeyEvent.VK_DOWN;
	public static final int STOP = KeyEvent.VK_F6;

	/** The default admin and user PINs of the general settings. */
	public static final String ADMIN_PIN = "0000";
	public static final String USER_PIN = "1111";

	private static TRLanEmbeddedClient frame;
	private static Robot robot;

	private FrontPanel() {
	}

	/**
	 * The panel, on the log screen once it has started; skips the calling test without a display.
	 */
	public static synchronized TRLanEmbeddedClient get() throws Exception {
		Assume.assumeFalse("the front panel needs a display", GraphicsEnvironment.isHeadless());
		if (frame == null) {
			RunningServer.get();
			robot = new Robot();
			robot.setAutoWaitForIdle(false);
			SwingUtilities.invokeAndWait(() -> {
				JFrame.setDefaultLookAndFeelDecorated(true);
				JDialog.setDefaultLookAndFeelDecorated(true);
				frame = new TRLanEmbeddedClient();
				frame.setVisible(true);
			});
			// the system information card gives way to the log screen after five seconds
			until(() -> frame.isLogView());
		}
		return frame;
	}

	/** Presses and releases a key on the window on top, as the keypad does. */
	public static void key(int keyCode) throws Exception {
		focusTopWindow();
		robot.keyPress(keyCode);
		robot.keyRelease(keyCode);
		robot.waitForIdle();
	}

	/** Keys in the digits. */
	public static void type(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			key(KeyEvent.VK_0 + (digits.charAt(i) - '0'));
		}
	}

	/** Ends the session with Stop, unless it has already timed out. */
	public static void logOut() throws Exception {
		if (!SessionManager.getInstance().isSessionTimedOut()) {
			key(STOP);
		}
		until(() -> SessionManager.getInstance().isSessionTimedOut());
	}

	/**
	 * With the session timed out, a key asks for the password: keys in the PIN and selects it.
	 */
	public static void logIn(String pin) throws Exception {
		key(MENU);
		waitForDialog(EnterPasswordDlg.class);
		type(pin);
		key(SELECT);
		until(() -> !(topDialog() instanceof EnterPasswordDlg));
	}

	/** Waits for a dialog of the type to be open on top. */
	public static SwDlg waitForDialog(final Class<? extends SwDlg> type) throws Exception {
		until(() -> {
			SwDlg top = topDialog();
			return top != null && type.isInstance(top) && top.isShowing();
		});
		return topDialog();
	}

	/** The dialog on top, or null when none is open. */
	public static SwDlg topDialog() {
		SwDlgMgr mgr = SwDlgMgr.getInstance();
		return mgr.getOpenDialogCount() == 0 ? null : mgr.getTopDlg();
	}

	/** Waits up to twenty seconds for the condition; fails the test if it does not come true. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the front panel did not get there in time");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * A closed dialog may leave no window with the keyboard (there is no window manager under
	 * Xvfb): a click on the title bar of the window on top gives it back, as a user would. The
	 * keypad keys reach the controls through the components of the content pane, so on the main
	 * frame the focus then goes to the screen's default control, as after a login.
	 */
	private static void focusTopWindow() throws Exception {
		SwDlg dlg = topDialog();
		final Window top = dlg != null ? dlg : frame;
		if (hasKeyboard(top)) {
			return;
		}
		if (!top.isFocused()) {
			Point p = top.getLocationOnScreen();
			robot.mouseMove(p.x + top.getWidth() / 2, p.y + 8);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			until(() -> top.isFocused());
		}
		if (top == frame && !hasKeyboard(top)) {
			frame.setDefaultFocus();
		}
		until(() -> hasKeyboard(top));
	}

	private static boolean hasKeyboard(Window w) {
		Component owner = w.getFocusOwner();
		return owner != null
			&& SwingUtilities.isDescendingFrom(owner, ((RootPaneContainer) w).getContentPane());
	}
}
