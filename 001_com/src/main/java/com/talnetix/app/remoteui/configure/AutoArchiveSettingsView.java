/*
 * Shows and edits the automatic archive settings of a device, and sends them to it when the user
 * applies. setConfig keeps the given AutoArchiveSettings in aas and copies it into the widgets,
 * and the listeners hooked up in the constructor then keep the next archive date and the enabling
 * of the network share fields current. getConfig builds a new settings object from the widgets,
 * handleApply checks it and sends it over the connection, and on success it becomes the stored
 * baseline that handleRestore reloads. setConfig has to run before the tab is shown or any
 * listener fires, because handleTabActive and setNextArchiveDate read aas.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.CheckablePanel;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.BusyException;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Auto Archive Settings view.
 */
public class AutoArchiveSettingsView extends BaseView implements DocumentListener, ItemListener, ChangeListener {
	private JLabel lblArchivePeriod;
	/**
	 * Holds the archive period count; handleApply only accepts values from 1 to 99.
	 */
	private IntegerField txtArchivePeriod = new IntegerField(3);
	private JLabel lblAarchivePeriodType;
	private JComboBox cboArchivePeriodType;
	private JLabel lblNextArchiveDate;
	private JTextField txtNextArchiveDate;
	private JLabel lblAarchiveDeviceType;
	private JComboBox cboArchiveDeviceType;
	private JLabel lblNsType;
	private JComboBox cboNsType;
	private JLabel lblNsPath;
	private JTextField txtNsPath;
	private JLabel lblNsUser;
	private JTextField txtNsUser;
	private JLabel lblNsPassword;
	private JPasswordField txtNsPassword;
	private JLabel lblRemindDiskFull;
	private JComboBox cboNotificationPercentage;
	/**
	 * The archive panel's check box decides whether a next archive date is calculated and whether
	 * any network share field can be enabled.
	 */
	private CheckablePanel archivePanel, reminderPanel;
	private int modelType;
	/**
	 * Settings last loaded by setConfig or last applied successfully; handleRestore reloads the
	 * widgets from them.
	 */
	private AutoArchiveSettings aas;
	private License featureLicense;
	private String hardwareKey;
	private TRProfile trProfile;
	private FormPanel networkSharePanel;

