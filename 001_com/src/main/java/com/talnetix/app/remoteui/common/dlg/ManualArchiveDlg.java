/*
 * A modal form dialog that gathers options for a manual archive run and packs them into an
 * ArchiveOptions, together with a copy of the current search criteria. The delete and mark check
 * boxes appear only when the constructor allows deletion, and selecting delete clears and disables
 * mark. OK is refused with a message when found calls are chosen but no search has been done.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.dom.archiver.ArchiveOptions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class ManualArchiveDlg extends TalnetixFormDlg {
	private static final long serialVersionUID = 4899361024924874581L;
	/**
	 * Item positions follow ArchiveCallsType.getNames(), since the selected index is mapped back
	 * through lookup.
	 */
	private JComboBox callsTypeCombo = new JComboBox(ArchiveCallsType.getNames());
	private JComboBox archiveDeviceCombo = new JComboBox(ArchiveDeviceType.getNames());
	private JCheckBox deleteChkBox = new JCheckBox();
	private JCheckBox markChkBox;
	
	public ManualArchiveDlg(boolean allowDelete){
		super(BaseFrame.getFrame(),true, Messages.getString("ManualArchive.Options"));

		deleteChkBox.setSelected(false);
		// Any change to delete runs updateEnabling again so mark follows it.
		deleteChkBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				updateEnabling();
			}
		});
		markChkBox = new JCheckBox();
		markChkBox.setSelected(false);
	    // Add ok and cancel buttons.
	    super.addOKAndCancelButtons();
	    super.addComponentLine("ManualArchiveDlg.ArchiveCalls",callsTypeCombo);
	    super.addComponentLine("ManualArchiveDlg.ArchiveDevice",archiveDeviceCombo);
	    // Without delete permission both boxes stay off the form and unselected, so getOptions
	    // reports false for both.
	    if(allowDelete){
	    	super.addComponentLine("ManualArchiveDlg.DeleteArchivedCalls", deleteChkBox);
	    	super.addComponentLine("ManualArchiveDlg.MarkArchivedCalls", markChkBox);
	    }
	    super.addBorder(0,10,0,10);
	    super.setColumns(2);
	    super.finishedAddingComponents(false);
	    // Applies the delete/mark rule once both boxes exist.
	    updateEnabling();
	}
	
	/**
	 * Delete and mark exclude each other: delete forces mark off and locks it, and clearing delete
	 * unlocks mark but leaves it unticked.
	 */
	private void updateEnabling(){
		if(deleteChkBox.isSelected()){
			markChkBox.setSelected(false);
			markChkBox.setEnabled(false);
		}else{
			markChkBox.setEnabled(true);
		}
	}
	
	/**
	 * When network archive is not allowed, the device list is replaced by the second entry of each
	 * basic device type. getOptions still maps the selected position through
	 * ArchiveDeviceType.lookup.
	 */
	public void allowNetworkArchive(boolean isAllowed){
        if(!isAllowed){
        	 archiveDeviceCombo.removeAllItems();
             for(String[] deviceType : EmbedConstants.getBASIC_ARCHIVE_DEVICE_TYPES()){
            	 archiveDeviceCombo.addItem(deviceType[1]);
             }
        }
    }
	
    /**
     * Builds a new SearchCriteria from the current one and sets its record count to 0; before any
     * search the criteria stays null.
     */
    public ArchiveOptions getOptions(){
    	SearchCriteria searchCriteria = SearchState.getInstance().getSearchCriteria();
    	SearchCriteria criteria = null;
    	if(searchCriteria != null){
    		criteria = new SearchCriteria(searchCriteria);
    		criteria.setRecordCnt(0);
    	}
    	return new ArchiveOptions(
    			ArchiveCallsType.lookup(callsTypeCombo.getSelectedIndex()),
    			ArchiveDeviceType.lookup(archiveDeviceCombo.getSelectedIndex()),
    			deleteChkBox.isSelected(),
    			markChkBox.isSelected(),
    			criteria);
    }
    
    protected void handleOKButton() {
    	// Archiving found calls needs an earlier search; without one the message is shown and the
    	// dialog stays open.
    	if(ArchiveCallsType.lookup(callsTypeCombo.getSelectedIndex()) == ArchiveCallsType.FOUND_CALLS){
    		if(SearchState.getInstance().getSearchCriteria() == null){
    			JOptionPane.showMessageDialog(this, Messages.getString("ManualArchiveDlg.SearchNotDone"));
    			return;
    		}
    	}
    	super.handleOKButton();
    }

}
