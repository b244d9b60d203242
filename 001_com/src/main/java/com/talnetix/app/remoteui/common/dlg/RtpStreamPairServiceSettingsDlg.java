/*
 * A form dialog for RTP stream pair service settings: an IP address chosen from those an
 * InetSettings object lists, transmit and receive UDP ports, a VoX timeout from 2 to 15, and three
 * optional payload types. loadSettings fills the address list and the fields from a settings
 * object. getSettings builds a fresh settings object from the fields, with -1 for empty payload
 * fields. handleOKButton requires both ports and checks every field on a scratch object. It stops
 * at the first failure, and only a fully valid form reaches the superclass OK handling.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RtpStreamPairServiceSettingsDlg extends TalnetixFormDlg
{	private static final long serialVersionUID = 2673172815331096914L;

	/**
	 * Created empty in init; loadSettings then replaces its model with the addresses from
	 * InetSettings.
	 */
	private JComboBox cboIpAddress;
	private IntegerField txtTxUdpPort;
	private IntegerField txtRxUdpPort; 
	private JComboBox txtVoXTimeout;
	private IntegerField txtEventsPayload;
	private IntegerField txtNamedEventPayload;
	private IntegerField txtToneEventPayload;

	/**
	 *  Constructor for new stream pair service settings
	 * 
	 * @param owner
	 * @param is	Network settings providing the selectable IP addresses
	 */
	public RtpStreamPairServiceSettingsDlg(JFrame owner, InetSettings is)
	{	super(	owner, 
				true, 
				Messages.getString("RtpStreamPairServiceSettingEditDlg.RTP_stream_pair_service_settings"));
		init();
		// A new service starts from a default-constructed settings object, still offering the
		// addresses from the given InetSettings.
		loadSettings(is, new RtpStreamPairServiceSettings());
	}

	/**
	 *  Constructor for existing stream pair service settings
	 * 
	 * @param owner
	 * @param is	Network settings providing the selectable IP addresses
	 * @param rss	Existing stream pair service settings
	 */
	public RtpStreamPairServiceSettingsDlg(JFrame owner, InetSettings is, RtpStreamPairServiceSettings rss)
	{	super(	owner, 
				true, 
				Messages.getString("RtpStreamPairServiceSettingEditDlg.RTP_stream_pair_service_settings"));
		init();
		loadSettings(is, rss);
	}

	public RtpStreamPairServiceSettings getSettings()
	{	RtpStreamPairServiceSettings rss = new RtpStreamPairServiceSettings();
		// With an empty address list nothing is selected, getSelectedItem returns null, and this
		// call throws NullPointerException.
		rss.setIpAddress(cboIpAddress.getSelectedItem().toString());
		// Ports are stored as trimmed text, and an empty field is passed on as an empty string,
		// not null.
		rss.setTxUdpPort(txtTxUdpPort.getText().trim());
		rss.setRxUdpPort(txtRxUdpPort.getText().trim());
		rss.setVoxTimeout(Integer.parseInt((String) txtVoXTimeout.getSelectedItem()));

		// The text is trimmed before the empty check, so a field holding only spaces counts as
		// empty and gives -1.
		String value = txtEventsPayload.getText().trim(); 
		if (value != null && value.length() != 0)
		{	rss.setEventsPayloadType(txtEventsPayload.getIntValue());
		}	
		else
		{	rss.setEventsPayloadType(-1);
		}

		value =txtNamedEventPayload.getText().trim(); 
		if (value != null && value.length() != 0)
		{	rss.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
		}	
		else
		{	rss.setNamedEventPayloadType(-1);
		}

		value = txtToneEventPayload.getText().trim(); 
		if (value != null && value.length() != 0)
		{	rss.setToneEventPayloadType(txtToneEventPayload.getIntValue());
		}	
		else
		{	rss.setToneEventPayloadType(-1);
		}

		return rss;
	}

	private void init() 
	{	cboIpAddress = new JComboBox();
		txtTxUdpPort = new IntegerField(5);
		txtRxUdpPort = new IntegerField(5);
		txtEventsPayload = new IntegerField(3);
		txtNamedEventPayload = new IntegerField(3);
		txtToneEventPayload = new IntegerField(3);

		// These strings are the only values getSettings can parse, so a stored timeout must be 2
		// to 15 to show as selected.
		String[] voxTiemouts = {"2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
		txtVoXTimeout = new JComboBox(voxTiemouts);

		setColumns(2);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.IP_address", 			cboIpAddress);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.Tx_UDP_port", 			txtTxUdpPort);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.Rx_UDP_port", 			txtRxUdpPort);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.VoX_timeout", 			txtVoXTimeout);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.Events_payload", 		txtEventsPayload);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.Named_event_payload", 	txtNamedEventPayload);
		addComponentLine("RtpStreamPairServiceSettingEditDlg.Tone_event_payload",  	txtToneEventPayload);

		addOKAndCancelButtons();
		finishedAddingComponents(false);
		// Keep this after finishedAddingComponents so that no size set there replaces the fixed
		// one.
		this.setSize(395, 320); // Fixed size instead of the recommended one
	}

	private void loadSettings(InetSettings is, RtpStreamPairServiceSettings rss) 
	{	cboIpAddress.setModel(new DefaultComboBoxModel(is.getAllIPAddresses()));
		cboIpAddress.setSelectedItem(rss.getIpAddress());
		txtTxUdpPort.setText(rss.getTxUdpPort());
		txtRxUdpPort.setText(rss.getRxUdpPort());
		// The timeout is converted to its string form to match a combo item. An unmatched value
		// leaves the current selection in place.
		txtVoXTimeout.setSelectedItem(""+rss.getVoxTimeout());
		// A negative payload type shows as an empty field, which getSettings maps back to -1.
		if (rss.getEventsPayloadType() < 0)
		{	txtEventsPayload.setText("");
		}	
		else
		{	txtEventsPayload.setIntValue(rss.getEventsPayloadType());
		}	
		if (rss.getNamedEventPayloadType() < 0)
		{	txtNamedEventPayload.setText("");
		}
		else
		{	txtNamedEventPayload.setIntValue(rss.getNamedEventPayloadType());
		}	
		if (rss.getToneEventPayloadType() < 0)
		{	txtToneEventPayload.setText("");
		}	
		else
		{	txtToneEventPayload.setIntValue(rss.getToneEventPayloadType());
		}	
	}	

	/**
	 * Each port is checked twice: first that it is present, then by its setter. This gives a
	 * missing port and a malformed port different messages. The payload fields are optional. Every
	 * failure shows an error, focuses the field and returns before the superclass handler.
	 */
	@Override
	protected void handleOKButton()
	{	RtpStreamPairServiceSettings rss = new RtpStreamPairServiceSettings();

		String port = txtTxUdpPort.getText();
		// Both ports are required here. An empty Tx field is rejected before any parsing is tried.
		if (port == null || port.length() == 0)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpStreamPairServiceSettingEditDlg.Specify_Tx_port_message"), 
					Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtTxUdpPort.requestFocusInWindow();	
			return;
		}	
		try
		{	rss.setTxUdpPort(txtTxUdpPort.getText());
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_Tx_port_message"), 
					Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtTxUdpPort.requestFocusInWindow();
			return;
		}

		// The same two-step check as Tx, with its own messages and focus target.
		port = txtRxUdpPort.getText();
		if (port == null || port.length() == 0)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpStreamPairServiceSettingEditDlg.Specify_Rx_port_message"), 
					Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtRxUdpPort.requestFocusInWindow();	
			return;
		}	
		try
		{	rss.setRxUdpPort(txtRxUdpPort.getText());
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_Rx_port_message"), 
					Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtRxUdpPort.requestFocusInWindow();	
			return;
		}


		// The text is not trimmed here, so spaces alone count as non-empty and go to getIntValue.
		// Any IllegalArgumentException it throws is reported as an invalid payload.
		String value = txtEventsPayload.getText();
		try
		{	if (value != null && value.length() != 0)
		{	rss.setEventsPayloadType(txtEventsPayload.getIntValue());
		}	
		else
		{	rss.setEventsPayloadType(-1);
		}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
				Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"), 
				Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"), 
				JOptionPane.ERROR_MESSAGE);
			txtEventsPayload.requestFocusInWindow();
			return;
		}

		value = txtNamedEventPayload.getText(); 
		try
		{	if (value != null && value.length() != 0)
		{	rss.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
		}	
		else
		{	rss.setNamedEventPayloadType(-1);
		}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
				   Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"), 
				   Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"), 
				   JOptionPane.ERROR_MESSAGE);
			txtNamedEventPayload.requestFocusInWindow();
			return;
		}

		value = txtToneEventPayload.getText();
		try
		{	if (value != null && value.length() != 0)
		{	rss.setToneEventPayloadType(txtToneEventPayload.getIntValue());
		}	
		else
		{	rss.setToneEventPayloadType(-1);
		}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
				Messages.getString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_message"), 
				Messages.getTitleString("RtpStreamPairServiceSettingEditDlg.Invalid_payload_title"), 
				JOptionPane.ERROR_MESSAGE);
			txtToneEventPayload.requestFocusInWindow();
			return;
		}

		// Reached only after both ports and all three payload fields have passed.
		super.handleOKButton();
	}	

}