	public AutoArchiveSettingsView(TRLanApplicationControl control) {
		super(control);

		lblArchivePeriod = new JLabel(Messages.getString("AutoArchiveSettingsView.Archive_Period_1"));

		cboArchivePeriodType = new JComboBox(ArchivePeriodType.getNames());
		lblAarchivePeriodType = new JLabel(Messages.getString("AutoArchiveSettingsView.Archive_Period_Type_2"));

		lblNextArchiveDate = new JLabel(Messages.getString("AutoArchiveSettingsView.Next_Archive_Date_2"));
		txtNextArchiveDate = new JTextField();
		txtNextArchiveDate.setText(Messages.getString("AutoArchiveSettingsView.(Next_archive__none_scheduled)_1")); //$NON-NLS-1$
		txtNextArchiveDate.setEditable(false);

		lblAarchiveDeviceType = new JLabel(Messages.getString("AutoArchiveSettingsView.Archive_Device_Type_3"));
		cboArchiveDeviceType = new JComboBox(ArchiveDeviceType.getNames());

		lblNsType = new JLabel(Messages.getString("AutoArchiveSettingsView.NS_Type"));
		cboNsType = new JComboBox(NetworkShareType.getNames());
		lblNsPath = new JLabel(Messages.getString("AutoArchiveSettingsView.NS_Path"));
		txtNsPath = new JTextField();

		lblNsUser = new JLabel(Messages.getString("AutoArchiveSettingsView.NS_User"));
		txtNsUser = new JTextField();

		lblNsPassword = new JLabel(Messages.getString("AutoArchiveSettingsView.NS_Password"));
		txtNsPassword = new JPasswordField();

		/* Build main panels */
		FormPanel archiveForm = new FormPanel();

		archiveForm.setColumns(2);
		archiveForm.addComponentLine(lblArchivePeriod, txtArchivePeriod);
		archiveForm.addComponentLine(lblAarchivePeriodType, cboArchivePeriodType);
		archiveForm.addComponentLine(lblNextArchiveDate, txtNextArchiveDate);
		archiveForm.addComponentLine(lblAarchiveDeviceType, cboArchiveDeviceType);
		archiveForm.finishedAddingComponents(true);

		archivePanel = new CheckablePanel(Messages.getString("AutoArchiveSettingsView.Enable_Auto_Archive_9"), //$NON-NLS-1$
				archiveForm);

		// The network share form sits under the archive form, indented by its left border, and is
		// only made visible when the license allows network archiving.
		networkSharePanel = new FormPanel();
		networkSharePanel.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 20));
		networkSharePanel.setColumns(2);
		networkSharePanel.addComponentLine(lblNsType, cboNsType);
		networkSharePanel.addComponentLine(lblNsPath, txtNsPath);
		networkSharePanel.addComponentLine(lblNsUser, txtNsUser);
		networkSharePanel.addComponentLine(lblNsPassword, txtNsPassword);
		networkSharePanel.finishedAddingComponents(true);

		lblRemindDiskFull = new JLabel(Messages.getString("AutoArchiveSettingsView.Remind_when_disk_is_full_by_%__5"));
		cboNotificationPercentage = new JComboBox();
		// Percentages are kept as strings, so setConfig selects String.valueOf of the stored value
		// and getConfig parses the selection back with Integer.parseInt; a stored value not in
		// this list leaves this uneditable combo's selection unchanged.
		cboNotificationPercentage.addItem("50");
		cboNotificationPercentage.addItem("75");
		cboNotificationPercentage.addItem("90");

		FormPanel reminderForm = new FormPanel();
		reminderForm.addComponentLine(lblRemindDiskFull, cboNotificationPercentage);
		reminderForm.finishedAddingComponents(true);

		reminderPanel = new CheckablePanel(Messages.getString("AutoArchiveSettingsView.Enable_Archive_Reminder_10"), //$NON-NLS-1$
				reminderForm);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(archivePanel);
		contentPanel.add(networkSharePanel);
		// The empty label only separates the archive part from the reminder part.
		contentPanel.add(new JLabel(""));
		contentPanel.add(reminderPanel);

		thePanel.setLayout(new BorderLayout());
		thePanel.add(contentPanel, BorderLayout.NORTH);

		/* Hook up listeners */
		txtArchivePeriod.getDocument().addDocumentListener(this);
		// Changing the period type, device type, share type or the archive check box recalculates
		// the next date and the field enabling; the document listener above does the same on every
		// edit of the period text.
		cboArchivePeriodType.addItemListener(this);
		cboArchiveDeviceType.addItemListener(this);
		cboNsType.addItemListener(this);
		archivePanel.getCheckBox().addItemListener(this);
	}

	/**
	 * Resets both check boxes to the stored settings, so a check box change that was not applied
	 * is dropped when the tab becomes active again.
	 */
	public void handleTabActive() {
		archivePanel.check(aas.isEnableAutoArchive());
		reminderPanel.check(aas.isEnableDiskFullReminder());
	}

	/**
	 * BaseView.allowUpdate calls this. updateEnabling runs last because it reads
	 * archivePanel.isEnabled(), which is set just above.
	 */
	public void enableView(boolean enable) {
		super.enableButtons(enable);
		archivePanel.setEnabled(enable);
		reminderPanel.setEnabled(enable);
		networkSharePanel.setEnabled(enable);
		updateEnabling();
	}
	
	/**
	 * Set the configuration to be displayed in the UI. Network share archiving
	 * is only offered when the feature license is valid for the hardware, not
	 * expired and allows network archiving.
	 */
	public void setConfig(int modelType, AutoArchiveSettings aConfig, License featureLicense, String hardwareKey,
			TRProfile aProfile) {
		this.modelType = modelType;
		this.aas = aConfig;
		this.trProfile = aProfile;
		this.featureLicense = featureLicense;
		this.hardwareKey = hardwareKey;

		// Network share archiving needs a license that matches the hardware key, has not expired
		// and allows network archiving.
		boolean licenseValid = featureLicense.isValidForHardware(hardwareKey) && !featureLicense.isExpired();
		boolean networkArchiveAllowed = (licenseValid && (featureLicense.isNetworkArchiveAllowed()));

		// The stored date is read first because the widget updates below fire listeners, and
		// setNextArchiveDate clears the date in aas whenever the archive box is unchecked.
		Date nextArchive = aas.getNextAutoArchive();

		/* Archive settings */
		txtArchivePeriod.setIntValue(aas.getAutoArchivePeriod());
		// The stored period type is an index into ArchivePeriodType.types, so a value outside that
		// array throws.
		cboArchivePeriodType.setSelectedItem(ArchivePeriodType.types[aas.getArchivePeriodType()].toString());

		// The device list is rebuilt on each load so NETWORK_SHARE is only offered when allowed;
		// each change of selection here fires itemStateChanged.
		cboArchiveDeviceType.removeAllItems();
		cboArchiveDeviceType.addItem(ArchiveDeviceType.CD.toString());
		cboArchiveDeviceType.addItem(ArchiveDeviceType.USB.toString());
		if (networkArchiveAllowed) {
			cboArchiveDeviceType.addItem(ArchiveDeviceType.NETWORK_SHARE.toString());
		}
		// The name comes from the full list of device types. If the stored device is a network
		// share that is no longer allowed, its name is not among the items, so the combo keeps the
		// first item added.
		cboArchiveDeviceType.setSelectedItem(ArchiveDeviceType.getNames()[aas.getDeviceType()]);

		if (networkArchiveAllowed) {
			networkSharePanel.setVisible(true);
		} else {
			networkSharePanel.setVisible(false);
		}

		/* Network share */
		cboNsType.setSelectedItem(NetworkShareType.getNames()[aas.getNsType()]);
		txtNsPath.setText(aas.getNsPath());
		txtNsUser.setText(aas.getNsUserName());
		txtNsPassword.setText(aas.getNsPassword());

		/* Reminder */
		cboNotificationPercentage.setSelectedItem(String.valueOf(aas.getDiskFullReminderPercentage()));

		// Setting the check boxes can fire the check box listener, which recalculates the date or
		// replaces it with the "none scheduled" text.
		archivePanel.check(aas.isEnableAutoArchive());
		reminderPanel.check(aas.isEnableDiskFullReminder());

		// The stored date is shown after the listeners above have run. When no date is stored,
		// the field keeps the text they left in it.
		if (nextArchive != null) {
			/* Set next archive date */
			aas.setNextAutoArchive(nextArchive);
			txtNextArchiveDate.setText(DateTimeFormatter.getPrintableDateFormat().format(nextArchive));
		}

		// allowUpdate below calls enableView(true), which runs updateEnabling again after the
		// panels are enabled.
		updateEnabling();

		allowUpdate(true);
	}

	/**
	 * Get the configuration data from the UI and output it into the type needed
	 * for sending to the TRLan.
	 */
	public AutoArchiveSettings getConfig() {
		// A new object is built each time, so aas is not changed until an apply succeeds.
		AutoArchiveSettings aasTmp = new AutoArchiveSettings();

		/* Archive settings */
		aasTmp.setEnableAutoArchive(archivePanel.isChecked());
		aasTmp.setAutoArchivePeriod(txtArchivePeriod.getIntValue());
		aasTmp
				.setArchivePeriodType(ArchivePeriodType.lookup((String) cboArchivePeriodType.getSelectedItem())
						.getType());
		aasTmp.setDeviceType(ArchiveDeviceType.lookup((String) cboArchiveDeviceType.getSelectedItem()).getType());

		/* Network share */
		aasTmp.setNsType(NetworkShareType.lookup((String) cboNsType.getSelectedItem()).getType());
		aasTmp.setNsPath(txtNsPath.getText());
		aasTmp.setNsUserName(txtNsUser.getText());
		aasTmp.setNsPassword(new String(txtNsPassword.getPassword()));

		if (archivePanel.isChecked()) {
			// The date is recalculated from today and the current period, not taken from the
			// stored settings.
			aasTmp.setNextAutoArchive(calculateArchiveDate());
		} else {
			aasTmp.setNextAutoArchive(null);
		}

		/* Reminder */
		aasTmp.setEnableDiskFullReminder(reminderPanel.isChecked());
		aasTmp.setDiskFullReminderPercentage(Integer.parseInt((String) cboNotificationPercentage.getSelectedItem()));

		return aasTmp;
	}

	/**
	 * All three document events lead to the same step, so any edit of the period text, including
	 * clearing it, refreshes the date.
	 */
	public void changedUpdate(DocumentEvent e) {
		setNextArchiveDate();
	}

	public void insertUpdate(DocumentEvent e) {
		setNextArchiveDate();
	}

	public void removeUpdate(DocumentEvent e) {
		setNextArchiveDate();
	}

	/**
	 * A combo box selection change sends both a deselect and a select event, so this runs twice
	 * for one change.
	 */
	public void itemStateChanged(ItemEvent e) {
		setNextArchiveDate();
		updateEnabling();
	}

	public void stateChanged(ChangeEvent e) {
		setNextArchiveDate();
		updateEnabling();
	}

	/**
	 * BaseView.actionPerformed calls this once for each selected profile. APPLY_FAILED makes it
	 * call handleRestore and stop going through the rest of the profiles. Connection, security and
	 * remote exceptions are passed up to actionPerformed.
	 */
	int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException,
			ConnectionException, RemoteException {
		AutoArchiveSettings aasTmp = getConfig();

		/* AutoArchive Period must be between 1 and 99 */
		if ((aasTmp.getAutoArchivePeriod() <= 99) && (aasTmp.getAutoArchivePeriod() > 0)) {
			try {
				con.getConfigurationService().setAutoArchiveSettings(con.getSecurityKey(), aasTmp);
			} catch (BusyException e) {
				JOptionPane.showMessageDialog(null, Messages.getString("AutoArchiveSettingsView.Operation_failed_machine_busy"), //$NON-NLS-1$
						Messages.getString("AutoArchiveSettingsView.Operation_Failed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return APPLY_FAILED;
			} catch (InvalidSettingsException e) {
				JOptionPane.showMessageDialog(null, StringUtils.printf(Messages.getString("BaseView.CouldNotUpdateSettings"), //$NON-NLS-1$
						e.getMessage()), Messages.getString("BaseView.SettingsUpdateFailed"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return APPLY_FAILED;
			}

			// The applied settings become the new baseline that Restore and handleTabActive use.
			aas = new AutoArchiveSettings(aasTmp);
			return APPLY_SUCCESS;
		} else {
			JOptionPane.showMessageDialog(this, Messages.getString("AutoArchiveSettingsView.Auto_Archive_period_must_be_less_than_100_3"), //$NON-NLS-1$
					Messages.getString("AutoArchiveSettingsView.Invalid_settings_4"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return APPLY_FAILED;
		}
	}

	/**
	 * Reloads the widgets from the stored settings without contacting the device, dropping any
	 * edits that were not applied.
	 */
	void handleRestore() {
		setConfig(modelType, aas, featureLicense, hardwareKey, trProfile);
	}

	/**
	 * Counts the period from today. Example: 2 weeks gives an offset of 14, then 13, so the date
	 * is today plus 13 days; 1 day gives today, and a period of 0 gives yesterday.
	 */
	private Date calculateArchiveDate() {
		int offset = txtArchivePeriod.getIntValue();

		/* weeks are converted to days; any other period type is taken as days */
		if (ArchivePeriodType.lookup((String) cboArchivePeriodType.getSelectedItem()).getType() == ArchivePeriodType.WEEKS
				.getType()) {
			/* week */
			offset *= 7;
		}

		// Today counts as the first day of the period.
		offset--;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);

		return calendar.getTime();
	}

	private void setNextArchiveDate() {
		if (archivePanel.isChecked()) {
			/* Set next archive date */
			Date archiveDate = calculateArchiveDate();

			txtNextArchiveDate.setText(DateTimeFormatter.getPrintableDateFormat().format(archiveDate));
		} else {
			txtNextArchiveDate.setText(Messages.getString("AutoArchiveSettingsView.(Next_archive__none_scheduled)_1")); //$NON-NLS-1$
			// This also clears the date in the stored settings. That is why setConfig reads the
			// date before it sets the widgets, and puts it back afterwards.
			aas.setNextAutoArchive(null);
		}
	}

	/**
	 * The network share fields are only enabled when the archive panel is both enabled and checked
	 * and the device is a network share. The user and password fields also need the WIN share
	 * type.
	 */
	private void updateEnabling() {
		if (archivePanel.isEnabled() && archivePanel.isChecked()) {
			ArchiveDeviceType adt = ArchiveDeviceType.lookup((String) cboArchiveDeviceType.getSelectedItem());

			// The selection can be null while the device list is being rebuilt; returning early
			// leaves the fields enabled or disabled as they were.
			if (adt == null) {
				return;
			}

			if (adt.getType() != ArchiveDeviceType.NETWORK_SHARE.getType()) {
				/* Disable network share fields */
				lblNsType.setEnabled(false);
				cboNsType.setEnabled(false);
				lblNsPath.setEnabled(false);
				txtNsPath.setEnabled(false);
				lblNsUser.setEnabled(false);
				txtNsUser.setEnabled(false);
				lblNsPassword.setEnabled(false);
				txtNsPassword.setEnabled(false);
			} else {
				/* Enable network share fields */
				lblNsType.setEnabled(true);
				cboNsType.setEnabled(true);
				lblNsPath.setEnabled(true);
				txtNsPath.setEnabled(true);
				// The result is used without a null check, so the share type combo must hold a
				// name that NetworkShareType.lookup can find.
				NetworkShareType nst = NetworkShareType.lookup((String) cboNsType.getSelectedItem());

				if (nst.getType() == NetworkShareType.WIN.getType()) {
					lblNsUser.setEnabled(true);
					txtNsUser.setEnabled(true);
					lblNsPassword.setEnabled(true);
					txtNsPassword.setEnabled(true);
				} else {
					lblNsUser.setEnabled(false);
					txtNsUser.setEnabled(false);
					lblNsPassword.setEnabled(false);
					txtNsPassword.setEnabled(false);
				}
			}
		} else {
			/* Disable network share fields */
			lblNsType.setEnabled(false);
			cboNsType.setEnabled(false);
			lblNsPath.setEnabled(false);
			txtNsPath.setEnabled(false);
			lblNsUser.setEnabled(false);
			txtNsUser.setEnabled(false);
			lblNsPassword.setEnabled(false);
			txtNsPassword.setEnabled(false);
		}
	}
}
