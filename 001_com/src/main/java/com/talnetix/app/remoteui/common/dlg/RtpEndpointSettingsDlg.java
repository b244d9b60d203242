/*
 * A form dialog for editing one RTP endpoint: an IP address, transmit and receive ports, a VoX
 * timeout chosen from 2 to 15, and three payload type numbers. loadSettings copies a settings
 * object into the fields and shows a negative payload type as an empty field. getSettings builds a
 * new settings object from the fields and turns empty payload fields back into -1. handleOKButton
 * checks the input on a scratch settings object and returns early on the first bad field. Only
 * when every field passes does the superclass OK handling run. Callers then read the result with
 * getSettings.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.IPFields;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.RtpEndpointSettings;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RtpEndpointSettingsDlg extends TalnetixFormDlg
{	private static final long serialVersionUID = -1521020967024318946L;

	private IPFields txtIpAddress;
	private JTextField txtTxPort;
	private JTextField txtRxPort; 
	private JComboBox txtVoXTimeout;
	private IntegerField txtEventsPayload;
	private IntegerField txtNamedEventPayload;
	private IntegerField txtToneEventPayload;

	/**
	 *  Constructor for new endpoint
	 * 
	 * @param owner
	 */
	public RtpEndpointSettingsDlg(JFrame owner)
	{	super(	owner, 
				true, 
				Messages.getString("RtpEndpointSettingEditDlg.RTP_endpoint_settings"));
		init();
		// A new endpoint starts from a default-constructed settings object.
		loadSettings(new RtpEndpointSettings());
	}
	
	/**
	 *  Constructor for existing endpoint
	 * 
	 * @param owner
	 * @param settings	Existing endpoint settings
	 */
	public RtpEndpointSettingsDlg(JFrame owner, RtpEndpointSettings settings)
	{	super(	owner, 
				true, 
				Messages.getString("RtpEndpointSettingEditDlg.RTP_endpoint_settings"));
		init();
		loadSettings(settings);
	}
	
	public RtpEndpointSettings getSettings()
	{	RtpEndpointSettings res = new RtpEndpointSettings();
		res.setIpAddress(txtIpAddress.getAddress());
		
		String value = txtTxPort.getText(); 
		// An empty port field becomes null rather than an empty string. Non-empty text is trimmed
		// before it is stored.
		if (value != null && value.length() != 0)
		{	 res.setTxPort(value.trim());
		}	
		else
		{	res.setTxPort(null);
		}	
		
		value = txtRxPort.getText(); 
		if (value != null && value.length() != 0)
		{	 res.setRxPort(value.trim());
		}	
		else
		{	res.setRxPort(null);
		}
		
		// The combo items are the strings "2" to "15", so parsing gives a value in that range.
		res.setVoxTimeout(Integer.parseInt((String) txtVoXTimeout.getSelectedItem()));
		
		// An empty payload field maps to -1, the same marker loadSettings turns back into an empty
		// field. For example, "" becomes -1, which is shown again as "".
		value = txtEventsPayload.getText(); 
		if (value != null && value.length() != 0)
		{	res.setEventsPayloadType(txtEventsPayload.getIntValue());
		}	
		else
		{	res.setEventsPayloadType(-1);
		}
		
		value =txtNamedEventPayload.getText(); 
		if (value != null && value.length() != 0)
		{	res.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
		}	
		else
		{	res.setNamedEventPayloadType(-1);
		}
		
		value = txtToneEventPayload.getText(); 
		if (value != null && value.length() != 0)
		{	res.setToneEventPayloadType(txtToneEventPayload.getIntValue());
		}	
		else
		{	res.setToneEventPayloadType(-1);
		}
		
		return res;
	}
	
	private void init() 
	{	txtIpAddress = new IPFields();
		txtTxPort = new JTextField();
		txtRxPort = new JTextField();
		txtEventsPayload = new IntegerField(3);
		txtNamedEventPayload = new IntegerField(3);
		txtToneEventPayload = new IntegerField(3);
		
		String[] voxTiemouts = {"2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
		txtVoXTimeout = new JComboBox(voxTiemouts);
			
		setColumns(2);
		addComponentLine("RtpEndpointSettingEditDlg.IP_address", 		txtIpAddress);
		addComponentLine("RtpEndpointSettingEditDlg.Tx_port", 			txtTxPort);
		addComponentLine("RtpEndpointSettingEditDlg.Rx_port", 			txtRxPort);
		addComponentLine("RtpEndpointSettingEditDlg.VoX_timeout", 		txtVoXTimeout);
		addComponentLine("RtpEndpointSettingEditDlg.Events_payload", 	txtEventsPayload);
		addComponentLine("RtpEndpointSettingEditDlg.Named_event_payload", txtNamedEventPayload);
		addComponentLine("RtpEndpointSettingEditDlg.Tone_event_payload",  txtToneEventPayload);
				
		addOKAndCancelButtons();
		finishedAddingComponents(false);
	}
		
	private void loadSettings(RtpEndpointSettings res) 
	{	txtIpAddress.setAddress(res.getIpAddress()); 
		txtTxPort.setText(res.getTxPort());
		txtRxPort.setText(res.getRxPort());
		// The timeout is converted to a string so it can match a combo item. A value outside 2 to
		// 15 matches nothing, and the current selection stays.
		txtVoXTimeout.setSelectedItem(""+res.getVoxTimeout());
		// A negative payload type means unset, so the field is left blank.
		if (res.getEventsPayloadType() <0)
		{	txtEventsPayload.setText("");
		}	
		else
		{	txtEventsPayload.setIntValue(res.getEventsPayloadType());
		}	
		if (res.getNamedEventPayloadType() < 0)
		{	txtNamedEventPayload.setText("");
		}
		else
		{	txtNamedEventPayload.setIntValue(res.getNamedEventPayloadType());
		}	
		if (res.getToneEventPayloadType() < 0)
		{	txtToneEventPayload.setText("");
		}	
		else
		{	txtToneEventPayload.setIntValue(res.getToneEventPayloadType());
		}	
	}	
		
	/**
	 * Validates by passing each field through the setters of a throwaway settings object and
	 * catching IllegalArgumentException, including subclasses such as NumberFormatException. At
	 * the first failure it shows an error, moves focus to that field and returns, so
	 * super.handleOKButton runs only when every check passes.
	 */
	@Override
	protected void handleOKButton()
	{	RtpEndpointSettings res = new RtpEndpointSettings();
		
		
		String port = txtTxPort.getText();
		try
		{	if (port != null && port.length() != 0)
			{	res.setTxPort(txtTxPort.getText());
			}	
			else
			{	res.setTxPort(null);
			}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Invalid_tx_port_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtTxPort.requestFocusInWindow();
			return;
		}
		
		port = txtRxPort.getText();
		try
		{	if (port != null && port.length() != 0)
			{	res.setRxPort(txtRxPort.getText());
			}	
			else
			{	res.setRxPort(null);
			}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Invalid_rx_port_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtRxPort.requestFocusInWindow();
			return;
		}
		
		// At least one direction must have a port, and a single direction is allowed. For example,
		// Tx "5004" with Rx empty passes this check.
		if (res.getTxPort() == null && res.getRxPort() == null)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Specify_ports_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtTxPort.requestFocusInWindow();
			return;
		}
		
		
		// An empty payload field is accepted as -1. Only non-empty text goes through getIntValue.
		String value = txtEventsPayload.getText();
		try
		{	if (value != null && value.length() != 0)
			{	res.setEventsPayloadType(txtEventsPayload.getIntValue());
			}	
			else
			{	res.setEventsPayloadType(-1);
			}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtEventsPayload.requestFocusInWindow();
			return;
		}
		
		value = txtNamedEventPayload.getText(); 
		try
		{	if (value != null && value.length() != 0)
			{	res.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
			}	
			else
			{	res.setNamedEventPayloadType(-1);
			}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtNamedEventPayload.requestFocusInWindow();
			return;
		}
		
		value = txtToneEventPayload.getText();
		try
		{	if (value != null && value.length() != 0)
			{	res.setToneEventPayloadType(txtToneEventPayload.getIntValue());
			}	
			else
			{	res.setToneEventPayloadType(-1);
			}
		}
		catch(IllegalArgumentException e)
		{	JOptionPane.showMessageDialog(getParent(),
					Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title"), 
					JOptionPane.ERROR_MESSAGE);
			txtToneEventPayload.requestFocusInWindow();
			return;
		}
		
		// Reached only after every field has passed its check.
		super.handleOKButton();
	}	

}
