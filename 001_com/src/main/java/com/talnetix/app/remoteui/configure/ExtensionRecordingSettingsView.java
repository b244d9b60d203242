/*
 * Provides a configuration panel with a form for the default recording policy above a table of
 * per-extension recording policies. setConfig stores the configuration, license, hardware key and
 * profile, then loads a copy of the configuration into the table model and fills the form from the
 * stored one. The add, edit and remove buttons open dialogs whose results change only the model's
 * copy. handleApply writes the form into the copy's default settings, moves the defaults and list
 * into the stored configuration and sends it to the server. handleRestore reloads everything from
 * the stored configuration, so setConfig must run before handleApply or handleRestore, which both
 * dereference it.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.LimitedField;
import com.talnetix.app.remoteui.common.dlg.ExtensionRecordingSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This panel displays the default recording policy and a list of phone extension recording policies. One can add and remove entries in the list.
 */
public class ExtensionRecordingSettingsView extends BaseView
{
    private static final long         serialVersionUID = 8557878893247870120L;

    /**
     * Default-policy controls; their values reach the configuration only when handleApply reads
     * them back.
     */
    private JCheckBox                 chkEnableMonitoring;
    private JComboBox                 cboRodMode;
    private JCheckBox                 chkAllowPhoneKey;
    private LimitedField              txtStartPhoneKey;
    private LimitedField              txtStopPhoneKey;
    private JLabel                    lblAllowPhoneKey;
    private JLabel                    lblStartPhoneKey;
    private JLabel                    lblStopPhoneKey;

    /**
     * Holds the copy of extensionConfiguration made in setConfig; table edits change only this
     * copy until handleApply moves its list into the stored configuration.
     */
    private ExtensionRecordingSettingsTableModel        tableModel;
    private JTable                    table;
    /**
     * Configuration last passed to setConfig; handleApply overwrites its default settings and list
     * before sending it, and handleRestore reloads the view from it.
     */
    private ExtensionConfiguration    extensionConfiguration;
    private TRProfile                 profile;
    private JButton                   addBtn;
    private JButton                   editBtn;
    private JButton                   removeBtn;
    /**
     * License and hardware key from setConfig; enableView uses them to gate the add, edit and
     * remove buttons, and a null license keeps all three disabled.
     */
    private License featureLicense = null;
    private String hardwareKey = null;

