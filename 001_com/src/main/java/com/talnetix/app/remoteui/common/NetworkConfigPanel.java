/*
 * Builds a panel where the user chooses automatic (DHCP) or manual addressing with two grouped
 * radio buttons, and for the manual case edits three IPFields rows for address, subnet mask and
 * default gateway. Only the automatic button has an item listener. Selecting it disables the
 * address rows, and deselecting it re-enables them unless setDisablePanel(true) was called first.
 * The address getters and setters pass strings straight to and from the IPFields, and useDHCP or
 * useManual reads the radio state.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to provide network configuration
 * 
 */
public class NetworkConfigPanel
	extends JPanel
	implements
		ItemListener
{
	private JRadioButton rdoAuto;
	private JRadioButton rdoManual;
	/**
	 * When true, deselecting the automatic button leaves the address rows as they are instead of
	 * enabling them. It does not disable anything by itself.
	 */
	private boolean disablePanel;

	private FormPanel ipPanel;
	private IPFields ipAddress;
	private IPFields ipSubnetMask;
	private IPFields ipDefaultGateway;

	public NetworkConfigPanel(boolean auto) {

		// Add radio Buttons
		rdoAuto = new JRadioButton(Messages.getString("NetworkConfigPanel.Obtain_an_IP_address_automatically_(use_DHCP)_1")); //$NON-NLS-1$
		// The manual button needs no listener of its own: the ButtonGroup deselects the automatic
		// button whenever manual is chosen, and that fires this listener with DESELECTED.
		rdoAuto.addItemListener(this);
		rdoManual = new JRadioButton(Messages.getString("NetworkConfigPanel.Use_the_following_IP_address_2")); //$NON-NLS-1$

		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(2, 1));
		radioPanel.add(rdoAuto);
		radioPanel.add(rdoManual);

		ButtonGroup bg = new ButtonGroup();
		bg.add(rdoAuto);
		bg.add(rdoManual);

		// Manual Address entry panel
		ipAddress = new IPFields();
		ipSubnetMask = new IPFields();
		ipDefaultGateway = new IPFields();

		JLabel ipAddressLbl = new JLabel(Messages.getString("NetworkConfigPanel.IP_address__3")); //$NON-NLS-1$
		JLabel subnetMaskLbl = new JLabel(Messages.getString("NetworkConfigPanel.Subnet_mask__4")); //$NON-NLS-1$
		JLabel defaultGatewayLbl = new JLabel(Messages.getString("NetworkConfigPanel.Default_gateway__5")); //$NON-NLS-1$

		ipPanel = new FormPanel();
		ipPanel.addComponentLine(ipAddressLbl, ipAddress);
		ipPanel.addComponentLine(subnetMaskLbl, ipSubnetMask);
		ipPanel.addComponentLine(defaultGatewayLbl, ipDefaultGateway);
		ipPanel.finishedAddingComponents(true);
		ipPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 25, 20));

		setLayout(new BorderLayout());
		add(radioPanel, BorderLayout.NORTH);
		add(ipPanel, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
		// This is set after the listener is attached, so auto=true fires SELECTED and disables the
		// rows. With auto=false no event fires, neither button is selected and the rows keep their
		// default enabled state.
		rdoAuto.setSelected(auto);
		
		disablePanel = false;
	}

	/**
	 * Enables or disables only the address rows; both radio buttons are always left enabled, whatever
	 * the flag.
	 */
	public void setEnabled(boolean flag) {
		// Only the direct children of the FormPanel are changed, and super.setEnabled is not
		// called, so the panel's own enabled flag stays as it was.
		Component[] list = ipPanel.getComponents();
		for (int i = 0; i < list.length; i++) {
			Component comp = (Component) list[i];
			comp.setEnabled(flag);
		}

		rdoAuto.setEnabled(true);
		rdoManual.setEnabled(true);
	}

	public void setDisablePanel(boolean disable) 
	{
		disablePanel = disable;
	}
	
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.SELECTED) {
			setEnabled(false);
		} else {
			if (!disablePanel)
				setEnabled(true);
		}
	}

	public boolean useDHCP() {
		return rdoAuto.isSelected();
	}
	
	/**
	 * Selecting a button that is already selected fires no event, so the rows' enabled state
	 * changes only when the choice actually flips.
	 */
	public void setUseDHCP(boolean useDHCP)
	{
		if (useDHCP)
			rdoAuto.setSelected(true);
		else
			rdoManual.setSelected(true);
	}

	/**
	 * Returns false, as useDHCP does, when the panel was built with auto=false and no button has
	 * been chosen since.
	 */
	public boolean useManual() {
		return rdoManual.isSelected();
	}

	public String getIPAddress() {
		return ipAddress.getAddress();
	}

	public String getSubnetMask() {
		return ipSubnetMask.getAddress();
	}

	public String getDefaultGateway() {
		return ipDefaultGateway.getAddress();
	}

	public void setIPAddress(String ip) {
		ipAddress.setAddress(ip);
	}

	public void setSubnetMask(String mask) {
		ipSubnetMask.setAddress(mask);
	}

	public void setDefaultGateway(String gateway) {
		ipDefaultGateway.setAddress(gateway);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Messages.getString("NetworkConfigPanel.IP_Address____6")); //$NON-NLS-1$
		sb.append(ipAddress.getAddress());
		sb.append(Messages.getString("NetworkConfigPanel._nSubnet_Mask____7")); //$NON-NLS-1$
		sb.append(ipSubnetMask.getAddress());
		sb.append(Messages.getString("NetworkConfigPanel._nDefault_Gateway____8")); //$NON-NLS-1$
		sb.append(ipDefaultGateway.getAddress());
		return sb.toString();
	}
}
