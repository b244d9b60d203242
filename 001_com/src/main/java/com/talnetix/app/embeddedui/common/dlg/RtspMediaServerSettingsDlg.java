/*
 * Edits the RTSP media server settings held in the embedded database: an enable flag, an RTSP
 * address and TCP port, an RTP address and base port, a signalling trace flag, and a read-only RTP
 * port range. The constructor builds the form and the tab order, loads the settings and the
 * license channel count, then sets which controls are enabled. Both port fields are rechecked when
 * either loses focus. The NAT button opens RtspMediaServerNatSettingsDlg and, if that dialog
 * returns OK, copies its NAT values into the settings held here. OK then writes every field back,
 * records an audit entry and saves the recording service provider settings.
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
import com.talnetix.base.settings.RtspMediaServerSettings;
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

public class RtspMediaServerSettingsDlg extends SwDlg implements TRKeyListener, FocusListener, ItemListener
{
	private static final long serialVersionUID = -272271082615516753L;
	
	private JLabel lblRtspIpAddress;
	private JLabel lblRtspTcpPort;
	private JLabel lblRtpIpAddress;
	private JLabel lblRtpBasePort;
	private JLabel lblRtpPortRange;
	private SwCheckbox chkEnabled;
	private SwTextField txtRtspIpAddress;
	private SwAnyNumberField txtRtspTcpPort;
	private SwTextField txtRtpIpAddress;
	private SwAnyNumberField txtRtpBasePort;
	private SwCheckbox chkTraceSignalling;
	private JLabel txtRtpPortRange;
	private SwButton btnOk;
	private SwButton btnCancel;
	private SwButton btnNat;
	private TabSequence tabSequence;
	
	/**
	 * Kept so the NAT dialog can be opened with the same owner frame.
	 */
	private Frame owner;
	
	/**
	 * Settings object taken from the recording service provider settings; NAT edits, and the field
	 * values on OK, are written into it before it is saved.
	 */
	private RtspMediaServerSettings rtspMsSettings;
	private int rtpPortCnt;
	
	//--------------------------------------------------------------------------
	public RtspMediaServerSettingsDlg(Frame owner)
	{
		super(owner, LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTSP_media_server_settings"));
		
		setSize(360, 320);
		this.owner = owner;
		
		chkEnabled = new SwCheckbox(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.Enable"));
		chkEnabled.addItemListener(this);
		
		lblRtspIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTSP_IP_address"));
		lblRtspIpAddress.setFocusable(false);
		
		// The IP fields are text fields built from the list that EmbedConstants.getIP_ADDRESSES()
		// returns. They are loaded with setTextByText and read back with getDisplayText.
		txtRtspIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		
		lblRtspTcpPort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTSP_TCP_port"));
		lblRtspTcpPort.setFocusable(false);
		
		txtRtspTcpPort = new SwAnyNumberField(5);
		txtRtspTcpPort.setClearOnFirstkeyStroke(true);
		// Both port fields report to focusLost, which rechecks both of them whichever one lost
		// focus.
		txtRtspTcpPort.addFocusListener(this);
		
		lblRtpIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTP_IP_address"));
		lblRtpIpAddress.setFocusable(false);

		txtRtpIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		
		lblRtpBasePort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTP_base_port"));
		lblRtpBasePort.setFocusable(false);
		
		txtRtpBasePort = new SwAnyNumberField(5);
		txtRtpBasePort.setClearOnFirstkeyStroke(true);
		txtRtpBasePort.addFocusListener(this);
		
		lblRtpPortRange = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.RTP_port_range"));
		lblRtpPortRange.setFocusable(false);

		txtRtpPortRange = LabelGenerator.createJValue("");
		
		chkTraceSignalling = new SwCheckbox(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.Trace_signalling"));
		
	    FormPanel paramsPanel = new FormPanel(15,15,15,15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(new JLabel(" "), chkEnabled);
		paramsPanel.addComponentLine(lblRtspIpAddress, txtRtspIpAddress);
		paramsPanel.addComponentLine(lblRtspTcpPort, txtRtspTcpPort);
		paramsPanel.addComponentLine(lblRtpIpAddress, txtRtpIpAddress);
		paramsPanel.addComponentLine(lblRtpBasePort, txtRtpBasePort);
		paramsPanel.addComponentLine(lblRtpPortRange, txtRtpPortRange);
		paramsPanel.addComponentLine(new JLabel(" "), chkTraceSignalling);
		paramsPanel.finishedAddingComponents(true);
		
		getContentPane().setLayout(new BorderLayout(5,5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		btnOk = makeButton(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.OK"));
		btnOk.setOkButton(true);
		
		btnCancel = makeButton(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);
		
		// The NAT label comes from Messages, not LanguageBundle. The button is marked as neither
		// OK nor Cancel and acts only through trKeyPressed.
		btnNat = makeButton(Messages.getString("RtspMediaServerSettingsDlg.NAT"));
		btnNat.setOkButton(false);
		btnNat.setCancelButton(false);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnNat);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		addNavigateListener(this);

		// Set up the tab order:
		tabSequence = new TabSequence();
		tabSequence.add(chkEnabled);
		// Each IP field is a single tab stop here, unlike the four-part address control in the NAT
		// dialog.
		tabSequence.add(txtRtspIpAddress);
		tabSequence.add(txtRtspTcpPort);
		tabSequence.add(txtRtpIpAddress);
		tabSequence.add(txtRtpBasePort);
		tabSequence.add(chkTraceSignalling);
		tabSequence.add(btnNat);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		retrieveSettings();
		
		// Called after loading, so the controls follow the stored enabled flag.
		updateEnabling();
	}

	//--------------------------------------------------------------------------
	protected void setDefaultFocus()
	{
		chkEnabled.requestFocus();
	}
	
	//--------------------------------------------------------------------------
	public void trKeyPressed(TRKeyEvent ne)
	{
		if (ne.isSelectKey())
		{
			// isOk is read as soon as setVisible returns. Only then are the five NAT values copied
			// into the settings, and they reach the database only if OK is later selected in this
			// dialog.
			if (btnNat.hasFocus())
			{
				RtspMediaServerNatSettingsDlg dlg = new RtspMediaServerNatSettingsDlg(owner);
				dlg.setVisible(true);
				if (dlg.isOk())
				{
					RtspMediaServerSettings rmss = dlg.getRtspMsSettings();
					rtspMsSettings.setNatInUse(rmss.isNatInUse());
					
					rtspMsSettings.setNatRtspIpAddress(rmss.getNatRtspIpAddress());
					rtspMsSettings.setNatRtspTcpPort(rmss.getNatRtspTcpPort());
					
					rtspMsSettings.setNatRtpIpAddress(rmss.getNatRtpIpAddress());
					rtspMsSettings.setNatRtpBasePort(rmss.getNatRtpBasePort());
				}
			}
			else if (btnOk.hasFocus())
			{
				// Saves to the database before disposing; Cancel disposes without calling
				// storeSettings.
				storeSettings();
				dispose();
			}
			else if (btnCancel.hasFocus())
				dispose();
		}
		else if (ne.isUpKey())
			tabSequence.tabUp();
		else if (ne.isDownKey())
			tabSequence.tabDown();
		else if (ne.isMenuKey())
			tabSequence.tabToOkCancel();
	}
	
	//--------------------------------------------------------------------------
	public void focusGained(FocusEvent e)
	{
	}
	
	//--------------------------------------------------------------------------
	public void focusLost(FocusEvent e)
	{
		String str = txtRtspTcpPort.getText();
		if (str == null || str.length() == 0)
		{
			// Same rules as the NAT dialog, but checked against the main stored ports: an empty
			// field reverts to the stored RTSP port, 70000 becomes 65535, 80 becomes 1025, and 554
			// is kept.
			txtRtspTcpPort.setText(Integer.toString(rtspMsSettings.getRtspTcpPort()));
		}
		else
		{
			int port = txtRtspTcpPort.getNumber();
			
			if (port > 65535)
				port = 65535;
			else if (port <= 1024)
			{
				// Reserved ports are rejected, except the standard RTSP port
				if (port != 554)
					port = 1025;
			}
			
			txtRtspTcpPort.setText(Integer.toString(port));
		}
		
		str = txtRtpBasePort.getText();
		if (str == null || str.length() == 0)
		{
			txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getRtpBasePort()));
		}
		else
		{
			// A value above 65534 reverts to the stored base, 1024 or below becomes 1026, and an
			// odd value drops by one, so 6001 becomes 6000.
			int port = txtRtpBasePort.getNumber();
			
			if (port > 65534)
				port = rtspMsSettings.getRtpBasePort();
			else if (port <= 1024)
				port = 1026;
			else if ((port & 1) != 0)
				--port;
			
			txtRtpBasePort.setText(Integer.toString(port));

			// If the last channel's port would pass 65534, the stored base is restored without
			// being checked again. For example, a base of 65500 with 30 channels would end at
			// 65558.
			port = getMaxRtpPort(port);
			if (port > 65534)
			{
				txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getRtpBasePort()));
			}
		}
		
		// Refreshed last, so the label matches the final base port.
		updateRtpPortRange();
	}

	//--------------------------------------------------------------------------
	public void itemStateChanged(ItemEvent e)
	{
		updateEnabling();
	}
	
	//--------------------------------------------------------------------------
	private void updateEnabling()
	{
		boolean isEnabled = chkEnabled.isSelected();
		
		txtRtspIpAddress.setEnabled(isEnabled);
		txtRtspTcpPort.setEnabled(isEnabled);
		
		txtRtpIpAddress.setEnabled(isEnabled);
		txtRtpBasePort.setEnabled(isEnabled);
		chkTraceSignalling.setEnabled(isEnabled);
		txtRtpPortRange.setEnabled(isEnabled);
		
		// The NAT button is disabled along with the rest, so NAT settings can be edited only while
		// the server is enabled.
		btnNat.setEnabled(isEnabled);
	}
	
	//--------------------------------------------------------------------------
	private int getMaxRtpPort(int basePort)
	{
		// Last port of the range, stepping two ports per channel: a base of 6000 with 10 channels
		// ends at 6018.
		return basePort + 2 * (rtpPortCnt - 1); // Allow for RTP odd numbers!
	}

	//--------------------------------------------------------------------------
	private void updateRtpPortRange()
	{
		// Uses the field value, so the label tracks edits that have not been stored.
		int basePort = txtRtpBasePort.getNumber();
		int maxPort = getMaxRtpPort(basePort);
		txtRtpPortRange.setText(" " + basePort + " - " + maxPort);
		
	}
	
	//--------------------------------------------------------------------------
	private void retrieveSettings()
	{
		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		License myLicense = new License(ls.getChannelLicenseKey());
		// Loaded first because the updateRtpPortRange call at the end depends on it.
		rtpPortCnt = myLicense.getVoipChannels();
		
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		// Used as returned, with no copy made here, unlike the NAT dialog, which constructs a new
		// RtspMediaServerSettings from it.
		rtspMsSettings = rsps.getRtspMediaServer();
		
		chkEnabled.setSelected(rtspMsSettings.isEnabled());
		
		txtRtspIpAddress.setTextByText(rtspMsSettings.getRtspIpAddress());
		txtRtspTcpPort.setText(Integer.toString(rtspMsSettings.getRtspTcpPort()));
		
		txtRtpIpAddress.setTextByText(rtspMsSettings.getRtpIpAddress());
		txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getRtpBasePort()));
		chkTraceSignalling.setSelected(rtspMsSettings.isTraceSignalling());
		
		updateRtpPortRange();
	}
	
	//--------------------------------------------------------------------------
	private void storeSettings()
	{
		rtspMsSettings.setEnabled(chkEnabled.isSelected());
		
		// Ports are taken as displayed; range checks run only in focusLost.
		rtspMsSettings.setRtspIpAddress(txtRtspIpAddress.getDisplayText());
		rtspMsSettings.setRtspTcpPort(txtRtspTcpPort.getNumber());
		
		rtspMsSettings.setRtpIpAddress(txtRtpIpAddress.getDisplayText());
		rtspMsSettings.setRtpBasePort(txtRtpBasePort.getNumber());
		rtspMsSettings.setTraceSignalling(chkTraceSignalling.isSelected());
		
		// The provider settings are fetched again and the edited object is set into them, so the
		// save goes through setRecordingServiceProviderSettings.
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		rsps.setRtspMediaServer(rtspMsSettings);
		
		// The audit entry names the user admin and the settings class, and it is written before
		// the database update.
		GenVAuditUtility.logUpdateSettings("admin", rtspMsSettings.getClass().getSimpleName(), rtspMsSettings);
		EmbeddedDB.getInstance().setRecordingServiceProviderSettings(rsps);
		
	}
	
}
