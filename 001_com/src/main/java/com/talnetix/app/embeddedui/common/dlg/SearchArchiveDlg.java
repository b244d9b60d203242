/*
 * Lets the user pick the archive device used for searching and, when the license permits network
 * archives, an archive folder on a configured network share. The constructor reads the license and
 * the stored SearchArchiveSettings, builds the form and buttons, then calls retrieveSettings and
 * updateEnabling. retrieveSettings starts a worker that mounts the share at
 * SystemInfo.ARCHIVER_MOUNT_POINT and lists its archive folders into the share field. Key events
 * move focus through a TabSequence. Selecting OK writes the chosen values back through the shared
 * EmbeddedDB instance and audits them. Cancel only closes the dialog.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.os.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog displays search archive settings.
 */
public class SearchArchiveDlg extends SwDlg implements TRKeyListener,
        TextFieldListener {
    private static final long serialVersionUID = 4083380445877653577L;

    /** Logger. */
    private static Logger logger = LoggerFactory
            .getLogger("com.talnetix.app.embeddedui.common.dlg");

    /** Archive device label. */
    private JLabel lblArchiveDevice;

    /** Archive device. */
    private SwTextField txtArchiveDevice;

    /** Network share archive label. */
    private JLabel lblNsArchive;

    /** Network share archive. */
    private SwTextField txtNsArchive;

    /** OK button. */
    private SwButton btnOk;

    /** Cancel button. */
    private SwButton btnCancel;

    /** Share details button. */
    private SwButton btnShareDetails;

    /**
     * Focus order walked by the up, down and menu keys; the share field and share details button
     * join it only when network archiving is licensed.
     */
    private TabSequence tabSequence;

    /**
     * Kept to parent the network share details dialog opened from trKeyPressed.
     */
    private Frame owner;

    /** The selected options. */
    private SearchArchiveSettings sas;

    /**
     * Set true only when OK is selected, which is also the only path that stores settings; callers
     * read it through isOkPressed after the dialog closes.
     */
    private boolean isOk;

    /**
     * One-entry list used as the share field's content before archives are found, when the share
     * path is empty and when mounting fails; rows have the same two-column form the worker builds.
     */
    private final String NO_NS_ARCHIVE[][] = { { "", "-- none --" } };

    /**
     * Constructor.
     * 
     * @param owner
     *            owner frame.
     */
    public SearchArchiveDlg(Frame owner) {
        super(owner, Messages.getTitleString("SearchArchiveDlg.Search_Archive"));

        this.owner = owner;

        // Get license specifics.
        boolean networkArchiveAllowed = false;
        // With no feature key, networkArchiveAllowed stays false and the share controls are never
        // added.
        String licenseKey = EmbeddedDB.getInstance().getLicenseSettings()
                .getFeatureLicenseKey();
        if (licenseKey != null) {
            License myLicense = new License(licenseKey);
            // Network archiving needs both a valid license and the network archive feature.
            networkArchiveAllowed = (myLicense != null && myLicense.isValid() && myLicense
                    .isNetworkArchiveAllowed());
        }

        getContentPane().setLayout(new BorderLayout());

        setSize(360, 160);

        sas = EmbeddedDB.getInstance().getSearchArchiveSettings();

        isOk = false;

        lblArchiveDevice = LabelGenerator.createJHeading(Messages
                .getString("SearchArchiveDlg.Archive_Device"));
        lblArchiveDevice.setFocusable(false);

        // The full device list is offered only when licensed and a non-blank share path is already
        // stored; in every other case the basic list is used.
        if (networkArchiveAllowed) {
            if (sas.getNsPath() == null
                    || "".compareTo(sas.getNsPath().trim()) == 0) {
                txtArchiveDevice = new SwTextField(EmbedConstants
                        .getBASIC_ARCHIVE_DEVICE_TYPES());
            } else {
                txtArchiveDevice = new SwTextField(EmbedConstants
                        .getARCHIVE_DEVICE_TYPES());
            }
        } else {
            txtArchiveDevice = new SwTextField(EmbedConstants
                    .getBASIC_ARCHIVE_DEVICE_TYPES());
        }

        lblNsArchive = LabelGenerator.createJHeading(Messages
                .getString("SearchArchiveDlg.NS_Archive"));
        lblNsArchive.setFocusable(false);
        // Created even when unlicensed, because updateEnabling and storeSettings use it
        // unconditionally.
        txtNsArchive = new SwTextField(NO_NS_ARCHIVE);

        FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
        paramsPanel.setColumns(2);
        paramsPanel.addComponentLine(lblArchiveDevice, txtArchiveDevice);
        if (networkArchiveAllowed) {
            paramsPanel.addComponentLine(lblNsArchive, txtNsArchive);
        }
        paramsPanel.finishedAddingComponents(false);
        getContentPane().add(paramsPanel, BorderLayout.NORTH);

        btnOk = new SwButton(Messages.getString("SearchArchiveDlg.OK"));
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);

        btnCancel = new SwButton(Messages.getString("SearchArchiveDlg.Cancel"));
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);
        
        btnShareDetails = new SwButton(Messages.getString("SearchArchiveDlg.Share_details"));
        btnShareDetails.setPreferredSize(new Dimension(140, 25));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        if (networkArchiveAllowed) {
            buttonPanel.add(btnShareDetails);
        }
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Routes navigation keys to trKeyPressed.
        addNavigateListener(this);

        // Re-runs updateEnabling whenever the chosen device changes.
        txtArchiveDevice.addTextFieldListener(this);

        tabSequence = new TabSequence();
        tabSequence.add(txtArchiveDevice);
        if (networkArchiveAllowed) {
            tabSequence.add(txtNsArchive);
        }
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);
        if (networkArchiveAllowed) {
            tabSequence.add(btnShareDetails);
        }

        // Runs before updateEnabling so enabling reflects the stored device type; this may also
        // start the share mount worker.
        retrieveSettings();
        updateEnabling();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.app.embeddedui.common.SwDlg#setDefaultFocus()
     */
    protected void setDefaultFocus() {
        txtArchiveDevice.requestFocus();
    }

    /**
     * Check for OK.
     * 
     * @return true if OK selected
     */
    public boolean isOkPressed() {
        return isOk;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.app.embeddedui.common.event.TRKeyListener#trKeyPressed(com.talnetix.app.embeddedui.common.event.TRKeyEvent)
     */
    public void trKeyPressed(TRKeyEvent ne) {

        // Select acts only on the focused button; select on a text field does nothing here.
        if (ne.isSelectKey()) {
            if (btnOk.hasFocus()) {
                isOk = true;
                // Writes the settings before dispose, so callers that see isOkPressed() true find
                // the database already updated.
                storeSettings();
                dispose();
            } else if (btnCancel.hasFocus()) {
                isOk = false;
                dispose();
            } else if (btnShareDetails.hasFocus()) {
                // Opens with the stored share type, path and credentials; nothing from that dialog
                // is read back here, and the archive list is not refreshed afterward.
                NetworkShareDetailsDlg nsdDlg = new NetworkShareDetailsDlg(
                        owner, sas.getNsType(), sas.getNsPath(), sas
                                .getNsUserName(), sas.getNsPassword());
                nsdDlg.setVisible(true);
            }
        } else if (ne.isUpKey()) {
            tabSequence.tabUp();
        } else if (ne.isDownKey()) {
            tabSequence.tabDown();
        } else if (ne.isMenuKey()) {
            // The menu key jumps focus to the OK/Cancel buttons.
            tabSequence.tabToOkCancel();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.app.embeddedui.common.event.TextFieldListener#handleFieldChange(com.talnetix.app.embeddedui.common.event.TextFieldEvent)
     */
    public void handleFieldChange(TextFieldEvent e) {
        if (e.getSource() == txtArchiveDevice) {
            updateEnabling();
        }
    }

    private void updateEnabling() {
        // Share controls are enabled only when the selected device's type code equals
        // NETWORK_SHARE's; for example, switching from a local device to network share enables the
        // label, the field and the details button together.
        ArchiveDeviceType adt = ArchiveDeviceType.lookup(txtArchiveDevice
                .getText());
        if (adt.getType() != ArchiveDeviceType.NETWORK_SHARE.getType()) {
            btnShareDetails.setEnabled(false);
            lblNsArchive.setEnabled(false);
            txtNsArchive.setEnabled(false);
        } else {
            btnShareDetails.setEnabled(true);
            lblNsArchive.setEnabled(true);
            txtNsArchive.setEnabled(true);
        }
    }

    /**
     * Retrieve the search archive settings from the Database.
     */
    private void retrieveSettings() {
        // Selects the entry whose value matches the stored device type code.
        txtArchiveDevice.setTextByValue(sas.getDeviceType());
        getArchives();
    }

    /**
     * Store the search archive settings to the database.
     */
    private void storeSettings() {
        // Converts the displayed device name back to its type code. The share archive is the
        // selected entry's actual value, which is the placeholder's value when no archives were
        // listed.
        sas.setDeviceType(ArchiveDeviceType.lookup(
                txtArchiveDevice.getDisplayText()).getType());
        sas.setNsArchive(txtNsArchive.getActualValue());

        // The update is audited as the admin user before it is written to the embedded database.
        GenVAuditUtility.logUpdateSettings("admin", sas.getClass()
                .getSimpleName(), sas);
        EmbeddedDB.getInstance().setSearchArchiveSettings(sas);
    }

    /** Worker thread informational dialog. */
    private InfoDlgUser infoDlg = null;

    /**
     * Mounts the configured network share in a worker thread and fills the
     * network share archive field with the archives found on it.
     */
    private void getArchives() {
        // With no share path nothing is mounted, and the share field keeps the placeholder set in
        // the constructor.
        if (sas.getNsPath() == null || sas.getNsPath().length() == 0) {
            return;
        }
        
        // Remove share at mount directory.
        detachNetworkShare();

        // Closes an info dialog left from an earlier call before a new one replaces it.
        if(infoDlg != null) {
            infoDlg.guiCloseDlg();
        }
        infoDlg = new InfoDlgUser(this, false);

        // Resets the list so stale archives are not shown while the worker runs.
        txtNsArchive.setValues(NO_NS_ARCHIVE);

        // construct mounts the share and builds the list; finished then closes the info dialog and
        // unmounts, so the share stays mounted only while it is listed.
        SwingWorker worker = new SwingWorker(txtNsArchive) {
            public Object construct() {

                try {
                    // Windows shares mount with stored credentials and NFS shares without them.
                    // Any other type mounts nothing, but the mount point is still listed.
                    if (sas.getNsType() == NetworkShareType.WIN.getType()) {
                        SystemInfo.getInstance().mountWinShare(sas.getNsPath(), 
                                SystemInfo.ARCHIVER_MOUNT_POINT, sas.getNsUserName(), 
                                sas.getNsPassword());
                        logger.info("Using " + sas.getNsPath()
                                + " for searching.");
                    } else if (sas.getNsType() == NetworkShareType.NFS.getType()) {
                        SystemInfo.getInstance().mountNfsShare(sas.getNsPath(),
                                SystemInfo.ARCHIVER_MOUNT_POINT);
                        logger.info("Using " + sas.getNsPath()
                                + " for searching.");
                    }
                } catch (SettingsUpdateException e) {
                    // On mount failure the placeholder is restored and listing is skipped.
                    logger.error("Unable to access remote share for searching.", e);
                    txtNsArchive.setValues(NO_NS_ARCHIVE);
                    return null;
                }
                
                // Find network share archives.
                GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
                // For recorder ID "R7" this lists "<mount point>/R7/". Every entry there becomes
                // one selectable archive.
                String targetDir = new String(
                        SystemInfo.ARCHIVER_MOUNT_POINT 
                        + "/" + gs.getRecorderID() + "/");
                File archiveRoot = new File(targetDir);
                
                // list() returns null when the path is not a readable directory; in that case, and
                // for an empty directory, the placeholder stays.
                String[] archiveRootFiles = archiveRoot.list();
                if (archiveRootFiles != null && archiveRootFiles.length > 0) {
                    // Natural String order, so names appear alphabetically by character code.
                    Arrays.sort(archiveRootFiles);

                    String[][] nsArchivesVals = new String[archiveRootFiles.length][2];
                    for (int idx = 0; idx < archiveRootFiles.length; idx++) {
                        // The folder name serves as both the stored value and the displayed text.
                        nsArchivesVals[idx][0] = archiveRootFiles[idx];
                        nsArchivesVals[idx][1] = archiveRootFiles[idx];
                    }
                    txtNsArchive.setValues(nsArchivesVals);
                }
                return null;
            }

            public void finished() {
            	// Runs after construct, including after a failed mount, whose early return still
            	// ends construct.
            	infoDlg.guiCloseDlg();
            	detachNetworkShare();
            }
        };
        // The worker starts before the info dialog is shown, so listing proceeds while the message
        // is up.
        worker.start(); // start the thread.

        infoDlg.guiShowDlg(Messages.getTitleString("SearchArchiveDlg.Accessing_network_share"), 
                Messages.getString("SearchArchiveDlg.Getting_share_archives"));
    }
    
    /**
     * Takes mounted archive directories and detaches them from this directory.
     */
    private void detachNetworkShare() {
        try {
            // Errors are ignored, for example when nothing is mounted yet on the first call.
            SystemInfo.getInstance().unMountShare(SystemInfo.ARCHIVER_MOUNT_POINT);
        } catch (SettingsUpdateException e) {
            // Continue.
        }
    }

}
