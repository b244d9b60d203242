package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditInetDlg extends TalnetixFormDlg {

	private static final long serialVersionUID = 9174535652844550789L;

	private JLabel connectorValueLbl;
	private IPFields addressFld;
	private IPFields netmaskFld;
	private IntegerField vlanIdFld;
	private InetInterface inetInterface;

	public EditInetDlg(JFrame owner, InetInterface inet)
	{
		super(owner, true, Messages.getString("EditInetDlg.EditNetworkInterface")); //$NON-NLS-1$
		
		setSize(350, 200);

		// Edits are written to this instance built from inet, not to the inet argument itself.
		inetInterface = new InetInterface(inet);
		
		JLabel connectorLbl = new JLabel(Messages.getString("EditInetDlg.Connector")); //$NON-NLS-1$
		JLabel ipAddressLbl = new JLabel(Messages.getString("EditInetDlg.IPAddress")); //$NON-NLS-1$
		JLabel netmaskLbl = new JLabel(Messages.getString("EditInetDlg.Netmask")); //$NON-NLS-1$
		JLabel vlanIdLbl = new JLabel(Messages.getString("EditInetDlg.VlanId")); //$NON-NLS-1$
		
		// Reads the fourth character of the interface name as a zero-based digit and shows it
		// one-based; for a name such as eth0, substring(3,4) is "0", so the label gets 1. A name
		// shorter than four characters, or one with a non-digit there, makes the constructor
		// throw.
		String connectorName = StringUtils.printf(Messages.getString("InetTabelModel.LAN_d"), Integer.parseInt(inet.getName().substring(3,4)) + 1);
		connectorValueLbl = new JLabel(connectorName);
		
		addressFld = new IPFields();
		if(inet.getIpAddress() == null)
			addressFld.setAddress("0.0.0.0"); //$NON-NLS-1$
		else
			addressFld.setAddress(inet.getIpAddress());
		netmaskFld = new IPFields();
		if(inet.getNetmask() == null)
			netmaskFld.setAddress("0.0.0.0"); //$NON-NLS-1$
		else
			netmaskFld.setAddress(inet.getNetmask());

		vlanIdFld = new IntegerField(4, 1, 4094);
		// Integer.valueOf throws NumberFormatException if the stored VLAN id is not numeric.
		if(inet.getVlanId() != null)
			vlanIdFld.setIntValue(Integer.valueOf(inet.getVlanId()));
		else
			vlanIdFld.setText(""); //$NON-NLS-1$
		
		// Add buttons:
		addOKAndCancelButtons();
		
		// Add form stuff:
		setColumns(2);
		addComponentLine(connectorLbl, connectorValueLbl);
		addComponentLine(ipAddressLbl, addressFld);
		addComponentLine(netmaskLbl, netmaskFld);
		addComponentLine(vlanIdLbl, vlanIdFld);
		
		finishedAddingComponents();
	}

	public InetInterface getInetInterface() {
		String ipAddress = addressFld.getAddress();
		if(ipAddress.compareTo("0.0.0.0") == 0) //$NON-NLS-1$
			inetInterface.setIpAddress(null);
		else
			inetInterface.setIpAddress(ipAddress);
		ipAddress = netmaskFld.getAddress();
		if(ipAddress.compareTo("0.0.0.0") == 0) //$NON-NLS-1$
			inetInterface.setNetmask(null);
		else
			inetInterface.setNetmask(ipAddress);
		// A value of 0 clears the VLAN id. Any other value is stored as the field's raw text,
		// mirroring how the constructor loaded it from a string.
		if(vlanIdFld.getIntValue() == 0)
			inetInterface.setVlanId(null);
		else
			inetInterface.setVlanId(vlanIdFld.getText());
		return inetInterface;
	}
	
	/**
	 * Adds no checks, so OK accepts the fields as entered.
	 */
	protected void handleOKButton() {
		super.handleOKButton();
	}
	
	/**
	 * Wraps the inherited form panel in a BorderLayout panel with a 10-pixel empty border on every
	 * side.
	 */
	public JPanel getFormPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		JPanel formPanel =  super.getFormPanel();
		mainPanel.add(formPanel,BorderLayout.CENTER);
		return mainPanel;
	}
}
