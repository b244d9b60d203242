/*
 * Shows a read-only summary of one network share: its type, path, user name and a masked password.
 * The constructor builds the whole form from its arguments and reads nothing else. The only action
 * is the select key, which closes the dialog without saving anything.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.base.settings.NetworkShareType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NetworkShareDetailsDlg 
		extends SwDlg
		implements TRKeyListener
{
	private static final long serialVersionUID = 4661941982561970720L;
	
	/**
	 * Kept as a field so that setDefaultFocus can give it focus after construction.
	 */
	private SwButton btnOk;
	
	public NetworkShareDetailsDlg (
		Frame owner,
		int	nsType,
		String nsPath,
		String nsUserName,
		String nsPassword)
	{
		super(owner, Messages.getTitleString("NetworkShareDetailsDlg.Title"));		 //$NON-NLS-1$
		
		getContentPane().setLayout(new BorderLayout());
		
		setSize(540,180);
		
		// parameters panel controls
		JLabel lblNsType = LabelGenerator.createJHeading(Messages.getString("NetworkShareDetailsDlg.NS_Type")); //$NON-NLS-1$
		lblNsType.setFocusable(false);
		// nsType is used directly as an index into NetworkShareType.getNames(), so it must lie
		// between zero and the array length minus one; a value outside that range throws
		// ArrayIndexOutOfBoundsException before the dialog is built.
		JLabel txtNsType = LabelGenerator.createJValue(NetworkShareType.getNames()[nsType]);
		txtNsType.setFocusable(false);

		JLabel lblNsPath = LabelGenerator.createJHeading(Messages.getString("NetworkShareDetailsDlg.NS_Path")); //$NON-NLS-1$
		lblNsPath.setFocusable(false);
		JLabel txtNsPath = LabelGenerator.createJValue(nsPath);
		txtNsPath.setFocusable(false);
		
		JLabel lblNsUser = LabelGenerator.createJHeading(Messages.getString("NetworkShareDetailsDlg.NS_User")); //$NON-NLS-1$
		lblNsUser.setFocusable(false);
		JLabel txtNsUser = LabelGenerator.createJValue(nsUserName);
		txtNsUser.setFocusable(false);
		
		JLabel lblNsPassword = LabelGenerator.createJHeading(Messages.getString("NetworkShareDetailsDlg.NS_Password")); //$NON-NLS-1$
		lblNsPassword.setFocusable(false);
		// the password is shown masked, one '*' per character
		StringBuffer password = new StringBuffer();
		// nsPassword must be non-null, because length() is called on it; an empty password gives
		// an empty value label, and a password such as "abc" shows as "***".
		for (int idx = 0; idx < nsPassword.length(); idx++) { password.append('*'); }
		JLabel txtNsPassword = LabelGenerator.createJValue(password.toString());
		txtNsPassword.setFocusable(false);
		
		FormPanel paramsPanel = new FormPanel(
			15,
			15,
			15,
			15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblNsType, txtNsType);
		paramsPanel.addComponentLine(lblNsPath, txtNsPath);
		paramsPanel.addComponentLine(lblNsUser, txtNsUser);
		paramsPanel.addComponentLine(lblNsPassword, txtNsPassword);
		paramsPanel.finishedAddingComponents(false);
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		// OK button panel
		btnOk = new SwButton(Messages.getString("NetworkShareDetailsDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90,25));
		btnOk.setOkButton(true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Registers the dialog as its own navigation listener, so that trKeyPressed receives the
		// device keys.
		addNavigateListener(this);
	}
	
	@Override
	protected void setDefaultFocus()
	{
		// Every label has focus turned off, which leaves the OK button as the one component this
		// dialog can focus.
		btnOk.requestFocus();
	}
	
	@Override
	public void trKeyPressed (TRKeyEvent ne) 
	{
		// Every other key is ignored, so select is the only key handled here.
		if (ne.isSelectKey())
		{
			dispose();
		}
	}
}
