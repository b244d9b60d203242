/*
 * Prompts for a named agent's password in a modal dialog and checks it through the TRController
 * singleton when OK is pressed. init builds the heading, a password form with a red message row,
 * and OK and Cancel buttons, with OK as the default button so Enter submits. actionPerformed keeps
 * the dialog open after a wrong password. It hides the dialog after a valid password, on Cancel,
 * or on a controller error. Callers read isOK once the modal dialog returns.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.PanelFactory;
import com.talnetix.app.rodclient.TRController;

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

public class EnterPasswordDlg extends TalnetixDlg implements ActionListener
{
	private JLabel			lblMessage;

	private JPasswordField	txtPassword;

	private JButton			btnOk;

	private JButton			btnCancel;

	/**
	 * This package-visible flag is read through isOK. It stays false unless a password check
	 * succeeds, so closing the window any other way reports failure.
	 */
	boolean					ok;

	private String			agentName;

	public EnterPasswordDlg(JFrame parentFrame, String agentName)
	{
		super(parentFrame, true);

		this.agentName = agentName;
		init();
	}

	protected void onOpen()
	{
		// Puts the caret in the password field when the dialog opens; the focus request at the end
		// of init runs before the dialog is visible.
		txtPassword.grabFocus();
	}

	private void init()
	{
		// This must come first because it creates txtPassword and lblMessage, which the focus
		// request below and actionPerformed both use.
		JPanel panel = createLoginPanel();
		JPanel pHeading = null;

		pHeading = PanelFactory.getLabelPanel("users.gif", Messages.getString("EnterPasswordDlg2.EnterPassword"), Messages //$NON-NLS-1$ //$NON-NLS-2$
		        .getString("EnterPasswordDlg2.PleaseEnterYourPassword")); //$NON-NLS-1$

		btnOk = new JButton(Messages.getString("EnterPasswordDlg2.OK")); //$NON-NLS-1$
		btnCancel = new JButton(Messages.getString("EnterPasswordDlg2.Cancel")); //$NON-NLS-1$

		// Register for events
		btnCancel.addActionListener(this);
		btnOk.addActionListener(this);
		btnOk.setEnabled(true);
		btnOk.setDefaultCapable(true);

		// Set button layout
		JPanel jpnButtons = new JPanel();
		jpnButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		jpnButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		jpnButtons.add(btnOk);
		jpnButtons.add(btnCancel);

		// Compose panel on panel
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		p.setLayout(new BorderLayout());
		p.add(pHeading, BorderLayout.NORTH);
		p.add(panel, BorderLayout.CENTER);
		p.add(jpnButtons, BorderLayout.SOUTH);

		setTitle(Messages.getString("EnterPasswordDlg2.EnterPassword2")); //$NON-NLS-1$
		getContentPane().add(p);

		setSize(350, 210);
		setLocation(150, 150);
		setResizable(false);
		setModal(true);
		getRootPane().setDefaultButton(btnOk);
		// Focus on password
		txtPassword.requestFocusInWindow();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnOk)
		{
			boolean validAgent = TRController.getInstance().isValidAgent(agentName, new String(txtPassword.getPassword()));
			// A controller error hides the dialog with ok set to false.
			if (TRController.getInstance().isError())
			{
				ok = false;
				setVisible(false);
			}

			// A valid password closes with ok set to true. A wrong one leaves the dialog open
			// showing the red message, so the user can try again.
			if (validAgent)
			{
				ok = true;
				setVisible(false);
			}
			else
			{
				lblMessage.setText(Messages.getString("EnterPasswordDlg2.IncorrectPleaseEnterPassword")); //$NON-NLS-1$
			}
		}
		else if (e.getSource() == btnCancel)
		{
			ok = false;
			setVisible(false);
		}
	}

	public boolean isOK()
	{
		return ok;
	}

	private JPanel createLoginPanel()
	{
		lblMessage = new JLabel();
		lblMessage.setForeground(Color.red);
		// The 4 sets the field's preferred width in columns; it does not limit the password
		// length.
		txtPassword = new JPasswordField(4);

		FormPanel p = new FormPanel();
		p.addComponentLine(new JLabel(Messages.getString("EnterPasswordDlg2.Password")), txtPassword); //$NON-NLS-1$
		// The blank label keeps the message row aligned under the password field until a failed
		// attempt fills lblMessage.
		p.addComponentLine(new JLabel(" "), lblMessage); //$NON-NLS-1$
		p.finishedAddingComponents(false);
		p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		JPanel p2 = new JPanel();
		p2.setLayout(new BorderLayout());
		// Placing the form at NORTH keeps it at its preferred height at the top instead of
		// stretching it over the panel.
		p2.add(p, BorderLayout.NORTH);

		return p2;
	}

	public String getPassword()
	{
		return new String(txtPassword.getPassword());
	}

	public void clearPassword()
	{
		txtPassword.setText(""); //$NON-NLS-1$
	}

}
