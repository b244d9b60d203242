package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.VrpAddressType;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the Tait VRP service settings held in the embedded DB: enable, service address and UDP
 * port, VoX timeout, addressing scheme, and (for MPT1343 addressing) the fleets through
 * VrpFleetSettingsDlg. The settings are edited on a copy and written only when OK is selected.
 */
public class VrpServiceSettingsDlg extends SwDlg implements TRKeyListener, TextFieldListener, FocusListener, ItemListener
{
	private static final long serialVersionUID = -2617093356418874523L;

	// GUI
	private SwCheckbox chkEnabled;
	private JLabel lblServiceAddress;
	private SwTextField txtServiceAddress;
	private JLabel lblServicePort;
	private SwAnyNumberField txtServicePort;
	private JLabel lblVoxTimeout;
	private SwTextField txtVoxTimeout;
	private JLabel lblAddressType;
	private SwTextField txtAddressType;

	private SwButton btnFleets;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	private Frame owner;

	// Data
	private VrpServiceSettings vrpSettings; // working copy
	private List fleets;

	public VrpServiceSettingsDlg(Frame owner)
	{
		super(owner, Messages.getTitleString("VrpServiceSettingsDlg.Tait_VRP_settings"));
		setSize(360, 260);
		this.owner = owner;

		chkEnabled = new SwCheckbox(Messages.getString("VrpServiceSettingsDlg.Enable"));
		chkEnabled.addItemListener(this);
		lblServiceAddress = LabelGenerator.createJHeading(Messages.getString("VrpServiceSettingsDlg.Service_address"));
		lblServiceAddress.setFocusable(false);
		txtServiceAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		lblServicePort = LabelGenerator.createJHeading(Messages.getString("VrpServiceSettingsDlg.Service_port"));
		lblServicePort.setFocusable(false);
		txtServicePort = new SwAnyNumberField(5);
		txtServicePort.setClearOnFirstkeyStroke(true);
		txtServicePort.addFocusListener(this);
		lblVoxTimeout = LabelGenerator.createJHeading(Messages.getString("VrpServiceSettingsDlg.VoX_timeout"));
		lblVoxTimeout.setFocusable(false);
		txtVoxTimeout = new SwTextField(EmbedConstants.getVOX_TIMEOUT());
		lblAddressType = LabelGenerator.createJHeading(Messages.getString("VrpServiceSettingsDlg.Address_type"));
		lblAddressType.setFocusable(false);
		txtAddressType = new SwTextField(EmbedConstants.getVRP_ADDRESS_TYPE());
		txtAddressType.addTextFieldListener(this);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(new JLabel(" "), chkEnabled);
		paramsPanel.addComponentLine(lblServiceAddress, txtServiceAddress);
		paramsPanel.addComponentLine(lblServicePort, txtServicePort);
		paramsPanel.addComponentLine(lblVoxTimeout, txtVoxTimeout);
		paramsPanel.addComponentLine(lblAddressType, txtAddressType);
		paramsPanel.finishedAddingComponents(true);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		btnFleets = makeButton(Messages.getString("VrpServiceSettingsDlg.Fleets"));
		btnOk = makeButton(Messages.getString("VrpServiceSettingsDlg.OK"));
		btnOk.setOkButton(true);
		btnCancel = makeButton(Messages.getString("VrpServiceSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnFleets);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addNavigateListener(this);

		tabSequence = new TabSequence();
		tabSequence.add(chkEnabled);
		tabSequence.add(txtServiceAddress);
		tabSequence.add(txtServicePort);
		tabSequence.add(txtVoxTimeout);
		tabSequence.add(txtAddressType);
		tabSequence.add(btnFleets);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Settings must be loaded before updateEnabling, which reads the enable checkbox and the
		// address type.
		retrieveSettings();
		updateEnabling();
	}

	protected void setDefaultFocus()
	{
		chkEnabled.requestFocus();
	}

	public void trKeyPressed(TRKeyEvent ne)
	{
		if (ne.isSelectKey())
		{
			if (btnFleets.hasFocus())
			{
				// The fleet dialog edits a copy of the list, so Cancel there leaves it unchanged.
				VrpFleetSettingsDlg dlg = new VrpFleetSettingsDlg(owner, new ArrayList(fleets));
				dlg.setVisible(true);
				if (dlg.isOk())
				{
					fleets = dlg.getFleets();
				}
			}
			else if (btnOk.hasFocus())
			{
				if (storeSettings())
				{
					dispose();
				}
			}
			else if (btnCancel.hasFocus())
			{
				dispose();
			}
		}
		else if (ne.isUpKey())
		{
			tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			tabSequence.tabToOkCancel();
		}
	}

	public void handleFieldChange(TextFieldEvent e)
	{
		updateEnabling();
	}

	public void itemStateChanged(ItemEvent e)
	{
		updateEnabling();
	}

	public void focusGained(FocusEvent e)
	{
		// Empty
	}

	/**
	 * Keeps the service port within 1025..65535, the range VrpServiceSettings accepts; an empty
	 * field gets the stored port back.
	 */
	public void focusLost(FocusEvent e)
	{
		String str = txtServicePort.getText();
		if ((str == null) || (str.length() == 0))
		{
			txtServicePort.setText(Integer.toString(vrpSettings.getUdpPort()));
		}
		else
		{
			int port = txtServicePort.getNumber();
			if (port > 0xffff)
			{
				txtServicePort.setText(Integer.toString(0xffff));
			}
			else if (port <= 1024)
			{
				txtServicePort.setText(Integer.toString(1025));
			}
		}
	}

	/**
	 * The fields follow the enable checkbox; fleets apply to MPT1343 addressing only.
	 */
	private void updateEnabling()
	{
		boolean isEnabled = chkEnabled.isSelected();
		lblServiceAddress.setEnabled(isEnabled);
		txtServiceAddress.setEnabled(isEnabled);
		lblServicePort.setEnabled(isEnabled);
		txtServicePort.setEnabled(isEnabled);
		lblVoxTimeout.setEnabled(isEnabled);
		txtVoxTimeout.setEnabled(isEnabled);
		lblAddressType.setEnabled(isEnabled);
		txtAddressType.setEnabled(isEnabled);
		btnFleets.setEnabled(isEnabled && txtAddressType.getActualIntValue() == VrpAddressType.MPT1343.getType());
	}

	/**
	 * Retrieve settings and display
	 */
	private void retrieveSettings()
	{
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		vrpSettings = new VrpServiceSettings(rsps.getVrpService());
		fleets = new ArrayList(vrpSettings.getFleetsList());

		chkEnabled.setSelected(vrpSettings.isEnabled());
		txtServiceAddress.setTextByText(vrpSettings.getIpAddress());
		txtServicePort.setText(Integer.toString(vrpSettings.getUdpPort()));
		txtVoxTimeout.setTextByValue(vrpSettings.getVoxTimeout());
		txtAddressType.setTextByValue(vrpSettings.getAddressScheme());
	}

	/**
	 * Stores the settings in the embedded DB.
	 * @return boolean false if VrpServiceSettings refused a value; a message says which.
	 */
	private boolean storeSettings()
	{
		try
		{
			vrpSettings.setEnabled(chkEnabled.isSelected());
			vrpSettings.setIpAddress(txtServiceAddress.getDisplayText());
			vrpSettings.setUdpPort(txtServicePort.getNumber());
			vrpSettings.setVoxTimeout(txtVoxTimeout.getActualIntValue());
			vrpSettings.setAddressScheme(txtAddressType.getActualIntValue());
			// Fleets are kept only for MPT1343 addressing, as in the remote configuration view.
			if (vrpSettings.getAddressScheme() == VrpAddressType.MPT1343.getType())
			{
				vrpSettings.setFleetsList(fleets);
			}
			else
			{
				vrpSettings.setFleetsList(null);
			}
		}
		catch (IllegalArgumentException e)
		{
			MessageOkDlg dlg = new MessageOkDlg(this);
			dlg.setHeading(Messages.getString("VrpServiceSettingsDlg.Invalid_settings"));
			dlg.setMessage(e.getMessage());
			dlg.setVisible(true);
			return false;
		}

		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		rsps.setVrpService(vrpSettings);
		GenVAuditUtility.logUpdateSettings("admin", vrpSettings.getClass().getSimpleName(), vrpSettings);
		EmbeddedDB.getInstance().setRecordingServiceProviderSettings(rsps);
		return true;
	}
}
