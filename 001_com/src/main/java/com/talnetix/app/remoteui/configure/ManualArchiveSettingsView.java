/*
 * Shows and edits the manual archive settings: the device type, plus the network share type, path,
 * user and password. setConfig loads a ManualArchiveSettings object and the license into the form,
 * getConfig builds a fresh settings object from the form, and handleApply sends that object to the
 * remote configuration service. The two combo boxes report changes to itemStateChanged, which
 * calls updateEnabling so that share fields are editable only when a network share is selected.
 * The setConfig arguments are kept in fields so that handleRestore can replay setConfig with the
 * last applied values.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The view for manual archive settings.
 */
public class ManualArchiveSettingsView extends BaseView implements ItemListener {
    private JLabel lblAarchiveDeviceType = new JLabel(Messages.getString("ManualArchiveSettingsView.Archive_Device_Type")); //$NON-NLS-1$
    /**
     * Starts with every device type name, but setConfig replaces these entries with the types the
     * license allows.
     */
    private JComboBox cboArchiveDeviceType = new JComboBox(ArchiveDeviceType.getNames());
    private JLabel lblNsType = new JLabel(Messages.getString("ManualArchiveSettingsView.NS_Type")); //$NON-NLS-1$
    private JComboBox cboNsType = new JComboBox(NetworkShareType.getNames());
    private JLabel lblNsPath = new JLabel(Messages.getString("ManualArchiveSettingsView.NS_Path")); //$NON-NLS-1$
    private JTextField txtNsPath = new JTextField();
    private JLabel lblNsUser = new JLabel(Messages.getString("ManualArchiveSettingsView.NS_User")); //$NON-NLS-1$
    private JTextField txtNsUser = new JTextField();
    private JLabel lblNsPassword = new JLabel(Messages.getString("ManualArchiveSettingsView.NS_Password")); //$NON-NLS-1$
    private JPasswordField txtNsPassword = new JPasswordField();
    private FormPanel mainPanel = new FormPanel();

    /**
     * These five fields hold the last arguments given to setConfig, so that handleRestore can
     * rebuild the form from them.
     */
    private int modelType;
    /**
     * Replaced only after a successful apply, so a restore returns to the values the server last
     * accepted.
     */
    private ManualArchiveSettings mas;
    private License featureLicense;
    private String hardwareKey;
    private TRProfile trProfile;

    /**
     * Construct the class and lay out the panel.
     *
     * @param control the class that controls the application
     */
    public ManualArchiveSettingsView(TRLanApplicationControl control) {
        super(control);

        mainPanel.setColumns(2);
        mainPanel.addComponentLine(this.lblAarchiveDeviceType, this.cboArchiveDeviceType);
        mainPanel.addComponentLine(this.lblNsType, this.cboNsType);
        mainPanel.addComponentLine(this.lblNsPath, this.txtNsPath);
        mainPanel.addComponentLine(this.lblNsUser, this.txtNsUser);
        mainPanel.addComponentLine(this.lblNsPassword, this.txtNsPassword);
        mainPanel.finishedAddingComponents(true);

        this.thePanel.setLayout(new BorderLayout());
        this.thePanel.add(this.mainPanel, BorderLayout.NORTH);

        // Both combos share one listener, so changing either one recomputes which share fields are
        // enabled.
        this.cboArchiveDeviceType.addItemListener(this);
        this.cboNsType.addItemListener(this);
    }

    public void handleTabActive() {
        updateEnabling();
    }

    @Override
    public void enableView(boolean enable) {
        super.enableButtons(enable);
        // When enabling, the view does not switch everything on; updateEnabling decides each field
        // from the current selections.
        if (enable) {
            updateEnabling();
        }
        else {
            // On disable, the whole form panel is passed to doSetEnabled with false.
            doSetEnabled(this.mainPanel, false);
        }
    }

    /**
     * Set the manual archive settings configuration that is to be represented in this view.
     * 
     * @param modelType the Integer version of the model type
     * @param aConfig the configuration
     * @param featureLicense the feature license
     * @param hardwareKey the key of the hardware the application is running on
     * @param aProfile the associated profile
     */
    public void setConfig(int modelType, ManualArchiveSettings aConfig, License featureLicense,
            String hardwareKey, TRProfile aProfile) {
        this.modelType = modelType;
        this.mas = aConfig;
        this.featureLicense = featureLicense;
        this.hardwareKey = hardwareKey;
        this.trProfile = aProfile;

        // Network archiving needs a license that matches this hardware key, has not expired and
        // allows network archives; if any check fails, only CD and USB are offered.
        boolean licenseValid = featureLicense.isValidForHardware(hardwareKey) 
            && !featureLicense.isExpired();
        boolean networkArchiveAllowed = licenseValid && featureLicense.isNetworkArchiveAllowed();

        // The entries are rebuilt on every call, so a later license change takes effect on
        // restore.
        this.cboArchiveDeviceType.removeAllItems();
        this.cboArchiveDeviceType.addItem(ArchiveDeviceType.CD.toString());
        this.cboArchiveDeviceType.addItem(ArchiveDeviceType.USB.toString());
        if (networkArchiveAllowed) {
            this.cboArchiveDeviceType.addItem(ArchiveDeviceType.NETWORK_SHARE.toString());
        }

        // The stored device and share type numbers are used directly as indexes into the
        // getNames() arrays.
        this.cboArchiveDeviceType.setSelectedItem(ArchiveDeviceType.getNames()[mas.getDeviceType()]);
        this.cboNsType.setSelectedItem(NetworkShareType.getNames()[mas.getNsType()]);
        this.txtNsPath.setText(mas.getNsPath());
        this.txtNsUser.setText(mas.getNsUserName());
        this.txtNsPassword.setText(mas.getNsPassword());

        // Run after all values are set, so the enabled state matches the loaded selections.
        updateEnabling();

        allowUpdate(true);
    }

