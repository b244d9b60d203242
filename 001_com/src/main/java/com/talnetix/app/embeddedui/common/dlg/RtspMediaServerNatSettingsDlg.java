/*
 * Lets the user edit the NAT part of the RTSP media server settings: an enable flag, an RTSP
 * address and TCP port, an RTP address and base port, and a read-only RTP port range. The
 * constructor builds the form and the tab order, then loads values from the embedded database and
 * the channel count from the license. Both port fields are rechecked whenever either one loses
 * focus. Selecting OK writes the fields into a settings object held by the dialog and sets the ok
 * flag. The caller reads isOk and getRtspMsSettings afterwards, and nothing is saved to the
 * database here.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwIPAddress;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtspMediaServerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RtspMediaServerNatSettingsDlg extends SwDlg implements TRKeyListener, FocusListener, ItemListener
{
	private static final long serialVersionUID = 2030420043416510436L;
	
	private JLabel lblRtspIpAddress;
	private JLabel lblRtspTcpPort;
	private JLabel lblRtpIpAddress;
	private JLabel lblRtpBasePort;
	private JLabel lblRtpPortRange;
	private SwCheckbox chkEnabled;
	private SwIPAddress txtRtspIpAddress;
	private SwAnyNumberField txtRtspTcpPort;
	private SwIPAddress txtRtpIpAddress;
	private SwAnyNumberField txtRtpBasePort;
	private JLabel txtRtpPortRange;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;

	
	/**
	 * Number of VoIP channels taken from the channel license; it sets how many RTP ports the range
	 * spans, so it must be loaded before the range is first worked out.
	 */
	private int rtpPortCnt;
	/**
	 * Filled from the stored settings when the dialog is built and overwritten by storeSettings on
	 * OK; the caller picks it up through getRtspMsSettings.
	 */
	private RtspMediaServerSettings rtspMsSettings;
	/**
	 * Set to true only when OK is selected; it stays false on Cancel, so the caller knows to
	 * ignore the settings object.
	 */
	private boolean ok;
	
	//--------------------------------------------------------------------------
	public RtspMediaServerNatSettingsDlg(Frame owner)
	{
		super(owner, LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTSP_media_server_nat_settings"));
		setSize(380, 300);

		chkEnabled = new SwCheckbox(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.Enable"));
		// Toggling the checkbox reaches itemStateChanged, which enables or disables every input
		// except the checkbox itself.
		chkEnabled.addItemListener(this);
		
		lblRtspIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTSP_IP_address"));
		lblRtspIpAddress.setFocusable(false);
		
		txtRtspIpAddress = new SwIPAddress();
		txtRtspIpAddress.setClearOnFirstKeystroke(true);
		
		lblRtspTcpPort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTSP_TCP_port"));
		lblRtspTcpPort.setFocusable(false);
		
		txtRtspTcpPort = new SwAnyNumberField(5);
		txtRtspTcpPort.setClearOnFirstkeyStroke(true);
		// Both port fields share one focusLost handler, which rechecks both fields whichever one
		// lost focus.
		txtRtspTcpPort.addFocusListener(this);
		
		lblRtpIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTP_IP_address"));
		lblRtpIpAddress.setFocusable(false);
		
		txtRtpIpAddress = new SwIPAddress();
		txtRtpIpAddress.setClearOnFirstKeystroke(true);
		
		lblRtpBasePort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTP_base_port"));
		lblRtpBasePort.setFocusable(false);
		
		txtRtpBasePort = new SwAnyNumberField(5);
		txtRtpBasePort.setClearOnFirstkeyStroke(true);
		txtRtpBasePort.addFocusListener(this);
		
		lblRtpPortRange = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("RtspMediaServerNatSettingsDlg.RTP_port_range"));
		lblRtpPortRange.setFocusable(false);
		
		// A value label, not an input: updateRtpPortRange recalculates its text, and it is not in
		// the tab sequence.
		txtRtpPortRange = LabelGenerator.createJValue("");
		
	    FormPanel paramsPanel = new FormPanel(15,15,15,15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(new JLabel(" "), chkEnabled);
		paramsPanel.addComponentLine(lblRtspIpAddress, txtRtspIpAddress);
		paramsPanel.addComponentLine(lblRtspTcpPort, txtRtspTcpPort);
		paramsPanel.addComponentLine(lblRtpIpAddress, txtRtpIpAddress);
		paramsPanel.addComponentLine(lblRtpBasePort, txtRtpBasePort);
		paramsPanel.addComponentLine(lblRtpPortRange, txtRtpPortRange);
		paramsPanel.finishedAddingComponents(true);
		
		getContentPane().setLayout(new BorderLayout(5,5));
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		btnOk = makeButton(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.OK"));
		btnOk.setOkButton(true);
		
		btnCancel = makeButton(LanguageBundle.getInstance().getText("RtspMediaServerSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		addNavigateListener(this);

		// Set up the tab order:
		tabSequence = new TabSequence();
		tabSequence.add(chkEnabled);
		// Each of the four parts of the IP address control is its own stop, so up and down step
		// through them one at a time.
		tabSequence.add(txtRtspIpAddress.getIP1());
		tabSequence.add(txtRtspIpAddress.getIP2());
		tabSequence.add(txtRtspIpAddress.getIP3());
		tabSequence.add(txtRtspIpAddress.getIP4());
		tabSequence.add(txtRtspTcpPort);
		tabSequence.add(txtRtpIpAddress.getIP1());
		tabSequence.add(txtRtpIpAddress.getIP2());
		tabSequence.add(txtRtpIpAddress.getIP3());
		tabSequence.add(txtRtpIpAddress.getIP4());
		tabSequence.add(txtRtpBasePort);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		// Settings are loaded before enabling is set, so the enabled state follows the stored NAT
		// flag.
		retrieveSettings();
		
		updateEnabling();
	}

	//--------------------------------------------------------------------------
	public RtspMediaServerSettings getRtspMsSettings()
	{
		// Holds the entered values only when isOk returns true; otherwise it still holds what was
		// loaded from the database.
		return rtspMsSettings;
	}

	//--------------------------------------------------------------------------
	public boolean isOk()
	{
		return ok;
	}

	//--------------------------------------------------------------------------
	protected void setDefaultFocus()
	{
		chkEnabled.requestFocus();
	}
	
	//--------------------------------------------------------------------------
	public void trKeyPressed(TRKeyEvent ne)
	{
		// Select acts only when OK or Cancel has focus; on any other control it does nothing.
		if (ne.isSelectKey())
		{
			if (btnOk.hasFocus())
			{
				// Fields are copied into the settings object before the flag is set and the dialog
				// disposed, so a caller that sees isOk true gets the edited values.
				storeSettings();
				
				ok = true;
				dispose();
			}
			else if (btnCancel.hasFocus())
			{
				ok = false;
				dispose();
			}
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
			// An empty RTSP port reverts to the stored NAT port. Otherwise the value is clamped:
			// 70000 becomes 65535, 80 becomes 1025, and 554 is kept as is.
			txtRtspTcpPort.setText(Integer.toString(rtspMsSettings.getNatRtspTcpPort()));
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
			txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getNatRtpBasePort()));
		}
		else
		{
			// RTP base port rules: a value above 65534 reverts to the stored base, 1024 or below
			// becomes 1026, and an odd value drops by one, so 5001 becomes 5000.
			int port = txtRtpBasePort.getNumber();
			
			if (port > 65534)
				port = rtspMsSettings.getNatRtpBasePort();
			else if (port <= 1024)
				port = 1026;
			else if ((port & 1) != 0)
				--port;
			
			txtRtpBasePort.setText(Integer.toString(port));

			// The whole range must fit. With 30 channels, a base of 65500 ends at 65558, which is
			// past 65534, so the field reverts to the stored base. A base of 65000 ends at 65058
			// and is kept. The reverted value is not checked again.
			port = getMaxRtpPort(port);
			if (port > 65534)
			{
				txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getNatRtpBasePort()));
			}
		}
		
		// Runs after both fields are normalized, so the range shown matches the final base port.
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
		txtRtpPortRange.setEnabled(isEnabled);
	}
	
	//--------------------------------------------------------------------------
	private int getMaxRtpPort(int basePort)
	{
		// Ports step by two per channel, so the last one is base + 2 × (channels − 1): a base of
		// 5000 with 8 channels gives 5014.
		return basePort + 2 * (rtpPortCnt - 1); // Allow for RTP odd numbers!
	}

	//--------------------------------------------------------------------------
	private void updateRtpPortRange()
	{
		// Reads the field, not the settings, so the range reflects edits that have not been
		// stored.
		int basePort = txtRtpBasePort.getNumber();
		int maxPort = getMaxRtpPort(basePort);
		txtRtpPortRange.setText(" " + basePort + " - " + maxPort);
		
	}
	
	//--------------------------------------------------------------------------
	private void retrieveSettings()
	{
		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		License myLicense = new License(ls.getChannelLicenseKey());
		// Must come before the updateRtpPortRange call at the end of this method, which uses the
		// channel count.
		rtpPortCnt = myLicense.getVoipChannels();
		
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		rtspMsSettings = new RtspMediaServerSettings(rsps.getRtspMediaServer());	// Take a copy, modified contents will be discarded if cancelled
		
		chkEnabled.setSelected(rtspMsSettings.isNatInUse());
		
		txtRtspIpAddress.setIP(rtspMsSettings.getNatRtspIpAddress());
		txtRtspTcpPort.setText(Integer.toString(rtspMsSettings.getNatRtspTcpPort()));
		
		txtRtpIpAddress.setIP(rtspMsSettings.getNatRtpIpAddress());
		txtRtpBasePort.setText(Integer.toString(rtspMsSettings.getNatRtpBasePort()));
		
		updateRtpPortRange();
	}
	
	//--------------------------------------------------------------------------
	private void storeSettings()
	{
		// Ports are read from the fields as they stand; range checks happen only in focusLost.
		rtspMsSettings.setNatInUse(chkEnabled.isSelected());
		
		rtspMsSettings.setNatRtspIpAddress(txtRtspIpAddress.getIP());
		rtspMsSettings.setNatRtspTcpPort(txtRtspTcpPort.getNumber());
		
		rtspMsSettings.setNatRtpIpAddress(txtRtpIpAddress.getIP());
		rtspMsSettings.setNatRtpBasePort(txtRtpBasePort.getNumber());
	}
	
}
