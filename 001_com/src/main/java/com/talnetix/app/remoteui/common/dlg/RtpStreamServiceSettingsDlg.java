/*
 * Edits an RTP stream service's settings in a form. init builds the six input fields and the
 * OK/Cancel buttons, loadSettings fills them from a settings object, handleOKButton checks the
 * input, and getSettings reads the fields back into a new settings object. Both constructors run
 * init before loadSettings, because loading writes into the components that init creates. A
 * payload of -1 and a blank payload field stand for each other in both directions: a negative
 * payload loads as a blank field, and a blank field is saved as -1.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RtpStreamServiceSettingsDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = 8323234740420571542L;
	private JComboBox cboIpAddress;
	private IntegerField txtUdpPort;
	private JComboBox txtVoXTimeout;
	private IntegerField txtEventsPayload;
	private IntegerField txtNamedEventPayload;
	private IntegerField txtToneEventPayload; 
	
	public RtpStreamServiceSettingsDlg(JFrame owner, InetSettings is)
	{
		super(owner, true, Messages.getString("RtpStreamServiceSettingEditDlg.RTP_stream_service_settings")); //$NON-NLS-1$
		
		init();
		// With no settings supplied, the form starts from the values of a freshly constructed
		// RtpStreamServiceSettings.
		loadSettings(is, new RtpStreamServiceSettings());
	}
	
	public RtpStreamServiceSettingsDlg(JFrame owner, InetSettings is, RtpStreamServiceSettings rss)
	{
		super(owner, true, Messages.getString("RtpStreamServiceSettingEditDlg.RTP_stream_service_settings")); //$NON-NLS-1$
		
		init();
		loadSettings(is, rss);
	}
	
	public RtpStreamServiceSettings getSettings()
	{
		RtpStreamServiceSettings rss = new RtpStreamServiceSettings();
		
		// getSelectedItem is non-null only when the address list loaded from InetSettings has at
		// least one entry.
		rss.setIpAddress(cboIpAddress.getSelectedItem().toString());
		rss.setUdpPort(txtUdpPort.getText().trim());
		// The combo holds only the strings "2" to "15", so the selection always parses; selecting
		// "7" stores a timeout of 7.
		rss.setVoxTimeout(Integer.parseInt((String)txtVoXTimeout.getSelectedItem()));
		
		// The text is trimmed before the emptiness check, so a field holding only spaces is saved
		// as -1.
		String value = txtEventsPayload.getText().trim();
		if (value != null && value.length() != 0)
		{
			rss.setEventsPayloadType(txtEventsPayload.getIntValue());
		}
		else
		{
			rss.setEventsPayloadType(-1);
		}
		value = txtNamedEventPayload.getText().trim();
		if (value != null && value.length() != 0)
		{
			rss.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
		}
		else
		{
			rss.setNamedEventPayloadType(-1);
		}
		value = txtToneEventPayload.getText().trim();
		if (value != null && value.length() != 0)
		{
			rss.setToneEventPayloadType(txtToneEventPayload.getIntValue());
		}
		else
		{
			rss.setToneEventPayloadType(-1);
		}

		
		return rss;
	}
	
	private void init()
	{
		cboIpAddress = new JComboBox();
		txtUdpPort = new IntegerField(5);
		txtEventsPayload = new IntegerField(3);
		txtNamedEventPayload = new IntegerField(3);
		txtToneEventPayload = new IntegerField(3);
		// These fourteen whole-number timeouts are the only choices, and loadSettings must select
		// one of these exact strings for a stored value to show.
		String[] voxTiemouts = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
		txtVoXTimeout = new JComboBox(voxTiemouts);
		
		setColumns(2);
		addComponentLine("RtpStreamServiceSettingEditDlg.IP_address", cboIpAddress); //$NON-NLS-1$
		addComponentLine("RtpStreamServiceSettingEditDlg.UDP_port", txtUdpPort); //$NON-NLS-1$
		addComponentLine("RtpStreamServiceSettingEditDlg.VoX_timeout", txtVoXTimeout); //$NON-NLS-1$
		addComponentLine("RtpStreamServiceSettingEditDlg.Events_payload", txtEventsPayload); //$NON-NLS-1$
		addComponentLine("RtpStreamServiceSettingEditDlg.Named_event_payload", txtNamedEventPayload); //$NON-NLS-1$
		addComponentLine("RtpStreamServiceSettingEditDlg.Tone_event_payload", txtToneEventPayload); //$NON-NLS-1$
		addOKAndCancelButtons();
		finishedAddingComponents(false);
		
		setSize(355, 320);
	}
	
	private void loadSettings(InetSettings is, RtpStreamServiceSettings rss)
	{
		// The model is rebuilt from every address InetSettings reports and starts with the first
		// address selected; if the stored address is not in the list, this uneditable combo keeps
		// that first address.
		cboIpAddress.setModel(new DefaultComboBoxModel(is.getAllIPAddresses()));
		cboIpAddress.setSelectedItem(rss.getIpAddress());
		txtUdpPort.setText(rss.getUdpPort());
		// The int timeout is made into a string so it can match the combo's string items; a value
		// outside 2..15 matches nothing and leaves "2" selected.
		txtVoXTimeout.setSelectedItem("" + rss.getVoxTimeout()); //$NON-NLS-1$
		if (rss.getEventsPayloadType() < 0)
		{
			txtEventsPayload.setText("");
		}
		else
		{
			txtEventsPayload.setIntValue(rss.getEventsPayloadType());
		}
		if (rss.getNamedEventPayloadType() < 0)
		{
			txtNamedEventPayload.setText("");
		}
		else
		{
			txtNamedEventPayload.setIntValue(rss.getNamedEventPayloadType());
		}
		if (rss.getToneEventPayloadType() < 0)
		{
			txtToneEventPayload.setText("");
		}
		else
		{
			txtToneEventPayload.setIntValue(rss.getToneEventPayloadType());
		}
		
	}
	
	@Override
	protected void handleOKButton()
	{
		// This object exists only so the setters can run their checks; it is discarded, and
		// getSettings later builds the result again from the fields.
		RtpStreamServiceSettings rss = new RtpStreamServiceSettings();
		String port = txtUdpPort.getText();
		// Unlike in getSettings, the text is not trimmed here, so only a field with no characters
		// at all gets this message.
		if (port == null || port.length() == 0)
		{
			
			JOptionPane.showMessageDialog(this.getParent(), Messages.getString("RtpStreamServiceSettingEditDlg.Specify_port_message"), 
					Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_port_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			txtUdpPort.requestFocusInWindow();
			return;
		}
		
		try
		{
			// A port that the settings setter rejects with IllegalArgumentException shows the
			// invalid-port message and keeps focus on the port field.
			rss.setUdpPort(txtUdpPort.getText());
		}
		catch (IllegalArgumentException e)
		{
			
			JOptionPane.showMessageDialog(this.getParent(), Messages.getString("RtpStreamServiceSettingEditDlg.Invalid_port_message"), 
					Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_port_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			txtUdpPort.requestFocusInWindow();
			return;
		}
		
		// If getIntValue throws NumberFormatException, a subclass of IllegalArgumentException, the
		// same handler catches non-numeric text and values the setter rejects.
		String value = txtEventsPayload.getText();
		try
		{
			if (value != null && value.length() != 0)
			{
				rss.setEventsPayloadType(txtEventsPayload.getIntValue());
			}
			else
			{
				rss.setEventsPayloadType(-1);
			}
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(this.getParent(), Messages.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			txtEventsPayload.requestFocusInWindow();
			return;
		}
		value = txtNamedEventPayload.getText();
		try
		{
			if (value != null && value.length() != 0)
			{
				rss.setNamedEventPayloadType(txtNamedEventPayload.getIntValue());
			}
			else
			{
				rss.setNamedEventPayloadType(-1);
			}
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(this.getParent(), Messages.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			txtNamedEventPayload.requestFocusInWindow();
			return;
		}
		value = txtToneEventPayload.getText();
		try
		{
			if (value != null && value.length() != 0)
			{
				rss.setToneEventPayloadType(txtToneEventPayload.getIntValue());
			}
			else
			{
				rss.setToneEventPayloadType(-1);
			}
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(this.getParent(), Messages.getString("RtpStreamServiceSettingEditDlg.Invalid_payload_message"), 
					Messages.getTitleString("RtpStreamServiceSettingEditDlg.Invalid_payload_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			txtToneEventPayload.requestFocusInWindow();
			return;
		}
		// Reached only when the port and all three payloads pass, checked in that order; each
		// failure above returns first with its own message and sets focus on its field.
		super.handleOKButton();
	}

}
