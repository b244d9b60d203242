/*
 * Administrator options dialog, shown as a single column of buttons that are operated with the
 * device's navigation keys instead of the mouse. The constructor flags decide whether the
 * password-reset, erase-calls and restore-defaults buttons exist; a button that is left out stays
 * null, so the key handler tests for null before asking it for focus. The select key runs the
 * action of whichever button has focus, up and down move through the TabSequence, and the menu key
 * closes the dialog. Erasing calls and restoring defaults run on a SwingWorker. The AdminService
 * call runs in construct while a progress dialog is shown, and the completion method then reports
 * the result. Session timeout is turned off in the worker step and back on in the completion step,
 * so the two must stay paired.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.app.services.AdminService;
import com.talnetix.tech.util.FileMgr;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JPanel;

public class AdminResetDlg extends SwDlg implements TRKeyListener {

	private static final long serialVersionUID = -2263215294600992361L;

	private SwButton btnViewLog;
	private SwButton btnResetPassword;
	private SwButton btnResetDefaults;
	private SwButton btnEraseCalls;
	private SwButton btnSetModel;
	private SwButton btnDuplicateDrive;
	private SwButton btnReturn;

	private TabSequence tabSequence;
	/**
	 * Cleared before each erase or restore starts; the completion methods show the failure dialog,
	 * with this text, only when it is non-null.
	 */
	private String errorMsg;

	/**
	 * Progress dialog for the current background job; it is null until the first erase or restore
	 * is confirmed.
	 */
	private InfoDlgUser infoDlgUser;

	public AdminResetDlg(Frame owner) {
		this(owner, true, true);
	}

	/**
	 * eraseSetting controls both the erase-calls and restore-defaults buttons; resetPassword
	 * controls the reset-passwords button. The one-argument constructor shows all of them.
	 */
	public AdminResetDlg(Frame owner, boolean eraseSetting,
			boolean resetPassword) {
		super(owner, Messages.getTitleString("AdminResetDlg.Administrator_Options_1"));
		setSize(280, 300);

		JPanel buttonPanel = new JPanel();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.insets = new Insets(2, 22, 2, 22);
		// REMAINDER gives each button a row of its own, and BOTH with weightx 1.0 stretches it
		// across the panel inside 22-pixel side insets.
		c.gridwidth = GridBagConstraints.REMAINDER;

		btnViewLog = makeButton(Messages.getString("AdminResetDlg.View_Log_2"), gridbag, c);

		if (resetPassword) {
			btnResetPassword = makeButton(Messages.getString("AdminResetDlg.Reset_Passwords_3"), gridbag,
					c);
		}
		if (eraseSetting) {
			btnEraseCalls = makeButton(Messages.getString("AdminResetDlg.Erase_All_Calls"), gridbag, c);
			btnResetDefaults = makeButton(Messages
					.getString("AdminResetDlg.Restore_factory_defaults_13"), gridbag, c);
		}
		btnSetModel = makeButton(Messages.getString("AdminResetDlg.0"), gridbag, c);
		btnDuplicateDrive = makeButton(Messages.getString("AdminResetDlg.Duplicate_Drive"), gridbag, c);
		btnReturn = makeButton(Messages.getString("AdminResetDlg.Return_5"), gridbag, c);
		// Marked as the dialog's cancel button; selecting it or pressing the menu key disposes the
		// dialog.
		btnReturn.setCancelButton(true);

		buttonPanel.setLayout(gridbag);
		buttonPanel.add(btnViewLog);

		if (resetPassword) {
			buttonPanel.add(btnResetPassword);
		}
		if (btnEraseCalls != null) {
			buttonPanel.add(btnEraseCalls);
		}
		if (btnResetDefaults != null) {
			buttonPanel.add(btnResetDefaults);
		}
		buttonPanel.add(btnSetModel);
		buttonPanel.add(btnDuplicateDrive);
		buttonPanel.add(btnReturn);

		addNavigateListener(this);

		// Tab order follows the panel order, so up and down move through the buttons as they
		// appear on screen.
		tabSequence = new TabSequence();
		tabSequence.add(btnViewLog);
		tabSequence.add(btnResetPassword);
		if (btnEraseCalls != null) {
			tabSequence.add(btnEraseCalls);
		}
		if (btnResetDefaults != null) {
			tabSequence.add(btnResetDefaults);
		}
		tabSequence.add(btnSetModel);
		tabSequence.add(btnDuplicateDrive);
		tabSequence.add(btnReturn);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.CENTER);

		infoDlgUser = null;
	}

	protected void setDefaultFocus() {
		btnViewLog.requestFocus();
	}

	/**
	 * Runs on the worker thread from construct, so it must not touch Swing components; only the
	 * finished step shows dialogs.
	 */
	private void handleRestoreDefaultSettings() {
		errorMsg = null;
		SessionManager.getInstance().setPreventTimeout(true);
		AdminService adminService = new AdminService();
		adminService.restoreFactoryDefaults();
	}

	/**
	 * Called from the worker's finished step. A success message is owned by the owner frame and a
	 * failure message by this dialog.
	 */
	private void restoreDefaultSettingsComplete() {

		if (errorMsg == null) {
			MessageOkDlg dlg = new MessageOkDlg((Frame) getOwner());
			dlg.setHeading(Messages.getString("AdminResetDlg.Restore_factory_defaults_13"));
			dlg.setMessage(Messages.getString("AdminResetDlg.Complete"));
			dlg.setVisible(true);
		} else {
			MessageOkDlg dlg = new MessageOkDlg(this);
			dlg.setHeading(Messages.getString("AdminResetDlg.Restore_factory_defaults_Failed"));
			dlg.setMessage(errorMsg);
			dlg.setVisible(true);
		}

		SessionManager.getInstance().setPreventTimeout(false);
	}

	private void handleEraseCalls() {
		errorMsg = null;
		SessionManager.getInstance().setPreventTimeout(true);
		AdminService adminService = new AdminService();
		adminService.eraseAllCalls();
	}

	private void handleEraseCallsComplete() {

		if (errorMsg == null) {
			MessageOkDlg dlg1 = new MessageOkDlg((Frame) getOwner());
			dlg1.setHeading(Messages.getString("AdminResetDlg.Erase_All_Calls"));
			dlg1.setMessage(Messages.getString("AdminResetDlg.Complete"));
			dlg1.setVisible(true);
		} else {
			MessageOkDlg dlg1 = new MessageOkDlg(this);
			dlg1.setHeading(Messages.getString("AdminResetDlg.Erase_Calls_Failed"));
			dlg1.setMessage(errorMsg);
			dlg1.setVisible(true);
		}

		SessionManager.getInstance().setPreventTimeout(false);
	}

	/**
	 * The select key acts on the focused button, which is checked in a fixed order; at most one
	 * branch runs for each key press.
	 */
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnViewLog.hasFocus()) {
				// A one-element array, so that the catch block has a slot for the error text; a
				// successful read replaces it with the file's contents.
				String[] log = new String[1];
				try {
					log = FileMgr.readTextFile(
							FileMgr.getFullTempPath("systemLogJ"),
							100);
				} catch (IOException e) {
					log[0] = Messages.getString("AdminResetDlg.error_loading_system_log._7");

				}

				LogDisplayDlg dlg = new LogDisplayDlg((Frame) getOwner(), log);
				dlg.setVisible(true);


			} else if (btnResetPassword != null && btnResetPassword.hasFocus()) {
				// Password reset needs no confirmation and runs directly on the event thread
				// before the "Done" message is shown.
				AdminService adminService = new AdminService();
				adminService.resetPasswords();
				MessageOkDlg dlg = new MessageOkDlg(this);
				dlg.setHeading(Messages.getString("AdminResetDlg.Reset_admin_and_user_passwords_8"));
				dlg.setMessage(Messages.getString("AdminResetDlg.Done"));
				dlg.setVisible(true);
			} else if (btnResetDefaults != null && btnResetDefaults.hasFocus()) {

				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("AdminResetDlg.Warning_1"));
				dlg.setMessage(Messages
						.getString("AdminResetDlg.Are_you_sure_you_want_to_restore_default_settings"));
				dlg.setFocusOnCancel();
				dlg.setVisible(true);
				// Cancelling the confirmation returns at once and nothing is changed.
				if (!dlg.isOK()) {
					return;
				}
				// Closes any progress dialog left from an earlier job before a new one takes its
				// place.
				if (infoDlgUser != null) {
					infoDlgUser.guiCloseDlg();
				}
				infoDlgUser = new InfoDlgUser(this, false);

				errorMsg = null;
				SwingWorker worker = new SwingWorker(null) {

					public Object construct() {
						handleRestoreDefaultSettings();
						return null; // return value not used by this program
					}

					public void finished() {
						infoDlgUser.guiCloseDlg();
						restoreDefaultSettingsComplete();

					}
				};
				// The worker is started before the progress dialog is shown, so the job is already
				// running while that dialog is up.
				worker.start();
				infoDlgUser.guiShowDlg(Messages
						.getString("AdminResetDlg.Restoring_default_setttings"));

			} else if (btnEraseCalls != null && btnEraseCalls.hasFocus()) {
				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("AdminResetDlg.Warning_1"));
				dlg
						.setMessage(Messages
								.getString("AdminResetDlg.Are_you_sure_you_want_to_erase_all_calls__2"));
				dlg.setFocusOnCancel();
				dlg.setVisible(true);
				if (!dlg.isOK()) {
					return;
				}
				infoDlgUser = new InfoDlgUser(this, false);

				errorMsg = null;
				SwingWorker worker = new SwingWorker(null) {

					public Object construct() {
						handleEraseCalls();
						return null; // return value not used by this program
					}

					public void finished() {
						infoDlgUser.closeDlg();
						handleEraseCallsComplete();

					}
				};
				worker.start();
				infoDlgUser.guiShowDlg(Messages
						.getString("AdminResetDlg.Erasing_all_calls"));

			} else if (btnSetModel.hasFocus()) {
				SetModelDlg dlg = new SetModelDlg(this);
				dlg.setVisible(true);
			} else if (btnDuplicateDrive.hasFocus()) {
				MessageOKCancelDlg dlg = new MessageOKCancelDlg(this);
				dlg.setHeading(Messages.getString("AdminResetDlg.Warning_1"));
				dlg.setMessage(Messages.getString("AdminResetDlg.Duplicate_Drive_Message"));
				dlg.setFocusOnCancel();
				dlg.setVisible(true);
				if (!dlg.isOK())
					return;
				
				// The drive duplication request is made by creating a file with this name. If
				// creation fails, the stack trace is only printed and the confirmation is still
				// shown.
				try {
					FileMgr.createFile("DUPLICATEDRIVE");
				}
				catch(IOException e) {
					e.printStackTrace();
				}
				MessageOkDlg dlg1 = new MessageOkDlg((Frame) getOwner());
				dlg1.setHeading(Messages.getString("AdminResetDlg.Warning_1"));
				dlg1.setMessage(Messages.getString("AdminResetDlg.Duplicate_Drive_Confirmation"));
				dlg1.setVisible(true);
			} else if (btnReturn.hasFocus()) {
				dispose();
			}

		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			dispose();
		}

	}

}
