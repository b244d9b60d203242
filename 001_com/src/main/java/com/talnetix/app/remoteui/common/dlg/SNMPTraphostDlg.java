/*
 * Edits one SNMP trap host, with its listening address, community and trap type. init lays out the
 * three labelled rows and fills them from the given host, or from a new SNMPTraphost, and
 * getTrapHost builds a fresh host from the current field values.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.SNMPTrapType;
import com.talnetix.base.settings.SNMPTraphost;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SNMPTraphostDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = 4999073471291851433L;
	private JLabel lblAddress;
	private JTextField txtAddress;
	private JLabel lblCommunity;
	private JTextField txtCommunity;
	private JLabel lblTrapType;
	private JComboBox cboTrapType;
	
	public SNMPTraphostDlg(JFrame owner)
	{
		super(owner, true, Messages.getString("SNMPTraphostDlg.TraphostConfiguration")); //$NON-NLS-1$
		init(new SNMPTraphost());
	}
	
	public SNMPTraphostDlg(JFrame owner, SNMPTraphost trapHost)
	{
		super(owner, true, Messages.getString("SNMPTraphostDlg.TraphostConfiguration")); //$NON-NLS-1$
		init(trapHost);
	}
	
	public SNMPTraphost getTrapHost()
	{
		SNMPTraphost trapHost = new SNMPTraphost();
		
		trapHost.setListeningAddress(txtAddress.getText());
		trapHost.setCommunity(txtCommunity.getText());
		// The chosen name is mapped back to its numeric type through SNMPTrapType.lookup, the
		// reverse of the index lookup that init uses.
		trapHost.setTrapType(SNMPTrapType.lookup((String)cboTrapType.getSelectedItem()).getType());
		
		return trapHost;
	}
	
	private void init(SNMPTraphost trapHost)
	{
		lblAddress = new JLabel(Messages.getString("SNMPTraphostDlg.Traphost")); //$NON-NLS-1$
		txtAddress = new JTextField();
		lblCommunity = new JLabel(Messages.getString("SNMPTraphostDlg.Community")); //$NON-NLS-1$
		txtCommunity = new JTextField();
		lblTrapType = new JLabel(Messages.getString("SNMPTraphostDlg.TrapType")); //$NON-NLS-1$
		cboTrapType = new JComboBox(SNMPTrapType.getNames());
		
		setColumns(2);
		addComponentLine(lblAddress,txtAddress);
		addComponentLine(lblCommunity,txtCommunity);
		addComponentLine(lblTrapType,cboTrapType);
		addOKAndCancelButtons();
		finishedAddingComponents(false);
		
		txtAddress.setText(trapHost.getListeningAddress());
		txtCommunity.setText(trapHost.getCommunity());
		// The stored trap type is used as an index into SNMPTrapType.types, so it must lie within
		// that array for a matching name to be selected.
		cboTrapType.setSelectedItem(SNMPTrapType.types[trapHost.getTrapType()].toString());
	}

}
