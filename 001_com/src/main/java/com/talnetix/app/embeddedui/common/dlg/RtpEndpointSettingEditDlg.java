/*
 * Shows a form for one RTP endpoint entry. The constructor fills the form from the passed settings
 * object, and selecting OK writes the form back into that same object. Navigation runs entirely
 * through TRKeyListener callbacks: the up and down keys walk a TabSequence built in the same order
 * as the form rows, the menu key jumps to the buttons, and the select key acts on whichever button
 * has focus. After setVisible returns, the caller reads isOkSelected, isRemoveSelected and
 * getRtpEndpointSettings to decide what happens to the entry.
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
import com.talnetix.base.settings.RtpEndpointSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RtpEndpointSettingEditDlg extends SwDlg implements TRKeyListener
{
	private static final long	serialVersionUID	= 766749066384466275L;

	private JLabel		lblIpAddress;
	private JLabel		lblTxPort;
	private JLabel		lblRxPort;
	private JLabel		lblVoXTimeout;
	private JLabel		lblEventsPayload;
	private JLabel		lblNamedEventPayload;
	private JLabel		lblToneEventPayload;
		
	/**
	 * Input widgets, each paired with the label in the same form row and placed at the same
	 * position in the tab sequence.
	 */
	private SwIPAddress			txtIpAddress;
	private SwAnyNumberField	txtTxPort;
	private SwAnyNumberField	txtRxPort;
	private SwTextField			txtVoXTimeout;
	private SwAnyNumberField	txtEventsPayload;
	private SwAnyNumberField	txtNamedEventPayload;
	private SwAnyNumberField	txtToneEventPayload;
	
	/**
	 * Created only when editing an existing entry and left null in add mode, so every later use is
	 * guarded by addMode or a null check.
	 */
	private SwButton	btnRemove;
	private SwButton	btnOk;
	private SwButton	btnCancel;

	private TabSequence tabSequence;
	
	/**
	 * Outcome flags that the caller reads after the dialog closes; each is set just before
	 * dispose.
	 */
	private boolean		okSelected;
	private boolean		removeSelected;
	
	/**
	 * The object being edited. It is both the source for the form and the target of the OK writes,
	 * and getRtpEndpointSettings returns this same reference.
	 */
	private RtpEndpointSettings	res;
	
	/**
	 * With addMode false, a Remove button is added to both the button panel and the tab sequence.
	 * res must be non-null, because retrieveSettings reads it before the constructor returns.
	 */
	public RtpEndpointSettingEditDlg(Dialog owner, RtpEndpointSettings res, boolean addMode)
	{
		super(owner, Messages.getTitleString("RtpEndpointSettingEditDlg.RTP_endpoint_settings")); //$NON-NLS-1$
		
		getContentPane().setLayout(new BorderLayout(5,5));
		
		setSize(400, 280);
		
		this.res = res;

		lblIpAddress = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.IP_address")); //$NON-NLS-1$
		txtIpAddress = new SwIPAddress();
		txtIpAddress.setClearOnFirstKeystroke(true);	
		
		lblTxPort = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.Tx_port")); //$NON-NLS-1$		
		txtTxPort = new SwAnyNumberField(20);		
		txtTxPort.setClearOnFirstkeyStroke( true );
		
		lblRxPort = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.Rx_port")); //$NON-NLS-1$
		txtRxPort = new SwAnyNumberField(20);		
		txtRxPort.setClearOnFirstkeyStroke( true );
		
		lblVoXTimeout = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.VoX_timeout")); //$NON-NLS-1$
		// Unlike the other numeric fields, the VoX timeout is a SwTextField built from
		// EmbedConstants.getVOX_TIMEOUT(). On OK it is read with getActualIntValue and has no
		// error branch of its own.
		txtVoXTimeout = new SwTextField(EmbedConstants.getVOX_TIMEOUT());
		txtVoXTimeout.setNumberKeySize(2);
		
		lblEventsPayload = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.Events_payload")); //$NON-NLS-1$
		txtEventsPayload = new SwAnyNumberField(3);		
		txtEventsPayload.setClearOnFirstkeyStroke( true );

		lblNamedEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.Named_event_payload")); //$NON-NLS-1$
		txtNamedEventPayload = new SwAnyNumberField(3);		
		txtNamedEventPayload.setClearOnFirstkeyStroke( true );
		
		lblToneEventPayload = LabelGenerator.createJHeading(Messages.getString("RtpEndpointSettingEditDlg.Tone_event_payload")); //$NON-NLS-1$
		txtToneEventPayload = new SwAnyNumberField(3);		
		txtToneEventPayload.setClearOnFirstkeyStroke( true );

		FormPanel paramsPanel = new FormPanel( 15, 15, 15, 15 );
		paramsPanel.setColumns( 2 );
		paramsPanel.addComponentLine( lblIpAddress, txtIpAddress );
		paramsPanel.addComponentLine( lblTxPort, txtTxPort );
		paramsPanel.addComponentLine( lblRxPort, txtRxPort );
		paramsPanel.addComponentLine( lblVoXTimeout, txtVoXTimeout );
		paramsPanel.addComponentLine( lblEventsPayload, txtEventsPayload );
		paramsPanel.addComponentLine( lblNamedEventPayload, txtNamedEventPayload );
		paramsPanel.addComponentLine( lblToneEventPayload, txtToneEventPayload );
		paramsPanel.finishedAddingComponents( true );	
		
		getContentPane().add(paramsPanel, BorderLayout.CENTER);
		
		if ( !addMode )
		{
			btnRemove = new SwButton(Messages.getString("RtpEndpointSettingEditDlg.Remove")); //$NON-NLS-1$
			btnRemove.setPreferredSize(new Dimension(90,25));
		}
		else
		{
			btnRemove = null;
		}
		
		btnOk = new SwButton(Messages.getString("RtpEndpointSettingEditDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90,25));
		btnOk.setOkButton( true );

		btnCancel = new SwButton(Messages.getString("RtpEndpointSettingEditDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90,25));
		btnCancel.setCancelButton( true );

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout() );
		if ( !addMode )
		{
			buttonPanel.add(btnRemove);
		}
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);		
		
		// Makes this dialog the receiver of the key events handled in trKeyPressed.
		addNavigateListener( this );

		// The order of the adds below defines up/down navigation: the form rows from top to
		// bottom, then the buttons. The IP address contributes its four parts as separate stops.
		tabSequence = new TabSequence();

		// add components in the sequence
		tabSequence.add( txtIpAddress.getIP1() );
		tabSequence.add( txtIpAddress.getIP2() );
		tabSequence.add( txtIpAddress.getIP3() );
		tabSequence.add( txtIpAddress.getIP4() );
		tabSequence.add( txtTxPort );
		tabSequence.add( txtRxPort );
		tabSequence.add( txtVoXTimeout );
		tabSequence.add( txtEventsPayload );
		tabSequence.add( txtNamedEventPayload );
		tabSequence.add( txtToneEventPayload );
		
		if ( !addMode )
		{
			tabSequence.add( btnRemove );
		}
		tabSequence.add( btnOk );
		tabSequence.add( btnCancel );

		// reset form specific variables
		//
		okSelected		= false;
		removeSelected	= false;
	
		// retrieve settings
		retrieveSettings();		
	}

	/**
	 * Focuses the first IP address part, which is also the first stop in the tab sequence.
	 */
	@Override
	protected void setDefaultFocus()
	{		
		txtIpAddress.getIP1().requestFocusInWindow();
	}

	/**
	 * Selecting OK copies the form into res field by field in display order and stops at the first
	 * failure. On failure it shows an error dialog, focuses the offending field and returns with
	 * the dialog still open. Fields before the failing one are already written into res at that
	 * point. Example: if both port fields are empty, each stores null, then the combined check
	 * fails and focus returns to Tx port.
	 */
	public void trKeyPressed(TRKeyEvent ne)
	{
		if ( ne.isSelectKey() )
		{
			if ( btnOk.hasFocus() )
			{
				res.setIpAddress(txtIpAddress.getIP());
				String value = txtTxPort.getText();
				try
				{
					// An empty port field is stored as null instead of being passed to the setter.
					if (value == null || value.length() == 0)
					{
						res.setTxPort(null);
					}
					else
					{
						res.setTxPort(txtTxPort.getText());
					}
				}
				catch (IllegalArgumentException e)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Invalid_tx_port_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtTxPort.requestFocusInWindow();
					return;
				}
				value = txtRxPort.getText();
				try
				{
					if (value == null || value.length() == 0)
					{
						res.setRxPort(null);
					}
					else
					{
						res.setRxPort(txtRxPort.getText());
					}
				}
				catch (IllegalArgumentException e)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Invalid_rx_port_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtRxPort.requestFocusInWindow();
					return;
				}
				// At least one of the two ports must be given; either one alone passes.
				if (res.getRxPort() == null && res.getTxPort() == null)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_port_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Specify_ports_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtTxPort.requestFocusInWindow();
					return;
				}
				res.setVoxTimeout(txtVoXTimeout.getActualIntValue());
				try
				{
					value = txtEventsPayload.getText();
					// An empty payload field is stored as -1, which retrieveSettings turns back
					// into an empty field. An IllegalArgumentException from getNumber or the
					// setter, including NumberFormatException, is caught below.
					if (value == null || value.length() == 0)
					{
						res.setEventsPayloadType(-1);
					}
					else
					{
						res.setEventsPayloadType(txtEventsPayload.getNumber());
					}
				}
				catch (IllegalArgumentException e)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtEventsPayload.requestFocusInWindow();
					return;
				}
				try
				{
					value = txtNamedEventPayload.getText();
					if (value == null || value.length() == 0)
					{
						res.setNamedEventPayloadType(-1);
					}
					else
					{
						res.setNamedEventPayloadType(txtNamedEventPayload.getNumber());
					}
				}
				catch (IllegalArgumentException e)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtNamedEventPayload.requestFocusInWindow();
					return;
				}
				try
				{
					value = txtToneEventPayload.getText();
					if (value == null || value.length() == 0)
					{
						res.setToneEventPayloadType(-1);
					}
					else
					{
						res.setToneEventPayloadType(txtToneEventPayload.getNumber());
					}
				}
				catch (IllegalArgumentException e)
				{
					MessageOkDlg errorDlg = new MessageOkDlg(this);
					errorDlg.setHeading(Messages.getTitleString("RtpEndpointSettingEditDlg.Invalid_payload_title")); //$NON-NLS-1$
					errorDlg.setMessage(Messages.getString("RtpEndpointSettingEditDlg.Invalid_payload_message")); //$NON-NLS-1$
					errorDlg.setVisible(true);

					txtToneEventPayload.requestFocusInWindow();
					return;
				}				
				// Reached only after every check above has passed.
				okSelected = true;
				dispose();
			}
			else if ( btnCancel.hasFocus() )
			{
				// Cancel leaves both flags false, but any fields written into res by a rejected OK
				// attempt remain there.
				dispose();
			}
			else if ( btnRemove != null && btnRemove.hasFocus() )
			{
				// Remove does not touch res; the list dialog deletes the entry when it sees this
				// flag.
				removeSelected = true;
				dispose();
			}
		}
		else if ( ne.isUpKey() )
		{
			tabSequence.tabUp();
		}
		else if ( ne.isDownKey() )
		{
			tabSequence.tabDown();
		}
		else if ( ne.isMenuKey() )
		{
			// The menu key jumps focus to the button row.
			tabSequence.tabToOkCancel();
		}
	}

	public boolean isOkSelected()
	{
		return okSelected;
	}
	
	public boolean isRemoveSelected()
	{
		return removeSelected;
	}
	
	/**
	 * Returns the same object passed to the constructor, with any OK writes applied.
	 */
	public RtpEndpointSettings getRtpEndpointSettings()
	{
		return res;
	}
	
	/**
	 * Fills the form from res, mapping null ports and -1 payload types to empty text, the reverse
	 * of the OK handling. Example: a payload type of 101 shows as "101", while -1 shows blank.
	 */
	private void retrieveSettings()
	{
		txtIpAddress.setIP(res.getIpAddress());		
		
		if (res.getTxPort() != null)
		{
			txtTxPort.setText(res.getTxPort());
		}
		else
		{
			txtTxPort.setText(new String(""));
		}
		
		if (res.getRxPort() != null)
		{
			txtRxPort.setText(res.getRxPort());
		}
		else
		{
			txtRxPort.setText(new String(""));
		}
		txtVoXTimeout.setTextByValue(res.getVoxTimeout());
			
		if (res.getEventsPayloadType() != -1)
		{
			txtEventsPayload.setText(res.getEventsPayloadType() + "");
		}
		else
		{
			txtEventsPayload.setText("");			
		}

		if (res.getNamedEventPayloadType() != -1)
		{
			txtNamedEventPayload.setText(res.getNamedEventPayloadType() + "");
		}
		else
		{
			txtNamedEventPayload.setText("");			
		}

		if (res.getToneEventPayloadType() != -1)
		{
			txtToneEventPayload.setText(res.getToneEventPayloadType() + "");
		}
		else
		{
			txtToneEventPayload.setText("");			
		}
	}	
}
