/*
 * Builds the playback screen as a split pane titled with a localized description, holding the
 * given tree view and then the call list view; the caller creates and wires both views.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixSplitPane;

public class PlaybackPanel extends TalnetixSplitPane {
    
    
    // Message Constants
    private static final String DESCRIPTION_REPLAY = Messages.getString("PlaybackPanel.Playback_calls_from_CD_1");
    /**
     * Resolved once when the class is initialized, so a later change to the loaded messages does
     * not alter it.
     */
    private static final String HEADING = Messages.getString("PlaybackPanel.playback_heading_2");
    private static final String HEADING_ICON = "search.gif";
    
    private PlaybackTreeView treeView;
    private CallListView callListView;
    private TRLanApplicationControl control;

    /**
     * The two add calls hand the views to the split pane in this order, tree view first.
     */
    public PlaybackPanel( TRLanApplicationControl control, PlaybackTreeView treeView, CallListView callListView ){
        // call super
        super( Messages.getString("PlaybackPanel.playback_description_1") );
        
        // save dependencies
        this.control = control;
        
        // tree view
        add(treeView);
        
        // call list view
        add(callListView);
    
    }

}
