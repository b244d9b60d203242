/*
 * Shows the SIP media server settings in a Swing form and saves them through the remote
 * configuration service. setConfig fills the controls from a settings object, the host's IP
 * address list and the channel license, and keeps all four so that handleRestore can run the same
 * call again. handleApply checks the port fields and builds a new settings object from the stored
 * one and the form. It reads the recording service provider settings, puts the new SIP part into
 * them and writes them back. The stored settings are replaced only if that write succeeds.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.FormPanel;
import com.talnetix.app.remoteui.common.IntegerField;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.SipMediaServerSettings;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SipMediaServerSettingsView extends BaseView {

    private static final long serialVersionUID = 1487782110823647018L;

    private JLabel lblSipIpAddress;
    private JLabel lblSipUdpPort;
    private JLabel lblRtpIpAddress;
    private JLabel lblRtpBasePort;
    private JLabel lblRtpPortRange;

    private JCheckBox cbEnabled;
    private JComboBox cboSipIpAddress;
    private IntegerField txtSipUdpPort;
    private JComboBox cboRtpIpAddress;
    private IntegerField txtRtpBasePort;
    private JLabel txtRtpPortRange;
    private JCheckBox cbTraceSignalling;

    /**
     * The last loaded or successfully applied settings; handleApply starts from them and
     * handleRestore reloads them.
     */
    private SipMediaServerSettings sipMsSettings = null;
    private InetSettings inetSettings = null;
    /**
     * Read by getMaxRtpPort, so setConfig must run before the range label is computed or
     * handleApply is called.
     */
    private License channelLicense;
    private TRProfile profile = null;

    public SipMediaServerSettingsView(TRLanApplicationControl control) {
        super(control);
        cbEnabled = new JCheckBox(Messages.getString("SipMediaServerSettingsDlg.Enable"));
        // Toggling the box applies the enabling rule at once, so clearing it greys out every other
        // field of the form.
        cbEnabled.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateEnabling();
            }
        });

        lblSipIpAddress = new JLabel(Messages.getString("SipMediaServerSettingsDlg.SIP_IP_address"));
        cboSipIpAddress = new JComboBox();
        lblSipUdpPort = new JLabel(Messages.getString("SipMediaServerSettingsDlg.SIP_UDP_port"));
        txtSipUdpPort = new IntegerField(6);

        lblRtpIpAddress = new JLabel(Messages.getString("SipMediaServerSettingsDlg.RTP_IP_address"));
        cboRtpIpAddress = new JComboBox();
        lblRtpBasePort = new JLabel(Messages.getString("SipMediaServerSettingsDlg.RTP_base_port"));
        txtRtpBasePort = new IntegerField(6);

        lblRtpPortRange = new JLabel(Messages.getString("SipMediaServerSettingsDlg.RTP_port_range"));
        txtRtpPortRange = new JLabel("");

        cbTraceSignalling = new JCheckBox(Messages.getString("SipMediaServerSettingsDlg.Trace_signalling"));

        FormPanel pnlForm = new FormPanel();
        pnlForm.setColumns(2);

        pnlForm.addComponentLine("", cbEnabled);

        pnlForm.addComponentLine(lblSipIpAddress, cboSipIpAddress);
        pnlForm.addComponentLine(lblSipUdpPort, txtSipUdpPort);

        pnlForm.addComponentLine(lblRtpIpAddress, cboRtpIpAddress);
        pnlForm.addComponentLine(lblRtpBasePort, txtRtpBasePort);
        pnlForm.addComponentLine("", cbTraceSignalling);
        pnlForm.finishedAddingComponents(false);

        thePanel.setLayout(new BorderLayout());
        thePanel.add(pnlForm, BorderLayout.NORTH);
    }

    public void setConfig(InetSettings is, SipMediaServerSettings smss, License channelLicense, TRProfile aProfile) {
        sipMsSettings = smss;
        inetSettings = is;
        this.channelLicense = channelLicense;
        this.profile = aProfile;

        cbEnabled.setSelected(sipMsSettings.isEnabled());

        // Each combo gets its own model instance, so choosing a SIP address does not change the
        // RTP selection.
        cboSipIpAddress.setModel(new DefaultComboBoxModel(is.getAllIPAddresses()));
        // On an uneditable JComboBox, an address that is not in the list leaves the current
        // selection unchanged, normally the first address.
        cboSipIpAddress.setSelectedItem(sipMsSettings.getSipIpAddress());
        txtSipUdpPort.setIntValue(sipMsSettings.getSipUdpPort());

        cboRtpIpAddress.setModel(new DefaultComboBoxModel(is.getAllIPAddresses()));
        cboRtpIpAddress.setSelectedItem(sipMsSettings.getRtpIpAddress());
        txtRtpBasePort.setIntValue(sipMsSettings.getRtpBasePort());

        cbTraceSignalling.setSelected(sipMsSettings.isTraceSignalling());
        // The range label is computed from the base port just loaded; in this class it is
        // refreshed only here.
        updateRtpPortRange();

        allowUpdate(true);
    }

    /**
     * Turns every control on or off; when turning on, updateEnabling runs last so the detail
     * fields stay disabled if the enable box is cleared.
     */
    public void enableView(boolean enable) {
        super.enableButtons(enable);
        cbEnabled.setEnabled(enable);
        cboSipIpAddress.setEnabled(enable);
        txtSipUdpPort.setEnabled(enable);
        cboRtpIpAddress.setEnabled(enable);
        txtRtpBasePort.setEnabled(enable);
        cbTraceSignalling.setEnabled(enable);
        if (enable)
            updateEnabling();
    }

    private void updateEnabling() {
        boolean isEnabled = cbEnabled.isSelected();
        cboSipIpAddress.setEnabled(isEnabled);
        txtSipUdpPort.setEnabled(isEnabled);
        cboRtpIpAddress.setEnabled(isEnabled);
        txtRtpBasePort.setEnabled(isEnabled);
        cbTraceSignalling.setEnabled(isEnabled);
    }

    // Each VoIP channel occupies two consecutive RTP ports
    private int getMaxRtpPort(int basePort) {
        // Example: with 4 licensed VoIP channels and base port 10000, the last port is 10000 + 2 *
        // 3 = 10006, shown as " 10000 - 10006".
        return basePort + 2 * (channelLicense.getVoipChannels() - 1);
    }

    private void updateRtpPortRange() {
        int basePort = txtRtpBasePort.getIntValue();
        int maxPort = getMaxRtpPort(basePort);
        txtRtpPortRange.setText(" " + basePort + " - " + maxPort);
    }

    int handleApply(Connection con, String[] lines)
            throws com.talnetix.base.exception.SecurityException, RemoteException, ConnectionException {
        // The new object starts from the stored settings, so a failed apply leaves sipMsSettings
        // as it was.
        SipMediaServerSettings smss = new SipMediaServerSettings(sipMsSettings);
        smss.setEnabled(cbEnabled.isSelected());
        smss.setSipIpAddress((String) cboSipIpAddress.getSelectedItem());
        String port = txtSipUdpPort.getText();
        // Empty text is checked first so the user gets the "specify a port" message rather than
        // the invalid-port one.
        if (port == null || port.length() == 0) {
            JOptionPane.showMessageDialog(getParent(), Messages.getString("SipMediaServerSettingsView.Specify_SIP_port_message"),
                        Messages.getTitleString("SipMediaServerSettingsView.Invalid_port_title"),
                        JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }
        try {
            // An IllegalArgumentException from reading or setting the port becomes the
            // invalid-port dialog and a failed apply.
            smss.setSipUdpPort(txtSipUdpPort.getIntValue());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(getParent(), Messages.getString("SipMediaServerSettingsView.Invalid_SIP_port_message"),
                        Messages.getTitleString("SipMediaServerSettingsView.Invalid_port_title"),
                        JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }

        smss.setRtpIpAddress((String) cboRtpIpAddress.getSelectedItem());

        port = txtRtpBasePort.getText();
        if (port == null || port.length() == 0) {
            JOptionPane.showMessageDialog(getParent(), Messages.getString("SipMediaServerSettingsView.Specify_RTP_port_message"),
                        Messages.getTitleString("SipMediaServerSettingsView.Invalid_port_title"),
                        JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }
        // The last port of the range must not exceed 65534; with 8 channels, base 65520 gives
        // 65520 + 14 = 65534 and passes, while base 65522 gives 65536 and is rejected.
        int maxPort = getMaxRtpPort(txtRtpBasePort.getIntValue());
        if (maxPort > 65534) {
            JOptionPane.showMessageDialog(getParent(), Messages.getString("SipMediaServerSettingsView.Invalid_RTP_port_message"),
                    Messages.getTitleString("SipMediaServerSettingsView.Invalid_port_title"),
                    JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }
        try {
            smss.setRtpBasePort(txtRtpBasePort.getIntValue());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(getParent(), Messages.getString("SipMediaServerSettingsView.Invalid_RTP_port_message"),
                        Messages.getTitleString("SipMediaServerSettingsView.Invalid_port_title"),
                        JOptionPane.ERROR_MESSAGE);
            return APPLY_FAILED;
        }

        smss.setTraceSignalling(cbTraceSignalling.isSelected());
        // The SIP settings are saved as part of the whole recording service provider settings:
        // read the current ones, replace the SIP part, write them all back.
        RecordingServiceProviderSettings rsps = null;
        try {
            rsps = con.getConfigurationService().getRecordingServiceProviderSettings(con.getSecurityKey());
        } catch (RemoteException e) {
            // A RemoteException on the read gives a failed apply with no dialog; other declared
            // exceptions propagate to the caller.
            return APPLY_FAILED;
        }
        rsps.setSipMediaServer(smss);
        try {
            con.getConfigurationService().setRecordingServiceProviderSettings(con.getSecurityKey(), rsps);
        } catch (InvalidSettingsException e) {
            // A rejected write also fails without a dialog, and the stored settings keep their
            // previous values.
            return APPLY_FAILED;
        }
        // Reached only after the write succeeds, so a later restore shows the applied values.
        sipMsSettings = smss;
        return APPLY_SUCCESS;
    }

    void handleRestore() {
        // Calls setConfig again with the stored objects, which discards any unsaved edits in the
        // form.
        setConfig(inetSettings, sipMsSettings, channelLicense, profile);
    }
}
