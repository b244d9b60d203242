/*
 * Panel that stacks the shared call search form, a scrollable table over the given call model, and
 * the play-control toolbar, from top to bottom. The search panel is a singleton. It is created
 * here, and the search controller refreshes it before its search button is taken. Later recorder
 * profile changes are passed on to it through trProfileUpdated.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.PlayControlToolbar;
import com.talnetix.app.remoteui.search.CallListModel;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.search.SearchPanel;
import com.talnetix.app.remoteui.settings.TRProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class CallListView extends JPanel
{
	private JTable table;
	private PlayControlToolbar playControlToolbar;
	private JButton btnSearch;
	private SearchPanel searchPanel;
	private TRLanApplicationControl control;
	private CallListModel callListModel;
	
	public CallListView( TRLanApplicationControl control, CallListModel model, PlayControlToolbar playControlToolbar)
	{
        this.control   = control;
        // The shared search panel is created before it is fetched and before the controller
        // updates it, so the button read below comes from the refreshed panel.
        SearchPanel.createSearchPanel();
        searchPanel    = SearchPanel.getInstance();        
        
        SearchController.getInstance().updateSearchPanel();
        btnSearch      = searchPanel.getBtnSearch();

        // The table reads its rows straight from the given model. Rows can be dragged out, and
        // several separate ranges can be selected at once.
        table          = new JTable( model );
        table.setDragEnabled( true );
        table.setFont( new Font( "Dialog", Font.PLAIN, 11 ) );
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        setLayout( new BorderLayout() );
        // Empty insets of 5 px top and bottom and 20 px at the sides.
        setBorder( BorderFactory.createEmptyBorder(5, 20, 5, 20) );
        add( searchPanel, BorderLayout.NORTH );
        add( new JScrollPane( table ), BorderLayout.CENTER );        
        add( playControlToolbar, BorderLayout.SOUTH);        
        setMinimumSize( new Dimension( 510, 300 ) );
		
	}
	

    public void trProfileUpdated( TRProfile profile )
    {
        // Only the search panel reacts to profile changes; the table and toolbar are left
        // untouched.
        searchPanel.trProfileUpdated( profile );
    }
    
	public JTable getTable()
	{
		return table;
	}
	
	public JButton getBtnSearch()
	{
		return btnSearch;
	}


	public SearchPanel getSearchPanel()
	{
		return searchPanel;
	}
}
