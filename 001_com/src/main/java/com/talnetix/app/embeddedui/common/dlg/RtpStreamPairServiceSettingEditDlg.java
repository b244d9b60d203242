/*
 * Builds a modal form for one RTP stream pair service: the constructor lays out eight labelled
 * fields, the buttons and a key-driven tab sequence, then fills the fields from the given settings
 * object through retrieveSettings. Buttons have no action listeners here; the up, down and menu
 * keys move focus through the tab sequence, and the select key acts on whichever button has focus
 * in trKeyPressed. On OK the fields are checked and written back into that same settings object
 * one at a time, so a failed check leaves the earlier fields already written. The caller reads the
 * outcome afterwards from isOkSelected, isRemoveSelected and getRtpStreamPairServiceSettings.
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
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Add/Edit dialog for a RTP stream pair service settings
 *
 */
public class RtpStreamPairServiceSettingEditDlg extends SwDlg implements TRKeyListener {
	
	private static final long serialVersionUID = 5875749658649750932L;
	
	private JLabel lblIpAddress;
	private JLabel lblTxUdpPort;
	private JLabel lblRxUdpPort;
	private JLabel lblVoXTimeout;
	private JLabel lblEventsPayload;
	private JLabel lblNamedEventPayload;
	private JLabel lblToneEventPayload;
	private JLabel lblRtpType;
	private SwTextField txtIpAddress;
	private SwAnyNumberField txtTxUdpPort;
	private SwAnyNumberField txtRxUdpPort;
	private SwTextField txtVoXTimeout;
	private SwAnyNumberField txtEventsPayload;
	private SwAnyNumberField txtNamedEventPayload;
	private SwAnyNumberField txtToneEventPayload;
	private SwTextField txtRtpType; 
	private SwButton btnRemove;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	/**
	 * Both flags are set only just before dispose, so both stay false when Cancel closes the
	 * dialog or a validation error keeps it open.
	 */
	private boolean okSelected;
	private boolean removeSelected;
	/**
	 * Held by reference: retrieveSettings reads from it and the OK path writes into it, so the
	 * caller gets its result through this same object.
	 */
	private RtpStreamPairServiceSettings rss;

