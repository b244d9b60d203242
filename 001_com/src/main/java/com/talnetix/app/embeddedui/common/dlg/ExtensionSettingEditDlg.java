/*
 * Edits one extension's recording settings and reports the outcome through getters that the owner
 * reads after setVisible returns. The constructor works on a new ExtensionRecordingSettings built
 * from the argument, fills the form from it with retrieveSettings and then sets enabling; addMode
 * drops the Remove button and greys out the description. trKeyPressed handles select on OK, Cancel
 * or Remove, and each of these closes the dialog. OK first rejects an empty extension, then calls
 * storeSettings to write the form into es, and only then sets okSelected; Remove sets
 * removeSelected. On OK the owner takes the edited object from getExtensionSettings.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyKeyField;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwCheckbox;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.event.TextFieldEvent;
import com.talnetix.app.embeddedui.common.event.TextFieldListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The extension settings edit dialog lets the user specify edit the various
 * settings for a specific extension.
 *
 */
public class ExtensionSettingEditDlg extends SwDlg implements
                        TRKeyListener, ItemListener, TextFieldListener {

    private static final long        serialVersionUID = -2619992594655311641L;
    private JLabel                   lblExtension;
    private JLabel                   lblDescription;
    private JLabel                   lblRodMode;
    private JLabel                   lblStartPhoneKey;
    private JLabel                   lblStopPhoneKey;
    private SwAnyNumberField         txtExtension;
    /**
     * The description is a plain label: it is shown but cannot be edited, and storeSettings never
     * writes it back.
     */
    private JLabel                   txtDescription;
    private SwCheckbox               chkMonitor;
    private SwTextField              txtRodMode;
    private SwCheckbox               chkAllowPhoneKey;
    private SwAnyKeyField            txtStartPhoneKey;
    private SwAnyKeyField            txtStopPhoneKey;
    /**
     * Null in add mode; each use is guarded either by addMode or by a null check.
     */
    private SwButton                 btnRemove;
    private SwButton                 btnOk;
    private SwButton                 btnCancel;

    private TabSequence              tabSequence;
    /**
     * The instance that storeSettings writes into and getExtensionSettings returns; it is a new
     * object built in the constructor, not the argument.
     */
    private ExtensionRecordingSettings       es;
    /**
     * At most one of okSelected and removeSelected becomes true, because each is set on its own
     * path that then disposes the dialog.
     */
    private boolean                  okSelected;
    private boolean                  removeSelected;

    /**
     * Creates a new ExtensionSettingEditDlg object.
     *
     * @param owner
     *            Owner dialog.
     * @param es
     *            ExtensionRecordingSettings.
     * @param addMode
     *            boolean
     */
    public ExtensionSettingEditDlg(JDialog owner, ExtensionRecordingSettings es,
                                 boolean addMode) {
        super(owner, Messages.getTitleString("ExtensionSettingDlg.Extension_settings"));
        getContentPane().setLayout(new BorderLayout(5, 5));
        setSize(480, 275);

        // Because this is a new instance, the setters in storeSettings act on it rather than on
        // the caller's object; in add mode the caller passes its default settings, which are
        // therefore not the object edited here.
        this.es = new ExtensionRecordingSettings(es);

        // Basics panel
        lblExtension = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.Extension"));
        lblExtension.setFocusable(false);

        // Phone extension accepts numbers only
        txtExtension = new SwAnyNumberField(20);

        txtExtension.setClearOnFirstkeyStroke(true);

        lblDescription = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.Description"));
        lblDescription.setFocusable(false);

        txtDescription = new JLabel();
        txtDescription.setFont(LabelGenerator.VALUE);

        // In add mode the description row is greyed out, but its text is still filled from es by
        // retrieveSettings.
        if (addMode) {
            lblDescription.setEnabled(false);
            txtDescription.setEnabled(false);
        }

        chkMonitor = new SwCheckbox(Messages.getString("ExtensionSettingDlg.EnableMonitoring"));
        lblRodMode = LabelGenerator.createJHeading(Messages.getString("ExtensionSettingDlg.RODMode"));
        lblRodMode.setFocusable(false);

        txtRodMode = new SwTextField(EmbedConstants.getROD_MODE_TYPE());
        txtRodMode.addTextFieldListener(this);
        chkAllowPhoneKey = new SwCheckbox(Messages.getString("ExtensionSettingDlg.AllowRodPhoneKey"));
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

        paramsPanel.addComponentLine(lblExtension, txtExtension);
        paramsPanel.addComponentLine(lblDescription, txtDescription);
        paramsPanel.addComponentLine(chkMonitor, new JLabel(" "));
        paramsPanel.addComponentLine(lblRodMode, txtRodMode);
        paramsPanel.addComponentLine(chkAllowPhoneKey, new JLabel(" "));
        paramsPanel.addComponentLine(lblStartPhoneKey, txtStartPhoneKey);
        paramsPanel.addComponentLine(lblStopPhoneKey, txtStopPhoneKey);
        paramsPanel.finishedAddingComponents(true);

        getContentPane().add(paramsPanel, BorderLayout.CENTER);

        // Button panel
        if (!addMode) {
            btnRemove = new SwButton(Messages.getString("ExtensionSettingDlg.Remove"));
            btnRemove.setPreferredSize(new Dimension(90, 25));
        } else {
            btnRemove = null;
        }

        btnOk = new SwButton(Messages.getString("ExtensionSettingDlg.OK"));
        btnOk.setPreferredSize(new Dimension(90, 25));
        btnOk.setOkButton(true);

        btnCancel = new SwButton(Messages.getString("ExtensionSettingDlg.Cancel"));
        btnCancel.setPreferredSize(new Dimension(90, 25));
        btnCancel.setCancelButton(true);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        if (!addMode) {
            buttonPanel.add(btnRemove);
        }
        buttonPanel.add(btnOk);
        buttonPanel.add(btnCancel);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Key listening
        addNavigateListener(this);

        tabSequence = new TabSequence();
        // Navigation starts at the extension field, leaves out the description label, and skips
        // Remove in add mode.
        tabSequence.add(txtExtension);
        tabSequence.add(chkMonitor);
        tabSequence.add(txtRodMode);
        tabSequence.add(chkAllowPhoneKey);
        tabSequence.add(txtStartPhoneKey);
        tabSequence.add(txtStopPhoneKey);
        if (!addMode) {
            tabSequence.add(btnRemove);
        }
        tabSequence.add(btnOk);
        tabSequence.add(btnCancel);

        // Both outcome flags start false, so closing through Cancel reports neither OK nor Remove.
        okSelected = false;
        removeSelected = false;
        // Filling the fields before updateEnabling makes the initial enabling match the loaded ROD
        // mode and phone-key flag.
        retrieveSettings();
        updateEnabling();
    }

    /**
     * Set Default Focus
     *
     */
    @Override
    protected void setDefaultFocus() {
        txtExtension.requestFocus();
    }

    /**
     * Handle hard key events.
     *
     * @param ne
     *            TRKeyEvent.
     */
    @Override
    public void trKeyPressed(TRKeyEvent ne) {
        if (ne.isSelectKey()) {
            if (btnOk.hasFocus()) {
                // An empty extension is refused before anything is stored: an error box is shown
                // and the method returns with the dialog still open and okSelected still false.
                if (txtExtension.getText().equals(new String(""))) {
                    MessageOkDlg errorDlg = new MessageOkDlg(this);
                    errorDlg.setHeading(Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"));
                    errorDlg.setMessage(Messages.getString("ExtensionSettingDlg.Invalid_extension_message"));
                    errorDlg.setVisible(true);
                    return;
                }
                // An IllegalArgumentException raised while writing the form into es shows the same
                // error and keeps the dialog open.
                try {
                    storeSettings();
                } catch (IllegalArgumentException e) {
                    MessageOkDlg errorDlg = new MessageOkDlg(this);
                    errorDlg.setHeading(Messages.getTitleString("ExtensionSettingDlg.Invalid_extension_title"));
                    errorDlg.setMessage(Messages.getString("ExtensionSettingDlg.Invalid_extension_message"));
                    errorDlg.setVisible(true);
                    return;
                }

                // okSelected is set only after storeSettings returns normally, so the owner takes
                // es only after every field has been written.
                okSelected = true;
                dispose();
            } else if (btnCancel.hasFocus()) {
                dispose();
            } else if (btnRemove != null && btnRemove.hasFocus()) {
                // Remove stores nothing; the owner deletes the entry at its selected row when it
                // sees this flag.
                removeSelected = true;
                dispose();
            }
        } else if (ne.isUpKey()) {
            tabSequence.tabUp();
        } else if (ne.isDownKey()) {
            tabSequence.tabDown();
        } else if (ne.isMenuKey()) {
            tabSequence.tabToOkCancel();
        }
    }

    /**
     * Used to update the checkbox.
     *
     * @param ie
     *            ItemEvent.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        updateEnabling();
    }

    /**
     *
     * @param tfe
     *            TextFieldEvent.
     */
    @Override
    public void handleFieldChange(TextFieldEvent tfe) {
        updateEnabling();
    }

    /**
     * Return the extension settings.
     *
     * @return The ExtensionRecordingSettings.
     */
    public ExtensionRecordingSettings getExtensionSettings() {
        // Returns the dialog's own instance; after OK it holds the form values, and after Cancel
        // or Remove it is as the constructor built it.
        return es;
    }

    /**
     * Was the okay button selected?
     *
     * @return True if okay was selected.
     */
    public boolean isOkSelected() {
        return okSelected;
    }

    /**
     * Was the remove button selected?
     *
     * @return True if removed was selected.
     */
    public boolean isRemoveSelected() {
        return removeSelected;
    }

    /**
     * Enable or disable start and stop phone keys based on the ROD mode and
     * the phone key check box.
     */
    private void updateEnabling() {
        // Same rule as in the settings dialog. DISALLOW or ADD_NOTES_ONLY clears and disables the
        // phone-key checkbox and disables both key fields and labels. Other modes enable the
        // checkbox and let its state drive the four key controls. Because the checkbox is cleared
        // for those two modes, storeSettings then records phone keys as disabled for them.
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
     * Retrieve the extension settings and fill the content pane.
     */
    private void retrieveSettings() {
        // A null extension or description shows as empty text, so an entry without an extension
        // opens with a blank field that the OK check rejects until it is filled.
        if (es.getExtension() != null) {
            txtExtension.setText(es.getExtension());
        } else {
            txtExtension.setText(new String(""));
        }
        if (es.getDescription() != null) {
            txtDescription.setText(es.getDescription());
        } else {
            txtDescription.setText(new String(""));
        }

        chkMonitor.setSelected(es.isMonitoringEnabled());
        txtRodMode.setTextByText(es.getRodMode().toString());
        chkAllowPhoneKey.setSelected(es.isEnablePhoneKeys());
        txtStartPhoneKey.setText(es.getStartRecordingPhoneKey());
        txtStopPhoneKey.setText(es.getStopRecordingPhoneKey());
    }

    /**
     * Store the extension settings.
     */
    private void storeSettings() {
        // The extension is taken as typed; the empty case is rejected in trKeyPressed before this
        // runs.
        es.setExtension(txtExtension.getText());
        es.setMonitoringEnabled(chkMonitor.isSelected());
        es.setRodMode(RODModeType.lookup(txtRodMode.getDisplayText()));
        es.setEnablePhoneKeys(chkAllowPhoneKey.isSelected());
        // Start and stop keys are written only when phone keys are allowed; otherwise es keeps the
        // keys it was built with.
        if (chkAllowPhoneKey.isSelected()) {
            es.setStartRecordingPhoneKey(txtStartPhoneKey.getText());
            es.setStopRecordingPhoneKey(txtStopPhoneKey.getText());
        }
    }
}
