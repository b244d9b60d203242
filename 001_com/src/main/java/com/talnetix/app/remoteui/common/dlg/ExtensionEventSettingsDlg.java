/*
 * Creates or edits one extension's event policy: call-start and call-end events, plus a
 * quiet-extension event with a period. Both constructors build the same form in init, load either
 * default or given settings, then align the period field's enabled state with its checkbox. On OK,
 * handleOKButton rejects a blank extension or a form that getExtensionSettings cannot convert, and
 * only then lets the base class accept. Callers then call getExtensionSettings again to get the
 * settings.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.LimitedField;
import com.talnetix.base.settings.ExtensionEventSettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExtensionEventSettingsDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = 4065978992450648837L;

	private JTextField txtExtension;

	private JCheckBox chkCallStartEvent;
	private JCheckBox chkCallEndEvent;
	
	private JCheckBox chkQuietExtensionEvent;
	private LimitedField txtQuietExtensionPeriod;
	
	public ExtensionEventSettingsDlg(JFrame owner)
	{
		super(owner, true, Messages.getString("ExtensionEventSettingsDlg.AddPolicy")); //$NON-NLS-1$
		init();
		loadSettings(new ExtensionEventSettings());
		// This must follow loadSettings. setSelected fires the item listener only when the state
		// changes, so an unchecked box that stays unchecked would otherwise leave the period field
		// enabled.
		updateGreying();
	}

	public ExtensionEventSettingsDlg(JFrame owner, ExtensionEventSettings settings)
	{
		super(owner, true, Messages.getString("ExtensionEventSettingsDlg.EditPolicy")); //$NON-NLS-1$
		init();
		loadSettings(settings);
		updateGreying();
	}

	private void init()
	{
		txtExtension = new JTextField();

		chkCallStartEvent = new JCheckBox();
		chkCallEndEvent = new JCheckBox();
		
		chkQuietExtensionEvent = new JCheckBox();
		// Keeps the period field enabled only while the quiet-extension box is ticked.
		chkQuietExtensionEvent.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						updateGreying();
					}
				});
		
		txtQuietExtensionPeriod = new LimitedField(4, "[0-9]"); //$NON-NLS-1$
		
		setColumns(2);
		
		addComponentLine("ExtensionEventSettingsDlg.Extension", txtExtension); //$NON-NLS-1$
		addComponentLine("ExtensionEventSettingsDlg.CallStartEvent", chkCallStartEvent); //$NON-NLS-1$
		addComponentLine("ExtensionEventSettingsDlg.CallEndEvent", chkCallEndEvent); //$NON-NLS-1$
		addComponentLine("ExtensionEventSettingsDlg.QuietExtensionEvent", chkQuietExtensionEvent); //$NON-NLS-1$
		addComponentLine("ExtensionEventSettingsDlg.QuietExtensionPeriod", txtQuietExtensionPeriod); //$NON-NLS-1$

		// Add buttons:
		addOKAndCancelButtons();

		finishedAddingComponents(false);

		// Add a bit more width:
		setSize(getWidth() + 50, getHeight());
	}

	private void loadSettings(ExtensionEventSettings settings)
	{
		txtExtension.setText(settings.getExtension());
		chkCallStartEvent.setSelected(settings.isCallStartEvent());
		chkCallEndEvent.setSelected(settings.isCallEndEvent());
		chkQuietExtensionEvent.setSelected(settings.isQuietExtensionEvent());
		// Integer.toString never yields an empty string, so the period field starts with digits
		// that getExtensionSettings can parse back.
		txtQuietExtensionPeriod.setText(Integer.toString(settings.getQuietExtensionPeriod()));
	}

	private void updateGreying()
	{
		if (chkQuietExtensionEvent.isSelected())
			txtQuietExtensionPeriod.setEnabled(true);
		else
			txtQuietExtensionPeriod.setEnabled(false);
	}
	
	public ExtensionEventSettings getExtensionSettings()
	{
		// Each call builds a fresh object from the current controls, so handleOKButton's trial
		// call and the caller's later call get separate objects with the same values.
		ExtensionEventSettings settings = new ExtensionEventSettings();

		settings.setExtension(new String(txtExtension.getText()));
		settings.setCallStartEvent(chkCallStartEvent.isSelected());
		settings.setCallEndEvent(chkCallEndEvent.isSelected());
		settings.setQuietExtensionEvent(chkQuietExtensionEvent.isSelected());
		// Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
		// on an empty or non-numeric period, and handleOKButton catches that. The period is parsed
		// even while its field is disabled.
		settings.setQuietExtensionPeriod(Integer.parseInt(txtQuietExtensionPeriod.getText()));

		return settings;
	}

	protected void handleOKButton()
	{
		// trim makes an all-spaces extension count as blank. Returning skips super.handleOKButton,
		// so the dialog stays open after the message.
		if (0 == "".compareTo(txtExtension.getText().trim()))
		{
			JOptionPane.showMessageDialog(getParent(), Messages.getString("ExtensionSettingDlg.Invalid_extension_message"), Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		try
		{
			// This call only tests whether conversion throws, and its result is dropped. A bad
			// period also produces the invalid-extension message.
			getExtensionSettings();
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(getParent(), Messages.getString("ExtensionSettingDlg.Invalid_extension_message"), Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		super.handleOKButton();
	}
}
