/*
 * Lists the recording service provider's RTP stream services in a table and lets the user add,
 * edit or remove entries through RtpStreamServiceSettingEditDlg. The provider settings are loaded
 * from EmbeddedDB once, when the dialog is built. Each accepted add, edit or remove updates that
 * settings object and the table model, then sets settingsChanged. Pressing OK writes the settings
 * back to the database only when that flag is set, logging an audit entry first. Cancel closes the
 * dialog without writing anything.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwRtpStreamServiceTable;
import com.talnetix.app.embeddedui.common.table.SwRtpStreamServiceTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;

public class RtpStreamServiceSettingsDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = -513222323205764063L;

	private SwButton btnAdd;
	private SwButton btnOk;
	private SwButton btnCancel;
	
	private TabSequence tabSequence;
	private SwRtpStreamServiceTable table;
	private SwRtpStreamServiceTableModel model;
	private RecordingServiceProviderSettings providerSettings;
	/**
	 * Set by any accepted add, edit or remove, and never cleared, so one change is enough for OK
	 * to save.
	 */
	private boolean settingsChanged;

	public RtpStreamServiceSettingsDlg(Frame owner) {
		super(owner, Messages.getTitleString("RtpStreamServiceSettingsDlg.RTP_stream_service_settings"));

		getContentPane().setLayout(new BorderLayout(5, 5));
		setSize(455, 320);

		// Every change made while the dialog is open is applied to this object, and OK saves this
		// object.
		providerSettings = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

		model = new SwRtpStreamServiceTableModel(providerSettings.getRtpStreamServices());
		table = new SwRtpStreamServiceTable();
		table.setModel(model);

		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

		// The model supplies each column's preferred width by index, so it must report one width
		// for every column it declares.
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
			TableColumn column = table.getColumnModel().getColumn(columnIdx);
			column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}

		JScrollPane scroller = new JScrollPane(table);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(scroller, BorderLayout.CENTER);

		btnAdd = new SwButton(Messages.getString("RtpStreamServiceSettingsDlg.Add"));
		btnAdd.setPreferredSize(new Dimension(90, 25));

		btnOk = new SwButton(Messages.getString("RtpStreamServiceSettingsDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		btnCancel = new SwButton(Messages.getString("RtpStreamServiceSettingsDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnAdd);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		tabSequence.add(table);
		tabSequence.add(btnAdd);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		settingsChanged = false;
	}

	@Override
	protected void setDefaultFocus() {
		btnAdd.requestFocusInWindow();
	}

	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey() == true) {
			if (btnOk.hasFocus()) {
				// The audit entry is logged before the save, and both happen only if something
				// changed; OK with no changes just closes the dialog.
				if ( settingsChanged ) {
					GenVAuditUtility.logUpdateSettings("admin", providerSettings.getClass().getSimpleName(), providerSettings);
					EmbeddedDB.getInstance().setRecordingServiceProviderSettings(providerSettings);
				}
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (btnAdd.hasFocus()) {
				// A fresh settings object is edited in add mode. On OK a copy of the result is
				// appended, so the list holds its own instance rather than the dialog's.
				RtpStreamServiceSettingEditDlg dlg = new RtpStreamServiceSettingEditDlg(this, new RtpStreamServiceSettings(), true);
				dlg.setVisible(true);
				if (dlg.isOkSelected()) {
					RtpStreamServiceSettings newRss = new RtpStreamServiceSettings(dlg.getRtpStreamServiceSettings());
					List rssList = providerSettings.getRtpStreamServices();
					rssList.add(newRss);
					providerSettings.setRtpStreamServices(rssList);
					model.setStreamServiceSettings(rssList);
					model.fireTableDataChanged();
					settingsChanged = true;
				}
			} else if ( table.hasFocus() ) {
				// getSelectedRow returns -1 when no row is selected, and then the select key does
				// nothing.
				int row = table.getSelectedRow();
				if ( row != -1 ) {
					RtpStreamServiceSettings rss = model.getStreamServiceSettings(row);
					if ( rss != null ) {
						// Edit mode changes a copy of the listed object, so Cancel leaves the row
						// untouched. On OK the row is replaced by a copy at the same index.
						RtpStreamServiceSettingEditDlg dlg = new RtpStreamServiceSettingEditDlg(this, new RtpStreamServiceSettings(rss), false);
						dlg.setVisible(true);
						if ( dlg.isOkSelected() ) {
							RtpStreamServiceSettings newRss = new RtpStreamServiceSettings(dlg.getRtpStreamServiceSettings());
							List rssList = providerSettings.getRtpStreamServices();
							// Removing and then inserting at the same index keeps the entry's
							// position: editing row 2 of 4 leaves the new entry at row 2.
							rssList.remove(row);
							rssList.add(row,newRss);
							providerSettings.setRtpStreamServices(rssList);
							model.setStreamServiceSettings(rssList);
							model.fireTableDataChanged();
							settingsChanged = true;
						} else if ( dlg.isRemoveSelected() ) {
							List rssList = providerSettings.getRtpStreamServices();
							rssList.remove(row);
							providerSettings.setRtpStreamServices(rssList);
							model.setStreamServiceSettings(rssList);
							model.fireTableDataChanged();
							settingsChanged = true;
						}
						// Reselects the same index after OK, Remove or Cancel. After a removal
						// that index holds the next entry, so removing row 1 of 3 selects what was
						// row 2.
						table.changeSelection(row, 0, false, false);
					}
				}				
			}
		} else if (ne.isUpKey() == true) {
			tabSequence.tabUp();
		} else if (ne.isDownKey() == true) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey() == true) {
			tabSequence.tabToOkCancel();
		}
	}
}
