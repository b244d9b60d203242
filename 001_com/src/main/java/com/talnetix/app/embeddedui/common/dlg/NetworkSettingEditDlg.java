/*
 * Edits one network interface's IP address, netmask, gateway and VLAN id in a modal dialog and
 * hands the result back to the caller. The constructor copies the given interface, builds the
 * form, and loads the copy's values into the fields through retrieveSettings. Pressing select on
 * OK writes the fields back into that copy through storeSettings, sets okSelected, and closes;
 * Cancel closes with okSelected false. The caller shows the dialog, checks isOkSelected, and then
 * reads getInetInterface. The VLAN field is range-checked each time it loses focus.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwIPAddress;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.InetInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NetworkSettingEditDlg extends SwDlg implements TRKeyListener, FocusListener {
	private static final long serialVersionUID = 4290254287009677069L;

	private JLabel lblDeviceName;
	private SwTextField txtDeviceName;
	private JLabel lblIpAddress;
	private SwIPAddress txtIpAddress;
	private JLabel lblNetmask;
	private SwIPAddress txtNetmask;
	private JLabel lblGateway;
	private SwIPAddress txtGateway;
	private JLabel lblVlanId;
	private SwAnyNumberField txtVlanId;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	/**
	 * The dialog's own copy; storeSettings writes into it and getInetInterface returns it.
	 */
	private InetInterface inetInterface;
	/**
	 * Set to true only by OK, so it stays false however else the dialog is closed.
	 */
	private boolean okSelected;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            the parent dialog
	 * @param inetInterface
	 *            the interface to edit; a copy is kept
	 */
	public NetworkSettingEditDlg(JDialog owner, InetInterface inetInterface) {
		super(owner, Messages.getTitleString("NetworkSettingEditDlg.Network_device_settings"));
		// Modal, so the caller's setVisible(true) returns only after this dialog is disposed.
		setModal(true);

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(350, 240);

		this.inetInterface = new InetInterface(inetInterface);
		okSelected = false;

		lblDeviceName = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Device_name"));
		// The device name field is not in the tab sequence, so up and down navigation never
		// reaches it; retrieveSettings then sets its value from the interface.
		txtDeviceName = new SwTextField(EmbedConstants.getLAN_CONNECTOR_NAME());

		lblIpAddress = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.IP_address"));
		txtIpAddress = new SwIPAddress();
		txtIpAddress.setClearOnFirstKeystroke(true);

		lblNetmask = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Netmask"));
		txtNetmask = new SwIPAddress();
		txtNetmask.setClearOnFirstKeystroke(true);

		lblGateway = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Gateway"));
		txtGateway = new SwIPAddress();
		txtGateway.setClearOnFirstKeystroke(true);

		lblVlanId = LabelGenerator.createJHeading(Messages.getString("NetworkSettingEditDlg.Vlan_id"));
		txtVlanId = new SwAnyNumberField(4);
		txtVlanId.setClearOnFirstkeyStroke(true);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblDeviceName, txtDeviceName);
		paramsPanel.addComponentLine(lblIpAddress, txtIpAddress);
		paramsPanel.addComponentLine(lblNetmask, txtNetmask);
		paramsPanel.addComponentLine(lblGateway, txtGateway);
		paramsPanel.addComponentLine(lblVlanId, txtVlanId);
		paramsPanel.finishedAddingComponents(true);

		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		btnOk = new SwButton(Messages.getString("NetworkSettingEditDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("NetworkSettingEditDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		// Focus changes are listened to only on the VLAN field, so focusLost always refers to that
		// field.
		txtVlanId.addFocusListener(this);
		tabSequence = new TabSequence();
		tabSequence.add(txtIpAddress.getIP1());
		tabSequence.add(txtIpAddress.getIP2());
		tabSequence.add(txtIpAddress.getIP3());
		tabSequence.add(txtIpAddress.getIP4());
		tabSequence.add(txtNetmask.getIP1());
		tabSequence.add(txtNetmask.getIP2());
		tabSequence.add(txtNetmask.getIP3());
		tabSequence.add(txtNetmask.getIP4());
		tabSequence.add(txtGateway.getIP1());
		tabSequence.add(txtGateway.getIP2());
		tabSequence.add(txtGateway.getIP3());
		tabSequence.add(txtGateway.getIP4());
		tabSequence.add(txtVlanId);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		retrieveSettings();
	}

	@Override
	protected void setDefaultFocus() {
		txtIpAddress.getIP1().requestFocus();
	}

	public InetInterface getInetInterface() {
		// Shows the edited values only after OK; otherwise it still matches the copy made in the
		// constructor.
		return inetInterface;
	}

	public boolean isOkSelected() {
		return okSelected;
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			// Select on any component other than OK or Cancel does nothing.
			if (btnOk.hasFocus()) {
				// The fields are stored before okSelected is set and the dialog disposed, so the
				// caller sees the updated values as soon as isOkSelected returns true.
				storeSettings();
				okSelected = true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				okSelected = false;
				dispose();
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Not used
	}

	@Override
	public void focusLost(FocusEvent e) {
		String vlanId = txtVlanId.getText();
		// Blank is allowed and is left alone; storeSettings turns it into a null VLAN id.
		if (vlanId == null || vlanId.length() == 0) {
			// Field is blank
			return;
		}

		// For example, "0042" parses to 42 and is rewritten as "42", while text that does not
		// parse is cleared to blank.
		int value = 0;
		try {
			value = Integer.parseInt(vlanId);
		} catch (NumberFormatException ex) {
			txtVlanId.setText("");
			return;
		}
		// Zero and any value of 4095 or more are cleared. For example, "4095" becomes blank, while
		// "4094" is kept.
		if (value == 0 || value >= 4095) {
			txtVlanId.setText("");
		} else {
			txtVlanId.setText(Integer.toString(value));
		}
	}

	/*
	 * Load up the settings onto the dialog for display.
	 */
	private void retrieveSettings() {
		// A null value in the interface leaves the matching input at its initial value.
		txtDeviceName.setTextByValue(inetInterface.getName());
		if (inetInterface.getIpAddress() != null)
			txtIpAddress.setIP(inetInterface.getIpAddress());
		if (inetInterface.getNetmask() != null)
			txtNetmask.setIP(inetInterface.getNetmask());
		if (inetInterface.getGateway() != null)
			txtGateway.setIP(inetInterface.getGateway());
		if (inetInterface.getVlanId() != null)
			txtVlanId.setText(inetInterface.getVlanId());
	}

	/*
	 * Store settings back in the Inet Interface.
	 */
	private void storeSettings() {
		String ipAddress = txtIpAddress.getIP();
		// An all-zero address is treated as unset and stored as null, for the IP address, netmask
		// and gateway alike. NetworkSettingDlg rejects a null IP on an interface that requires
		// one.
		if (ipAddress.compareTo("0.0.0.0") == 0)
			inetInterface.setIpAddress(null);
		else
			inetInterface.setIpAddress(ipAddress);

		ipAddress = txtNetmask.getIP();
		if (ipAddress.compareTo("0.0.0.0") == 0)
			inetInterface.setNetmask(null);
		else
			inetInterface.setNetmask(ipAddress);

		ipAddress = txtGateway.getIP();
		if (ipAddress.compareTo("0.0.0.0") == 0)
			inetInterface.setGateway(null);
		else
			inetInterface.setGateway(ipAddress);

		String vlanId = txtVlanId.getText();
		// Empty text is stored as a null VLAN id, matching the blank that focusLost leaves after
		// rejecting a value.
		if (vlanId == null || vlanId.length() == 0)
			inetInterface.setVlanId(null);
		else
			inetInterface.setVlanId(vlanId);
	}
}