    /**
     * This constructor creates an instance of the view.
     * @param control The main application control
     */
    public ExtensionRecordingSettingsView(TRLanApplicationControl control)
    {
        super(control);

        // The default-policy form sits at the top and the extension table fills the rest of the
        // panel.
        JPanel defaultParamsPanel = createDefaultPolicyPanel();
        JPanel tablePanel = createExtensionPolicyPanel();
        thePanel.setLayout(new BorderLayout());
        thePanel.add(defaultParamsPanel, BorderLayout.NORTH);
        thePanel.add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Create the panel with default settings for all recording dialog elements
     * @return panel with the default recording policy parameters
     */
    public JPanel createDefaultPolicyPanel()
    {
        JPanel outerPanel = new JPanel(new BorderLayout());
        FormPanel defaultSettingsFormPanel = new FormPanel(0, 40, 0, 40);

        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ExtensionRecordingSettingsView.DefaultRecordingPolicy"))); //$NON-NLS-1$
        outerPanel.add(defaultSettingsFormPanel, BorderLayout.CENTER);

        chkEnableMonitoring = new JCheckBox();

        // Items are the RODModeType names; setConfig selects by the mode's toString and
        // handleApply maps the selected string back with RODModeType.lookup, so names and toString
        // must agree for a value to survive a round trip.
        cboRodMode = new JComboBox(RODModeType.getNames());
        // Any change of mode re-evaluates which phone-key controls may be used.
        cboRodMode.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateGreying();
            }
        });

        lblAllowPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.AllowRodPhoneKey")); //$NON-NLS-1$
        chkAllowPhoneKey = new JCheckBox();
        // Ticking or unticking phone keys enables or disables the start and stop key fields
        // through updateGreying.
        chkAllowPhoneKey.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                updateGreying();
            }
        });

        lblStartPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.StartRecordingPhoneKey")); //$NON-NLS-1$
        txtStartPhoneKey = new LimitedField(3, "[0-9\\*#]"); //$NON-NLS-1$

        lblStopPhoneKey = new JLabel(Messages.getString("ExtensionSettingDlg.StopRecordingPhoneKey")); //$NON-NLS-1$
        txtStopPhoneKey = new LimitedField(3, "[0-9\\*#]"); //$NON-NLS-1$

        // The first two lines pass message keys, while the phone-key lines pass label objects kept
        // in fields, because updateGreying enables and disables those labels.
        defaultSettingsFormPanel.addComponentLine("ExtensionSettingDlg.EnableMonitoring", chkEnableMonitoring); //$NON-NLS-1$
        defaultSettingsFormPanel.addComponentLine("ExtensionSettingDlg.RODMode", cboRodMode); //$NON-NLS-1$
        defaultSettingsFormPanel.addComponentLine(lblAllowPhoneKey, chkAllowPhoneKey);
        defaultSettingsFormPanel.addComponentLine(lblStartPhoneKey, txtStartPhoneKey);
        defaultSettingsFormPanel.addComponentLine(lblStopPhoneKey, txtStopPhoneKey);
        defaultSettingsFormPanel.finishedAddingComponents(false);
        return outerPanel;
    }

    private JPanel createExtensionPolicyPanel()
    {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel channelSettingsPanel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout());
        addBtn = new JButton(Messages.getString("ExtensionRecordingSettingsView.Add")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAddButton();
            }
        });

        editBtn = new JButton(Messages.getString("ExtensionRecordingSettingsView.Edit")); //$NON-NLS-1$
        editBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleEditButton();
            }
        });

        removeBtn = new JButton(Messages.getString("ExtensionRecordingSettingsView.Remove")); //$NON-NLS-1$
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

        outerPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("ExtensionRecordingSettingsView.ExtensionRecordingPolicies"))); //$NON-NLS-1$
        outerPanel.add(channelSettingsPanel, BorderLayout.CENTER);
        outerPanel.add(buttonPanel, BorderLayout.SOUTH);

        tableModel = new ExtensionRecordingSettingsTableModel();
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));

        JScrollPane pane = new JScrollPane(table);
        channelSettingsPanel.add(pane, BorderLayout.CENTER);

        return outerPanel;
    }

    /*
     * Displays settings for a new phone extension and adds this to the table.
     */
    public void handleAddButton()
    {
        // The dialog starts with no settings, for a new entry; only an OK result reaches the
        // model, whose setExtensionSettings decides where the new entry goes in the list.
        ExtensionRecordingSettingsDlg dlg = new ExtensionRecordingSettingsDlg(control.getRootFrame());
        dlg.setVisible(true);

        if (dlg.isOKButtonPressed() == true)
        {
            tableModel.setExtensionSettings(dlg.getExtensionSettings());
            tableModel.fireTableDataChanged();
        }
    }

    public void handleEditButton()
    {
        // With no selection getSelectedRow gives -1 and the method does nothing; the view row is
        // used directly as the model index, which holds while the table has no sorter or filter.
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }

        ExtensionRecordingSettings es = tableModel.getExtensionSettings(selectedRow);
        ExtensionRecordingSettingsDlg dlg = new ExtensionRecordingSettingsDlg(control.getRootFrame(), es);
        dlg.setVisible(true);

        if (dlg.isOKButtonPressed() == true)
        {
            ExtensionRecordingSettings newEs = dlg.getExtensionSettings();

            // When the extension was changed in the dialog, the old row is removed before the new
            // settings are stored, so the entry does not remain under its old extension as well;
            // for example, editing row 2 from extension 100 to 200 removes row 2 and then adds
            // 200. With the extension unchanged, the settings go straight to setExtensionSettings.
            if (!newEs.getExtension().equals(es.getExtension()))
            {
                tableModel.removeExtensionSettings(selectedRow);
            }

            tableModel.setExtensionSettings(dlg.getExtensionSettings());
            tableModel.fireTableDataChanged();
        }
    }

    public void handleRemoveButton()
    {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0)
        {
            return;
        }

        // Removal changes only the model's copy; the server sees it after the next handleApply.
        tableModel.removeExtensionSettings(selectedRow);
        tableModel.fireTableDataChanged();
    }

    /**
     * Enable or disable the view's elements
     * @see com.talnetix.app.remoteui.configure.BaseView#enableView(boolean)
     * @param enable true if enabling, else false
     */
    public void enableView(boolean enable)
    {
        // set the license 
        boolean extensionPolicyAllowed = false;
        // List editing needs a license that matches hardwareKey, has not expired and allows
        // extension recording policies; if any check fails, extensionPolicyAllowed stays false.
        if (featureLicense != null)
        {
            boolean licenseValid = (featureLicense.isValidForHardware(hardwareKey) && !featureLicense.isExpired());                
            extensionPolicyAllowed = ( (licenseValid == true) 
                && (featureLicense.isExtensionRecordingPolicyAllowed() == true) );
        }
                        
        // The default-policy controls follow enable alone, whatever the license says.
        chkEnableMonitoring.setEnabled(enable);
        cboRodMode.setEnabled(enable);
        chkAllowPhoneKey.setEnabled(enable);
        txtStartPhoneKey.setEnabled(enable);
        txtStopPhoneKey.setEnabled(enable);
        addBtn.setEnabled(enable && extensionPolicyAllowed);
        editBtn.setEnabled(enable && extensionPolicyAllowed);
        removeBtn.setEnabled(enable && extensionPolicyAllowed);
        // Disabling makes clear set the model's configuration to null, so the table shows no rows
        // until setConfig supplies a new copy.
        if (enable == false)
        {
            tableModel.clear();
        }
        // Enabling re-applies the mode and phone-key rules, since the lines above enabled every
        // phone-key control whatever the mode or tick.
        if (enable == true)
        {
            updateGreying();
        }
    }

    /**
     * Disable the view if certain parameters conflict with others
     */
    public void updateGreying()
    {
        // Combo indexes 0 and 3 rule out phone keys: the box is unticked and disabled and both key
        // fields and their labels are greyed. Any other index enables the box, and the key fields
        // follow its tick. Example: index 1 with the box ticked enables both fields; switching to
        // index 3 unticks it, which fires the item listener and runs this method once more with
        // the same result.
        int rmtIdx = cboRodMode.getSelectedIndex();
        if ( (rmtIdx == 0) || (rmtIdx == 3) )
        {
            chkAllowPhoneKey.setSelected(false);
            chkAllowPhoneKey.setEnabled(false);
            lblStartPhoneKey.setEnabled(false);
            txtStartPhoneKey.setEnabled(false);
            lblStopPhoneKey.setEnabled(false);
            txtStopPhoneKey.setEnabled(false);
        }
        else
        {
            chkAllowPhoneKey.setEnabled(true);
            lblStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            txtStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            lblStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            txtStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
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
        // The form is filled from extensionConfiguration itself, not from the table's copy;
        // handleApply later writes the form values into the copy's default settings.
        chkEnableMonitoring.setSelected(extensionConfiguration.getDefaultRecordingSettings().isMonitoringEnabled());
        cboRodMode.setSelectedItem(extensionConfiguration.getDefaultRecordingSettings().getRodMode().toString());
        chkAllowPhoneKey.setSelected(extensionConfiguration.getDefaultRecordingSettings().isEnablePhoneKeys());
        txtStartPhoneKey.setText(extensionConfiguration.getDefaultRecordingSettings().getStartRecordingPhoneKey());
        txtStopPhoneKey.setText(extensionConfiguration.getDefaultRecordingSettings().getStopRecordingPhoneKey());
        tableModel.fireTableDataChanged();
        allowUpdate(true);
    }

    /**
     * Update the contents to the server
     * @param con the connection to the server
     * @throws com.talnetix.base.exception.SecurityException for security exceptions
     * @throws RemoteException for RMI exceptions
     * @throws ConnectionException for general connection exceptions
     * @return the status of setting the values
     */
    int handleApply(Connection con, String[] lines)
        throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException
    {
        // update the extension configuration, with the common default settings and the list of phone policies
        ExtensionRecordingSettings dfltSettings
            = tableModel.getExtensionConfiguration().getDefaultRecordingSettings();
        // Form values go first into the default settings held by the table's copy; the stored
        // configuration then receives a new ExtensionRecordingSettings built from that object.
        dfltSettings.setMonitoringEnabled(chkEnableMonitoring.isSelected());
        dfltSettings.setRodMode(RODModeType.lookup((String)cboRodMode.getSelectedItem()));
        dfltSettings.setEnablePhoneKeys(chkAllowPhoneKey.isSelected());
        dfltSettings.setStartRecordingPhoneKey(txtStartPhoneKey.getText());
        dfltSettings.setStopRecordingPhoneKey(txtStopPhoneKey.getText());
        extensionConfiguration.setDefaultRecordingSettings(new ExtensionRecordingSettings(dfltSettings));
        tableModel.getExtensionConfiguration().setDefaultRecordingSettings(dfltSettings);
        // Copies are stored, so later table edits do not change the stored configuration.
        extensionConfiguration.setExtensionRecordingSettingsList(new ExtensionConfiguration(tableModel
                .getExtensionConfiguration()).getExtensionRecordingSettingsList());
        // Only InvalidSettingsException becomes APPLY_FAILED; security, RMI and connection errors
        // propagate to the caller, after the stored configuration has already been updated.
        try
        {
            // apply the settings to the server
            con.getConfigurationService().setExtensionConfiguration(con.getSecurityKey(), extensionConfiguration);
            return APPLY_SUCCESS;            
        }
        catch (InvalidSettingsException e)
        {
            // the server rejected the settings
            return APPLY_FAILED;
        }
    }

    /**
     * Restore to last known state
     */
    void handleRestore()
    {
        // first clear any selected lines
        table.getSelectionModel().clearSelection();
 
        // now restore
        setConfig(extensionConfiguration, featureLicense, hardwareKey, profile);
    }
}
