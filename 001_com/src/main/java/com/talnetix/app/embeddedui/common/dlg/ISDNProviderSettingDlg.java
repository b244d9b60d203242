/*
 * Shows ISDN card and span settings, loaded from the embedded database, in a table the user edits
 * one row at a time. Select on a row opens a span dialog for that row's ISDNSpanSettings. If that
 * dialog is confirmed, the row is redrawn and a changed flag is set. OK closes at once when
 * nothing changed. Otherwise it saves, by auditing and then writing the settings to the database,
 * only if the settings report compatible span rows. If they do not, an error dialog appears and
 * this dialog stays open. Cancel closes without saving.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwISDNCardTable;
import com.talnetix.app.embeddedui.common.table.SwISDNCardTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.ISDNSpanSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

public class ISDNProviderSettingDlg extends SwDlg implements TRKeyListener {

	private static final long serialVersionUID = -8313150175249343748L;

	private SwButton btnOk;
	private SwButton btnCancel;

	private TabSequence tabSequence;

	private SwISDNCardTable table;
	private SwISDNCardTableModel model;

	private ISDNProviderSettings ips;

	private boolean settingsChanged;

	/**
	 * Constructor
	 * 
	 * @param owner
	 */
	public ISDNProviderSettingDlg(final Frame owner) {
		super(owner,
				Messages.getTitleString("ISDNProviderSettingDlg.ISDN_provider_settings")); //$NON-NLS-1$

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(315, 160);

		// The settings are loaded once here. The table rows come from their card settings, and
		// this same object is what OK later audits and saves.
		ips = EmbeddedDB.getInstance().getISDNProviderSettings();

		model = new SwISDNCardTableModel(ips.getCardSettings());
		table = new SwISDNCardTable();
		table.setModel(model);

		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
			TableColumn column = table.getColumnModel().getColumn(columnIdx);

			// Use the column width given by the model
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}

		final JScrollPane scroller = new JScrollPane(table);
		// Scrolling is disabled in both directions, so only what fits in the fixed 315 by 160
		// dialog can be seen.
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		getContentPane().add(scroller, BorderLayout.CENTER);

		btnOk = new SwButton(Messages.getString("ISDNProviderSettingDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		btnCancel = new SwButton(Messages.getString("ISDNProviderSettingDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		// Focus cycles table, OK, Cancel.
		tabSequence = new TabSequence();
		tabSequence.add(table);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		// While this stays false, OK just closes without checking compatibility or saving.
		settingsChanged = false;
	}

	/**
	 * setDefaultFocus
	 */
	@Override
	protected void setDefaultFocus() {
		btnOk.requestFocusInWindow();
	}

	@Override
	public void trKeyPressed(final TRKeyEvent event) {
		if (event.isSelectKey()) {
			if (btnOk.hasFocus()) {
				if (settingsChanged) {
					if (ips.isCompatibleSpanRowSettings()) {
						// The dialog is disposed first, and the audit entry and database write
						// follow after it closes.
						dispose();
						GenVAuditUtility.logUpdateSettings("admin", //$NON-NLS-1$
								ips.getClass().getSimpleName(), ips);
						EmbeddedDB.getInstance().setISDNProviderSettings(ips);
					} else {
						// The settings are not saved and this dialog stays open, so the user can
						// fix the spans or cancel.
						MessageOkDlg errorDlg = new MessageOkDlg(this);
						errorDlg.setHeading(Messages
								.getTitleString("ISDNProviderSettingDlg.Incompatible_settings_title")); //$NON-NLS-1$
						errorDlg.setMessage(Messages
								.getString("ISDNProviderSettingDlg.Incompatible_settings_message")); //$NON-NLS-1$
						errorDlg.setVisible(true);
					}
				} else {
					dispose();
				}
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (table.hasFocus()) {
				int row = table.getSelectedRow();

				// getSelectedRow returns -1 when no row is selected, and then Select does nothing.
				if (row != -1) {
					ISDNSpanSettings iss = model.getSpanSetting(row);

					if (iss != null) {

						ISDNSpanSettingDlg issDlg = new ISDNSpanSettingDlg(
								this, iss);
						issDlg.setVisible(true);

						// Only a confirmed span dialog redraws the row and marks the settings as
						// changed. A cancelled one leaves the flag as it was.
						if (issDlg.isOkSelected()) {
							model.fireTableRowsUpdated(row, row);
							settingsChanged = true;
						}

						// This reselects the edited row, first column, after the span dialog
						// closes.
						table.changeSelection(row, 0, false, false);
					}
				}
			}
		} else if (event.isUpKey()) {
			tabSequence.tabUp();
		} else if (event.isDownKey()) {
			tabSequence.tabDown();
		} else if (event.isMenuKey()) {
			// The Menu key moves focus to the OK or Cancel buttons instead of closing, so the user
			// still has to choose one.
			tabSequence.tabToOkCancel();
		}
	}
}
