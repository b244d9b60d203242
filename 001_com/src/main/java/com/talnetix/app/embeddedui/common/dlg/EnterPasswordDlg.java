/*
 * A keypad dialog that asks for a password. Select accepts it, Menu cancels, Hash clears the
 * field, and Up opens ForgotPasswordDlg. After the dialog closes, the caller reads isOk,
 * getPassword and isOnceOffPasswordEntered. The two constructors differ only in the owner type and
 * share init for layout and the key listener.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

public class EnterPasswordDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = 2519422715580332542L;

	private JPasswordField txtPassword;
	/**
	 * Becomes true only when Select is the key that closes the dialog.
	 */
	private boolean okPressed = false;
	/**
	 * Set from ForgotPasswordDlg's result each time the Up key flow runs, so a later failed
	 * attempt clears an earlier success.
	 */
	private boolean onceOffPasswordEntered = false;

	public EnterPasswordDlg(SwDlg owner) {
		super(owner, Messages.getTitleString("EnterPasswordDlg.Enter_Password"));
		init();
	}

	public EnterPasswordDlg(Frame owner) {
		super(owner, Messages.getTitleString("EnterPasswordDlg.Enter_Password"));
		init();
	}

	private void init() {
		setSize(350, 150);

		// add the heading to the dialog
		JLabel lblHeading = LabelGenerator
				.createJHeading(Messages.getString("EnterPasswordDlg.Please_enter_a_password"));
		JLabel lblSelect = LabelGenerator
				.createJHeading(Messages.getString("EnterPasswordDlg.[Select]_to_accept"));
		JLabel lblMenu = LabelGenerator
				.createJHeading(Messages.getString("EnterPasswordDlg.[Menu]_to_return"));

		lblHeading.setFocusable(false);
		lblSelect.setFocusable(false);
		lblMenu.setFocusable(false);

		// The 4 sets the field's preferred width in columns; it does not limit how many characters
		// can be typed.
		txtPassword = new JPasswordField(4);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// set constraints for the heading flow
		c.fill = GridBagConstraints.BOTH;
		// Every component uses REMAINDER, so each sits on its own row, stacked in the order they
		// are added: heading, field, Select hint, Menu hint.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.insets = new Insets(2, 10, 2, 10);
		gridbag.setConstraints(lblHeading, c);
		// set constraints for info flow
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2, 50, 2, 50);
		gridbag.setConstraints(txtPassword, c);

		// add select and menu verbs to bottom of dialog
		c.insets = new Insets(0, 10, 0, 10);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(lblSelect, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(lblMenu, c);

		// In right-to-left languages the labels and the field are right-aligned; otherwise they
		// keep Swing's default alignment.
		if (LanguageBundle.getInstance().isRightToLeft()) {
			lblHeading.setHorizontalAlignment(JLabel.RIGHT);
			lblSelect.setHorizontalAlignment(JLabel.RIGHT);
			lblMenu.setHorizontalAlignment(JLabel.RIGHT);
			txtPassword.setHorizontalAlignment(JLabel.RIGHT);
		}

		getContentPane().setLayout(gridbag);
		getContentPane().add(lblHeading);
		getContentPane().add(txtPassword);
		getContentPane().add(lblSelect);
		getContentPane().add(lblMenu);

		addNavigateListener(this);
	}

	protected void setDefaultFocus() {
		txtPassword.requestFocus();
	}

	public void trKeyPressed(TRKeyEvent ne) {
		// Reset on every key, so only a Select press leaves it true when the dialog closes.
		okPressed = false;

		if (ne.isSelectKey()) {
			okPressed = true;
			dispose();
		} else if (ne.isMenuKey()) {
			okPressed = false;
			dispose();
		} else if (ne.isHashKey()) {
			// Clearing and the forgotten-password dialog are deferred with invokeLater so they run
			// after this key event has finished being handled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clearPassword();
				}
			});
		} else if (ne.isUpKey()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doForgottenPasswordDlg();
				}
			});
		}
	}

	private void doForgottenPasswordDlg() {
		// Session timeout is suppressed while ForgotPasswordDlg is open, and lifted before its
		// result is read.
		SessionManager.getInstance().setPreventTimeout(true);
		ForgotPasswordDlg dlg = new ForgotPasswordDlg(this);
		dlg.setVisible(true);
		SessionManager.getInstance().setPreventTimeout(false);
		onceOffPasswordEntered = dlg.isCorrectPassword();
		// On success the field is filled with six asterisks, so getPassword then returns "******"
		// rather than a real password; callers need isOnceOffPasswordEntered to tell this case
		// apart.
		if (onceOffPasswordEntered)
			txtPassword.setText("******");
	}

	public boolean isOnceOffPasswordEntered() {
		return onceOffPasswordEntered;
	}

	public boolean isOk() {
		return okPressed;
	}

	public String getPassword() {
		// Builds a new String from the field's char array on every call.
		return new String(txtPassword.getPassword());
	}

	public void clearPassword() {
		// Passing null empties the field.
		txtPassword.setText(null);
	}

}
