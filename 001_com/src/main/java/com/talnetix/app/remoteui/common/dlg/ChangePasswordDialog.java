/*
 * Modal dialog that takes a new password twice and checks it before closing. Either constructor
 * stores numericOnly and then calls init, which builds the entry fields, then the heading chosen
 * by adminPassword, then the OK/Cancel row. On OK, actionPerformed rejects entries that differ
 * and, when numericOnly is set, any non-digit character; in both cases it leaves the dialog open
 * with a red message. Otherwise it sets confirmed and hides the dialog, and callers then check
 * isConfirmed and read getPassword.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ChangePasswordDialog extends TalnetixDlg implements ActionListener {
	private JLabel lblMessage;

	private JPasswordField txtPassword, confirmPassword;

	private JButton btnOk, btnCancel;

	/**
	 * Stays false until OK passes every check; Cancel or closing the window leaves it false.
	 */
	private boolean confirmed;

	private boolean numericOnly;

	/**
	 * Constructor
	 */
	public ChangePasswordDialog(JFrame parentFrame, boolean adminPassword, boolean numericOnly) {
		super(parentFrame, true);

		// Read only by actionPerformed when OK is pressed.
		this.numericOnly = numericOnly;

		init(adminPassword);
	}

	/**
	 * Constructor
	 */
	public ChangePasswordDialog(TalnetixDlg dlg, boolean adminPassword, boolean numericOnly) {
		super(dlg, true);

		this.numericOnly = numericOnly;

		init(adminPassword);
	}

	@Override
	protected void onOpen() {
		// Overrides the hook inherited from TalnetixDlg to put the caret in the first password
		// field.
		txtPassword.grabFocus();
	}

	/**
	 * Initialization
	 */
	private void init(boolean adminPassword) {
		// Password panel
		JPanel panel = createLoginPanel();

		// Heading panel
		JPanel pHeading = null;

		if (adminPassword)
			pHeading = PanelFactory.getLabelPanel("users.gif", Messages.getString("ChangePasswordDialog.Change_Administrator_Password_2"), Messages.getString("ChangePasswordDialog.Please_enter_the_new_Administrator_Password_3")); //$NON-NLS-1$ //$NON-NLS-2$
		else
			pHeading = PanelFactory.getLabelPanel("users.gif", Messages.getString("ChangePasswordDialog.Change_User_Password_5"), Messages.getString("ChangePasswordDialog.Please_enter_the_new_User_Password_6")); //$NON-NLS-1$ //$NON-NLS-2$

		// Standard OK/Cancel buttons
		btnOk = new JButton(Messages.getString("ChangePasswordDialog.OK")); //$NON-NLS-1$
		btnCancel = new JButton(Messages.getString("ChangePasswordDialog.Cancel")); //$NON-NLS-1$
		btnCancel.addActionListener(this);
		btnOk.addActionListener(this);
		btnOk.setEnabled(true);
		btnOk.setDefaultCapable(true);

		JPanel jpnButtons = new JPanel();
		jpnButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jpnButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		jpnButtons.add(btnOk);
		jpnButtons.add(btnCancel);

		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		p.setLayout(new BorderLayout());

		p.add(pHeading, BorderLayout.NORTH);
		p.add(panel, BorderLayout.CENTER);
		p.add(jpnButtons, BorderLayout.SOUTH);

		setTitle(Messages.getString("ChangePasswordDialog.Confirm_Password")); //$NON-NLS-1$
		getContentPane().add(p);

		setSize(400, 230);
		setLocation(150, 150);
		setResizable(false);
		setModal(true);

		// Pressing Enter in either field triggers btnOk and runs the same checks as a click.
		getRootPane().setDefaultButton(btnOk);

		txtPassword.requestFocusInWindow();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			// The match is checked before the numeric rule, so a pair that differs reports only
			// the mismatch; two empty fields match and pass.
			if (!new String(confirmPassword.getPassword()).equals(getPassword())) {
				setMessage(Messages.getString("ChangePasswordDialog.Passwords_do_not_match_7")); //$NON-NLS-1$
				return;
			}

			if (numericOnly) {
				char[] passwordChrs = txtPassword.getPassword();

				// Every character must be a digit: 1234 passes, while 12a4 stops at index 2, shows
				// the PIN message and selects the text for retyping. An empty password has no
				// characters and passes.
				for (int i = 0; i < passwordChrs.length; i++) {
					if (!Character.isDigit(passwordChrs[i])) {
						lblMessage.setText(Messages.getString("ChangePasswordDialog.Must_enter_a_Numeric_PIN")); //$NON-NLS-1$
						txtPassword.selectAll();
						return;
					}
				}
			}

			confirmed = true;
		} else if (e.getSource() == btnCancel) {
			confirmed = false;
		}

		// Reached after OK passes or after Cancel; the early returns above keep the dialog open.
		setVisible(false);
	}

	/**
	 * @return true if the user clicked the confirmed button
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Create a panel for user to enter the password and its confirmation
	 */
	private JPanel createLoginPanel() {
		lblMessage = new JLabel();
		lblMessage.setForeground(Color.red);

		// Four columns only sets the field's width; it does not limit the password length.
		txtPassword = new JPasswordField(4);

		confirmPassword = new JPasswordField(4);

		FormPanel p = new FormPanel();

		p.addComponentLine(new JLabel(Messages.getString("LoginDlg.Password___12")), txtPassword); //$NON-NLS-1$
		p.addComponentLine(new JLabel(Messages.getString("ChangePasswordDialog.Confirm_Password")), confirmPassword); //$NON-NLS-1$
		// The empty label keeps lblMessage in the value column of the form.
		p.addComponentLine(new JLabel(""), lblMessage); //$NON-NLS-1$

		p.finishedAddingComponents(true);

		p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		p2.add(p, BorderLayout.NORTH);
		return p2;
	}

	/**
	 * Set the error message display if any
	 * 
	 * @param msg
	 */
	public void setMessage(String msg) {
		lblMessage.setText(msg);
	}

	/**
	 * @return Get the entered password
	 */
	public String getPassword() {
		// Builds a new String from the field's char array on each call.
		return new String(txtPassword.getPassword());
	}

	public void clearPassword() {
		// Clears only the first field; the confirmation field keeps its contents.
		txtPassword.setText("");
	}
}
