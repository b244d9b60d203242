package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.ExtensionEventSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionEventSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This panel displays a list of phone extension settings for specific actions. One can add and remove entries in the list.
 */
public class ExtensionEventSettingsView extends BaseView
{
    private static final long         serialVersionUID = 2304918596910110349L;

    private ExtensionConfiguration    extensionConfiguration;
    private JTable                    table;
    private ExtensionEventSettingsTableModel tableModel;
    private JButton                   addBtn;
    private JButton                   editBtn;
    private JButton                   removeBtn;
    private TRProfile                 profile;
    private License                   featureLicense = null;
    private String                    hardwareKey = null;

    /**
     * This constructor creates an instance of the view.
     * @param control The main application control
     */
    public ExtensionEventSettingsView(TRLanApplicationControl control)
    {
        super(control);

        JPanel tablePanel = createExtensionEventsPanel();
        thePanel.setLayout(new BorderLayout());
        thePanel.add(tablePanel, BorderLayout.CENTER);
    }

    private JPanel createExtensionEventsPanel()
    {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel channelSettingsPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout());
        addBtn = new JButton(Messages.getString("ExtensionEventSettingsView.Add")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAddButton();
            }
        });

        editBtn = new JButton(Messages.getString("ExtensionEventSettingsView.Edit")); //$NON-NLS-1$
        editBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleEditButton();
            }
        });

        removeBtn = new JButton(Messages.getString("ExtensionEventSettingsView.Remove")); //$NON-NLS-1$
        removeBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRemoveButton();
            }
        });

        buttonPanel.add(addBtn);
        buttonPanel.add(editBtn);
        buttonPanel.add(removeBtn);

        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ExtensionEventSettingsView.ExtensionEventPolicies"))); //$NON-NLS-1$
        outerPanel.add(channelSettingsPanel, BorderLayout.CENTER);
        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        tableModel = new ExtensionEventSettingsTableModel();
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));

        JScrollPane pane = new JScrollPane(table);
        channelSettingsPanel.add(pane, BorderLayout.CENTER);

        return outerPanel;
    }

    /**
     * Displays settings for a new phone extension and adds this to the table.
     *
     */
    public void handleAddButton()
    {
        ExtensionEventSettingsDlg dlg = new ExtensionEventSettingsDlg(control.getRootFrame());
        dlg.setVisible(true);

        if (dlg.isOKButtonPressed() == true)
        {
            tableModel.setExtensionSettings(dlg.getExtensionSettings());
            tableModel.fireTableDataChanged();
        }
    }

    /**
     * Displays settings for an existing phone extension and updates this in the table.
     *
     */
    public void handleEditButton()
    {
        // A negative row means no selection, so the button does nothing.
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }

        ExtensionEventSettings es = tableModel.getExtensionSettings(selectedRow);
        ExtensionEventSettingsDlg dlg = new ExtensionEventSettingsDlg(control.getRootFrame(), es);
        dlg.setVisible(true);

        if (dlg.isOKButtonPressed() == true)
        {
            ExtensionEventSettings newEs = dlg.getExtensionSettings();

            // A changed extension would otherwise leave the old row too, as adding replaces rows
            // by extension.
            if (!newEs.getExtension().equals(es.getExtension()))
            {
                tableModel.removeExtensionSettings(selectedRow);
            }

            // Adds or replaces by extension, so an unchanged extension overwrites the selected
            // row.
            tableModel.setExtensionSettings(dlg.getExtensionSettings());
            tableModel.fireTableDataChanged();
        }    
    }

    /**
     * Removes an existing phone extension from the table.
     *
     */
    public void handleRemoveButton()
    {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }

        tableModel.removeExtensionSettings(selectedRow);
        tableModel.fireTableDataChanged();
    }

    /**
     * Enables or disables the view.
     * This isolates the enabling and contents of the table.
     * 
     * @param enable true to enable the view, false to disable it
     */
    public void enableView(boolean enable)
    {
        // set the license 
        boolean extensionPolicyAllowed = false;
        if (featureLicense != null)
        {
            // Buttons need a license that matches hardwareKey, is not expired and allows extension
            // recording policies; a null license leaves all three disabled.
            boolean licenseValid = (featureLicense.isValidForHardware(hardwareKey) && !featureLicense.isExpired());                
            extensionPolicyAllowed = ( (licenseValid == true) 
                && (featureLicense.isExtensionRecordingPolicyAllowed() == true) );
        }
                        
        addBtn.setEnabled(enable && extensionPolicyAllowed);
        editBtn.setEnabled(enable && extensionPolicyAllowed);
        removeBtn.setEnabled(enable && extensionPolicyAllowed);
        // Disabling also drops the table contents; setConfig must run again before rows reappear.
        if (enable == false)
        {
            tableModel.clear();
        }
    }

    /**
     * Set the view's configuration class according to the set profile.
     *
     * @param aConfig the full appservices extension configuration
     * @param featureLicense the feature license that specifies access to updated forms
     * @param hardwareKey the hardware key for the current process; it must match that in a specified license
     * @param aProfile the profile to be configured
     */
    public void setConfig(ExtensionConfiguration aConfig, License featureLicense, String hardwareKey,
        TRProfile aProfile)
    {
        // store the configuration settings
        extensionConfiguration = aConfig;
        profile = aProfile;
        this.featureLicense = featureLicense;
        this.hardwareKey = hardwareKey;

        // set the contents in the form
        tableModel.setExtensionConfiguration(new ExtensionConfiguration(extensionConfiguration));
        tableModel.fireTableDataChanged();
        allowUpdate(true);
    }

    /**
     * {@inheritDoc}
     */
    int handleApply(Connection con, String[] lines)
        throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException
    {
        // update the extension configuration with the list of new extension phone policies
        extensionConfiguration.setExtensionEventSettingsList(tableModel.getExtensionConfiguration()
                .getExtensionEventSettingsList());
        try
        {
            // apply the settings to the server
            con.getConfigurationService().setExtensionConfiguration(con.getSecurityKey(), extensionConfiguration);
            // 0 reports success and 2 a rejection by the server; other failures leave as the
            // declared exceptions.
            return APPLY_SUCCESS;            
        }
        catch (InvalidSettingsException e)
        {
            // the server rejected the settings
            return APPLY_FAILED;
        }
    }

    /**
     * {@inheritDoc}
     */
    void handleRestore()
    {
        // first clear any selected lines
        table.getSelectionModel().clearSelection();
 
        // now restore
        setConfig(extensionConfiguration, featureLicense, hardwareKey, profile);
    }
}