	/**
	 * Construct the add/edit dialog for a RTP stream pair service.
	 * @param owner Parent owner window for the modal dialog.
	 * @param rss RTP stream pair service settings to edit (or default ones if adding).
	 * @param addMode <code>false</code> for edit mode; <code>true</code> for add mode.
	 */
	public RtpStreamPairServiceSettingEditDlg(Dialog owner, RtpStreamPairServiceSettings rss, boolean addMode) {
		super(owner, Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.RTP_stream_pair_service_settings"));
		getContentPane().setLayout(new BorderLayout(5,5));
		setSize(400, 360);
		
		this.rss = rss;
		
		lblIpAddress = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.IP_address"));
		txtIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());
		
		lblTxUdpPort = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Tx_UDP_port"));
		txtTxUdpPort = new SwAnyNumberField(5);
		txtTxUdpPort.setClearOnFirstkeyStroke(true);

		lblRxUdpPort = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Rx_UDP_port"));
		txtRxUdpPort = new SwAnyNumberField(5);
		txtRxUdpPort.setClearOnFirstkeyStroke(true);

		lblVoXTimeout = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.VoX_timeout"));
		txtVoXTimeout = new SwTextField(EmbedConstants.getVOX_TIMEOUT());
		txtVoXTimeout.setNumberKeySize(2);

		lblRtpType = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Rtp_type"));
		lblRtpType.setFocusable(false);
		txtRtpType = new SwTextField(EmbedConstants.getRTP_TYPE());
		
		lblEventsPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Events_payload"));
		txtEventsPayload = new SwAnyNumberField(3);
		txtEventsPayload.setClearOnFirstkeyStroke(true);

		lblNamedEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Named_event_payload"));
		txtNamedEventPayload = new SwAnyNumberField(3);
		txtNamedEventPayload.setClearOnFirstkeyStroke(true);

		lblToneEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamPairServiceSettingEditDlg.Tone_event_payload"));
		txtToneEventPayload = new SwAnyNumberField(3);
		txtToneEventPayload.setClearOnFirstkeyStroke(true);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblIpAddress, txtIpAddress);
		paramsPanel.addComponentLine(lblTxUdpPort, txtTxUdpPort);
		paramsPanel.addComponentLine(lblRxUdpPort, txtRxUdpPort);
		paramsPanel.addComponentLine(lblVoXTimeout, txtVoXTimeout);
		paramsPanel.addComponentLine(lblRtpType, txtRtpType);
		paramsPanel.addComponentLine(lblEventsPayload, txtEventsPayload);
		paramsPanel.addComponentLine(lblNamedEventPayload, txtNamedEventPayload);
		paramsPanel.addComponentLine(lblToneEventPayload, txtToneEventPayload);
		paramsPanel.finishedAddingComponents(true);
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		// Remove button only shown in edit mode
		if (!addMode) {
			btnRemove = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.Remove"));
			btnRemove.setPreferredSize(new Dimension(90,25));
		} else {
			// In add mode the field stays null and the button is never added; trKeyPressed checks
			// for null before asking it for focus.
			btnRemove = null;
		}
		btnOk = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90,25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90,25));
		btnCancel.setCancelButton(true);

		// Setup buttons pane
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		if (!addMode) {
			buttonPanel.add(btnRemove);
		}
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Registers this dialog as its key listener, which is how trKeyPressed receives the select
		// and navigation keys.
		addNavigateListener(this);
		
		// The order follows the form rows, with Remove only in edit mode; tabUp and tabDown in
		// trKeyPressed walk this list.
		tabSequence = new TabSequence();
		tabSequence.add(txtIpAddress);
		tabSequence.add(txtTxUdpPort);
		tabSequence.add(txtRxUdpPort);
		tabSequence.add(txtVoXTimeout);
		tabSequence.add(txtRtpType); 
		tabSequence.add(txtEventsPayload);
		tabSequence.add(txtNamedEventPayload);
		tabSequence.add(txtToneEventPayload);
		if (!addMode)
			tabSequence.add(btnRemove);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		okSelected = false;
		removeSelected = false;
		
		// Must run after every field exists, since it writes into all eight of them.
		retrieveSettings();
		
	}
	
	/**
	 * Focus starts on the IP address, the first entry of the tab sequence.
	 */
	protected void setDefaultFocus() {
		txtIpAddress.requestFocusInWindow();
	}
	
	/**
	 * The OK path checks in form order: IP, Tx port, Rx port, VoX timeout, RTP type, then the
	 * three payload types. The first failure shows a message dialog, moves focus to the bad field
	 * and returns with the dialog still open and okSelected still false.
	 */
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				// The IP address is stored without any check, before the port checks run.
				rss.setIpAddress(txtIpAddress.getDisplayText());
				String value = txtTxUdpPort.getText();
				// An empty port gets its own message before the setter is tried, so the user can
				// tell a missing port from an invalid one.
				if (value == null || value.length() == 0) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Specify_Tx_port_message"));
					errorDlg.setVisible(true);
					txtTxUdpPort.requestFocusInWindow();
					return;
				}
				// An IllegalArgumentException from the setter is shown as an invalid Tx port; the
				// Rx port is only looked at once the Tx port is accepted.
				try {
					rss.setTxUdpPort(txtTxUdpPort.getText());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_Tx_port_message"));
					errorDlg.setVisible(true);
					txtTxUdpPort.requestFocusInWindow();
					return;
				}
				
				value = txtRxUdpPort.getText();
				if (value == null || value.length() == 0) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Specify_Rx_port_message"));
					errorDlg.setVisible(true);
					txtRxUdpPort.requestFocusInWindow();
					return;
				}
				try {
					rss.setRxUdpPort(txtRxUdpPort.getText());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_Rx_port_message"));
					errorDlg.setVisible(true);
					txtRxUdpPort.requestFocusInWindow();
					return;
				}
				// The VoX timeout and RTP type take the actual int value of their fields and have
				// no error path here.
				rss.setVoxTimeout(txtVoXTimeout.getActualIntValue());

				rss.setRtpType(txtRtpType.getActualIntValue());
				
				// An empty payload field is stored as -1, the marker that retrieveSettings turns
				// back into empty text; for example, clearing the field saves -1, and the next
				// time the dialog opens the field is blank again.
				try {
					value = txtEventsPayload.getText();
					if (value == null || value.length() == 0)
						rss.setEventsPayloadType(-1);
					else
						rss.setEventsPayloadType(txtEventsPayload.getNumber());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtEventsPayload.requestFocusInWindow();
					return;
				}
				// Same rule as the events payload: empty becomes -1, and a rejected value shows
				// the shared payload message.
				try {
					value = txtNamedEventPayload.getText();
					if (value == null || value.length() == 0)
						rss.setNamedEventPayloadType(-1);
					else
						rss.setNamedEventPayloadType(txtNamedEventPayload.getNumber());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtNamedEventPayload.requestFocusInWindow();
					return;
				}
				// Same rule again for the tone event payload, the last check before the dialog
				// closes.
				try {
					value = txtToneEventPayload.getText();
					if (value == null || value.length() == 0)
						rss.setToneEventPayloadType(-1);
					else
						rss.setToneEventPayloadType(txtToneEventPayload.getNumber());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtToneEventPayload.requestFocusInWindow();
					return;
				}
				// Reached only when every check above has passed.
				okSelected = true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (btnRemove != null && btnRemove.hasFocus()) {
				removeSelected = true;
				dispose();
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// The menu key hands focus to tabToOkCancel instead of stepping one field.
			tabSequence.tabToOkCancel();
		}
	}
	
	public boolean isOkSelected() {
		return okSelected;
	}

	public boolean isRemoveSelected() {
		return removeSelected;
	}
	
	public RtpStreamPairServiceSettings getRtpStreamPairServiceSettings() {
		return rss;
	}

	private void retrieveSettings() {
		// The three list-backed fields are filled differently: the IP address by text, the VoX
		// timeout by value and the RTP type by index.
		txtIpAddress.setTextByText(rss.getIpAddress());
		txtTxUdpPort.setText(rss.getTxUdpPort());
		txtRxUdpPort.setText(rss.getRxUdpPort());
		txtVoXTimeout.setTextByValue(rss.getVoxTimeout());
		txtRtpType.setTextByIndex(rss.getRtpType());
		// -1 means no payload type set
		if (rss.getEventsPayloadType() != -1)
			txtEventsPayload.setText("" + rss.getEventsPayloadType());
		else
			txtEventsPayload.setText("");
		if (rss.getNamedEventPayloadType() != -1)
			txtNamedEventPayload.setText("" + rss.getNamedEventPayloadType());
		else
			txtNamedEventPayload.setText("");
		if (rss.getToneEventPayloadType() != -1)
			txtToneEventPayload.setText("" + rss.getToneEventPayloadType());
		else
			txtToneEventPayload.setText("");
		
	}
	
}
