/*
 * Lets a user list, add, edit and remove RTP stream service settings, one IP address and UDP port
 * per row, and send them to a remote server. The button handlers open RtpStreamServiceSettingsDlg,
 * change the list held by RtpStreamServiceTableModel in place, and then tell the table to redraw.
 * setConfig must run first, because until then the model holds no list. setConfig hands the model
 * a copy and keeps the original as the restore point used by handleRestore. handleApply replaces
 * only the RTP stream service list in the server's recording service provider settings and, if
 * that succeeds, makes the list the new restore point.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.RtpStreamServiceSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;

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
 * This class provides the view to configure RTP stream services.
 * 
 */
public class RtpStreamServiceSettingsView extends BaseView {
	private static final long serialVersionUID = 1779422852829984289L;
    private JTable table;
	private RtpStreamServiceTableModel tableModel;
	private JButton addBtn, editBtn, removeBtn;
	/**
	 * Restore point: the list last passed to setConfig or last applied. The model never shares
	 * this reference.
	 */
	private List rtpStreamServicesList;
	/**
	 * Passed to every add and edit dialog; only setConfig sets it.
	 */
	private InetSettings inetSettings = null;
	/**
	 * Kept only so that handleRestore can pass it back to setConfig.
	 */
	private TRProfile profile = null;
	
