/*
 * Edits the stored packet-collector settings: the client connection type, LAN port, service
 * address and service port. The constructor lays out the form and fixes the up/down focus order,
 * then loads the stored values and enables the fields that match the connection type. Key presses
 * either move focus along that order or, when OK or Cancel has focus, close the dialog, with OK
 * first writing the settings back. Changes to the connection type field re-run the enabling logic,
 * and leaving the port field clamps its value.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PacketCollectorSettingsDlg
		extends SwDlg
		implements TRKeyListener, TextFieldListener, FocusListener
{
	private static final long serialVersionUID = 837667725241764908L;

	// Connection details panel
	private JLabel lblCCType;
	/**
	 * Its text is looked up as a SnifferClientConnectionType both in updateEnabling and in
	 * storeSettings.
	 */
	private SwTextField txtCCType;
	private JLabel lblLanPort;
	private SwTextField txtLanPort;
	private JLabel lblServicePort;
	/**
	 * Its value is checked and corrected in focusLost each time it loses focus.
	 */
	private SwAnyNumberField txtServicePort;
	private JLabel lblServiceAddress;
	private SwTextField txtServiceAddress;
	
	// Dialog controls
	private SwButton btnOk;
	private SwButton btnCancel;
	
	// navigation control
	private TabSequence tabSequence;
	
	// working copy of the stored packet collector settings
	private SnifferProviderSettings providerSettings;
	
	public PacketCollectorSettingsDlg (
		Frame owner)
	{
		super(owner, Messages.getTitleString("PacketCollectorSettingsDlg.Packet_collector_settings")); //$NON-NLS-1$
		setSize(380,190);		
		
		// Create connection controls
		this.lblCCType = LabelGenerator.createJHeading(Messages.getString("PacketCollectorSettingsDlg.Client_connection")); //$NON-NLS-1$
		this.lblCCType.setFocusable(false);
		this.txtCCType = new SwTextField(EmbedConstants.getSNIFFER_CLIENT_CONNECTION_TYPE());
		// Only this field notifies handleFieldChange, so only a change of connection type
		// re-evaluates enabling.
		this.txtCCType.addTextFieldListener(this);
		
		this.lblLanPort = LabelGenerator.createJHeading(Messages.getString("PacketCollectorSettingsDlg.Lan_port")); //$NON-NLS-1$
		this.lblLanPort.setFocusable(false);
		this.txtLanPort = new SwTextField(EmbedConstants.getLAN_SNIFFER_NAME());
		
		this.lblServicePort = LabelGenerator.createJHeading(Messages.getString("PacketCollectorSettingsDlg.Service_port")); //$NON-NLS-1$
		this.lblServicePort.setFocusable(false);
		this.txtServicePort = new SwAnyNumberField(5);
		// Lets focusLost clamp the port as soon as the user moves away from this field.
		this.txtServicePort.addFocusListener(this);
		
		this.lblServiceAddress = LabelGenerator.createJHeading(Messages.getString("PacketCollectorSettingsDlg.Service_address")); //$NON-NLS-1$
		this.lblServiceAddress.setFocusable(false);
		this.txtServiceAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());

		FormPanel paramsPanel = new FormPanel(
			15,
			15,
			15,
			15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(this.lblCCType, this.txtCCType);
		paramsPanel.addComponentLine(this.lblLanPort, this.txtLanPort);
		paramsPanel.addComponentLine(this.lblServiceAddress, this.txtServiceAddress);
		paramsPanel.addComponentLine(this.lblServicePort, this.txtServicePort);
		paramsPanel.finishedAddingComponents(true);
		getContentPane().setLayout(new BorderLayout(5,5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		// OK and cancel button panel
		this.btnOk = makeButton(Messages.getString("PacketCollectorSettingsDlg.OK")); //$NON-NLS-1$
		this.btnOk.setOkButton(true);
		this.btnCancel = makeButton(Messages.getString("PacketCollectorSettingsDlg.Cancel")); //$NON-NLS-1$
		this.btnCancel.setCancelButton(true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(this.btnOk);
		buttonPanel.add(this.btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		
		// The up and down keys follow this order, which matches the rows of the form and ends with
		// OK and then Cancel.
		this.tabSequence = new TabSequence();
		this.tabSequence.add(this.txtCCType);
		this.tabSequence.add(this.txtLanPort);
		this.tabSequence.add(this.txtServiceAddress);
		this.tabSequence.add(this.txtServicePort);
		this.tabSequence.add(this.btnOk);
		this.tabSequence.add(this.btnCancel);
		
		// retrieveSettings must run first, because updateEnabling reads txtCCType's text and
		// focusLost reads providerSettings, which is still null until this call.
		retrieveSettings();	
		updateEnabling();
	}
	
	/**
	 * setDefaultFocus.  
	 */
	@Override
	protected void setDefaultFocus()
	{
		this.txtCCType.requestFocus();
	}
	
	/**
	 * trKeyPressed.
	 * @param ne
	 */
	@Override
	public void trKeyPressed (TRKeyEvent ne) 
	{
		// select confirms or cancels, the other keys move the focus
		if (ne.isSelectKey())
		{
			// Select does nothing while a text field has focus; only OK or Cancel can close the
			// dialog.
			if (this.btnOk.hasFocus())
			{	
				// The settings are stored before dispose, so they are read from the fields while
				// the dialog still exists.
				storeSettings();
				dispose();	
			}
			else if (this.btnCancel.hasFocus())
			{
				dispose();				
			}
		}
		else if (ne.isUpKey())
		{
			this.tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			this.tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			this.tabSequence.tabToOkCancel();
		}
	}
	
	/**
	 * Re-evaluates which controls are enabled when the connection type changes.
	 */
	@Override
	public void handleFieldChange (
		TextFieldEvent tfe)
	{
		updateEnabling();
	}

	@Override
	public void focusGained(FocusEvent arg0)
	{
		// We don't need to do anything here
	}

	/**
	 * Keeps the service port within 1025..65535, restoring the stored value if empty.
	 */
	@Override
	public void focusLost(FocusEvent fe) 
	{
		String str = this.txtServicePort.getText();
		// An empty field falls back to the port held in providerSettings, which is the value
		// loaded at construction.
		if ((str == null) ||
			(str.length() == 0))
		{			
			this.txtServicePort.setText(Integer.toString(this.providerSettings.getServicePort()));
		}
		else
		{
			int port = this.txtServicePort.getNumber();
			// Out-of-range ports are clamped: 70000 becomes 65535, 80 or 1024 becomes 1025, and
			// 8080 is left unchanged.
			if (port > 0xFFFF)
			{
				this.txtServicePort.setText(Integer.toString(0xFFFF));
			}
			else if (port <= 1024)
			{
				this.txtServicePort.setText(Integer.toString(1025));
			}
		}
	}
	
	/**
	 * Enables the controls that apply to the selected connection type.
	 */
	private void updateEnabling()
	{
		// DISABLED turns off every row below the connection type, and EMBEDDED enables only the
		// LAN port. Any other type enables the service address and port and disables the LAN port;
		// each label follows its field.
		SnifferClientConnectionType cct = SnifferClientConnectionType.lookup(this.txtCCType.getText());
		if (cct.equals(SnifferClientConnectionType.DISABLED))
		{
			this.lblLanPort.setEnabled(false);
			this.txtLanPort.setEnabled(false);
			this.lblServicePort.setEnabled(false);
			this.txtServicePort.setEnabled(false);
			this.lblServiceAddress.setEnabled(false);
			this.txtServiceAddress.setEnabled(false);
		}
		else if (cct.equals(SnifferClientConnectionType.EMBEDDED))
		{
			this.lblLanPort.setEnabled(true);
			this.txtLanPort.setEnabled(true);
			this.lblServicePort.setEnabled(false);
			this.txtServicePort.setEnabled(false);
			this.lblServiceAddress.setEnabled(false);
			this.txtServiceAddress.setEnabled(false);
		}
		else
		{
			this.lblLanPort.setEnabled(false);
			this.txtLanPort.setEnabled(false);
			this.lblServicePort.setEnabled(true);
			this.txtServicePort.setEnabled(true);
			this.lblServiceAddress.setEnabled(true);
			this.txtServiceAddress.setEnabled(true);
		}		
	}
	
	/**
	 * Initialize controls
	 */
	private void retrieveSettings()
	{
		// The instance built here is kept in providerSettings, and storeSettings later updates it
		// and writes it back.
		this.providerSettings = new SnifferProviderSettings(EmbeddedDB.getInstance().getSnifferProviderSettings());
		this.txtCCType.setTextByValue(this.providerSettings.getClientConnectionType());
		this.txtLanPort.setTextByValue(this.providerSettings.getLanPort());
		this.txtServicePort.setText(Integer.toString(this.providerSettings.getServicePort()));
		this.txtServiceAddress.setTextByText(this.providerSettings.getServiceAddress());
	}
	
	/**
	 * Store settings to the database
	 */
	private void storeSettings()
	{
		// The connection type is stored as the type code of the entry looked up from the displayed
		// text.
		this.providerSettings.setClientConnectionType(SnifferClientConnectionType.lookup(this.txtCCType.getDisplayText()).getType());
		this.providerSettings.setLanPort(this.txtLanPort.getActualValue());
		this.providerSettings.setServiceAddress(this.txtServiceAddress.getDisplayText());
		// The port is stored as entered; focusLost has already clamped it, because focus left the
		// field on its way to the OK button.
		this.providerSettings.setServicePort(this.txtServicePort.getNumber());

		// Audit the change
		GenVAuditUtility.logUpdateSettings(
				"admin",
				this.providerSettings.getClass().getSimpleName(),
				this.providerSettings);		
		
		// Update the settings
		EmbeddedDB.getInstance().setSnifferProviderSettings(this.providerSettings);
	}
}
