/*
 * Shows the RTP stream pair services of the recording service provider settings in a table and
 * lets the user add, edit or remove them. The provider settings are loaded once from EmbeddedDB in
 * the constructor. Each change updates the provider's list in memory, gives that list to the table
 * model, refreshes the table and sets settingsChanged. Only OK with settingsChanged set writes an
 * audit entry and stores the whole provider settings; Cancel closes without writing to EmbeddedDB.
 * Single entries are edited through RtpStreamPairServiceSettingEditDlg, whose OK and Remove
 * results decide how the list changes.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.table.SwRtpStreamPairServiceTable;
import com.talnetix.app.embeddedui.common.table.SwRtpStreamPairServiceTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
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

/**
 * Dialog to show or edit multiple RTP stream pair service settings
 *
 */
public class RtpStreamPairServiceSettingsDlg extends SwDlg implements TRKeyListener {
	
	private static final long serialVersionUID = -2225136880648867851L;
	
	private SwButton btnAdd;
	private SwButton btnOk;
	private SwButton btnCancel;
	private TabSequence tabSequence;
	private SwRtpStreamPairServiceTable table;
	private SwRtpStreamPairServiceTableModel model;
	/**
	 * Loaded once; its RTP stream pair list backs both the table model and the final save.
	 */
	private RecordingServiceProviderSettings providerSettings;
	/**
	 * Set by every add, edit or remove; it decides whether OK saves anything.
	 */
	private boolean settingsChanged;
	
	/**
	 * Construct the multiple RTP stream pair service settings dialog.
	 * @param owner Parent owner frame
	 */
	public RtpStreamPairServiceSettingsDlg(Frame owner) {
		super(owner, Messages.getTitleString("RtpStreamPairServiceSettingsDlg.RTP_stream_pair_service_settings"));
		getContentPane().setLayout(new BorderLayout(5,5));
		setSize(575, 320);
		
		// Load setting
		providerSettings = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		
		// Setup and populate table
		model = new SwRtpStreamPairServiceTableModel(providerSettings.getRtpStreamPairServices());
		table = new SwRtpStreamPairServiceTable();
		table.setModel(model);
		table.setFont(LabelGenerator.TABLE_TEXT_FONT);
		table.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);
		// Each column takes its preferred width from the model, so column sizes are defined in one
		// place.
		for (int columnIdx = 0; columnIdx < model.getColumnCount(); columnIdx++) {
            TableColumn column = table.getColumnModel().getColumn(columnIdx);
            column.setPreferredWidth(model.getColumnWidth(columnIdx));
		}
		// add table to scroll panel
		JScrollPane scroller = new JScrollPane(table);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(scroller, BorderLayout.CENTER);

		// Setup buttons
		btnAdd = new SwButton(Messages.getString("RtpStreamPairServiceSettingsDlg.Add"));
		btnAdd.setPreferredSize(new Dimension(90,25));
		btnOk = new SwButton(Messages.getString("RtpStreamPairServiceSettingsDlg.OK"));
		btnOk.setPreferredSize(new Dimension(90,25));
		btnOk.setOkButton(true);
		btnCancel = new SwButton(Messages.getString("RtpStreamPairServiceSettingsDlg.Cancel"));
		btnCancel.setPreferredSize(new Dimension(90,25));
		btnCancel.setCancelButton(true);

		// Setup buttons pane
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnAdd);
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		addNavigateListener(this);
		
		tabSequence = new TabSequence();
		// The table comes first in the tab order, but setDefaultFocus puts the initial focus on
		// Add.
		tabSequence.add(table);
		tabSequence.add(btnAdd);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		
		settingsChanged = false;
	}
	
	protected void setDefaultFocus() {
		btnAdd.requestFocusInWindow();
	}
	
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				if (settingsChanged) {
					// The audit entry is written before the settings are stored, and both happen
					// only when something was changed.
					GenVAuditUtility.logUpdateSettings("admin", providerSettings.getClass().getSimpleName(), providerSettings);
					EmbeddedDB.getInstance().setRecordingServiceProviderSettings(providerSettings);
				}
				dispose();
			} else if (btnCancel.hasFocus()) {
				dispose();
			} else if (btnAdd.hasFocus()) {
				// Add mode starts from newly constructed settings and shows no Remove button, so
				// only the OK result is checked.
				RtpStreamPairServiceSettingEditDlg dlg = new RtpStreamPairServiceSettingEditDlg(this, new RtpStreamPairServiceSettings(), true);
				dlg.setVisible(true);
				if (dlg.isOkSelected()) {
					// A new settings object built from the dialog's result is appended, and the
					// list is set back on the provider before the model gets it.
					RtpStreamPairServiceSettings newRss = new RtpStreamPairServiceSettings(dlg.getRtpStreamPairServiceSettings());
					List rssList = providerSettings.getRtpStreamPairServices();
					rssList.add(newRss);
					providerSettings.setRtpStreamPairServices(rssList);
					model.setStreamServiceSettings(rssList);
					model.fireTableDataChanged();
					settingsChanged = true;
				}
			} else if (table.hasFocus()) {
				int row = table.getSelectedRow();
				// -1 means no row is selected, and in that case the select key does nothing.
				if (row != -1) {
					RtpStreamPairServiceSettings rss = model.getStreamServiceSettings(row);
					if (rss != null) {
						// The edit dialog writes into the object it receives, so it gets a new
						// object constructed from the row's settings rather than the row's own
						// object.
						RtpStreamPairServiceSettingEditDlg dlg = new RtpStreamPairServiceSettingEditDlg(this, new RtpStreamPairServiceSettings(rss), false);
						dlg.setVisible(true);
						if (dlg.isOkSelected()) {
							RtpStreamPairServiceSettings newRss = new RtpStreamPairServiceSettings(dlg.getRtpStreamPairServiceSettings());
							List rssList = providerSettings.getRtpStreamPairServices();
							// Removing and then inserting at the same index replaces the entry and
							// keeps the list order.
							rssList.remove(row);
							rssList.add(row, newRss);
							providerSettings.setRtpStreamPairServices(rssList);
							model.setStreamServiceSettings(rssList);
							model.fireTableDataChanged();
							settingsChanged = true;
						} else if (dlg.isRemoveSelected()) {
							List rssList = providerSettings.getRtpStreamPairServices();
							// Remove drops the entry at the selected index, and the table refresh
							// then shows one row fewer.
							rssList.remove(row);
							providerSettings.setRtpStreamPairServices(rssList);
							model.setStreamServiceSettings(rssList);
							model.fireTableDataChanged();
							settingsChanged = true;
						}
						// Selects the same row index again after the refresh, so the cursor stays
						// where the user was.
						table.changeSelection(row, 0, false, false);
					}
				}
			}
		} else if (ne.isUpKey()) {
			// Navigation keys work the same way as in the edit dialog, moving through this
			// dialog's tab sequence.
			tabSequence.tabUp();
		} else if (ne.isDownKey()) {
			tabSequence.tabDown();
		} else if (ne.isMenuKey()) {
			tabSequence.tabToOkCancel();
		}
	}
		
}