	/** Creates a new instance of RtpStreamServiceSettingsView */
	public RtpStreamServiceSettingsView(TRLanApplicationControl control) {		
		super(control);
		
		// add controls to add/edit/remove RTP stream service settings
		JPanel buttonPanel = new JPanel(new FlowLayout());
    
        addBtn = new JButton(Messages.getString("RtpStreamServiceSettingsDlg.Add")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleAddButton();
            }
        });      
        editBtn = new JButton(Messages.getString("RtpStreamServiceSettingsDlg.Edit")); //$NON-NLS-1$
        editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleEditButton();
            }
        }); 
        removeBtn = new JButton(Messages.getString("RtpStreamServiceSettingsDlg.Remove")); //$NON-NLS-1$
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleRemoveButton();
            }
        });
    
        buttonPanel.add(addBtn);
        buttonPanel.add(editBtn);
        buttonPanel.add(removeBtn);                
    
        // add controls to display RTP stream service settings
        tableModel = new RtpStreamServiceTableModel();
	    table = new JTable(tableModel);
		// Preferred visible size of the scroll area is 500 by 90 pixels.
		table.setPreferredScrollableViewportSize(new Dimension(500, 90));
	    JScrollPane scrollPanel = new JScrollPane(table);
	    JPanel settingsPanel = new JPanel(new BorderLayout());
	    settingsPanel.add(scrollPanel, BorderLayout.CENTER);
	        
	    JPanel tablePanel = new JPanel(new BorderLayout());
	    tablePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("RtpStreamServiceSettingsDlg.RTP_stream_service_settings"))); //$NON-NLS-1$
		tablePanel.add(settingsPanel, BorderLayout.CENTER);        
		tablePanel.add(buttonPanel, BorderLayout.SOUTH);
	    
	    // thePanel comes from BaseView; the titled table panel fills its center.
	    thePanel.setLayout(new BorderLayout());
	    thePanel.add(tablePanel, BorderLayout.CENTER);
	}
	
	/** Displays the add stream service dialog. */
	public void handleAddButton() {
		RtpStreamServiceSettingsDlg dlg = 
			new RtpStreamServiceSettingsDlg(control.getRootFrame(), inetSettings);		
		dlg.setVisible(true);	

		// On OK the new entry is appended as the last row; cancel changes nothing.
		if (dlg.isOKButtonPressed()) {
			RtpStreamServiceSettings newRss = new RtpStreamServiceSettings(dlg.getSettings());
            // This is the model's own list, so the add below changes it directly.
            List rssList = tableModel.getStreamServiceSettings();
            rssList.add(newRss);
            tableModel.setStreamServiceSettings(rssList);
            // Without this event the JTable would keep its old row count and not redraw.
            tableModel.fireTableDataChanged();
		}
	}
	
	/** Displays the edit stream service dialog. */
	public void handleEditButton() {		
		// With no row sorter set, the view row equals the list index; -1 means no row is selected.
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0)
			return;
		
		// Null comes back only when the model holds no list.
		RtpStreamServiceSettings rss = tableModel.getStreamServiceSettings(selectedRow);
		if (rss != null) {
		    RtpStreamServiceSettingsDlg dlg = 
		        new RtpStreamServiceSettingsDlg(control.getRootFrame(), inetSettings, rss);		
		    dlg.setVisible(true);	
			
		    if (dlg.isOKButtonPressed()) {
		        RtpStreamServiceSettings newRss = new RtpStreamServiceSettings(dlg.getSettings());
                List rssList = tableModel.getStreamServiceSettings();
                // The edited entry leaves its row and is appended at the end. With rows A, B, C
                // and B edited, the order becomes A, C, B'.
                rssList.remove(selectedRow);
                rssList.add(newRss);
                tableModel.setStreamServiceSettings(rssList);
                tableModel.fireTableDataChanged();
		    }
		}
	}
	
	/** Removes an item in the table. */
	public void handleRemoveButton() {
		// -1 means no row is selected, so nothing is removed.
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0)
			return;
		
		List rssList = tableModel.getStreamServiceSettings();
        // Rows after the removed one shift up by one index.
        rssList.remove(selectedRow);
        tableModel.setStreamServiceSettings(rssList);
        tableModel.fireTableDataChanged();
		tableModel.fireTableDataChanged();
	}
	
    /** Enables controls in this view. */
    public void enableView(boolean enable) {
    	addBtn.setEnabled(enable);
    	editBtn.setEnabled(enable);
    	removeBtn.setEnabled(enable);
    	
    	if (!enable) {
        	// clear() drops the model's list, so a disabled view shows zero rows until setConfig
        	// runs again.
        	tableModel.clear();
    	}
    }
	
	/** Initializes this view. */
    public void setConfig(InetSettings is, List rtpStreamServicesList, TRProfile aProfile) {
    	// The model works on a copy of the list, so edits in the table do not show up in this
    	// field.
    	this.rtpStreamServicesList = rtpStreamServicesList;
    	this.inetSettings = is;
		this.profile = aProfile;
		// A null list leaves the model with zero rows.
		tableModel.setStreamServiceSettings(rtpStreamServicesList == null ? null : new ArrayList(rtpStreamServicesList));
		tableModel.fireTableDataChanged();
	    allowUpdate(true);
    }
    
 	/** Applies settings to a remote server. */
    int handleApply(Connection con, String[] lines)
	throws
		com.talnetix.base.exception.SecurityException,
		RemoteException, 
		ConnectionException {

	    // Holds table edits that have not been applied yet.
	    List rssList = tableModel.getStreamServiceSettings();
	    RecordingServiceProviderSettings  rsps = null;
	    
	    try {
	        // The current server settings are read first so that their other fields survive the
	        // write. A RemoteException on this read returns APPLY_FAILED, while one from the write
	        // below propagates.
	        rsps = con.getConfigurationService().getRecordingServiceProviderSettings(con.getSecurityKey());
	    } catch (RemoteException e) {
	        return APPLY_FAILED;
	    }
        rsps.setRtpStreamServices(rssList);

        try {
            // If the server rejects the list with InvalidSettingsException, the method returns
            // APPLY_FAILED and the restore point keeps its old value.
            con.getConfigurationService().setRecordingServiceProviderSettings(con.getSecurityKey(), rsps);
        } catch (InvalidSettingsException e) {
            return APPLY_FAILED;
        }

        // The copy becomes the restore point, kept apart from the model's list so that later edits
        // cannot change it.
        rtpStreamServicesList = rssList == null ? null : new ArrayList(rssList);
	    
	    return APPLY_SUCCESS;
	}
    
	/** Restores settings. */
    void handleRestore() {
    	// Clearing the selection first drops a row index that could lie beyond the reloaded list.
    	table.getSelectionModel().clearSelection();
        // Reloads a fresh copy of the restore point, which discards edits that were not applied.
        setConfig(this.inetSettings, this.rtpStreamServicesList, this.profile);
	}
}
