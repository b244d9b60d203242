/*
 * Shows and edits the recording settings that apply to extensions by default, plus a table of
 * per-extension entries, all held in one ExtensionConfiguration built from the configuration
 * stored in the embedded database. The constructor builds the form, loads the default settings
 * into it with retrieveSettings, and then sets which controls are enabled. Hard-key input arrives
 * in trKeyPressed, which acts on whichever control has focus. Add and table rows open
 * ExtensionSettingEditDlg and fold its result back into ec. OK runs storeSettings, which writes
 * the form into the defaults, logs the update and saves ec to the database; Cancel closes without
 * calling it. The ROD mode field and the phone-key checkbox both feed updateEnabling, which keeps
 * the phone-key controls consistent with the chosen mode.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyKeyField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.table.SwExtensionSettingTable;
import com.talnetix.app.embeddedui.common.table.SwExtensionSettingTableModel;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

/**
 * The ExtensionSettingDlg allows the user to modify EC-enrolled extensions
 * settings policies and add or modify extension-specific settings.
 *
 */
public class ExtensionSettingDlg extends SwDlg implements TRKeyListener,
                        ItemListener, TextFieldListener {

    private static final long                  serialVersionUID = -2957451495928773822L;
    private JLabel                             lblRodMode;
    private JLabel                             lblStartPhoneKey;
    private JLabel                             lblStopPhoneKey;
    private SwCheckbox                         chkMonitor;
    private SwTextField                        txtRodMode;
    private SwCheckbox                         chkAllowPhoneKey;
    private SwAnyKeyField                      txtStartPhoneKey;
    private SwAnyKeyField                      txtStopPhoneKey;
    /**
     * The table model is built on ec, so each change made to ec here is followed by
     * fireTableDataChanged for the table to show it.
     */
    private SwExtensionSettingTable            tblExt;
    private SwExtensionSettingTableModel       tblExtModel;
    private SwButton                           btnAdd;
    private SwButton                           btnOk;
    private SwButton                           btnCancel;

    /**
     * Focus order for up/down navigation; the table and the Add button are included only when the
     * license allows extension policies.
     */
    private TabSequence                        tabSequence;
    /**
     * Working configuration built at construction: the table model reads it, the Add and table
     * paths change it, and storeSettings writes it to the database.
     */
    private ExtensionConfiguration             ec;

    
    /**
     * Creates a new ExtensionSettingDlg object.
     *
     * @param owner
     *            Owner frame.
     */
    public ExtensionSettingDlg(Frame owner) {
        super(owner, Messages.getTitleString("ExtensionSettingDlg.Extension_settings"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        setSize(535, 325);

        // Stays false when no feature license key is stored, which disables the table's scroll
        // pane and the Add button and leaves both out of key navigation.
        boolean extensionPoliciesAllowed = false;

        String licenseKey = EmbeddedDB.getInstance().getLicenseSettings().getFeatureLicenseKey();
        if (licenseKey != null) {
            License myLicense = new License(licenseKey);
            // A key that is present but not valid, or whose license does not allow extension
            // recording policies, also leaves the flag false.
            extensionPoliciesAllowed = myLicense != null &&
                            myLicense.isValid() &&
                            myLicense.isExtensionRecordingPolicyAllowed();
        }

        // Basics panel
        ec = new ExtensionConfiguration(EmbeddedDB.getInstance().getExtensionConfiguration());

        chkMonitor = new SwCheckbox(Messages.getString("ExtensionSettingDlg.EnableMonitoring"));

        lblRodMode = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.RODMode"));
        lblRodMode.setFocusable(false);

        // Listening to the ROD mode field lets updateEnabling run again each time the mode
        // changes.
        txtRodMode = new SwTextField(EmbedConstants.getROD_MODE_TYPE());
        txtRodMode.addTextFieldListener(this);

        chkAllowPhoneKey = new SwCheckbox(Messages.getString("ExtensionSettingDlg.AllowRodPhoneKey"));
        // The item listener reruns updateEnabling when the checkbox toggles, so the start and stop
        // key fields follow its state.
        chkAllowPhoneKey.addItemListener(this);

        lblStartPhoneKey = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.StartRecordingPhoneKey"));
        lblStartPhoneKey.setFocusable(false);

        txtStartPhoneKey = new SwAnyKeyField(3);
        txtStartPhoneKey.setClearOnFirstkeyStroke(true);

        lblStopPhoneKey = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.StopRecordingPhoneKey"));
        lblStopPhoneKey.setFocusable(false);

        txtStopPhoneKey = new SwAnyKeyField(3);
        txtStopPhoneKey.setClearOnFirstkeyStroke(true);

        FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
        paramsPanel.setColumns(2);
        paramsPanel.addComponentLine(chkMonitor, new JLabel(" "));
        paramsPanel.addComponentLine(lblRodMode, txtRodMode);
        paramsPanel.addComponentLine(chkAllowPhoneKey, new JLabel(" "));
        paramsPanel.addComponentLine(lblStartPhoneKey, txtStartPhoneKey);
        paramsPanel.addComponentLine(lblStopPhoneKey, txtStopPhoneKey);
        paramsPanel.finishedAddingComponents(true);

        getContentPane().add(paramsPanel, BorderLayout.NORTH);

        // Extensions table
        tblExtModel = new SwExtensionSettingTableModel(ec);
        tblExt = new SwExtensionSettingTable();
        tblExt.setModel(tblExtModel);
        tblExt.setFont(LabelGenerator.TABLE_TEXT_FONT);
        tblExt.getTableHeader().setFont(LabelGenerator.TABLE_HEADING_FONT);

        // Set column size
        for (int columnIdx = 0; columnIdx < tblExtModel.getColumnCount(); columnIdx++) {
            // Each column's preferred width comes from the model, using the same index as the
            // table's column model, for every column the model reports.
            TableColumn column = tblExt.getColumnModel().getColumn(columnIdx);
            column.setPreferredWidth(tblExtModel.getColumnWidth(columnIdx));
        }

        // Create scroll pane for the table
        JScrollPane scroller = new JScrollPane(tblExt);
        // With both scroll bars off, the table shows only what fits in the centre area of the
        // fixed-size dialog.
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Only the scroll pane is disabled here; key navigation is kept off the table by leaving
        // it out of tabSequence below.
        scroller.setEnabled(extensionPoliciesAllowed);
        getContentPane().add(scroller, BorderLayout.CENTER);

        // Button panel
        btnAdd = new SwButton(Messages.getString("ExtensionSettingDlg.Add"));
        btnAdd.setPreferredSize(new Dimension(90, 25));
        btnAdd.setEnabled(extensionPoliciesAllowed);

        btnOk = new SwButton(Messages.getString("ExtensionSettingDlg.OK"));
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);

        btnCancel = new SwButton(Messages.getString("ExtensionSettingDlg.Cancel"));
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(btnAdd);
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Key listening
        addNavigateListener(this);

        tabSequence = new TabSequence();
        tabSequence.add(chkMonitor);
        tabSequence.add(txtRodMode);
        tabSequence.add(chkAllowPhoneKey);
        tabSequence.add(txtStartPhoneKey);
        tabSequence.add(txtStopPhoneKey);
        if (extensionPoliciesAllowed) {
            tabSequence.add(tblExt);
            tabSequence.add(btnAdd);
        }
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);

        // The fields are filled before updateEnabling runs, so the initial enabling reflects the
        // loaded ROD mode and phone-key flag rather than blank controls.
        retrieveSettings();
        updateEnabling();
    }

    /**
     * @see com.talnetix.app.embeddedui.common.SwDlg#setDefaultFocus()
     */
    @Override
    protected void setDefaultFocus() {
        chkMonitor.requestFocus();
    }

    /**
     * Handles the user key events.
     *
     * @param ne
     *            TRKeyEvent
     */
    @Override
    public void trKeyPressed(TRKeyEvent ne) {
        // Select acts only on the focused control. If focus is on none of OK, Cancel, Add, or a
        // table with a selected row, the key does nothing.
        if (ne.isSelectKey()) {
            if (btnOk.hasFocus()) {
                // Saving runs before dispose, so an exception from storeSettings propagates and
                // dispose is not reached.
                storeSettings();
                dispose();
            } else if (btnCancel.hasFocus()) {
                dispose();
            } else if (btnAdd.hasFocus()) {
                // A new entry starts from the current default settings; the edit dialog's setters
                // act on its own instance built from them, not on the defaults object in ec.
                ExtensionSettingEditDlg dlg = new ExtensionSettingEditDlg(this,
                                ec.getDefaultRecordingSettings(), true);
                dlg.setVisible(true);
                if (dlg.isOkSelected()) {
                    // The returned settings are wrapped in a new instance before being put into
                    // ec, and the table is then told to reload.
                    ExtensionRecordingSettings newEs = new ExtensionRecordingSettings(dlg.getExtensionSettings());
                    ec.setExtensionRecordingSettings(newEs);
                    tblExtModel.fireTableDataChanged();
                }
            } else if (tblExt.hasFocus() && tblExt.getSelectedRow() >= 0) {
                // The selected row is used as an index into ec. This assumes table
                // rows follow the order in ec.
                int row = tblExt.getSelectedRow();
                // es is the entry currently held in ec; its extension number is compared with the
                // edited one below.
                ExtensionRecordingSettings es = ec.getExtensionRecordingSettings(row);
                ExtensionSettingEditDlg dlg = new ExtensionSettingEditDlg(this,
                                es, false);
                dlg.setVisible(true);
                if (dlg.isOkSelected()) {
                    ExtensionRecordingSettings newEs = dlg.getExtensionSettings();
                    // When the number changed, the old row is removed before the edited settings
                    // are set. For example, editing row 2 from extension 100 to 101 removes row 2
                    // and then sets the settings for 101. An unchanged number skips the removal.
                    if (!newEs.getExtension().equals(es.getExtension())) {
                        ec.removeExtensionRecordingSettings(row);
                    }
                    ec.setExtensionRecordingSettings(newEs);
                } else if (dlg.isRemoveSelected()) {
                    // Remove deletes the entry at the selected row; Cancel changes nothing in ec,
                    // though the table is still refreshed below.
                    ec.removeExtensionRecordingSettings(row);
                }
                tblExtModel.fireTableDataChanged();
            }
        } else if (ne.isUpKey()) {
            tabSequence.tabUp();
        } else if (ne.isDownKey()) {
            tabSequence.tabDown();
        } else if (ne.isMenuKey()) {
            // The menu key jumps focus straight to the OK/Cancel pair.
            tabSequence.tabToOkCancel();
        }
    }

    /**
     * Interface method implementation. Update the checkbox.
     *
     * @param ie
     *            ItemEvent
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        // Runs for chkAllowPhoneKey, the only component given this dialog as an item listener.
        updateEnabling();
    }

    /**
     * Interface method
     *
     * @param tfe
     *            TextFieldEvent
     */
    @Override
    public void handleFieldChange(TextFieldEvent tfe) {
        // Runs when the ROD mode field changes.
        updateEnabling();
    }

    /**
     * Enable or disable start and stop phone keys based on which option is
     * selected.
     */
    private void updateEnabling() {
        // The mode is looked up from the field text on every call, so the method keeps no state
        // and can run at any time. In DISALLOW or ADD_NOTES_ONLY, the phone-key checkbox is forced
        // off and disabled along with both key fields and labels. In any other mode the checkbox
        // is enabled and the four key controls follow it; for example, with the box ticked, all
        // four become enabled.
        RODModeType rmt = RODModeType.lookup(txtRodMode.getText());
        if (rmt.getType() == RODModeType.DISALLOW.getType() ||
                        rmt.getType() == RODModeType.ADD_NOTES_ONLY.getType()) {
            chkAllowPhoneKey.setSelected(false);
            chkAllowPhoneKey.setEnabled(false);
            lblStartPhoneKey.setEnabled(false);
            txtStartPhoneKey.setEnabled(false);
            lblStopPhoneKey.setEnabled(false);
            txtStopPhoneKey.setEnabled(false);
        } else {
            chkAllowPhoneKey.setEnabled(true);
            lblStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            txtStartPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            lblStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
            txtStopPhoneKey.setEnabled(chkAllowPhoneKey.isSelected());
        }
    }

    /**
     * Retrieve the settings and place them in the various fields.
     */
    private void retrieveSettings() {
        // Only the default settings are loaded into the form; the per-extension entries reach the
        // screen through the table model.
        ExtensionRecordingSettings des = ec.getDefaultRecordingSettings();

        chkMonitor.setSelected(des.isMonitoringEnabled());
        txtRodMode.setTextByText(des.getRodMode().toString());
        chkAllowPhoneKey.setSelected(des.isEnablePhoneKeys());
        txtStartPhoneKey.setText(des.getStartRecordingPhoneKey());
        txtStopPhoneKey.setText(des.getStopRecordingPhoneKey());
    }

    /**
     * Store the settings that are in the various fields.
     */
    private void storeSettings() {
        // The form's values are written into the default settings object taken from ec, which is
        // then set back on ec.
        ExtensionRecordingSettings des = ec.getDefaultRecordingSettings();

        des.setMonitoringEnabled(chkMonitor.isSelected());
        des.setRodMode(RODModeType.lookup(txtRodMode.getDisplayText()));
        des.setEnablePhoneKeys(chkAllowPhoneKey.isSelected());
        // When the phone-key box is off, the start and stop keys are not written, so des keeps its
        // previous key values.
        if (chkAllowPhoneKey.isSelected()) {
            des.setStartRecordingPhoneKey(txtStartPhoneKey.getText());
            des.setStopRecordingPhoneKey(txtStopPhoneKey.getText());
        }
        // ec receives the defaults before the audit call below, so the logged configuration
        // already holds the new values.
        ec.setDefaultRecordingSettings(des);
        
        // Log the changes to the EC settings through the general audit log.
        GenVAuditUtility.logUpdateSettings("admin", ec.getClass().getSimpleName(), ec);
        
        // Saves the whole configuration, defaults and table entries together, to the embedded
        // database; this is the only place the dialog writes there.
        EmbeddedDB.getInstance().setExtensionConfiguration(ec);
    }
}
