/*
 * Lets a user list, add, edit and remove RTP stream pair settings in a table and send them to a
 * remote server. The button handlers open RtpStreamPairServiceSettingsDlg, change the list held by
 * RtpStreamPairServiceTableModel in place, and then tell the table to redraw. setConfig must run
 * before the buttons are used, because until then the model holds no list. setConfig loads the
 * model with a copy of the given list and keeps the original for handleRestore. handleApply writes
 * the model's list into the server's recording service provider settings and, if that succeeds,
 * makes the list the new restore point.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.dlg.RtpStreamPairServiceSettingsDlg;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;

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
 * This class provides the view to configure RTP stream pair services.
 * 
 */
public class RtpStreamPairServiceSettingsView extends BaseView {
	private static final long serialVersionUID = 8063703111156992854L;
	private JTable table;
	private RtpStreamPairServiceTableModel tableModel;
	private JButton addBtn, editBtn, removeBtn;
	/**
	 * Restore point: the list last passed to setConfig or last applied. The model never holds this
	 * reference, so table edits leave it untouched.
	 */
	private List rtpStreamPairServicesList = null;
	/**
	 * Passed to every add and edit dialog; only setConfig sets it.
	 */
	private InetSettings inetSettings = null;
	/**
	 * Kept only so that handleRestore can pass it back to setConfig.
	 */
	private TRProfile profile = null;
	
