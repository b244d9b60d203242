/*
 * Builds the general settings panel: recorder ID, administrator and user passwords, session expiry
 * with idle timeout, and the recent calls update period and number of records. setConfig loads the
 * widgets from three settings objects and a profile, and the getters build new settings objects
 * from the widgets, turning minutes and seconds back into milliseconds. handleApply checks ranges
 * in a fixed order, then sends general, session and recent calls settings to the configuration
 * service in a worker. The worker replaces each cached object after its call succeeds, so
 * handleRestore reloads the last saved values. The password buttons change only the held password
 * strings, which are sent on the next apply.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixButton;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.common.dlg.ChangePasswordDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.common.util.ImageLoader;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

/**
 * This class represents the General Settings view in the Configure/Settings window
 *
 */
public class GeneralSettingsView extends BaseView {

    private JLabel lblAdminPassword;
    private JLabel lblUserPassword;
    private JLabel lblRecorderId;

    private IntegerField txtRecorderId;

    private TalnetixButton btnUserPassword;
    private TalnetixButton btnAdminPassword;

    private JLabel lblSessionExpires;
    private JLabel lblIdleTimout;

    private JCheckBox chkSessionExpires;

    private IntegerField txtIdleTimout;

    private JLabel lblUpdatePeriod;
    private JLabel lblRecordsToShow;

    private IntegerField txtUpdatePeriod;

    private IntegerField txtRecordsToShow;

    /**
     * One icon is shared by both password buttons.
     */
    private ImageIcon imgKey = ImageLoader.getIcon("keys.gif"); //$NON-NLS-1$

    /**
     * Holds the administrator password as loaded by setConfig or as confirmed in the dialog. No
     * field shows it, and it reaches the recorder only through getGeneralSettings.
     */
    private String adminPassword;
    private String userPassword;

    /**
     * Kept so that handleApply can reach the configure window's root frame, which is the parent of
     * the progress monitor.
     */
    private TRLanApplicationControl control;

    /**
     * These hold the last loaded or last saved settings. The apply worker replaces each one only
     * after its remote call succeeds, and handleRestore reloads the widgets from them.
     */
    private GeneralSettings gs;
    private SessionSettings ss;
    private RecentCallsSettings rcs;
    /**
     * Its PIN follows a saved change of administrator password, and it is passed to the remote and
     * security exception handlers.
     */
    private TRProfile trProfile;