    /**
     * Get the manual archive settings represented in this view.
     *
     * @return the settings
     */
    public ManualArchiveSettings getConfig() {
        // Builds a new object instead of changing mas, so mas keeps the last applied values until
        // an apply succeeds.
        ManualArchiveSettings masTmp = new ManualArchiveSettings();
        // Turns the selected display name back into its numeric type through lookup.
        masTmp.setDeviceType(ArchiveDeviceType.lookup((String)
                this.cboArchiveDeviceType.getSelectedItem()).getType());
        masTmp.setNsType(NetworkShareType.lookup((String) this.cboNsType.getSelectedItem()).getType());
        masTmp.setNsPath(this.txtNsPath.getText());
        masTmp.setNsUserName(this.txtNsUser.getText());
        // The password field returns a char array, which is turned into a String for the settings
        // object.
        masTmp.setNsPassword(new String(this.txtNsPassword.getPassword()));
        return masTmp;
    }

    /**
     * Called when either the archive device type or network share type combo box values change.
     *
     * @param e the event
     */
    public void itemStateChanged(ItemEvent e) {
        updateEnabling();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.talnetix.app.remoteui.configure.BaseView#handleApply(com.talnetix.app.remote.connection.Connection,
     * java.lang.String[])
     */
    int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException,
            ConnectionException, RemoteException {
        // Reads every field, even disabled ones, so the saved share values are sent whatever
        // device type is chosen.
        ManualArchiveSettings masTmp = getConfig();
        try {
            con.getConfigurationService().setManualArchiveSettings(
                    con.getSecurityKey(), masTmp);
        }
        catch (InvalidSettingsException e) {
            // An InvalidSettingsException shows an error dialog with the exception message and
            // returns APPLY_FAILED, leaving mas unchanged.
            JOptionPane.showMessageDialog(null, StringUtils.printf(Messages.getString("BaseView.CouldNotUpdateSettings"), e.getMessage()), //$NON-NLS-1$
                Messages.getString("BaseView.SettingsUpdateFailed"),
                JOptionPane.ERROR_MESSAGE);
            // apply failed
            return APPLY_FAILED;
        }

        // Only a successful remote call gets here, so this copy becomes the state that
        // handleRestore returns to.
        this.mas = masTmp;
        // apply succeeded
        return APPLY_SUCCESS;
    }

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.talnetix.app.remoteui.configure.BaseView#handleRestore()
     */
    void handleRestore() {
        // Replays setConfig with the stored arguments, which rebuilds the device list and
        // overwrites every edited field.
        setConfig(this.modelType, this.mas, this.featureLicense, this.hardwareKey, this.trProfile);
    }

    /**
     * Based on the archive device type and network share type combo box values, enable the appropriate
     * components in this view.
     */
    private void updateEnabling() {
        // Maps the selected display name back to a device type.
        ArchiveDeviceType adt = ArchiveDeviceType.lookup((String) this.cboArchiveDeviceType.getSelectedItem());

        // If the selected text maps to no device type, nothing is changed.
        if (adt == null) {
            return;
        }

        this.cboArchiveDeviceType.setEnabled(true);
        this.lblAarchiveDeviceType.setEnabled(true);

        // Any device type other than network share disables all four share rows, because those
        // values apply only to a share.
        if (adt.getType() != ArchiveDeviceType.NETWORK_SHARE.getType()) {
            this.lblNsType.setEnabled(false);
            this.cboNsType.setEnabled(false);
            this.lblNsPath.setEnabled(false);
            this.txtNsPath.setEnabled(false);
            this.lblNsUser.setEnabled(false);
            this.txtNsUser.setEnabled(false);
            this.lblNsPassword.setEnabled(false);
            this.txtNsPassword.setEnabled(false);
        }
        else {
            this.lblNsType.setEnabled(true);
            this.cboNsType.setEnabled(true);
            this.lblNsPath.setEnabled(true);
            this.txtNsPath.setEnabled(true);

            NetworkShareType nst = NetworkShareType.lookup((String)
                    this.cboNsType.getSelectedItem());

            // For a WIN share, path, user and password are all editable; for any other share type,
            // only the type and path stay enabled and the credentials are disabled.
            if (nst.getType() == NetworkShareType.WIN.getType()) {
                this.lblNsUser.setEnabled(true);
                this.txtNsUser.setEnabled(true);
                this.lblNsPassword.setEnabled(true);
                this.txtNsPassword.setEnabled(true);
            }
            else {
                this.lblNsUser.setEnabled(false);
                this.txtNsUser.setEnabled(false);
                this.lblNsPassword.setEnabled(false);
                this.txtNsPassword.setEnabled(false);
            }
        }
    }
}
