/*
 * Shows a grid of buttons that each open a settings dialog for one VoIP-related service, plus a
 * Return button that closes this dialog. Navigation comes only through trKeyPressed: the up and
 * down keys walk the buttons in tabSequence order, and the select key acts on whichever button has
 * focus. The VoIP calls and RTP endpoints buttons are enabled only while the stored sniffer client
 * connection type is not the DISABLED type. That check runs once in the constructor and again
 * after the packet collector dialog returns.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This dialog is for configuring VOIP/VRP provider settings
 */
public class VoipProviderSettingDlg extends SwDlg implements TRKeyListener
{
	private static final long serialVersionUID = -571749346202058631L;

	private SwButton btnPacketCollector;
	private SwButton btnVoIPCalls;
	private SwButton btnRtpEndpoints;
	private SwButton btnRtpStreams;
	private SwButton btnTaitVrp;
	private SwButton btnSipServer;
	private SwButton btnRtspServer;
	private SwButton btnReturn;
	
	/**
	 * Fixed up/down order for the eight buttons. It runs down the left column and then down the
	 * right, not row by row as the grid shows them.
	 */
	private TabSequence tabSequence;

	/**
	 * Construct the dialog.
	 *
	 */
	public VoipProviderSettingDlg(Frame owner)
	{
		super(owner, LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.VOIP_settings"));

		setSize(400, 260);

		//
		// create buttons
		//
		btnPacketCollector = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.Packet_collector"));
		
		btnVoIPCalls = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.VoIP_calls"));
		
		btnRtpEndpoints = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.RTP_endpoints"));
		
		btnRtpStreams = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.RTP_streams"));
		
		btnTaitVrp = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.Tait_VRP"));
		
		btnSipServer = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.SIP_media_server"));
		
		btnRtspServer = makeButton(LanguageBundle.getInstance().getText(
				"VoipProviderSettingDlg.RTSP_media_server"));
		
		btnReturn = makeButton(LanguageBundle.getInstance().getText(
				"return"));
		
		//
		// layout panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Zero rows with two columns lets the grid grow by rows as components are added. The
		// twelve components added below make six rows: Packet collector|RTP streams, VoIP
		// calls|Tait VRP, RTP endpoints|SIP server, blank|RTSP server, blank|blank, blank|Return.
		buttonPanel.setLayout(new GridLayout(0, 2, 5, 5));
		// For right-to-left languages the grid is mirrored, so the first column added appears on
		// the right.
		if (LanguageBundle.getInstance().isRightToLeft()) 
		{
			buttonPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
		buttonPanel.add(btnPacketCollector);
		buttonPanel.add(btnRtpStreams);
		buttonPanel.add(btnVoIPCalls);
		buttonPanel.add(btnTaitVrp);
		buttonPanel.add(btnRtpEndpoints);
		buttonPanel.add(btnSipServer);
		
		// Empty labels pad grid cells so that RTSP server and Return land in the second column.
		// They are made non-focusable so keyboard focus never stops on a blank cell.
		JLabel l = new JLabel();
		l.setFocusable(false);
		buttonPanel.add(l);
		buttonPanel.add(btnRtspServer);
		
		l = new JLabel();
		l.setFocusable(false);
		buttonPanel.add(l);
		
		l = new JLabel();
		l.setFocusable(false);
		buttonPanel.add(l);
		
		l = new JLabel();
		l.setFocusable(false);
		buttonPanel.add(l);
		
		buttonPanel.add(btnReturn);
		
		// add content
		add(buttonPanel);

		// setup TRKey listening
		addNavigateListener(this);

		//
		// create tab sequence
		//
		tabSequence = new TabSequence();
		tabSequence.add(btnPacketCollector);
		tabSequence.add(btnVoIPCalls);
		tabSequence.add(btnRtpEndpoints);
		tabSequence.add(btnRtpStreams);
		tabSequence.add(btnTaitVrp);
		tabSequence.add(btnSipServer);
		tabSequence.add(btnRtspServer);
		tabSequence.add(btnReturn);
		
		// Sets the two sniffer-dependent buttons from the stored settings before the dialog is
		// first shown.
		updateEnabling();

	} // end constructor

	@Override
	protected void setDefaultFocus()
	{
		btnPacketCollector.requestFocus();
	}

	//
	// updateEnabling based on EmbeddedDB settings
	//
	private void updateEnabling()
	{
		boolean isEnabled = false;
		
		SnifferProviderSettings sps = EmbeddedDB.getInstance().getSnifferProviderSettings();
		// Any connection type other than the DISABLED type turns on the VoIP calls and RTP
		// endpoints buttons. The other buttons are never touched here.
		isEnabled = sps.getClientConnectionType() != SnifferClientConnectionType.DISABLED.getType();
		
		btnVoIPCalls.setEnabled(isEnabled);
		btnRtpEndpoints.setEnabled(isEnabled);
	}
	//
	// TRKeyListener
	//

	@Override
	public void trKeyPressed(TRKeyEvent ne)
	{
		// Select acts on the focused button. If none of the listed buttons has focus, the key does
		// nothing.
		if (ne.isSelectKey())
		{
			if (btnPacketCollector.hasFocus())
			{
				// Each sub-dialog is owned by this dialog's own owner, cast back to the Frame the
				// constructor received.
				PacketCollectorSettingsDlg dlg = new PacketCollectorSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
				// Only this branch re-reads the settings, so the two dependent buttons follow
				// whatever connection type is stored once the packet collector dialog returns.
				updateEnabling();
			}
			else if (btnVoIPCalls.hasFocus()) {
				VoIPCallSettingsDlg dlg = new VoIPCallSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			}
			else if (btnRtpEndpoints.hasFocus()) {
				RtpEndpointSettingsDlg dlg = new RtpEndpointSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			} 
			else if (btnRtpStreams.hasFocus()) {
				RtpStreamServiceSettingsDlg dlg = new RtpStreamServiceSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			}
			else if (btnTaitVrp.hasFocus()) {
				VrpServiceSettingsDlg dlg = new VrpServiceSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			}
			else if (btnSipServer.hasFocus()) {
				SipMediaServerSettingsDlg dlg = new SipMediaServerSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			}
			else if (btnRtspServer.hasFocus()) {
				RtspMediaServerSettingsDlg dlg = new RtspMediaServerSettingsDlg((Frame)getOwner());
				dlg.setVisible(true);
			}
			else if (btnReturn.hasFocus()) 
			{
				// Return closes this dialog without opening anything.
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
	} // end public void trKeyPressed(TRKeyEvent ne)
}
