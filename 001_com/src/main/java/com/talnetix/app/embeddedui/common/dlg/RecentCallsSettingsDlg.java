/*
 * Edits the stored recent-calls settings: how often the list updates and how many records it
 * shows. The update period is shown in seconds but stored in milliseconds, so retrieveSettings
 * divides by 1000 and storeSettings multiplies by 1000. Focus moves along a fixed order with the
 * up, down and menu keys, and select on OK stores the settings and closes the dialog, while select
 * on Cancel closes it without storing. focusLost replaces an invalid record count with 50.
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
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecentCallsSettingsDlg
		extends SwDlg
		implements TRKeyListener, FocusListener
{
	private static final long serialVersionUID = 8352474386320691728L;

	// Component controls
	private SwTextField txtUpdatePeriod;
	/**
	 * Its value is checked in focusLost each time it loses focus.
	 */
	private SwAnyNumberField txtRecordsToShow;
	
	// Dialog controls
	private SwButton btnOk;
	private SwButton btnCancel;
	
	// navigation control
	private TabSequence tabSequence;
	
	public RecentCallsSettingsDlg (
		Frame owner)
	{
		super(owner, Messages.getTitleString("RecentCallsSettingsDlg.Recent_Calls_Settings")); //$NON-NLS-1$
		getContentPane().setLayout(new BorderLayout(5,5));		
		setSize(280,160);
		
		// Create recent calls controls
		JLabel lblUpdatePeriod = LabelGenerator.createJHeading(Messages.getString("RecentCallsSettingsDlg.Update_Period")); //$NON-NLS-1$
		lblUpdatePeriod.setFocusable(false);
		this.txtUpdatePeriod = new SwTextField(EmbedConstants.getRECENT_CALLS_UPDATE_PERIOD());
		this.txtUpdatePeriod.setNumberKeySize(2);
		
		JLabel lblRecordsToShow = LabelGenerator.createJHeading(Messages.getString("RecentCallsSettingsDlg.Records_to_Show")); //$NON-NLS-1$
		lblRecordsToShow.setFocusable(false);
		this.txtRecordsToShow = new SwAnyNumberField(3);
		this.txtRecordsToShow.setClearOnFirstkeyStroke(true);
		// Lets focusLost replace an invalid or non-positive count as soon as the user moves away
		// from this field.
		this.txtRecordsToShow.addFocusListener(this);
		
		FormPanel paramsPanel = new FormPanel(
			15,
			15,
			15,
			15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(lblUpdatePeriod, this.txtUpdatePeriod);
		paramsPanel.addComponentLine(lblRecordsToShow,this.txtRecordsToShow);
		paramsPanel.finishedAddingComponents(false);
		getContentPane().add(paramsPanel, BorderLayout.NORTH);
		
		// OK and cancel button panel
		this.btnOk = new SwButton(Messages.getString("RecentCallsSettingsDlg.OK")); //$NON-NLS-1$
		this.btnOk.setPreferredSize(new Dimension(90,25));
		this.btnOk.setOkButton(true);
		this.btnCancel = new SwButton(Messages.getString("RecentCallsSettingsDlg.Cancel")); //$NON-NLS-1$
		this.btnCancel.setPreferredSize(new Dimension(90,25));
		this.btnCancel.setCancelButton(true);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(this.btnOk);
		buttonPanel.add(this.btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		
		// The up and down keys follow this order: update period, records to show, OK, then Cancel.
		this.tabSequence = new TabSequence();
		this.tabSequence.add(this.txtUpdatePeriod);
		this.tabSequence.add(this.txtRecordsToShow);
		this.tabSequence.add(this.btnOk);
		this.tabSequence.add(this.btnCancel);
		
		// Unlike the packet-collector dialog, no enabling step follows here, so both fields are
		// always editable.
		retrieveSettings();	
	}
	
	/**
	 * setDefaultFocus.  
	 */
	@Override
	protected void setDefaultFocus()
	{
		// Starts on the first row of the tab order.
		this.txtUpdatePeriod.requestFocus();
	}
	
	/**
	 * trKeyPressed.
	 * @param ne
	 */
	@Override
	public void trKeyPressed (TRKeyEvent ne) 
	{
		// select confirms or cancels, the other keys move the focus
		if (ne.isSelectKey())
		{
			// Select is ignored while either input field has focus.
			if (this.btnOk.hasFocus())
			{	
				// Stores before dispose, so the values are read while the fields still exist.
				storeSettings();
				dispose();	
			}
			else if (this.btnCancel.hasFocus())
			{
				dispose();				
			}
		}
		else if (ne.isUpKey())
		{
			this.tabSequence.tabUp();
		}
		else if (ne.isDownKey())
		{
			this.tabSequence.tabDown();
		}
		else if (ne.isMenuKey())
		{
			this.tabSequence.tabToOkCancel();
		}
	}
	
	@Override
	public void focusGained(FocusEvent arg0) 
	{
		// We don't have to do anything here
	}

	/**
	 * Falls back to 50 records when the entry is invalid or less than one.
	 */
	@Override
	public void focusLost(FocusEvent arg0) 
	{
		// Fallback record count used whenever the entry cannot be used.
		final int TO_SHOW = 50;
		int recordsToShow = 0;
		
		try
		{
			// If getNumber throws NumberFormatException, the text becomes "50" and the method
			// returns at once, skipping the lower-bound check.
			recordsToShow = this.txtRecordsToShow.getNumber();
		}
		catch (NumberFormatException nfe)
		{
			this.txtRecordsToShow.setText(Integer.toString(TO_SHOW));
			return;
		}
		
		// Only the lower bound is checked here: 0 or -3 becomes 50, while 120 is kept.
		if (recordsToShow < 1)
		{
			this.txtRecordsToShow.setText(Integer.toString(TO_SHOW));			
		}
	}
	
	/**
	 * Initialize controls
	 */
	private void retrieveSettings()
	{
		RecentCallsSettings rcs = EmbeddedDB.getInstance().getRecentCallsSettings();
		// The stored period is in milliseconds and is shown in whole seconds: 30000 shows as 30,
		// and 1500 is cut to 1 by the integer division.
		this.txtUpdatePeriod.setTextByValue((int)(rcs.getUpdatePeriod() / 1000L));
		this.txtRecordsToShow.setText(Integer.toString(rcs.getRecordsToShow()));
	}
	
	/**
	 * Store settings to the database
	 */
	private void storeSettings()
	{
		// The settings are read again from the database, and only these two values are replaced
		// before writing back, so every other value stays as the database returned it.
		RecentCallsSettings rcs = EmbeddedDB.getInstance().getRecentCallsSettings();
		// Converts seconds back to milliseconds, so 30 becomes 30000, using int arithmetic.
		rcs.setUpdatePeriod(this.txtUpdatePeriod.getActualIntValue() * 1000);
		// By this point focusLost has already corrected the count, because focus left the field
		// for the OK button.
		rcs.setRecordsToShow(this.txtRecordsToShow.getNumber());
		EmbeddedDB.getInstance().setRecentCallsSettings(rcs);
	}
}
