/*
 * Modal form dialog for editing one analog channel. It copies the trigger, beep level, DTMF
 * detection, VOX timeout and extension from an AnalogChannelSettings object into controls and
 * returns the edited values through typed getters. Changing the trigger re-runs updateEnabling,
 * which disables the controls that do not apply to that trigger. The apply-all box only reports
 * the user's choice, and nothing here writes back to the settings object.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.TriggerType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AnalogChannelSettingsDlg
	extends TalnetixFormDlg
{
		
    
    private static final long serialVersionUID = -1427315795055008057L;
    
    private JLabel channelLbl;    
	private JComboBox beepLevelCombo;
	private JComboBox triggerTypeCombo;
	private JCheckBox dtmfBox;
	private JComboBox txtVoXTimeout;
	private JTextField extensionField;
	private JCheckBox applyAllBox;
	
	public AnalogChannelSettingsDlg(JFrame owner, com.talnetix.base.settings.AnalogChannelSettings settings)
	{
		super(owner, true, com.talnetix.app.common.property.Messages.getString("AnalogChannelSettingsDlg.EditChannelSettings")); //$NON-NLS-1$
		
		// channel id
		channelLbl = new JLabel(Integer.toString(settings.getId()));
		
		// combo box of beep
		beepLevelCombo = new JComboBox(BeepType.getNames());
		// Beep level and trigger are matched by their toString text against the names in the
		// combos, and they are read back by calling lookup on the selected name.
		beepLevelCombo.setSelectedItem(settings.getBeepLevel().toString());

		// dtmf detection
		dtmfBox = new JCheckBox();
		dtmfBox.setSelected(settings.getDetectDtmf());

		// The allowed VOX timeouts, 2 to 15, are strings so that the combo can match the stored
		// value by its text.
		String [] voxTiemouts = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
        
		//	VOX timeout
		txtVoXTimeout = new JComboBox(voxTiemouts);
    	// A stored timeout outside this list, for example 20, matches no item, so the combo keeps
    	// its first entry and getVoxTimeout reports 2.
    	txtVoXTimeout.setSelectedItem("" +  settings.getVoxTimeout());  //$NON-NLS-1$

    	extensionField = new JTextField(""); //$NON-NLS-1$
    	// A null extension is shown as empty text; getExtension reverses this by returning null
    	// for empty text.
    	if (settings.getExtension() == null)
    		extensionField.setText(""); //$NON-NLS-1$
    	else
    		extensionField.setText(settings.getExtension());
    	
    	applyAllBox = new JCheckBox();
    	applyAllBox.setSelected(false);
    	
    	// Trigger type
		triggerTypeCombo = new JComboBox(TriggerType.getNames());
		// The listener is added before the trigger is preselected because setSelectedItem fires an
		// action event; this way updateEnabling also runs for the initial trigger.
		triggerTypeCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabling();
			}
		});
		
		triggerTypeCombo.setSelectedItem(settings.getTrigger().toString());
		
		// Construct dialog
		addOKAndCancelButtons();
        addComponentLine("AnalogChannelSettingsDlg.Channel", channelLbl); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.trigger", triggerTypeCombo); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.beep", beepLevelCombo); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.dtmf", dtmfBox); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.VOX_timeout", txtVoXTimeout); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.extension", extensionField); //$NON-NLS-1$
        addComponentLine("AnalogChannelView.applyAll", applyAllBox); //$NON-NLS-1$
        		
        // 	pack in 2 columns
    	setColumns(2);
        finishedAddingComponents(false);
	}

	private void updateEnabling()
	{
		// OFF disables beep, DTMF and extension. Each of VOX_1 to VOX_6 also enables the timeout,
		// and every other trigger leaves the timeout disabled. The channel label and the apply-all
		// box are never changed here.
		int trigger = getTriggerType().getType();
		boolean isOff = (trigger == TriggerType.OFF.getType());
		boolean isVox = false;
		
		if (!isOff)
		{	
			isVox = (trigger == TriggerType.VOX_1.getType() 
				|| trigger == TriggerType.VOX_2.getType() 
				|| trigger == TriggerType.VOX_3.getType()
				|| trigger == TriggerType.VOX_4.getType()
				|| trigger == TriggerType.VOX_5.getType()
				|| trigger == TriggerType.VOX_6.getType());
		}
		
		beepLevelCombo.setEnabled(!isOff);
		dtmfBox.setEnabled(!isOff);
		txtVoXTimeout.setEnabled(isVox);
		extensionField.setEnabled(!isOff);
	}
	
	public String getExtension()
	{
		// Only exactly empty text becomes null; a string of spaces is returned as typed.
		if (extensionField.getText().equals("")) //$NON-NLS-1$
			return null;

		return extensionField.getText();
	}
	
	public BeepType getBeepType()
	{
		return BeepType.lookup( (String)beepLevelCombo.getSelectedItem() );
	}
	
	public TriggerType getTriggerType()
	{
		return TriggerType.lookup( (String)triggerTypeCombo.getSelectedItem() );
	}
	
	/** 
	 * 
	 * @return true if DTMF detection is set
	 */
	public boolean isDetectDTMF()
	{
		return dtmfBox.isSelected();
	}
	
	/**
	 * 
	 * @return VOX timeout
	 */
	public int getVoxTimeout()
	{
		return Integer.parseInt((String) txtVoXTimeout.getSelectedItem()); 
	}
		
	public boolean isApplyAll()
	{
		return applyAllBox.isSelected();
	}
}
