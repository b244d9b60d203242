/*
 * Shows a dialog for editing the SIP media server settings: an enable flag, SIP and RTP addresses
 * and ports, and signalling trace. Opening the dialog loads the licensed VoIP channel count and a
 * SipMediaServerSettings object from the embedded database into the form. Focus loss on either
 * port field clamps both ports into range and refreshes the read-only RTP port range label. The
 * NAT button opens a sub-dialog whose values are copied into the same settings object. Pressing
 * select on OK copies the form into that object and writes the enclosing provider settings back to
 * the database.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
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
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.SipMediaServerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The dialog is its own listener for navigation keys, for focus loss on the two port fields, and
 * for item changes on the enable checkbox.
 */
public class SipMediaServerSettingsDlg extends SwDlg implements TRKeyListener, FocusListener, ItemListener
{
	private static final long serialVersionUID = -5510704098265569172L;

	// GUI
	private JLabel lblSipIpAddress;
	private JLabel lblSipUdpPort;
	private JLabel lblRtpIpAddress;
	private JLabel lblRtpBasePort;
	private JLabel lblRtpPortRange;
	private SwCheckbox chkEnabled;
	private SwTextField txtSipIpAddress;
	private SwAnyNumberField txtSipUdpPort;
	private SwTextField txtRtpIpAddress;
	private SwAnyNumberField txtRtpBasePort;
	private SwCheckbox chkTraceSignalling;
	private JLabel txtRtpPortRange;

	private SwButton btnOk;
	private SwButton btnCancel;
	private SwButton btnNat;
	private TabSequence tabSequence;
	/**
	 * Kept so that the NAT sub-dialog opens with the same owner frame as this dialog.
	 */
	private Frame owner;

	// Data
	private SipMediaServerSettings sipMsSettings; // Reference to real settings

	/**
	 * Number of licensed VoIP channels, set in retrieveSettings. Each channel takes one even RTP
	 * port, so this count fixes how far the port range reaches above the base port.
	 */
	private int rtpPortCnt;

