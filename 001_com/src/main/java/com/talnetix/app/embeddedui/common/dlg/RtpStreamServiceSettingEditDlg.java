/*
 * Shows an editable form for one RTP stream service entry and writes the validated field values
 * back into the settings object passed to the constructor. The constructor builds the labelled
 * fields, the buttons and the keypad tab order, then fills the fields from that object through
 * retrieveSettings. All input arrives through trKeyPressed: up, down and menu keys move focus, and
 * the select key acts on whichever button has focus. After the dialog is shown, the caller reads
 * isOkSelected or isRemoveSelected and, after OK, takes the updated object from
 * getRtpStreamServiceSettings.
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
import com.talnetix.base.settings.RtpStreamServiceSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RtpStreamServiceSettingEditDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = -201146613629713956L;

	private JLabel lblIpAddress;
	private JLabel lblUdpPort;
	private JLabel lblMulticastAddress;
	private JLabel lblVoXTimeout;
	private JLabel lblEventsPayload;
	private JLabel lblNamedEventPayload;
	private JLabel lblToneEventPayload;
	private JLabel lblRtpType;

	private SwTextField txtIpAddress;
	private SwAnyNumberField txtUdpPort;
	private SwIPAddress txtMuticastAddress;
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
	 * Both flags stay false unless the select key is pressed on OK (after every check passes) or
	 * on Remove, so closing any other way reads as a cancel.
	 */
	private boolean okSelected;
	private boolean removeSelected;
	
	/**
	 * The object the constructor was given; OK writes into it field by field rather than into a
	 * new instance, and the getter hands back this same reference.
	 */
	private RtpStreamServiceSettings rss;

	/**
	 * When addMode is false the dialog also offers a Remove button; the form fields are the same
	 * in both modes.
	 */
	public RtpStreamServiceSettingEditDlg(Dialog owner, RtpStreamServiceSettings rss, boolean addMode) {
		super(owner, Messages.getTitleString("RtpStreamServiceSettingEditDlg.RTP_stream_service_settings"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(400, 340);

		this.rss = rss;
		
		lblIpAddress = LabelGenerator.createJHeading(Messages
				.getString("RtpStreamServiceSettingEditDlg.IP_address"));
		txtIpAddress = new SwTextField(EmbedConstants.getIP_ADDRESSES());

		lblUdpPort = LabelGenerator.createJHeading(Messages
				.getString("RtpStreamServiceSettingEditDlg.UDP_port"));
		txtUdpPort = new SwAnyNumberField(5);
		txtUdpPort.setClearOnFirstkeyStroke(true);

		lblMulticastAddress = LabelGenerator.createJHeading(Messages.getString("RtpStreamServiceSettingEditDlg.Multicast_address"));
		txtMuticastAddress = new SwIPAddress();
		txtMuticastAddress.setClearOnFirstKeystroke(true);

		lblVoXTimeout = LabelGenerator.createJHeading(Messages.getString("RtpStreamServiceSettingEditDlg.VoX_timeout"));
		txtVoXTimeout = new SwTextField(EmbedConstants.getVOX_TIMEOUT());
		txtVoXTimeout.setNumberKeySize(2);
		
		lblRtpType = LabelGenerator.createJHeading(Messages
				.getString("RtpStreamServiceSettingEditDlg.Rtp_type"));
		lblRtpType.setFocusable(false);
		txtRtpType = new SwTextField(EmbedConstants.getRTP_TYPE());

		lblEventsPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamServiceSettingEditDlg.Events_payload"));
		txtEventsPayload = new SwAnyNumberField(3);
		txtEventsPayload.setClearOnFirstkeyStroke(true);

		lblNamedEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamServiceSettingEditDlg.Named_event_payload"));
		txtNamedEventPayload = new SwAnyNumberField(3);
		txtNamedEventPayload.setClearOnFirstkeyStroke(true);

		lblToneEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpStreamServiceSettingEditDlg.Tone_event_payload"));
		txtToneEventPayload = new SwAnyNumberField(3);
		txtToneEventPayload.setClearOnFirstkeyStroke(true);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);

		// ip address
		paramsPanel.addComponentLine(lblIpAddress, txtIpAddress);
		// udp port
		paramsPanel.addComponentLine(lblUdpPort, txtUdpPort);
		// Muticast address
		paramsPanel.addComponentLine(lblMulticastAddress, txtMuticastAddress);
		// vox timeout
		paramsPanel.addComponentLine(lblVoXTimeout, txtVoXTimeout);
		// RTP type
		paramsPanel.addComponentLine(lblRtpType, txtRtpType);
		
		// events payload type
		paramsPanel.addComponentLine(lblEventsPayload, txtEventsPayload);
		// named event payload type
		paramsPanel.addComponentLine(lblNamedEventPayload, txtNamedEventPayload);
		// tone event payload type
		paramsPanel.addComponentLine(lblToneEventPayload, txtToneEventPayload);
		

		paramsPanel.finishedAddingComponents(true);

		getContentPane().add(paramsPanel, BorderLayout.CENTER);

		// In add mode btnRemove stays null, which is why it is added to the panel and tab order
		// only in edit mode and is null-checked in trKeyPressed.
		if ( addMode == false ) {
			btnRemove = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.Remove"));
			btnRemove.setPreferredSize(new Dimension(90, 25));
		} else btnRemove = null;
		
		btnOk = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		btnCancel = new SwButton(Messages.getString("RtpStreamServiceSettingEditDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		if ( addMode == false ) buttonPanel.add(btnRemove);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// The order of additions sets the up and down key order; the multicast address is four
		// separate stops, one per octet field, so focus walks through each octet.
		tabSequence = new TabSequence();
		tabSequence.add(txtIpAddress);
		tabSequence.add(txtUdpPort);
		tabSequence.add(txtMuticastAddress.getIP1());
		tabSequence.add(txtMuticastAddress.getIP2());
		tabSequence.add(txtMuticastAddress.getIP3());
		tabSequence.add(txtMuticastAddress.getIP4());
		tabSequence.add(txtVoXTimeout);
		tabSequence.add(txtRtpType);
		tabSequence.add(txtEventsPayload);
		tabSequence.add(txtNamedEventPayload);
		tabSequence.add(txtToneEventPayload);
		if ( addMode == false ) tabSequence.add(btnRemove);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		okSelected = false;
		removeSelected = false;
		
		// Runs last, after every field exists, because it writes into all of them.
		retrieveSettings();
	}

	protected void setDefaultFocus() {
		txtIpAddress.requestFocusInWindow();
	}

	/**
	 * On OK the fields are checked and stored in a fixed order: IP address, port, multicast
	 * address, VoX timeout and RTP type, then the three payloads. The first failure shows an error
	 * box, puts focus on the offending field and returns with the dialog still open. Values stored
	 * before that failure stay in rss, but okSelected stays false.
	 */
	public void trKeyPressed(TRKeyEvent ne) {
		if ( ne.isSelectKey() == true ) {
			if ( btnOk.hasFocus() ) {
				// The IP address is stored without any check in this method.
				rss.setIpAddress(txtIpAddress.getDisplayText());
				String value = txtUdpPort.getText();
				// A blank port is rejected here with its own message, before setUdpPort is tried.
				if ( value == null || value.length() == 0 ) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamServiceSettingEditDlg.Specify_port_message"));
					errorDlg.setVisible(true);
					txtUdpPort.requestFocusInWindow();
					return;
				}
				try {
					// setUdpPort signals a rejected port with IllegalArgumentException, which is
					// turned into the invalid-port message.
					rss.setUdpPort(txtUdpPort.getText());
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_port_title"));
					errorDlg.setMessage(Messages.getString("RtpStreamServiceSettingEditDlg.Invalid_port_message"));
					errorDlg.setVisible(true);
					txtUdpPort.requestFocusInWindow();
					return;
				}
				value = txtMuticastAddress.getIP();
				try {
					// An all-zero address means no multicast address, and rss stores null. This is
					// the counterpart of retrieveSettings leaving the field untouched when the
					// stored value is null.
					if (value.compareTo("0.0.0.0") == 0) {
						rss.setMulticastAddress(null);
					} else {
						try {
							InetAddress ia = InetAddress.getByName(value);
							if (ia.isMulticastAddress() == false) {
								MessageOkDlg errorDlg = new MessageOkDlg(this);
								errorDlg.setHeading(Messages
										.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_multicast_address_title"));
								errorDlg.setMessage(Messages
										.getString("RtpStreamServiceSettingEditDlg.Invalid_multicast_address"));
								errorDlg.setVisible(true);
								txtMuticastAddress.getIP1()
										.requestFocusInWindow();
								return;
							}
						} catch (UnknownHostException e) {
							// On this path focus goes back to the first octet and the method
							// returns without showing a message.
							txtMuticastAddress.getIP1().requestFocusInWindow();
							return;
						}
						
						rss.setMulticastAddress(value);
					}
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages
							.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_multicast_address_title"));
					errorDlg.setMessage(Messages
							.getString("RtpStreamServiceSettingEditDlg.Invalid_multicast_address"));
					errorDlg.setVisible(true);
					txtMuticastAddress.getIP1().requestFocusInWindow();
					return;
				}

				// These two fields are stored with no range check or error path in this method.
				rss.setVoxTimeout(txtVoXTimeout.getActualIntValue());
				rss.setRtpType(txtRtpType.getActualIntValue());

				try {
					value = txtEventsPayload.getText();
					// A blank payload field is stored as -1, the same value that retrieveSettings
					// shows as blank. A non-blank value goes through getNumber, and the setter's
					// IllegalArgumentException becomes the invalid-payload message.
					if ( value == null || value.length() == 0 ) {
						rss.setEventsPayloadType(-1);
					} else {
						rss.setEventsPayloadType(txtEventsPayload.getNumber());
					}
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages
							.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages
							.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtEventsPayload.requestFocusInWindow();
					return;
				}
				try {
					value = txtNamedEventPayload.getText();
					if ( value == null || value.length() == 0 ) {
						rss.setNamedEventPayloadType(-1);
					} else {
						rss.setNamedEventPayloadType(txtNamedEventPayload.getNumber());
					}
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages
							.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages
							.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtNamedEventPayload.requestFocusInWindow();
					return;
				}
				try {
					value = txtToneEventPayload.getText();
					if ( value == null || value.length() == 0 ) {
						rss.setToneEventPayloadType(-1);
					} else {
						rss.setToneEventPayloadType(txtToneEventPayload.getNumber());
					}
				} catch (IllegalArgumentException e) {
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages
							.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"));
					errorDlg.setMessage(Messages
							.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"));
					errorDlg.setVisible(true);
					txtToneEventPayload.requestFocusInWindow();
					return;
				}
				
				// Reached only when every check above has passed.
				okSelected = true;
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if ( btnRemove != null && btnRemove.hasFocus() ) {
				removeSelected = true;
				dispose();
			}
		} else if (ne.isUpKey() == true) {
			tabSequence.tabUp();
		} else if (ne.isDownKey() == true) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey() == true) {
			tabSequence.tabToOkCancel();
		}
	}

	public boolean isOkSelected() {
		return this.okSelected;
	}

	public boolean isRemoveSelected() {
		return this.removeSelected;
	}
	
	public RtpStreamServiceSettings getRtpStreamServiceSettings() {
		return this.rss;
	}
	
	/**
	 * Copies rss into the fields, the reverse of the OK path. A null multicast address leaves the
	 * octet fields unset, and a payload type of -1 is shown as an empty field.
	 */
	private void retrieveSettings() {
		txtIpAddress.setTextByText(rss.getIpAddress());
		txtUdpPort.setText(rss.getUdpPort());
		if (rss.getMulticastAddress() != null) {
			txtMuticastAddress.setIP(rss.getMulticastAddress());
		}
		txtVoXTimeout.setTextByValue(rss.getVoxTimeout());
		txtRtpType.setTextByIndex(rss.getRtpType());
		
		if (rss.getEventsPayloadType() != -1) {
			txtEventsPayload.setText(""+rss.getEventsPayloadType());
		} else {
			txtEventsPayload.setText("");
		}
		if (rss.getNamedEventPayloadType() != -1) {
			txtNamedEventPayload.setText(""+rss.getNamedEventPayloadType());
		} else {
			txtNamedEventPayload.setText("");
		}
		if (rss.getToneEventPayloadType() != -1) {
			txtToneEventPayload.setText(""+rss.getToneEventPayloadType());
		} else {
			txtToneEventPayload.setText("");
		}
		
	}

}
