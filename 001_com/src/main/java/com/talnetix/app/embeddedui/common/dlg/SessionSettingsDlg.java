/*
 * Edits the session-expiry switch and idle timeout held in the EmbeddedDB session settings. The
 * constructor loads the current values and enables the timeout field only while the expiry
 * checkbox is ticked. Pressing OK writes the values back, logs an audit entry and saves them,
 * while Cancel just disposes the dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SessionSettingsDlg extends SwDlg
		implements
			TRKeyListener,
			ItemListener {
	private static final long serialVersionUID = 4239841792701653322L;
	// UI Components
	private SwCheckbox chkSessionExpires;
	/**
	 * Shows the idle timeout in seconds, bounded by the EmbedConstants session timeout value set,
	 * and is read with getActualIntValue.
	 */
	private SwTextField txtIdleTimeout;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;

	/**
	 * Builds the widgets, then loads the stored settings and only after that syncs the timeout
	 * field's enabled state, so it matches the loaded checkbox.
	 */
	public SessionSettingsDlg(Frame owner) {
		super(owner, Messages
				.getTitleString("SessionSettingsDlg.Session_Settings")); //$NON-NLS-1$
		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(280, 160);

		chkSessionExpires = new SwCheckbox(Messages
				.getString("SessionSettingsDlg.Session_Expires")); //$NON-NLS-1$
		JLabel lblIdleTimeout = LabelGenerator
				.createJHeading(Messages
						.getString("SessionSettingsDlg.Idle_Timeout")); //$NON-NLS-1$
		lblIdleTimeout.setFocusable(false);
		txtIdleTimeout = new SwTextField(EmbedConstants.getSESSION_IDLE_TIMOUT());
		txtIdleTimeout.setNumberKeySize(2);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);
		paramsPanel.addComponentLine(chkSessionExpires, new JLabel(" ")); //$NON-NLS-1$
		paramsPanel.addComponentLine(lblIdleTimeout, txtIdleTimeout);
		paramsPanel.finishedAddingComponents(false);

		getContentPane().add(paramsPanel, BorderLayout.NORTH);

		// Creating the buttons
		btnOk = new SwButton(Messages.getString("SessionSettingsDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("SessionSettingsDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Adding listener
		addNavigateListener(this);
		// Registered before retrieveSettings runs, so loading the checkbox value may trigger
		// updateEnabling as well; the explicit call below covers the case where no event fires.
		chkSessionExpires.addItemListener(this);

		// Adding all the components to a single tab sequence
		tabSequence = new TabSequence();
		tabSequence.add(chkSessionExpires);
		tabSequence.add(txtIdleTimeout);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		retrieveSettings();
		updateEnabling();
	}

	// To set the default focus to the first field
	@Override
	protected void setDefaultFocus() {
		chkSessionExpires.requestFocus();
	}

	// Managing events on the UI
	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			// Only OK saves; Cancel and closing leave the stored settings untouched.
			if (btnOk.hasFocus()) {
				storeSettings();
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			}
		} else if (ne.isUpKey()) {
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}

	// Manages event when the checkbox is selected or deselected
	@Override
	public void itemStateChanged(ItemEvent e) {
		updateEnabling();
	}

	// Idle timeout is stored in milliseconds and shown in seconds
	private void retrieveSettings() {
		SessionSettings ss = EmbeddedDB.getInstance().getSessionSettings();
		chkSessionExpires.setSelected(ss.isSessionExpires());
		txtIdleTimeout.setTextByValue((int) (ss.getIdleTimeout() / 1000L));
	}

	private void storeSettings() {
		SessionSettings ss = EmbeddedDB.getInstance().getSessionSettings();
		ss.setSessionExpires(chkSessionExpires.isSelected());
		// Seconds are multiplied back to milliseconds, so 300 is stored as 300000; any sub-second
		// part dropped on load is lost on save.
		ss.setIdleTimeout(txtIdleTimeout.getActualIntValue() * 1000);

		// The audit entry is written under "admin" with the settings class name before the
		// settings are saved to the database.
		GenVAuditUtility.logUpdateSettings("admin", ss.getClass().getSimpleName(), ss);
		EmbeddedDB.getInstance().setSessionSettings(ss);
	}

	/**
	 * The timeout field is editable only while the session-expiry checkbox is ticked; its value is
	 * kept and saved either way.
	 */
	private void updateEnabling() {
		if (chkSessionExpires.isSelected()) {
			txtIdleTimeout.setEnabled(true);
		} else {
			txtIdleTimeout.setEnabled(false);
		}
	}

}
