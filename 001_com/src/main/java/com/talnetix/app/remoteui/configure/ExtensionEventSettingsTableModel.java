/*
 * Exposes the extension event settings of one ExtensionConfiguration as a five-column table:
 * extension, call start event, call end event, quiet extension event and quiet period. Rows follow
 * the configuration's event-settings list in order; the three event flags appear as localized
 * Enabled or Disabled text and the period as its decimal string. Replacing or clearing the
 * configuration notifies listeners to reread every cell.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionEventSettings;

import javax.swing.table.AbstractTableModel;

public class ExtensionEventSettingsTableModel extends AbstractTableModel {
	
	private ExtensionConfiguration extensionConfig;
	
    private String[] columnNames = {
    		Messages.getString("ExtensionEventSettingsView.Extension"), //$NON-NLS-1$
    		Messages.getString("ExtensionEventSettingsView.CallStartEvent"), //$NON-NLS-1$
    		Messages.getString("ExtensionEventSettingsView.CallEndEvent"), //$NON-NLS-1$
    		Messages.getString("ExtensionEventSettingsView.QuietExtensionEvent"), //$NON-NLS-1$
    		Messages.getString("ExtensionEventSettingsView.QuietExtensionPeriod") //$NON-NLS-1$
    		};
	
	public ExtensionEventSettingsTableModel() {
		// Starts with a fresh ExtensionConfiguration rather than null, so the row methods work
		// before setExtensionConfiguration is called.
		extensionConfig = new ExtensionConfiguration();
	}
	
	public ExtensionEventSettings getExtensionSettings(int index) {
		return extensionConfig.getExtensionEventSettings(index);
	}
	
	/**
	 * Changes the held configuration without firing a table event, so the caller must notify the
	 * table for the change to appear.
	 */
	public void setExtensionSettings(ExtensionEventSettings settings) {
		extensionConfig.setExtensionEventSettings(settings);
	}
	
	public void removeExtensionSettings(int index) {
		// As with setExtensionSettings, no table event is fired for the removed row.
		extensionConfig.removeExtensionEventSettings(index);
	}
	
	public void clear() {
		// After clear the table reports zero rows, and getValueAt returns "" for any cell.
		extensionConfig = null;
		fireTableDataChanged();
	}
	
	public void setExtensionConfiguration(ExtensionConfiguration config) {
		extensionConfig = config;
		fireTableDataChanged();
	}
	
	// Return the extension configuration shown by this model.
	public ExtensionConfiguration getExtensionConfiguration() {
		return extensionConfig;
	}
	
	public int getRowCount() {
		if(extensionConfig == null) return 0;
		return (extensionConfig.getExtensionEventSettingsList().size());
	}

	public int getColumnCount() {
		return (columnNames.length);
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(extensionConfig == null) return ""; //$NON-NLS-1$
		// An empty list returns "" instead of looking up a settings entry for the row.
		if(extensionConfig.getExtensionEventSettingsList().size() == 0) return ""; //$NON-NLS-1$	
		
		ExtensionEventSettings extensionSettings = extensionConfig.getExtensionEventSettings(rowIndex);
		Object value;
		
		switch(columnIndex) {
			case 0: value = extensionSettings.getExtension(); break;
			case 1: value = extensionSettings.isCallStartEvent() ? Messages.getString("ExtensionEventSettingsView.Enabled") : Messages.getString("ExtensionEventSettingsView.Disabled"); break; //$NON-NLS-1$ //$NON-NLS-2$
			case 2: value = extensionSettings.isCallEndEvent() ? Messages.getString("ExtensionEventSettingsView.Enabled") : Messages.getString("ExtensionEventSettingsView.Disabled"); break; //$NON-NLS-1$ //$NON-NLS-2$
			case 3: value = extensionSettings.isQuietExtensionEvent() ? Messages.getString("ExtensionEventSettingsView.Enabled") : Messages.getString("ExtensionEventSettingsView.Disabled"); break; //$NON-NLS-1$ //$NON-NLS-2$
			case 4: value = Integer.toString(extensionSettings.getQuietExtensionPeriod()); break;
			// Column indexes past the fifth yield null.
			default: value = null;
		} 
		
		return value;
	}
}
