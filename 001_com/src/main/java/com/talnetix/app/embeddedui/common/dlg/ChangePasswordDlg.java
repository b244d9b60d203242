/*
 * Asks for a new password twice and reports the outcome to the caller through isOK and getPassword
 * after the dialog closes. Both password fields use a FixedNumericDocument built with 8. Keys
 * arrive in trKeyPressed. Select on OK compares the two entries and either accepts them or shows
 * an error, clears both fields and refocuses the first. Select in either text field advances like
 * the down key, and up, down and menu move through the tab sequence.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.FixedNumericDocument;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwFormDialog;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

public class ChangePasswordDlg extends SwFormDialog implements TRKeyListener {

	private static final long serialVersionUID = -7022752328999247105L;

	private JPasswordField newPasswordTxt;
	private JPasswordField confirmNewPasswordTxt;
	private JLabel messageLbl;
	private TabSequence tabSequence;
	/**
	 * This stays false unless OK was pressed with two matching entries, so a cancelled or failed
	 * dialog reads as not OK.
	 */
	private boolean isOK;
	/**
	 * This stays null until a matching pair is accepted.
	 */
	private String password;

	public ChangePasswordDlg(SwDlg owner) {
		super(owner, Messages.getTitleString("ChangePasswordDlg.Change_Password_1")); //$NON-NLS-1$

		JLabel newPasswordLabel = LabelGenerator.createJHeading(Messages.getString("ChangePasswordDlg.New_password__2")); //$NON-NLS-1$
		newPasswordLabel.setFocusable(false);
		JLabel confirmNewPasswordLabel = LabelGenerator.createJHeading(Messages.getString("ChangePasswordDlg.Confirm_new_password__3")); //$NON-NLS-1$
		confirmNewPasswordLabel.setFocusable(false);

		newPasswordTxt = new JPasswordField(new FixedNumericDocument(8), "", 8); //$NON-NLS-1$
		confirmNewPasswordTxt = new JPasswordField(new FixedNumericDocument(8), "", 8); //$NON-NLS-1$

		messageLbl = LabelGenerator.createJHeading(""); //$NON-NLS-1$
		messageLbl.setHorizontalAlignment(SwingConstants.CENTER);
		messageLbl.setFocusable(false);

		// The message row sits above the form and is blank until a caller fills it through
		// setMessage.
		getContentPane().add(messageLbl, BorderLayout.NORTH);
		addComponentLine(newPasswordLabel, newPasswordTxt);
		addComponentLine(confirmNewPasswordLabel, confirmNewPasswordTxt);
		addOKAndCancelButtons();

		setColumns(2);
		finishedAddingComponents();

		// The dialog is widened by 60 pixels after finishedAddingComponents, so getSize here
		// already reflects the finished layout.
		Dimension d = getSize();
		setSize(d.width + 60, d.height);

		okButton.setOkButton(true);
		cancelButton.setCancelButton(true);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		tabSequence.add(newPasswordTxt);
		tabSequence.add(confirmNewPasswordTxt);
		tabSequence.add(okButton);
		tabSequence.add(cancelButton);
	}

	@Override
	protected void setDefaultFocus() {
		newPasswordTxt.requestFocus();
	}

	public void setMessage(String message) {
		messageLbl.setText(message);
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (okButton.hasFocus()) {
				// getPassword returns a char array, so both entries are turned into Strings for
				// the equals check. Two empty fields also match and are accepted, leaving password
				// as an empty string.
				String p1 = new String(newPasswordTxt.getPassword());
				String p2 = new String(confirmNewPasswordTxt.getPassword());
				if (p1.equals(p2)) {
					password = p1;
					isOK = true;
					dispose();
				}
				else {
					isOK = false;
					MessageOkDlg dlg = new MessageOkDlg(this);
					dlg.setHeading(Messages.getString("ChangePasswordDlg.Error_7")); //$NON-NLS-1$
					dlg.setMessage(Messages.getString("ChangePasswordDlg.The_passwords_do_not_match_8")); //$NON-NLS-1$
					dlg.setVisible(true);
					// Both fields are cleared so the user has to type the pair again from the
					// first field.
					newPasswordTxt.setText(""); //$NON-NLS-1$
					confirmNewPasswordTxt.setText(""); //$NON-NLS-1$
					newPasswordTxt.requestFocusInWindow();
				}
			}
			else if (cancelButton.hasFocus()) {
				isOK = false;
				dispose();
			}
			else if (newPasswordTxt.hasFocus()) {
				tabSequence.tabDown();
			}
			else if (confirmNewPasswordTxt.hasFocus()) {
				tabSequence.tabDown();
			}
		}
		else if (ne.isUpKey()) {
			tabSequence.tabUp();
		}
		else if (ne.isDownKey()) {
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	public boolean isOK() {
		return isOK;
	}

	public String getPassword() {
		return password;
	}
}
