/*
 * Dialog that edits an AutoArchiveSettings object: the disk-full reminder, the auto-archive
 * interval and period type, and the archive device. The constructor checks the feature license to
 * decide whether the network-share device and the Share details button are offered. It then builds
 * the form, loads the current values with retrieveSettings and sets the enabled states with
 * updateEnabling. Checkbox and field listeners keep the enabled states and the next-archive label
 * current as the user edits. OK copies every control back into the same settings object, saves it
 * to EmbeddedDB, writes an audit record with the share password masked, and closes the dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwNumberField;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.AutoArchiver;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutomaticArchiveDlg extends SwDlg implements TRKeyListener,
		ItemListener, TextFieldListener {

	private static final long serialVersionUID = -6811959459136464604L;


	private SwCheckbox chkRemainder;
	private SwTextField txtRemainder;
	private SwCheckbox chkAutoArchive;
	private SwNumberField txtInterval;
	private SwTextField txtIntervalType;
	private JLabel lblArchiveDevice;	
	private SwTextField txtArchiveDevice;	
	private JLabel lblNextArchiveDate;
	
	private SwButton btnOk;
	private SwButton btnCancel;
	private SwButton btnShareDetails;
	
	private TabSequence tabSequence;

	/**
	 * Kept so that the share details dialog can be opened with the frame as its owner.
	 */
	private Frame owner;
	
	/**
	 * Edited in place. OK writes every field into it, and itemStateChanged clears its next archive
	 * date when Auto Archive is unchecked.
	 */
	private AutoArchiveSettings aas;

	public AutomaticArchiveDlg(JFrame owner, AutoArchiveSettings aas) {
		super(owner,  Messages.getTitleString("AutomaticArchiveDlg.Archiving_Setting_1"));

		this.owner = owner;
		this.aas = aas;
		
		// Stays false when there is no license key; otherwise it is true only if the license is
		// valid and permits network archiving.
		boolean networkArchiveAllowed = false;
		
		String licenseKey = EmbeddedDB.getInstance().getLicenseSettings().getFeatureLicenseKey();
		if (licenseKey != null) {
			License myLicense = new License(licenseKey);
			networkArchiveAllowed = ((myLicense != null &&
					myLicense.isValid() &&
					myLicense.isNetworkArchiveAllowed()));
		}
		
		
		getContentPane().setLayout(new BorderLayout());

		setSize(400, 240);

		// top panel
		chkRemainder = new SwCheckbox(Messages.getString("AutomaticArchiveDlg.Reminder_2"));

		txtRemainder = new SwTextField(EmbedConstants.getREMAINDER_THRESHOLD());

		chkAutoArchive = new SwCheckbox(Messages.getString("AutomaticArchiveDlg.Auto_Archive_3"));

		// interval count, measured in the period type chosen below;
		// every change refreshes the next archive label
		txtInterval = new SwNumberField(EmbedConstants.getINTERVAL(), 2) {
			private static final long serialVersionUID = -3204563225928759050L;

			public void handleNumberKeyPressed(char c) {
				// The parent handler runs first so that the field already holds the new value when
				// handleFieldChange reads it for the date.
				super.handleNumberKeyPressed(c);

				TextFieldEvent e = new TextFieldEvent(this, null, null);
				handleFieldChange(e);
			}

			public void handleSelectKeyPressed() {
				super.handleSelectKeyPressed();
				TextFieldEvent e = new TextFieldEvent(this, null, null);
				handleFieldChange(e);
			}

		};

		// period type choice
		txtIntervalType = new SwTextField(EmbedConstants.getARCHIVE_PERIOD_TYPES());
		
		lblArchiveDevice = LabelGenerator.createJHeading(Messages.getString("AutomaticArchiveDlg.Archive_Device___4"));

		// The full device list, including the network share, is offered only when the feature is
		// licensed and a non-blank share path is already stored; every other case gets the basic
		// list.
		if (networkArchiveAllowed) {
			if (aas.getNsPath() != null && 
					"".compareTo(aas.getNsPath().trim()) != 0) {
				txtArchiveDevice = new SwTextField(EmbedConstants.getARCHIVE_DEVICE_TYPES());
			} else {
				txtArchiveDevice = new SwTextField(EmbedConstants
						.getBASIC_ARCHIVE_DEVICE_TYPES());
			}
		} else {
			txtArchiveDevice = new SwTextField(EmbedConstants
					.getBASIC_ARCHIVE_DEVICE_TYPES());
		}
		
		// bottom message label (see second panel)
		lblNextArchiveDate = LabelGenerator.createJValue(Messages.getString("AutomaticArchiveDlg.(Next_archive__none_scheduled)_1"));
		lblNextArchiveDate.setAlignmentY(JLabel.CENTER_ALIGNMENT);
		lblNextArchiveDate
				.setHorizontalAlignment(JLabel.CENTER);

		// Three columns per line; an empty JLabel fills the middle column on rows that have only
		// two controls.
		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(3);

		paramsPanel.addComponentLine(chkRemainder, new JLabel(), txtRemainder);
		paramsPanel.addComponentLine(chkAutoArchive, txtInterval,
				txtIntervalType);
		
		paramsPanel.addComponentLine(lblArchiveDevice, 
				new JLabel(), txtArchiveDevice);
		paramsPanel.finishedAddingComponents(false);

		getContentPane().add(paramsPanel, BorderLayout.NORTH);

		// middle message panel
		JPanel msgPannel = new JPanel();
		msgPannel.setLayout(new FlowLayout());
		msgPannel.add(lblNextArchiveDate);
		getContentPane().add(msgPannel, BorderLayout.CENTER);

		// button panel
		btnOk = new SwButton(Messages.getString("ManualArchiveDlg.OK_8"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("ManualArchiveDlg.Cancel_9"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		
		btnShareDetails = new SwButton(Messages.getString("ManualArchiveDlg.Share_details"));
		btnShareDetails.setPreferredSize(new Dimension(140, 25));
		

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		// The share details button is always created and is enabled by updateEnabling, but it is
		// added to the panel and tab order only when network archiving is licensed.
		if (networkArchiveAllowed) {
			buttonPanel.add(btnShareDetails);
		}
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);
		chkRemainder.addItemListener(this);
		chkAutoArchive.addItemListener(this);
		txtArchiveDevice.addTextFieldListener(this);
		txtIntervalType.addTextFieldListener(this);

			
		tabSequence = new TabSequence();
		tabSequence.add(chkRemainder);
		tabSequence.add(txtRemainder);
		tabSequence.add(chkAutoArchive);
		tabSequence.add(txtInterval);
		tabSequence.add(txtIntervalType);
		tabSequence.add(txtArchiveDevice);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		if (networkArchiveAllowed) {
			tabSequence.add(btnShareDetails);
		}

		// Settings are loaded before updateEnabling, so the enabled states match the stored
		// checkbox selections.
		retrieveSettings();
		updateEnabling();
	}

	protected void setDefaultFocus() {
		chkRemainder.requestFocus();
	}

	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {

			if (btnOk.hasFocus()) {

				// The period type and device are turned from the displayed choice text back into
				// their type codes through lookup.
				aas.setEnableDiskFullReminder(chkRemainder.isSelected());
				aas.setDiskFullReminderPercentage(txtRemainder.getActualIntValue());
				aas.setEnableAutoArchive(chkAutoArchive.isSelected());
				aas.setAutoArchivePeriod(txtInterval.getIntValue());
				aas.setArchivePeriodType(ArchivePeriodType.lookup(txtIntervalType.getDisplayText()).getType());

				// The next date is recomputed from today when OK is selected, so an earlier
				// scheduled date is replaced whenever Auto Archive is on.
				if (chkAutoArchive.isSelected()) {
					aas.setNextAutoArchive(calculateArchiveDate());
				} else {
					aas.setNextAutoArchive(null);
				}
				aas.setDeviceType((ArchiveDeviceType.lookup(txtArchiveDevice.getDisplayText()).getType()));

				
				EmbeddedDB.getInstance().setAutoArchiveSettings(aas);

				// The password is masked while the audit record is written and then put back, so
				// the real value is never logged. The settings are saved before this masking, so
				// the database keeps the real password. An empty or unset password is logged as
				// it is.
				String nsPassword = aas.getNsPassword();
				// The literal "admin" is recorded as the user who changed the settings, and the
				// class name is recorded as the setting group.
				if (nsPassword != null && "".compareTo(nsPassword) != 0) {
					aas.setNsPassword("**************");
				}
				GenVAuditUtility.logUpdateSettings("admin", aas.getClass().getSimpleName(), aas);
				aas.setNsPassword(nsPassword);

				dispose();

			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (btnShareDetails.hasFocus()) {
				NetworkShareDetailsDlg nsdDlg = new NetworkShareDetailsDlg(owner,
						aas.getNsType(),
						aas.getNsPath(),
						aas.getNsUserName(),
						aas.getNsPassword());
				
				nsdDlg.setVisible(true);
				
			}

		} else if (ne.isSelectKey()) {
			if (btnCancel.hasFocus()) {
				dispose();
			}
		}

		else if (ne.isUpKey()) { // Up/Down
			tabSequence.tabUp();
		} else if (ne.isDownKey()) { // Up/Down
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			// The menu key does not close this dialog; it moves focus to the OK/Cancel buttons.
			tabSequence.tabToOkCancel();
		}

	}

	// a field has changed, update the enabling or the next archive label
	public void handleFieldChange(TextFieldEvent e) {

		if (e.getSource() == txtArchiveDevice) {
		
			updateEnabling();
		} else if (e.getSource() == txtInterval || e.getSource() == txtIntervalType) {
			Date archiveDate = calculateArchiveDate();
			lblNextArchiveDate.setText(getArchiveDate(archiveDate));
		}
	}

	/**
	 * Handles events from both checkboxes. When Auto Archive is on and a date is already stored,
	 * the label is left showing that date; a new date is computed only when none is stored.
	 */
	public void itemStateChanged(ItemEvent ie) {

		if (chkAutoArchive.isSelected()) {
			if (aas.getNextAutoArchive() == null) {
				Date archiveDate = calculateArchiveDate();
				lblNextArchiveDate.setText(getArchiveDate(archiveDate));
			}
		} else {
			lblNextArchiveDate
					.setText(Messages.getString("AutomaticArchiveDlg.(Next_archive__none_scheduled)_1"));
			aas.setNextAutoArchive(null);
		}

		updateEnabling();

	}

	protected void onOpen() {
		chkRemainder.requestFocusInWindow();
	}

	private void updateEnabling() {
		txtRemainder.setEnabled(chkRemainder.isSelected());

		txtInterval.setEnabled(chkAutoArchive.isSelected());
		txtIntervalType.setEnabled(chkAutoArchive.isSelected());
		
		
		// Share details is enabled only while the chosen device is the network share.
		ArchiveDeviceType adt = ArchiveDeviceType.lookup(txtArchiveDevice.getText());
		
		if (adt.getType() != ArchiveDeviceType.NETWORK_SHARE.getType()) {
			btnShareDetails.setEnabled(false);
		} else {
			btnShareDetails.setEnabled(true);
		}
		
		
	}

	/**
	 * When no next archive date is stored, the label keeps its "none scheduled" text from the
	 * constructor.
	 */
	private void retrieveSettings() {
		chkRemainder.setSelected(aas.isEnableDiskFullReminder());
		
		txtRemainder.setTextByValue(aas.getDiskFullReminderPercentage());

		txtInterval.setIntValue(aas.getAutoArchivePeriod());
		
		txtIntervalType.setTextByValue(aas.getArchivePeriodType());

		chkAutoArchive.setSelected(aas.isEnableAutoArchive());

		txtArchiveDevice.setTextByValue(aas.getDeviceType());
		
		if (aas.getNextAutoArchive() != null)
			lblNextArchiveDate.setText(getArchiveDate(aas.getNextAutoArchive()));
	}


	/**
	 * The text for the date comes from the shared AutoArchiver instance, so it matches the
	 * description used elsewhere in the program.
	 */
	private String getArchiveDate(Date date) {
		return AutoArchiver.getInstance().getArchiveDateDescription(date);
	}

	// next archive date: the interval in days from today, weeks
	// counted as 7 days each
	private Date calculateArchiveDate() {
		// Example: an interval of 2 weeks gives 14, then 13, so the date is 13 days after today;
		// an interval of 1 day gives 0, which is today.
		int offset = txtInterval.getIntValue();
		if (ArchivePeriodType.lookup(txtIntervalType.getDisplayText()).getType() == ArchivePeriodType.WEEKS.getType()) {
			offset = offset * 7;
		} 

		// today counts as the first day of the interval
		offset = offset - 1;

		Calendar calendar = Calendar.getInstance();
		// Adding days to DAY_OF_MONTH rolls over into later months and years, so a date near the
		// end of a month is still correct.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return calendar.getTime();
	}

	
}