	/** Creates a new instance of RtpStreamPairServiceSettingsView */
	public RtpStreamPairServiceSettingsView(TRLanApplicationControl control) {		
		super(control);
		
		// add controls to add/edit/remove RTP stream pair settings
		JPanel buttonPanel = new JPanel(new FlowLayout());
        
        addBtn = new JButton(Messages.getString("RtpStreamPairServiceSettingsDlg.Add")); //$NON-NLS-1$
        addBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleAddButton();
            }
        });      
        editBtn = new JButton(Messages.getString("RtpStreamPairServiceSettingsDlg.Edit")); //$NON-NLS-1$
        editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleEditButton();
            }
        }); 
        removeBtn = new JButton(Messages.getString("RtpStreamPairServiceSettingsDlg.Remove")); //$NON-NLS-1$
        removeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleRemoveButton();
            }
        });
        
        buttonPanel.add(addBtn);
        buttonPanel.add(editBtn);
        buttonPanel.add(removeBtn);                
        
        // add controls to display RTP stream pair settings
        tableModel = new RtpStreamPairServiceTableModel();
		table = new JTable(tableModel);
		// Preferred visible size of the scroll area is 500 by 90 pixels; the BorderLayout may
		// still stretch it.
		table.setPreferredScrollableViewportSize(new Dimension(500, 90));
		JScrollPane scrollPanel = new JScrollPane(table);
		JPanel settingsPanel = new JPanel(new BorderLayout());
		settingsPanel.add(scrollPanel, BorderLayout.CENTER);
		        
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("VoipProviderSettingDlg.RTP_stream_pairs"))); //$NON-NLS-1$
    	tablePanel.add(settingsPanel, BorderLayout.CENTER);        
    	tablePanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// thePanel comes from BaseView; the titled table panel fills its center.
		thePanel.setLayout(new BorderLayout());
	    thePanel.add(tablePanel, BorderLayout.CENTER);
	}
	
	/** Displays the add RTP stream pair dialog. */
	public void handleAddButton() {
		RtpStreamPairServiceSettingsDlg dlg = 
			new RtpStreamPairServiceSettingsDlg(control.getRootFrame(), inetSettings);		
		dlg.setVisible(true);	
		
		// Cancel leaves the table unchanged. On OK the new entry is appended as the last row.
		if (dlg.isOKButtonPressed()) {
			RtpStreamPairServiceSettings newRss = new RtpStreamPairServiceSettings(dlg.getSettings());
            // The model hands back its own list, so this add changes the working list in place.
            List rspsList = tableModel.getStreamServiceSettings();
            rspsList.add(newRss);
            // Setting the same list back copies nothing. fireTableDataChanged is what makes the
            // JTable count the rows again and redraw.
            tableModel.setStreamServiceSettings(rspsList);
            tableModel.fireTableDataChanged();
		}
	}
	
	/** Displays the edit RTP stream pair dialog. */
	public void handleEditButton() {		
		// With no row sorter set, the view row equals the index in the model's list; -1 means no
		// row is selected.
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0)
			return;
		
		// Null comes back only when the model holds no list.
		RtpStreamPairServiceSettings rss = tableModel.getStreamServiceSettings(selectedRow);
		if (rss != null) {
		    RtpStreamPairServiceSettingsDlg dlg = 
		        new RtpStreamPairServiceSettingsDlg(control.getRootFrame(), inetSettings, rss);		
		    dlg.setVisible(true);	
		    
		    if (dlg.isOKButtonPressed()) {
		        RtpStreamPairServiceSettings newRss = new RtpStreamPairServiceSettings(dlg.getSettings());
                List rspsList = tableModel.getStreamServiceSettings();
                // The edited entry is taken out of its row and appended at the end, so it moves.
                // With rows A, B, C and B edited, the list becomes A, C, B'.
                rspsList.remove(selectedRow);
                rspsList.add(newRss);
                tableModel.setStreamServiceSettings(rspsList);
                tableModel.fireTableDataChanged();
		    }
		}
	}
	
	/** Removes the selected RTP stream pair. */
	public void handleRemoveButton() {
		// -1 means no row is selected, so nothing is removed.
		int selectedRow = table.getSelectedRow();
		if (selectedRow < 0)
			return;
		
		List rspsList = tableModel.getStreamServiceSettings();
		// Rows after the removed one shift up by one index.
		rspsList.remove(selectedRow);
        tableModel.setStreamServiceSettings(rspsList);
        tableModel.fireTableDataChanged();
		tableModel.fireTableDataChanged();
	}
	
    /** Enables controls in this view. */
    public void enableView(boolean enable) {
    	addBtn.setEnabled(enable);
    	editBtn.setEnabled(enable);
    	removeBtn.setEnabled(enable);
    	
    	if (!enable) {
        	// Disabling also empties the table: clear() drops the model's list, so it shows zero
        	// rows until setConfig loads a list again.
        	tableModel.clear();
    	}
    }
	
	/** Initializes this view. */
    public void setConfig(InetSettings is, List rtpStreamPairServicesList, TRProfile aProfile) {
    	// The model works on a copy of the list, so edits in the table do not show up in this
    	// field.
    	this.rtpStreamPairServicesList = rtpStreamPairServicesList;
    	this.inetSettings = is;
		this.profile = aProfile;		
		// A null list leaves the model with zero rows.
		tableModel.setStreamServiceSettings(rtpStreamPairServicesList == null ? null : new ArrayList(rtpStreamPairServicesList));
		tableModel.fireTableDataChanged();
	    allowUpdate(true);
    }
    
 	/** Applies settings to a remote server. */
    int handleApply(Connection con, String[] lines)
	throws
		com.talnetix.base.exception.SecurityException,
		RemoteException, 
		ConnectionException {

	    // The model's working list, including table edits that have not been applied yet.
	    List rspsList = tableModel.getStreamServiceSettings();
	    RecordingServiceProviderSettings rsps = null;
	    
	    try {
	        // The server's current settings are fetched first so that their other fields are kept,
	        // and only the RTP stream pair list is replaced before writing back. A RemoteException
	        // here returns APPLY_FAILED, but one thrown by the write below propagates to the
	        // caller.
	        rsps = con.getConfigurationService().getRecordingServiceProviderSettings(con.getSecurityKey());
	    } catch (RemoteException e) {
	        return APPLY_FAILED;
	    }
        rsps.setRtpStreamPairServices(rspsList);
	    
        try {
            // If the server rejects the settings with InvalidSettingsException, the method returns
            // APPLY_FAILED and the restore point keeps its old value.
            con.getConfigurationService().setRecordingServiceProviderSettings(con.getSecurityKey(), rsps);
        } catch (InvalidSettingsException e) {
            return APPLY_FAILED;
        }
        
        // The copy becomes the restore point, so later table edits cannot reach it and
        // handleRestore returns to what was applied.
        rtpStreamPairServicesList = rspsList == null ? null : new ArrayList(rspsList);
	    return APPLY_SUCCESS;
	}
    
	/** Restores settings. */
    void handleRestore() {
    	// Clearing the selection first drops a row index that could lie beyond the reloaded list.
    	table.getSelectionModel().clearSelection();		
    	// Reloads the model with a fresh copy of the restore point, which discards edits that were
    	// not applied.
    	setConfig(this.inetSettings, this.rtpStreamPairServicesList, this.profile);
	}
}
