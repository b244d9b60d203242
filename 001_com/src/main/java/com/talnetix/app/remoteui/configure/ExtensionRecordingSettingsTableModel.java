package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;

import javax.swing.table.AbstractTableModel;

/**
 * This is the table model for the extension's TableView
 */
public class ExtensionRecordingSettingsTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = -8200997870664615578L;

    private ExtensionConfiguration extensionConfig;
    private String[]   columnNames = { Messages.getString("ExtensionSettingsTable.Extension"), Messages.getString("ExtensionSettingsTable.Description"), Messages.getString("ExtensionSettingsTable.Monitoring"), Messages.getString("ExtensionSettingsTable.RodMode"), Messages.getString("ExtensionSettingsTable.RodPhoneKey") };

    /**
     * Creates the model with an empty extension configuration
     */
    public ExtensionRecordingSettingsTableModel()
    {
        extensionConfig = new ExtensionConfiguration();
    }

    /**
     * Get the extension settings object at the index
     * @param index where to get the settings from
     * @return the settings
     */
    public ExtensionRecordingSettings getExtensionSettings(int index)
    {
        return extensionConfig.getExtensionRecordingSettings(index);
    }

    /**
     * Set the extension settings object
     * @param settings the settings
     */
    public void setExtensionSettings(ExtensionRecordingSettings settings)
    {
        extensionConfig.setExtensionRecordingSettings(settings);
    }

    /**
     * Remove the extension settings at the index
     * @param index where to remove the extension settings
     */
    public void removeExtensionSettings(int index)
    {
        extensionConfig.removeExtensionRecordingSettings(index);
    }

    /**
     * Clear the whole list
     */
    public void clear()
    {
        // Dropping the configuration rather than emptying it makes getRowCount report 0; calls
        // that use extensionConfig directly need setExtensionConfiguration first.
        extensionConfig = null;
        fireTableDataChanged();
    }

    /**
     * Set the whole configuration object
     * @param config the full appservices extension configuration object
     */
    public void setExtensionConfiguration(ExtensionConfiguration config)
    {
        extensionConfig = config;
        fireTableDataChanged();
    }

    /**
     * @return extension configuration object
     */
    public ExtensionConfiguration getExtensionConfiguration()
    {
        return extensionConfig;
    }

    /**
     * @return the number of rows in the list
     */
    public int getRowCount()
    {
        // Null after clear(), so the table shows no rows.
        if (extensionConfig == null)
        {
            return 0;
        }
        else
        {
            return extensionConfig.getExtensionRecordingSettingsList().size();
        }
    }

    /**
     * @return the number of columns.. always 5.
     */
    public int getColumnCount()
    {
        // Five localized headers, in the column order that getValueAt uses.
        return columnNames.length;
    }

    /**
     * @return the name of the column
     */
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    /**
     * @return the value of the column. 
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (extensionConfig == null)
        {
            return "";
        }

        // An empty list gives blank cells rather than an index lookup.
        if (extensionConfig.getExtensionRecordingSettingsList().size() == 0)
        {
            return "";
        }

        // rowIndex is passed straight to the configuration; rows beyond its list are not checked
        // here.
        ExtensionRecordingSettings es = extensionConfig.getExtensionRecordingSettings(rowIndex);
        switch (columnIndex)
        {
            case 0:
                return es.getExtension();
            case 1:
                return es.getDescription();
            case 2:
                return es.isMonitoringEnabled() ? Messages.getString("ExtensionSettingsTable.Enabled") : Messages.getString("ExtensionSettingsTable.Disabled"); //$NON-NLS-1$ //$NON-NLS-2$
            case 3:
                return es.getRodMode().toString();
            case 4:
                // Shows "start | stop", for example "*1 | *2", only when phone keys are enabled.
                if (!es.isEnablePhoneKeys())
                    return Messages.getString("ExtensionSettingsTable.Disabled"); //$NON-NLS-1$
                return es.getStartRecordingPhoneKey() + " | " + es.getStopRecordingPhoneKey(); //$NON-NLS-1$ //$NON-NLS-2$
            default:
                return null;
        }
    }
}