    public GeneralSettingsView(TRLanApplicationControl control) {
        super(control);
        this.control = control;

        // Setup various GUI objects
        lblRecorderId = new JLabel(Messages.getString("GeneralSettingsView.Recorder_Id_2")); //$NON-NLS-1$
        // The field's limits are 0 to 1000, but handleApply accepts only 1 to 999.
        txtRecorderId = new IntegerField(3);
        txtRecorderId.setMinValue(0);
        txtRecorderId.setMaxValue(1000);

        FormPanel p1 = new FormPanel(10, 10, 10, 0);
        p1.setColumns(2);
        p1.addComponentLine(lblRecorderId, txtRecorderId);
        // Two empty labels as a spacer line
        p1.addComponentLine(new JLabel(" "), new JLabel(" ")); //$NON-NLS-1$ //$NON-NLS-2$
        p1.finishedAddingComponents(true);

        lblAdminPassword = new JLabel(Messages.getString("GeneralSettingsView.Administrator_Password_3")); //$NON-NLS-1$
        btnAdminPassword = new TalnetixButton(imgKey);

        lblUserPassword = new JLabel(Messages.getString("GeneralSettingsView.User_Password_4")); //$NON-NLS-1$
        btnUserPassword = new TalnetixButton(imgKey);

        FormPanel pwdPanel = new FormPanel(0, 20, 0, 20);
        pwdPanel.setColumns(2);
        pwdPanel.addComponentLine(lblAdminPassword, btnAdminPassword);
        pwdPanel.addComponentLine(lblUserPassword, btnUserPassword);
        pwdPanel.finishedAddingComponents(true);

        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.User_Credentials"))); //$NON-NLS-1$
        p2.add(pwdPanel, BorderLayout.CENTER);

        lblSessionExpires = new JLabel(Messages.getString("GeneralSettingsView.Session_Expires")); //$NON-NLS-1$
        chkSessionExpires = new JCheckBox();
        // Toggling the checkbox recomputes the idle timeout greying, so the timeout can only be
        // edited while sessions expire.
        chkSessionExpires.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateGreyingForCheckBox();
            }
        });

        lblIdleTimout = new JLabel(Messages.getString("GeneralSettingsView.Idle_Timeout")); //$NON-NLS-1$
        txtIdleTimout = new IntegerField(2);
        txtIdleTimout.setMinValue(0);
        // The field's limits are 0 to 11, but handleApply accepts only 1 to 10 minutes.
        txtIdleTimout.setMaxValue(11);

        FormPanel ssPanel = new FormPanel(0, 20, 0, 20);
        ssPanel.setColumns(2);
        ssPanel.addComponentLine(lblSessionExpires, chkSessionExpires);
        ssPanel.addComponentLine(lblIdleTimout, txtIdleTimout);
        ssPanel.finishedAddingComponents(true);

        JPanel p3 = new JPanel(new BorderLayout());
        p3.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.Session_Settings"))); //$NON-NLS-1$
        p3.add(ssPanel, BorderLayout.CENTER);

        lblUpdatePeriod = new JLabel(Messages.getString("GeneralSettingsView.Update_Period")); //$NON-NLS-1$
        txtUpdatePeriod = new IntegerField(2);
        txtUpdatePeriod.setMinValue(5);
        // The field's limits are 5 to 61, but handleApply accepts only 5 to 60 seconds.
        txtUpdatePeriod.setMaxValue(61);

        lblRecordsToShow = new JLabel(Messages.getString("GeneralSettingsView.Records_to_Show")); //$NON-NLS-1$
        txtRecordsToShow = new IntegerField(3);
        txtRecordsToShow.setMinValue(1);
        // The field's limits are 1 to 1000, but handleApply accepts only 1 to 999.
        txtRecordsToShow.setMaxValue(1000);

        FormPanel rcsPanel = new FormPanel(0, 20, 0, 20);
        rcsPanel.setColumns(2);
        rcsPanel.addComponentLine(lblUpdatePeriod, txtUpdatePeriod);
        rcsPanel.addComponentLine(lblRecordsToShow, txtRecordsToShow);
        rcsPanel.finishedAddingComponents(true);

        JPanel p4 = new JPanel(new BorderLayout());
        p4.setBorder(BorderFactory.createTitledBorder(Messages.getString("GeneralSettingsView.Recent_Calls_Settings"))); //$NON-NLS-1$
        p4.add(rcsPanel, BorderLayout.CENTER);

        // A single column with as many rows as needed gives each of the five panels an equal
        // height. The trailing empty JPanel acts as filler in the last row.
        thePanel.setLayout(new GridLayout(0, 1));
        thePanel.add(p1);
        thePanel.add(p2);
        thePanel.add(p3);
        thePanel.add(p4);
        thePanel.add(new JPanel());

        // Add Action listeners
        btnUserPassword.addActionListener(this);
        btnAdminPassword.addActionListener(this);
    }

    /**
     * This method enables / disables the entire view's components
     * 
     * @param enable
     *            Decides if components need to be enabled or disabled
     */
    @Override
    public void enableView(boolean enable) {
        // Every label and control is set to the same state, including the idle timeout, whatever
        // the checkbox shows. The checkbox rule is applied separately by updateGreyingForCheckBox.
        lblRecorderId.setEnabled(enable);
        txtRecorderId.setEnabled(enable);

        lblAdminPassword.setEnabled(enable);
        btnAdminPassword.setEnabled(enable);

        lblUserPassword.setEnabled(enable);
        btnUserPassword.setEnabled(enable);

        lblSessionExpires.setEnabled(enable);
        chkSessionExpires.setEnabled(enable);

        lblIdleTimout.setEnabled(enable);
        txtIdleTimout.setEnabled(enable);

        lblUpdatePeriod.setEnabled(enable);
        txtUpdatePeriod.setEnabled(enable);

        lblRecordsToShow.setEnabled(enable);
        txtRecordsToShow.setEnabled(enable);
    }

    /**
     * This method performs specific greying in the Idle Timeout GUI component based on the Session Expires component
     */
    public void updateGreyingForCheckBox() {
        // Both conditions are needed. When the whole view is disabled, the checkbox is disabled
        // too, so the idle timeout stays greyed even if the box is ticked.
        if (chkSessionExpires.isEnabled() && chkSessionExpires.isSelected()) {
            lblIdleTimout.setEnabled(true);
            txtIdleTimout.setEnabled(true);
        } else {
            lblIdleTimout.setEnabled(false);
            txtIdleTimout.setEnabled(false);
        }
    }

    /**
     * This method sets the general settings config Object
     * 
     * @param gs
     *            General Settings Object
     * @param ss
     *            Session Settings Object
     * @param rcs
     *            Recent Calls Settings Object
     * @param aProfile
     *            TR Profile Object
     */
    public void setConfig(GeneralSettings gs, SessionSettings ss, RecentCallsSettings rcs, TRProfile aProfile) {
        this.gs = gs;
        this.ss = ss;
        this.rcs = rcs;
        this.trProfile = aProfile;

        // The passwords are copied into fields, so dialog changes stay out of the cached gs until
        // a save succeeds.
        adminPassword = this.gs.getAdminPassword();
        userPassword = this.gs.getPassword();
        txtRecorderId.setIntValue(this.gs.getRecorderID());
        // If this changes the selection, the item listener fires and updates the idle timeout
        // greying.
        chkSessionExpires.setSelected(this.ss.isSessionExpires());
        // The idle timeout is stored in milliseconds and shown in whole minutes. For example,
        // 300000 / 60000 = 5, and 90000 is cut down to 1.
        txtIdleTimout.setIntValue((int) (this.ss.getIdleTimeout() / (1000 * 60)));
        // The update period is stored in milliseconds and shown in seconds. For example, 15000 /
        // 1000 = 15.
        txtUpdatePeriod.setIntValue((int) (this.rcs.getUpdatePeriod() / 1000));
        txtRecordsToShow.setIntValue(this.rcs.getRecordsToShow());

        allowUpdate(true);
    }

    /**
     * This method returns the general settings config Object
     * 
     * @return General Settings Object
     */
    public GeneralSettings getGeneralSettings() {
        // The object is built from the cached gs, and only the recorder ID and the two passwords
        // are then overwritten from this view.
        GeneralSettings config = new GeneralSettings(gs);
        config.setRecorderID(txtRecorderId.getIntValue());
        config.setAdminPassword(adminPassword);
        config.setPassword(userPassword);
        return config;
    }

    /**
     * This method returns the session settings config Object
     * 
     * @return Session Settings Object
     */
    public SessionSettings getSessionSettings() {
        SessionSettings config = new SessionSettings();
        // Minutes are turned back into milliseconds. For example, 5 * 60 * 1000 = 300000.
        config.setIdleTimeout(txtIdleTimout.getIntValue() * 60 * 1000);
        config.setSessionExpires(chkSessionExpires.isSelected());
        return config;
    }

    /**
     * This method returns the recent calls config Object
     * 
     * @return Recent Calls Settings Object
     */
    public RecentCallsSettings getRecentCallsSettings() {
        RecentCallsSettings config = new RecentCallsSettings();
        // Seconds are turned back into milliseconds. For example, 15 * 1000 = 15000.
        config.setUpdatePeriod(txtUpdatePeriod.getIntValue() * 1000);
        config.setRecordsToShow(txtRecordsToShow.getIntValue());
        return config;
    }

    /**
     * This method validates the input and saves the settings on a separate thread
     * 
     * @param con
     *            Connection object
     * @param lineIds
     *            Array of Line IDs (not used here)
     * @return 1 if the update was started, 2 if the input is invalid
     * @throws com.talnetix.base.exception.SecurityException
     * @throws ConnectionException
     * @throws RemoteException
     */
    @Override
    int handleApply(final Connection con, final String[] lineIds) throws com.talnetix.base.exception.SecurityException,
            ConnectionException, RemoteException {
        // The checks run in this order: recorder ID, idle timeout, update period, records. The
        // first value out of range shows its message and returns APPLY_FAILED, and nothing is
        // sent. The recorder ID bounds are exclusive, so 0 and 1000 are rejected.
        if (txtRecorderId.getIntValue() > 0 && txtRecorderId.getIntValue() < 1000) {
            // This range is checked even when session expiry is unticked and the field is greyed.
            if (txtIdleTimout.getIntValue() >= 1 && txtIdleTimout.getIntValue() <= 10) {
                if (txtUpdatePeriod.getIntValue() >= 5 && txtUpdatePeriod.getIntValue() <= 60) {
                    if (txtRecordsToShow.getIntValue() >= 1 && txtRecordsToShow.getIntValue() <= 999) {
                        // Now all the settings are sane, save them to the recorder
                        final GeneralSettings newGs = getGeneralSettings();
                        final SessionSettings newSs = getSessionSettings();
                        final RecentCallsSettings newRcs = getRecentCallsSettings();
                        // The maximum of 4 matches the four setProgress steps in the worker. The
                        // zero delays ask the monitor to pop up at once.
                        final ProgressMonitor progressMonitor = new ProgressMonitor(control.getConfigureControl()
                                .getRootFrame(), Messages.getString("GeneralSettingsView.UpdateGeneralSettings"), "", 0, //$NON-NLS-1$ //$NON-NLS-2$
                                4);
                        progressMonitor.setMillisToPopup(0);
                        progressMonitor.setMillisToDecideToPopup(0);

                        // Necessary since the inner class can access 'final' variables only
                        final Connection workerConnection = con;
                        final SwingWorker worker = new SwingWorker(null) {
                            @Override
                            public Object construct() {
                                try {
                                    // The three remote calls run in order. An exception skips the
                                    // remaining calls, and the cached objects already replaced
                                    // stay replaced. If the session settings are rejected, for
                                    // example, gs holds the new values while ss and rcs keep the
                                    // old ones, and a restore shows that mix.
                                    progressMonitor.setProgress(1);
                                    workerConnection.getConfigurationService().setGeneralSettings(
                                            workerConnection.getSecurityKey(), newGs);
                                    progressMonitor.setProgress(2);

                                    // The admin PIN is changed only after
                                    // setGeneralSettings() succeeded
                                    if (!gs.getAdminPassword().equals(newGs.getAdminPassword())) {
                                        trProfile.setPin(newGs.getAdminPassword());
                                    }
                                    // The cache is replaced only after the remote call succeeds,
                                    // so handleRestore reflects what the recorder accepted.
                                    gs = newGs;

                                    progressMonitor.setProgress(3);
                                    workerConnection.getConfigurationService().setSessionSettings(
                                            workerConnection.getSecurityKey(), newSs);
                                    ss = newSs;

                                    progressMonitor.setProgress(4);
                                    workerConnection.getConfigurationService().setRecentCallsSettings(
                                            workerConnection.getSecurityKey(), newRcs);
                                    rcs = newRcs;
                                } catch (InvalidSettingsException e) {
                                    // The rejection reason from the exception is put into the
                                    // formatted message. The dialog has no parent component.
                                    JOptionPane.showMessageDialog(null, StringUtils.printf(Messages.getString("BaseView.CouldNotUpdateSettings"), //$NON-NLS-1$
                                            e.getMessage()), Messages.getString("BaseView.SettingsUpdateFailed"), //$NON-NLS-1$
                                            JOptionPane.ERROR_MESSAGE);
                                } catch (RemoteException e) {
                                    // Remote and security failures go to the BaseView handlers
                                    // together with the profile.
                                    handleRemoteException(e, trProfile);
                                } catch (com.talnetix.base.exception.SecurityException e) {
                                    handleSecurityException(e, trProfile);
                                }
                                // The result is always null; the outcome is reported only through
                                // the dialogs and handlers above.
                                return null;
                            }

                            @Override
                            public void finished() {
                                // construct catches the checked failures it expects and still
                                // returns normally, so the monitor is closed here after those
                                // failures as well.
                                progressMonitor.close();
                            }
                        };
                        worker.start();
                        // The caller gets APPLY_PENDING right after start(), without any result
                        // from the remote calls.
                        return APPLY_PENDING;
                    } else {
                        JOptionPane
                                .showMessageDialog(
                                        this,
                                        Messages
                                                .getString("GeneralSettingsView.Update_Records_to_show_should_be_between_1_and_999"), Messages //$NON-NLS-1$
                                                .getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                        return APPLY_FAILED;
                    }
                } else {
                    JOptionPane.showMessageDialog(
                            this,
                            Messages.getString("GeneralSettingsView.Update_Period_should_be_between_5_and_60_seconds"), Messages //$NON-NLS-1$
                                    .getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                    return APPLY_FAILED;
                }
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        Messages.getString("GeneralSettingsView.Idle_timeout_should_be_between_1_and_10_minutes"), Messages //$NON-NLS-1$
                                .getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                return APPLY_FAILED;
            }
        } else {
            JOptionPane.showMessageDialog(
                    this,
                    Messages.getString("GeneralSettingsView.Recorder_ID_should_only_be_4_digits_5"), Messages //$NON-NLS-1$
                            .getString("GeneralSettingsView.Invalid_settings"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            return APPLY_FAILED;
        }
    }

    @Override
    void handleRestore() {
        // The widgets are reloaded from the cached objects, which hold the last successfully saved
        // values. Because setConfig re-reads both passwords from gs, any dialog password change
        // not yet saved is dropped.
        setConfig(gs, ss, rcs, trProfile);
    }

    /**
     * This method is overridden to handle the click actions for the corresponding buttons
     * 
     * @param ae
     *            the ActionEvent object
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnUserPassword) {
            // If the dialog is not confirmed, the held password stays as it was. A confirmed
            // password reaches the recorder only on the next successful apply.
            ChangePasswordDialog dlg = new ChangePasswordDialog(BaseFrame.getFrame(), false, true);
            dlg.setVisible(true);
            if (dlg.isConfirmed()) {
                userPassword = dlg.getPassword();
            }
        } else if (ae.getSource() == btnAdminPassword) {
            ChangePasswordDialog dlg = new ChangePasswordDialog(BaseFrame.getFrame(), true, true);
            dlg.setVisible(true);
            if (dlg.isConfirmed()) {
                adminPassword = dlg.getPassword();
            }
        } else {
            // Events from any other source go to BaseView.
            super.actionPerformed(ae);
        }
    }
}
