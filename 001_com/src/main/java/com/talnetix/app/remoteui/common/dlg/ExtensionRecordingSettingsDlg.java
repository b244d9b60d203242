/*
 * Creates or edits one extension's recording policy: extension, description, monitoring flag, ROD
 * mode, and optional phone keys for starting and stopping recording. The constructors build the
 * form in init, load default or given settings, then call updateGreying, which enables the
 * phone-key controls based on the chosen ROD mode and the allow checkbox. The combo box and the
 * checkbox both call updateGreying on every change, so these rules hold while the user edits.
 * handleOKButton rejects a blank extension, or a form getExtensionSettings cannot convert, before
 * the base class accepts. Callers read getExtensionSettings afterwards.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.LimitedField;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExtensionRecordingSettingsDlg extends TalnetixFormDlg
{
	private static final long serialVersionUID = 4065978992450649827L;

	private JTextField txtExtension;

	private JTextField txtDescription;

	private JCheckBox chkEnableMonitoring;

	private JComboBox cboRodMode;

	private JCheckBox chkAllowPhoneKey;

	private LimitedField txtStartPhoneKey;

	private LimitedField txtStopPhoneKey;

	private JLabel lblAllowPhoneKey;

	private JLabel lblStartPhoneKey;

	private JLabel lblStopPhoneKey;

	public ExtensionRecordingSettingsDlg(JFrame owner)
	{
		super(owner, true, Messages.getString("ExtensionRecordingSettingsDlg.AddPolicy")); //$NON-NLS-1$
		init();
		loadSettings(new ExtensionRecordingSettings());
		// The checkbox listener fires only when its state changes during loadSettings, so this
		// explicit call makes sure the phone-key controls match the loaded settings.
		updateGreying();
	}

	public ExtensionRecordingSettingsDlg(JFrame owner, ExtensionRecordingSettings settings)
	{
		super(owner, true, Messages.getString("ExtensionRecordingSettingsDlg.EditPolicy")); //$NON-NLS-1$
		init();
		loadSettings(settings);
		updateGreying();
	}

	private void init()
	{
		txtExtension = new JTextField();
		txtDescription = new JTextField();
		chkEnableMonitoring = new JCheckBox();
		// The items are the ROD mode names in getNames order. updateGreying tests them by index,
		// and getExtensionSettings maps the chosen name back through RODModeType.lookup.
		cboRodMode = new JComboBox(RODModeType.getNames());
		cboRodMode.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateGreying();
			}
		});
		lblAllowPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.AllowRodPhoneKey")); //$NON-NLS-1$
		chkAllowPhoneKey = new JCheckBox();
		chkAllowPhoneKey.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				updateGreying();
			}
		});
		lblStartPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.StartRecordingPhoneKey")); //$NON-NLS-1$
		txtStartPhoneKey = new LimitedField(3, "[0-9\\*#]"); //$NON-NLS-1$
		lblStopPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.StopRecordingPhoneKey")); //$NON-NLS-1$
		txtStopPhoneKey = new LimitedField(3, "[0-9\\*#]"); //$NON-NLS-1$

		setColumns(2);
		addComponentLine("ExtensionSettingDlg.Extension", txtExtension); //$NON-NLS-1$
		addComponentLine("ExtensionSettingDlg.Description", txtDescription); //$NON-NLS-1$
		addComponentLine("ExtensionSettingDlg.EnableMonitoring", chkEnableMonitoring); //$NON-NLS-1$
		addComponentLine("ExtensionSettingDlg.RODMode", cboRodMode); //$NON-NLS-1$
		addComponentLine(lblAllowPhoneKey, chkAllowPhoneKey);
		addComponentLine(lblStartPhoneKey, txtStartPhoneKey);
		addComponentLine(lblStopPhoneKey, txtStopPhoneKey);

		// Add buttons:
		addOKAndCancelButtons();

		finishedAddingComponents(false);
	}

	private void loadSettings(ExtensionRecordingSettings settings)
	{
		txtExtension.setText(settings.getExtension());
		txtDescription.setText(settings.getDescription());
		chkEnableMonitoring.setSelected(settings.isMonitoringEnabled());
		// Selects by the mode's toString, which must equal one of the names from getNames; on this
		// non-editable combo box, any other string leaves the selection unchanged.
		cboRodMode.setSelectedItem(settings.getRodMode().toString());
		chkAllowPhoneKey.setSelected(settings.isEnablePhoneKeys());
		txtStartPhoneKey.setText(settings.getStartRecordingPhoneKey());
		txtStopPhoneKey.setText(settings.getStopRecordingPhoneKey());
	}

	private void updateGreying()
	{
		// getSelectedIndex gives -1 when nothing is selected, which falls into the enabled branch
		// below.
		int rmtIdx = cboRodMode.getSelectedIndex();
		
		// Phone keys are unavailable for the first and fourth ROD modes
		if (rmtIdx == 0 || rmtIdx == 3)
		{
			// Clearing the box here also clears the stored choice, so getExtensionSettings reports
			// phone keys as off for these modes even if the loaded settings had them on. This
			// setSelected fires the item listener once and re-enters this method, which then stops
			// because the box is already clear.
			chkAllowPhoneKey.setSelected(false);
			chkAllowPhoneKey.setEnabled(false);
			lblStartPhoneKey.setEnabled(false);
			txtStartPhoneKey.setEnabled(false);
			lblStopPhoneKey.setEnabled(false);
			txtStopPhoneKey.setEnabled(false);
		}

		else
		{
			chkAllowPhoneKey.setEnabled(true);
			// When the mode allows keys, the key labels and fields follow the checkbox. For
			// example, index 1 with the box clear enables the checkbox but greys both key rows.
			lblStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
			txtStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
			lblStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
			txtStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
		}
	}
		
	protected void handleOKButton()
	{
		// An all-spaces extension counts as blank. Returning skips super.handleOKButton, so the
		// dialog stays open.
		if (0 == "".compareTo(txtExtension.getText().trim()))
		{
			JOptionPane.showMessageDialog(getParent(), Messages.getString("ExtensionSettingDlg.Invalid_extension_message"), Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		try
		{
			// This is a trial conversion whose result is dropped. Any IllegalArgumentException it
			// throws reports the same invalid-extension message.
			getExtensionSettings();
		}
		catch (IllegalArgumentException e)
		{
			JOptionPane.showMessageDialog(getParent(), Messages.getString("ExtensionSettingDlg.Invalid_extension_message"), Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		super.handleOKButton();
	}

	public ExtensionRecordingSettings getExtensionSettings()
	{
		ExtensionRecordingSettings settings = new ExtensionRecordingSettings();

		settings.setExtension(new String(txtExtension.getText()));
		settings.setDescription(new String(txtDescription.getText()));
		settings.setMonitoringEnabled(chkEnableMonitoring.isSelected());
		// Maps the displayed name back to a mode value, the reverse of the toString used in
		// loadSettings.
		settings.setRodMode(RODModeType.lookup((String) cboRodMode.getSelectedItem()));
		settings.setEnablePhoneKeys(chkAllowPhoneKey.isSelected());
		// The key texts are stored even while their fields are disabled, alongside the enable flag
		// from the line above.
		settings.setStartRecordingPhoneKey(new String(txtStartPhoneKey.getText()));
		settings.setStopRecordingPhoneKey(new String(txtStopPhoneKey.getText()));

		return settings;
	}
}
