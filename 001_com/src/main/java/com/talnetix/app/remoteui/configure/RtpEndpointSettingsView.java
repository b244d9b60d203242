/*
 * Shows the RTP endpoints of the sniffer provider settings in a table with Add, Edit and Remove
 * buttons. setConfig keeps the loaded list as a baseline and gives the table model its own copy,
 * so the buttons change only that copy. handleApply reads the current sniffer provider settings
 * from the configuration service, replaces their endpoints with the model's list and writes them
 * back. On success it makes a new baseline copy. handleRestore discards edits by loading the
 * baseline into the model again.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.RtpEndpointSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.RtpEndpointSettings;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A panel contains RTP endpoint settings.
 */
public class RtpEndpointSettingsView extends BaseView
{
    private static final long serialVersionUID = 3887868177467749373L;
    private JTable table;
    private RtpEndpointSettingsTableModel tableModel;
    private JButton addBtn;
    private JButton editBtn;
    private JButton removeBtn;

    /**
     * Baseline list from the last setConfig or successful apply; handleRestore reloads it.
     */
    private List rtpEndpoints = null;
    /**
     * Kept only to be passed back to setConfig on restore.
     */
    private TRProfile profile = null;
    
    public RtpEndpointSettingsView(TRLanApplicationControl control)
    {
        super(control);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        addBtn = new JButton(Messages.getString("RtpEndpointSettingsDlg.Add")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                handleAddButton();
            }
        });
        
        editBtn = new JButton(Messages.getString("RtpEndpointSettingsDlg.Edit")); //$NON-NLS-1$
        editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                handleEditButton();
            }
        });
        
        removeBtn = new JButton(Messages.getString("RtpEndpointSettingsDlg.Remove")); //$NON-NLS-1$
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                handleRemoveButton();
            }
        });
        
        buttonPanel.add(addBtn);
        buttonPanel.add(editBtn);
        buttonPanel.add(removeBtn);
        
        tableModel = new RtpEndpointSettingsTableModel();
        table = new JTable(tableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 90));
        JScrollPane scrollPanel = new JScrollPane(table);

        JPanel settingsPanel = new JPanel(new BorderLayout());
        settingsPanel.add(scrollPanel, BorderLayout.CENTER);

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(Messages
                .getString("RtpEndpointSettingsDlg.RTP_endpoint_settings")));
        tablePanel.add(settingsPanel, BorderLayout.CENTER);
        tablePanel.add(buttonPanel, BorderLayout.SOUTH);

        // thePanel is inherited from BaseView; the table and button group fill all of it.
        thePanel.setLayout(new BorderLayout());
        thePanel.add(tablePanel, BorderLayout.CENTER);        
    }
    
    public void handleAddButton()
    {
        //RTP endpoint window       
        RtpEndpointSettingsDlg dlg = new RtpEndpointSettingsDlg(control.getRootFrame());
        dlg.setVisible(true);
        if (dlg.isOKButtonPressed()) {
            // Only an OK press adds a row. The new entry is appended to the model's own list, and
            // the change event redraws the table with one more row.
            RtpEndpointSettings newRes = new RtpEndpointSettings(dlg.getSettings());
            List resList = tableModel.getRtpEndpointSettings();
            resList.add(newRes);
            tableModel.setRtpEndpointSettings(resList);
            tableModel.fireTableDataChanged();
        }
    }

    public void handleEditButton()
    {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so Edit does nothing then; Remove
        // below does the same.
        if (selectedRow < 0) return;
        
        RtpEndpointSettings res = tableModel.getRtpEndpointSettings(selectedRow);
        if (res != null) {
            RtpEndpointSettingsDlg dlg = new RtpEndpointSettingsDlg(control.getRootFrame(), res);
            dlg.setVisible(true);
            if (dlg.isOKButtonPressed()) {
                RtpEndpointSettings newRes = new RtpEndpointSettings(dlg.getSettings());
                List resList = tableModel.getRtpEndpointSettings();
                // Removing and then inserting at the same index keeps the row order: editing row 1
                // of [A, B, C] gives [A, B', C].
                resList.remove(selectedRow);
                resList.add(selectedRow, newRes);
                tableModel.setRtpEndpointSettings(resList);
                tableModel.fireTableDataChanged();
            }            
        }
    }
    
    public void handleRemoveButton()
    {
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) return;

        // Removes the entry from the model's list in place, and the rows after it move up by one.
        List resList = tableModel.getRtpEndpointSettings();
        resList.remove(selectedRow);
        tableModel.setRtpEndpointSettings(resList);
        tableModel.fireTableDataChanged();
        tableModel.fireTableDataChanged();
    }

    public void enableView(boolean enable)
    {
        addBtn.setEnabled(enable);
        editBtn.setEnabled(enable);
        removeBtn.setEnabled(enable);
        // Disabling also empties the table by dropping the model's list. Enabling only turns the
        // buttons back on; rows return through setConfig or handleRestore.
        if (!enable) {
            tableModel.clear();
        }        
    }

    /**
     * Keeps the list and the profile so handleRestore can reload them later. The model gets a copy
     * of the list, so edits made in the table do not change rtpEndpoints.
     */
    public void setConfig(List rtpEndpoints, TRProfile aProfile)
    {
        this.rtpEndpoints = rtpEndpoints;
        this.profile = aProfile;
        
        // A null list stays null, which the model shows as no rows.
        tableModel.setRtpEndpointSettings(rtpEndpoints == null ? null : new ArrayList(rtpEndpoints));
        tableModel.fireTableDataChanged();
        
        allowUpdate(true);
    }

    protected int handleApply(Connection con, String[] lines)
    throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException,
            ConnectionException
    {
        // The model's live list is what gets sent, including every add, edit or remove made since
        // the last load.
        List resList = tableModel.getRtpEndpointSettings();
        
        SnifferProviderSettings sps = null;
        try {
            sps = con.getConfigurationService()
                    .getSnifferProviderSettings(con.getSecurityKey());
        } catch (RemoteException e) {
            // A RemoteException while reading reports APPLY_FAILED and leaves the baseline
            // unchanged. A RemoteException from the write below is not caught here and goes to the
            // caller.
            return APPLY_FAILED;
        }
        // Only the endpoint list is changed; this method sends the rest of the settings object
        // back as it was read.
        sps.setRtpEndpoints(resList);
        try {
            con.getConfigurationService().setSnifferProviderSettings(
                    con.getSecurityKey(), sps);
        } catch (InvalidSettingsException e) {
            // Settings rejected by the service report APPLY_FAILED and keep the old baseline.
            return APPLY_FAILED;
        }
        
        // Copying the applied list makes it the new baseline, so later table edits cannot change
        // what handleRestore reloads.
        rtpEndpoints = resList == null ? null : new ArrayList(resList);
        return APPLY_SUCCESS;
    }

    protected void handleRestore()
    {
        // Clearing the selection first means a row index from the edited list cannot point at a
        // row that may not exist after the reload.
        table.getSelectionModel().clearSelection();
        setConfig(rtpEndpoints, profile);
    }
}
