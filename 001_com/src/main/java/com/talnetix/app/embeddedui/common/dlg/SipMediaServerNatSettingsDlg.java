/*
 * Edits the NAT part of the SIP media server settings: an enable flag, the SIP IP address and UDP
 * port, the RTP IP address and base port, and a read-only RTP port range derived from them. The
 * constructor builds the form and the tab order, then loads the stored settings and the licensed
 * channel count, then greys out the fields if NAT is off. Whenever either port field loses focus,
 * both ports are clamped and the range is redrawn. OK copies the fields into the held settings
 * object and sets the ok flag; callers read the result through isOk and getSipMsSettings, since
 * nothing here writes back to EmbeddedDB.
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
import com.talnetix.base.settings.SipMediaServerSettings;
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

public class SipMediaServerNatSettingsDlg extends SwDlg implements
		TRKeyListener, FocusListener, ItemListener {

	private static final long serialVersionUID = -3070366680263892444L;
	private JLabel lblSipIpAddress;
	private JLabel lblSipUdpPort;
	private JLabel lblRtpIpAddress;
	private JLabel lblRtpBasePort;
	private JLabel lblRtpPortRange;
	private SwCheckbox chkEnabled;
	private SwIPAddress txtSipIpAddress;
	private SwAnyNumberField txtSipUdpPort;
	private SwIPAddress txtRtpIpAddress;
	private SwAnyNumberField txtRtpBasePort;
	private JLabel txtRtpPortRange;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	/**
	 * Number of VoIP channels from the license, set in retrieveSettings; it sets how wide the
	 * shown RTP range is.
	 */
	private int rtpPortCnt;
	/**
	 * Holds the loaded values. They are the fallback for empty or rejected ports, and they receive
	 * the edits on OK.
	 */
	private SipMediaServerSettings sipMsSettings;
	/**
	 * True only after OK is selected; it stays false on Cancel or if the dialog is closed any
	 * other way.
	 */
	private boolean ok;

	public SipMediaServerNatSettingsDlg(Frame owner) {
		super(owner, LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.SIP_media_server_nat_settings"));
		setSize(380, 300);

		chkEnabled = new SwCheckbox(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.Enable"));
		// Each toggle re-runs updateEnabling, so the fields follow the checkbox.
		chkEnabled.addItemListener(this);
		
		lblSipIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.SIP_IP_address"));
		lblSipIpAddress.setFocusable(false);
		txtSipIpAddress = new SwIPAddress();
		txtSipIpAddress.setClearOnFirstKeystroke(true);
		
		lblSipUdpPort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.SIP_UDP_port"));
		lblSipUdpPort.setFocusable(false);
		txtSipUdpPort = new SwAnyNumberField(5);
		txtSipUdpPort.setClearOnFirstkeyStroke(true);
		// Only the two port fields get this listener, so focusLost runs only when one of them
		// loses focus.
		txtSipUdpPort.addFocusListener(this);
		
		lblRtpIpAddress = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.RTP_IP_address"));
		lblRtpIpAddress.setFocusable(false);
		txtRtpIpAddress = new SwIPAddress();
		txtRtpIpAddress.setClearOnFirstKeystroke(true);
		
		lblRtpBasePort = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.RTP_base_port"));
		lblRtpBasePort.setFocusable(false);
		txtRtpBasePort = new SwAnyNumberField(5);
		txtRtpBasePort.setClearOnFirstkeyStroke(true);
		txtRtpBasePort.addFocusListener(this);
		
		lblRtpPortRange = LabelGenerator.createJHeading(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.RTP_port_range"));
		lblRtpPortRange.setFocusable(false);
		// The range is a plain label and is left out of the tab sequence, so it cannot be edited.
		txtRtpPortRange = LabelGenerator.createJValue("");

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(new JLabel(" "), chkEnabled);
		paramsPanel.addComponentLine(lblSipIpAddress, txtSipIpAddress);
		paramsPanel.addComponentLine(lblSipUdpPort, txtSipUdpPort);
		paramsPanel.addComponentLine(lblRtpIpAddress, txtRtpIpAddress);
		paramsPanel.addComponentLine(lblRtpBasePort, txtRtpBasePort);
		paramsPanel.addComponentLine(lblRtpPortRange, txtRtpPortRange);
		
		paramsPanel.finishedAddingComponents(true);

		getContentPane().setLayout(new BorderLayout(5, 5));

		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		btnOk = makeButton(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.OK"));
		btnOk.setOkButton(true);
		btnCancel = makeButton(LanguageBundle.getInstance().getText("SipMediaServerNatSettingsDlg.Cancel"));
		btnCancel.setCancelButton(true);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());

		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		addNavigateListener(this);
		
		tabSequence = new TabSequence();
		tabSequence.add(chkEnabled);
		// Each IP address is added as four octet fields, so the up and down keys step through it
		// one octet at a time.
		tabSequence.add(txtSipIpAddress.getIP1());
		tabSequence.add(txtSipIpAddress.getIP2());
		tabSequence.add(txtSipIpAddress.getIP3());
		tabSequence.add(txtSipIpAddress.getIP4());
		tabSequence.add(txtSipUdpPort);
		tabSequence.add(txtRtpIpAddress.getIP1());
		tabSequence.add(txtRtpIpAddress.getIP2());
		tabSequence.add(txtRtpIpAddress.getIP3());
		tabSequence.add(txtRtpIpAddress.getIP4());
		tabSequence.add(txtRtpBasePort);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		
		retrieveSettings();
		// Runs after retrieveSettings, so enabling reflects the stored NAT flag.
		updateEnabling();
	}

	public boolean isOk() {
		return ok;
	}

	public SipMediaServerSettings getSipMsSettings() {
		return sipMsSettings;
	}

	@Override
	protected void setDefaultFocus() {
		chkEnabled.requestFocus();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				storeSettings();
				ok = true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				ok = false;
				dispose();
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// Unlike select, the menu key does not close the dialog; it moves focus to the
			// OK/Cancel buttons.
			tabSequence.tabToOkCancel();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Both ports are checked every time, whichever field lost focus.
		String str = txtSipUdpPort.getText();
		if (str == null || str.length() == 0) {
			txtSipUdpPort.setText(Integer.toString(sipMsSettings.getNatSipUdpPort()));
		} else {
			int port = txtSipUdpPort.getNumber();
			// Clamped to 1025..65535: 70000 becomes 65535, 80 becomes 1025, and an empty field
			// gets the stored port back.
			if (port > 65535) {
				port = 65535;
			} else if (port <= 1024) {
				port = 1025;
			}
			txtSipUdpPort.setText(Integer.toString(port));
		}

		str = txtRtpBasePort.getText();
		if (str == null || str.length() == 0) {
			txtRtpBasePort.setText(Integer.toString(sipMsSettings.getNatRtpBasePort()));
		} else {
			// RTP base port is kept even and above the well-known range
			int port = txtRtpBasePort.getNumber();
			// Examples: 5001 becomes 5000 (odd values step down to even), 800 becomes 1026, and
			// anything above 65534 reverts to the stored base port.
			if (port > 65534) {
				port = sipMsSettings.getNatRtpBasePort();
			} else if (port <= 1024) {
				port = 1026;
			} else if ((port & 0x01) != 0) {
				port--;
			}
			txtRtpBasePort.setText(Integer.toString(port));

			// fall back to the stored base port if the whole range would not fit
			port = getMaxRtpPort(port);
			if (port > 65534) {
				txtRtpBasePort.setText(Integer.toString(sipMsSettings.getNatRtpBasePort()));
			}
		}

		// Reads the base port back from the field, so the range matches whatever text the checks
		// above left.
		updateRtpPortRange();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		updateEnabling();
	}
	
	private void updateEnabling() {
		boolean isEnabled = chkEnabled.isSelected();
		txtSipIpAddress.setEnabled(isEnabled);
		txtSipUdpPort.setEnabled(isEnabled);
		txtRtpIpAddress.setEnabled(isEnabled);
		txtRtpBasePort.setEnabled(isEnabled);
		txtRtpPortRange.setEnabled(isEnabled);
	}

	// each RTP channel occupies two consecutive ports
	private int getMaxRtpPort(int basePort) {
		// Example: base 10000 with 8 channels gives 10000 + 2*7 = 10014.
		return basePort + 2 * (rtpPortCnt - 1);
	}

	private void updateRtpPortRange() {
		int basePort = txtRtpBasePort.getNumber();
		int maxPort = getMaxRtpPort(basePort);

		txtRtpPortRange.setText(" " + basePort + " - " + maxPort);
	}

	private void retrieveSettings() {
		LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
		License myLicense = new License(ls.getChannelLicenseKey());
		// The channel count comes from the license key, not from the SIP settings.
		rtpPortCnt = myLicense.getVoipChannels();

		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		sipMsSettings = new SipMediaServerSettings(rsps.getSipMediaServer());

		chkEnabled.setSelected(sipMsSettings.isNatInUse());
		txtSipIpAddress.setIP(sipMsSettings.getNatSipIpAddress());
		txtSipUdpPort.setText(Integer.toString(sipMsSettings.getNatSipUdpPort()));
		txtRtpIpAddress.setIP(sipMsSettings.getNatRtpIpAddress());
		txtRtpBasePort.setText(Integer.toString(sipMsSettings.getNatRtpBasePort()));

		updateRtpPortRange();
	}

	private void storeSettings() {
		// Ports are saved as currently shown, after any clamping that focusLost has done.
		sipMsSettings.setNatInUse(chkEnabled.isSelected());
		sipMsSettings.setNatSipIpAddress(txtSipIpAddress.getIP());
		sipMsSettings.setNatSipUdpPort(txtSipUdpPort.getNumber());
		sipMsSettings.setNatRtpIpAddress(txtRtpIpAddress.getIP());
		sipMsSettings.setNatRtpBasePort(txtRtpBasePort.getNumber());
	}
}
