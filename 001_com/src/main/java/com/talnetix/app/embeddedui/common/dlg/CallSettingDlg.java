/*
 * Shows a form for call-length limits, maximum call lifetime and an optional daily recording
 * window, filling it from the embedded database's general settings when it is built and writing it
 * back on confirmation. All key input arrives in trKeyPressed. Up and down walk a fixed tab
 * sequence, and the menu key jumps to the OK/Cancel buttons. Select on OK checks the window if it
 * is switched on, then audits and stores the settings. The checkbox's item listener keeps both
 * time fields enabled only while a recording period is selected.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwFormDialog;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.SwTimeField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.TimePeriod;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CallSettingDlg extends SwFormDialog implements TRKeyListener, ItemListener {

	private static final long serialVersionUID = -6887839935444805594L;

	private SwTextField txtMinCallLength;
	private SwTextField txtMaxCallLength;
	private SwTextField txtMaxCallLifetime;
	private SwCheckbox chkRecordingPeriod;
	private SwTimeField txtFromTime;
	private SwTimeField txtToTime;
	private JPanel recordingPeriodPanel;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;

	public CallSettingDlg(Frame owner) {

		super(owner, Messages.getTitleString("CallSettingDlg.Call_settings_1")); //$NON-NLS-1$

		// setup call length group

		JLabel lblMinCallLength = LabelGenerator.createJHeading(Messages.getString("CallSettingDlg.Min_call_length_2")); //$NON-NLS-1$
		lblMinCallLength.setFocusable(false);
		txtMinCallLength = new SwTextField(EmbedConstants.getMIN_CALL_LENGTH());
		txtMinCallLength.setNumberKeySize(2);
		JLabel lblMaxCallLength = LabelGenerator.createJHeading(Messages.getString("CallSettingDlg.Max_call_length_3")); //$NON-NLS-1$
		lblMaxCallLength.setFocusable(false);
		txtMaxCallLength = new SwTextField(EmbedConstants.getMAX_CALL_LENGTH());
		txtMaxCallLength.setNumberKeySize(3);

		JLabel lblMaxCallLifetime = LabelGenerator.createJHeading(Messages.getString("CallSettingDlg.Max_call_lifetime_6")); //$NON-NLS-1$
		lblMaxCallLifetime.setFocusable(false);
		txtMaxCallLifetime = new SwTextField(EmbedConstants.getMAX_CALL_LIFETIME());
		txtMaxCallLifetime.setNumberKeySize(2);

		// setup recording period group

		chkRecordingPeriod = new SwCheckbox(Messages.getString("CallSettingDlg.Recording_Period____5")); //$NON-NLS-1$
		// Registering the dialog itself means every toggle of the checkbox reaches
		// itemStateChanged, which re-syncs the time fields.
		chkRecordingPeriod.addItemListener(this);

		// These starting times are only placeholders; setData at the end of the constructor
		// overwrites hour and minute with the stored recording period.
		txtFromTime = new SwTimeField(SwTimeField.NINE_AM);

		JLabel lblTo = new JLabel("-"); //$NON-NLS-1$
		lblTo.setFocusable(false);

		txtToTime = new SwTimeField(SwTimeField.FIVE_PM);

		// The inherited OK and Cancel buttons are kept in fields so trKeyPressed can test which
		// one has focus when the select key arrives.
		btnOk = okButton;
		btnOk.setOkButton(true);
		btnCancel = cancelButton;
		btnCancel.setCancelButton(true);

		// This sets the initial enabled state from the checkbox as it stands now; later selection
		// changes are handled by itemStateChanged.
		txtFromTime.setEnabled(chkRecordingPeriod.isSelected());
		txtToTime.setEnabled(chkRecordingPeriod.isSelected());

		addComponentLine(lblMinCallLength, txtMinCallLength);
		addComponentLine(lblMaxCallLength, txtMaxCallLength);
		addComponentLine(lblMaxCallLifetime, txtMaxCallLifetime);

		recordingPeriodPanel = new JPanel();
		// In a right-to-left language the add order is reversed and the checkbox is right-aligned,
		// so the checkbox still sits at the reading start of the row, ahead of the from-to times.
		if (LanguageBundle.getInstance().isRightToLeft()) {
			// right to left
			recordingPeriodPanel.add(txtFromTime);
			recordingPeriodPanel.add(lblTo);
			recordingPeriodPanel.add(txtToTime);
			recordingPeriodPanel.add(chkRecordingPeriod);
			chkRecordingPeriod.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		else {
			// left to right
			recordingPeriodPanel.add(chkRecordingPeriod);
			recordingPeriodPanel.add(txtFromTime);
			recordingPeriodPanel.add(lblTo);
			recordingPeriodPanel.add(txtToTime);
			chkRecordingPeriod.setHorizontalAlignment(SwingConstants.LEFT);
		}

		addOKAndCancelButtons();

		setColumns(2);
		addNavigateListener(this);

		// The order added here is the up/down navigation order. Each time field contributes its
		// hour and minute parts separately, so moving across one time takes two steps.
		tabSequence = new TabSequence();
		tabSequence.add(txtMinCallLength);
		tabSequence.add(txtMaxCallLength);
		tabSequence.add(txtMaxCallLifetime);
		tabSequence.add(chkRecordingPeriod);
		tabSequence.add(txtFromTime.getHourField());
		tabSequence.add(txtFromTime.getMinuteField());
		tabSequence.add(txtToTime.getHourField());
		tabSequence.add(txtToTime.getMinuteField());
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// Stored values are loaded only once every field they target has been created.
		setData();

		finishedAddingComponents();
	}

	@Override
	protected void setDefaultFocus() {
		txtMinCallLength.requestFocus();
	}

	/**
	 * The recording-period row is not added through addComponentLine; it is handed to the base
	 * form through this hook so it is placed above the buttons.
	 */
	@Override
	public JComponent getExtraComponentAboveButtons() {
		return recordingPeriodPanel;
	}

	private void setData() {

		GeneralSettings set = EmbeddedDB.getInstance().getGeneralSettings();
		txtMinCallLength.setTextByValue(set.getMinRecordingLength());
		txtMaxCallLength.setTextByValue(set.getMaxRecordingLength());
		txtMaxCallLifetime.setTextByValue(set.getMaxCallLifetime());
		chkRecordingPeriod.setSelected(set.isUseRecordingPeriod());
		TimePeriod tp = set.getRecordingPeriod();
		txtFromTime.setHour(tp.getStartHours());
		txtFromTime.setMinute(tp.getStartMinutes());
		txtToTime.setHour(tp.getEndHours());
		txtToTime.setMinute(tp.getEndMinutes());
	}

	/**
	 * Copies every field into the object returned by getGeneralSettings and returns it. The
	 * from/to times are written even when the checkbox is off, so a window entered while disabled
	 * is still kept.
	 */
	public GeneralSettings getData() {
		GeneralSettings set = EmbeddedDB.getInstance().getGeneralSettings();
		set.setMinRecordingLength(txtMinCallLength.getActualIntValue());
		set.setMaxRecordingLength(txtMaxCallLength.getActualIntValue());
		set.setMaxCallLifetime(txtMaxCallLifetime.getActualIntValue());
		set.setUseRecordingPeriod(chkRecordingPeriod.isSelected());
		TimePeriod tp = set.getRecordingPeriod();
		tp.setStartHours(txtFromTime.getHour());
		tp.setStartMinutes(txtFromTime.getMinute());
		tp.setEndHours(txtToTime.getHour());
		tp.setEndMinutes(txtToTime.getMinute());
		set.setRecordingPeriod(tp);
		return set;
	}
	
	/**
	 * A fresh TimePeriod is used so that checking the entered window leaves the stored settings
	 * untouched; the actual rule lives in TimePeriod.isValidRecordingPeriod.
	 */
	public boolean isTimePeriodValid() {
		TimePeriod tp = new TimePeriod();
		tp.setStartHours(txtFromTime.getHour());
		tp.setStartMinutes(txtFromTime.getMinute());
		tp.setEndHours(txtToTime.getHour());
		tp.setEndMinutes(txtToTime.getMinute());
		return tp.isValidRecordingPeriod();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey() && btnOk.hasFocus()) {
			// The window is validated only while the checkbox is selected; with it cleared, any
			// times are saved as entered.
			if (chkRecordingPeriod.isSelected() && !isTimePeriodValid()) {
				// After the message is closed this dialog stays open, so the user can correct the
				// times and press OK again.
				MessageOkDlg dlg = new MessageOkDlg(this); 
				dlg.setHeading(Messages.getString("CallSettingDlg.Invalid_Recording_Period_1")); //$NON-NLS-1$
				dlg.setMessage(Messages.getString("CallSettingDlg.Please_enter_a_valid_recording_period._2")); //$NON-NLS-1$
				dlg.setVisible(true);
			}
			else {
				GeneralSettings gs = getData();
				// The updated settings are written to the audit log under the settings class's
				// simple name before they are persisted.
				GenVAuditUtility.logUpdateSettings("admin", gs.getClass().getSimpleName(), gs); //$NON-NLS-1$
				EmbeddedDB.getInstance().setGeneralSettings(getData());
				dispose();
			}
		}
		else if (ne.isSelectKey() && btnCancel.hasFocus()) {
			dispose();
		}
		else if (ne.isUpKey()) {
			tabSequence.tabUp();
		}
		else if (ne.isDownKey()) {
			tabSequence.tabDown();
		}
		else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		txtFromTime.setEnabled(chkRecordingPeriod.isSelected());
		txtToTime.setEnabled(chkRecordingPeriod.isSelected());
	}
}