	public SipMediaServerSettingsDlg(Frame owner)
	{
		super(owner, LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.SIP_media_server_settings"));
		setSize(360, 320);
		this.owner = owner;
		chkEnabled = new SwCheckbox(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.Enable"));
		// Each toggle of the checkbox reaches itemStateChanged, which enables or disables the
		// other inputs.
		chkEnabled.addItemListener(this);
		lblSipIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.SIP_IP_address"));
		lblSipIpAddress.setFocusable(false);
		txtSipIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		lblSipUdpPort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.SIP_UDP_port"));
		lblSipUdpPort.setFocusable(false);
		txtSipUdpPort = new SwAnyNumberField(5);
		txtSipUdpPort.setClearOnFirstkeyStroke(true);
		// Losing focus on either port field runs focusLost, which checks both port fields each
		// time, not only the one that lost focus.
		txtSipUdpPort.addFocusListener(this);
		lblRtpIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.RTP_IP_address"));
		lblRtpIpAddress.setFocusable(false);
		txtRtpIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		lblRtpBasePort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.RTP_base_port"));
		lblRtpBasePort.setFocusable(false);
		txtRtpBasePort = new SwAnyNumberField(5);
		txtRtpBasePort.setClearOnFirstkeyStroke(true);
		txtRtpBasePort.addFocusListener(this);
		lblRtpPortRange = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.RTP_port_range"));
		lblRtpPortRange.setFocusable(false);
		// Display-only value that updateRtpPortRange fills with "base - max". It is left out of
		// the tab sequence.
		txtRtpPortRange = LabelGenerator.createJValue("");
		chkTraceSignalling = new SwCheckbox(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.Trace_signalling"));

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(new JLabel(" "), chkEnabled);
		paramsPanel.addComponentLine(lblSipIpAddress, txtSipIpAddress);
		paramsPanel.addComponentLine(lblSipUdpPort, txtSipUdpPort);
		paramsPanel.addComponentLine(lblRtpIpAddress, txtRtpIpAddress);
		paramsPanel.addComponentLine(lblRtpBasePort, txtRtpBasePort);
		paramsPanel.addComponentLine(lblRtpPortRange, txtRtpPortRange);
		paramsPanel.addComponentLine(new JLabel(" "), chkTraceSignalling);
		paramsPanel.finishedAddingComponents(true);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		btnOk = makeButton(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.OK"));
		btnOk.setOkButton(true);
		btnCancel = makeButton(LanguageBundle.getInstance().getText("SipMediaServerSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);
		btnNat = makeButton(Messages.getString("SipMediaServerSettingsDlg.NAT"));
		btnNat.setOkButton(false);
		btnNat.setCancelButton(false);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnNat);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		addNavigateListener(this);

		// Up and down keys walk this list in order. The range label is not in it, so it can never
		// take focus.
		tabSequence = new TabSequence();
		tabSequence.add(chkEnabled);
		tabSequence.add(txtSipIpAddress);
		tabSequence.add(txtSipUdpPort);
		tabSequence.add(txtRtpIpAddress);
		tabSequence.add(txtRtpBasePort);
		tabSequence.add(chkTraceSignalling);
		tabSequence.add(btnNat);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// retrieveSettings must run first, because updateEnabling reads the checkbox state that it
		// sets.
		retrieveSettings();
		updateEnabling();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnetix.app.embeddedui.common.SwDlg#setDefaultFocus()
	 */
	protected void setDefaultFocus()
	{
		chkEnabled.requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnetix.app.embeddedui.common.event.TRKeyListener#trKeyPressed
	 * (com.talnetix.app.embeddedui.common.event.TRKeyEvent)
	 */
	public void trKeyPressed(TRKeyEvent ne)
	{
		// Select acts on whichever button has focus. On any other component it does nothing.
		if (ne.isSelectKey())
		{
			if (btnNat.hasFocus()) // NAT?
			{
				SipMediaServerNatSettingsDlg dlg = new SipMediaServerNatSettingsDlg(owner);
				dlg.setVisible(true);
				// If the NAT dialog is cancelled, the current settings object is left untouched.
				if (dlg.isOk())
				{
					SipMediaServerSettings smss = dlg.getSipMsSettings();
					// Only the five NAT values are copied. They reach the database only if OK is
					// later pressed, because the database write happens only in storeSettings.
					this.sipMsSettings.setNatInUse(smss.isNatInUse());
					this.sipMsSettings.setNatSipIpAddress(smss.getNatSipIpAddress());
					this.sipMsSettings.setNatSipUdpPort(smss.getNatSipUdpPort());
					this.sipMsSettings.setNatRtpIpAddress(smss.getNatRtpIpAddress());
					this.sipMsSettings.setNatRtpBasePort(smss.getNatRtpBasePort());
				}
			}
			else if (btnOk.hasFocus())
			{
				// The settings are stored before dispose, so the form fields can still be read.
				storeSettings();
				dispose();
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
			// The menu key moves focus to the OK/Cancel buttons rather than closing the dialog.
			tabSequence.tabToOkCancel();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java
	 * .awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e)
	{
		// Empty
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.
	 * awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e)
	{
		// Validate values
		int port;
		String str;

		// SIP UDP port 1025 - 0xffff
		str = txtSipUdpPort.getText();
		// An empty field falls back to the last stored port instead of being saved as blank or
		// zero.
		if ((str != null) && (str.length() != 0))
		{
			port = txtSipUdpPort.getNumber();
			// Values above the range are capped and values at or below 1024 are raised. For
			// example, 70000 becomes 65535 and 80 becomes 1025.
			if (port > 0xffff)
			{
				port = 0xffff;
			}
			else if (port <= 1024)
			{
				port = 1025;
			}
			txtSipUdpPort.setText(Integer.toString(port));
		}
		else
		{
			txtSipUdpPort.setText(Integer.toString(sipMsSettings.getSipUdpPort())); // Previous
																					// value
		}

		// RTP base port 1026 - 0xfffe and even
		str = txtRtpBasePort.getText();
		if ((str != null) && (str.length() != 0))
		{
			port = txtRtpBasePort.getNumber();
			// An over-range base port reverts to the stored value rather than being capped. A low
			// one becomes 1026, and an odd one drops by one, so 5061 becomes 5060.
			if (port > 0xfffe)
			{
				port = sipMsSettings.getRtpBasePort();
			}
			else if (port <= 1024)
			{
				port = 1026;
			}
			else if ((port & 1) != 0)
			{
				port--; // make even
			}
			txtRtpBasePort.setText(Integer.toString(port));

			// The whole channel range must also fit. With 30 channels, a base of 65500 gives a
			// maximum of 65558, which exceeds 65534, so the field reverts to the stored base port.
			port = getMaxRtpPort(port);
			if (port > 0xfffe)
			{
				txtRtpBasePort.setText(Integer.toString(sipMsSettings.getRtpBasePort())); // previous
																							// value
			}
		}
		else
		{
			txtRtpBasePort.setText(Integer.toString(sipMsSettings.getRtpBasePort())); // Previous
																						// value
		}

		// The label is rebuilt from whatever the field now holds, including any reverted value.
		updateRtpPortRange();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ItemListener#itemStateChanged(java
	 * .awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Enable/disable fields according to the enable checkbox
		updateEnabling();
	}

	/**
	 * Update button enabling
	 */
	private void updateEnabling()
	{
		// Every input except the enable checkbox follows its state. OK and Cancel stay usable at
		// all times.
		boolean isEnabled = chkEnabled.isSelected();
		txtSipIpAddress.setEnabled(isEnabled);
		txtSipUdpPort.setEnabled(isEnabled);
		txtRtpIpAddress.setEnabled(isEnabled);
		txtRtpBasePort.setEnabled(isEnabled);
		chkTraceSignalling.setEnabled(isEnabled);
		txtRtpPortRange.setEnabled(isEnabled);
		btnNat.setEnabled(isEnabled);
	}

	/*
	 * Get Max RTP port
	 */
	private int getMaxRtpPort(int basePort)
	{
		// RTP ports step by two, one even port per channel. A base of 10000 with 8 channels gives
		// 10000 + 2 × 7 = 10014, and with zero channels the result is two below the base.
		return (basePort + (2 * (rtpPortCnt - 1)));
	}

	/*
	 * Update RTP port range
	 */
	private void updateRtpPortRange()
	{
		// Reads the field rather than the settings object, so the label shows unsaved edits.
		int basePort = txtRtpBasePort.getNumber();
		int maxPort = getMaxRtpPort(basePort);
		txtRtpPortRange.setText(" " + basePort + " - " + maxPort);
	}

	/**
	 * Retrieve settings and display
	 */
	private void retrieveSettings()
	{
		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		// The channel count comes from the license key held in the license settings, not from the
		// SIP settings.
		License myLicense = new License(ls.getChannelLicenseKey());
		rtpPortCnt = myLicense.getVoipChannels();

		// Get reference to settings
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		// Edits are written into this object. The NAT dialog's values are copied into it
		// immediately, while the form's values are copied only in storeSettings.
		this.sipMsSettings = rsps.getSipMediaServer();

		// Display settings
		chkEnabled.setSelected(this.sipMsSettings.isEnabled());
		txtSipIpAddress.setTextByText(this.sipMsSettings.getSipIpAddress());
		txtSipUdpPort.setText(Integer.toString(this.sipMsSettings.getSipUdpPort()));
		txtRtpIpAddress.setTextByText(this.sipMsSettings.getRtpIpAddress());
		txtRtpBasePort.setText(Integer.toString(this.sipMsSettings.getRtpBasePort()));
		chkTraceSignalling.setSelected(this.sipMsSettings.isTraceSignalling());
		updateRtpPortRange();
	}

	/*
	 * Store settings
	 */
	private void storeSettings()
	{
		// Saves settings
		this.sipMsSettings.setEnabled(chkEnabled.isSelected());
		// The IP fields are saved from their display text and the ports from their parsed numbers.
		// The ports were already clamped by focusLost.
		this.sipMsSettings.setSipIpAddress(txtSipIpAddress.getDisplayText());
		this.sipMsSettings.setSipUdpPort(txtSipUdpPort.getNumber());
		this.sipMsSettings.setRtpIpAddress(txtRtpIpAddress.getDisplayText());
		this.sipMsSettings.setRtpBasePort(txtRtpBasePort.getNumber());
		this.sipMsSettings.setTraceSignalling(chkTraceSignalling.isSelected());

		// Apply and store settings (update db)
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		// The settings are put back into a freshly fetched provider settings object. The audit
		// entry is written under "admin" before the database update.
		rsps.setSipMediaServer(this.sipMsSettings);
		GenVAuditUtility.logUpdateSettings("admin", this.sipMsSettings.getClass().getSimpleName(), this.sipMsSettings);
		EmbeddedDB.getInstance().setRecordingServiceProviderSettings(rsps);
	}
}
