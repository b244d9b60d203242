/*
 * Runs call searches for the search panel and shows the results in a sortable table. The search
 * and "more" buttons each start a SwingWorker whose construct step runs doSearch. doSearch picks a
 * source by the device stored in the SearchState singleton: a remote TR unit, the CD media
 * database, a local folder, a network-share archive or a USB database. It writes the results, the
 * total count, the date range or an error back into SearchState, and the worker's finished step
 * reads them to rebuild the table and show a message. setTable has to be called before
 * setCallListModel, and setMoreButton before any button fires, because those methods use the table
 * and the more button.
 */
package com.talnetix.app.remoteui.search;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.TableSorter;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.playback.LocalFolderDatabase;
import com.talnetix.app.remoteui.playback.PlaybackControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.RecordingFactory;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchListener;
import com.talnetix.base.search.SearchRangeResult;
import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Control class for interaction with search and search results
 * 
 */
public class SearchController implements ActionListener, ListSelectionListener, SearchListener 
{

	/**
	 * Private so that the only instance is sInstance, which getInstance returns.
	 */
	private SearchController() 
	{
        // no op
    }    
    
    /**
     * Registers this controller on the SearchPanel's search button. AbstractButton keeps duplicate
     * listeners, so calling this twice would start two searches for one click.
     */
    public void updateSearchPanel() 
    {
        searchButton = SearchPanel.getInstance().getBtnSearch();
        searchButton.addActionListener(this);
    }
    
    /**
     * Installs the model directly and listens to row selection. It then syncs SearchState with the
     * current selection straight away; before setCallListModel has created tableSorter, those rows
     * are stored unmapped.
     */
    public void setTable(JTable table, CallListModel model) 
	{
		searchTable = table;
        searchTable.setModel(model);
		ListSelectionModel rowSM = searchTable.getSelectionModel();
		rowSM.addListSelectionListener(this);
		handleTableSelection(rowSM);
    }
    
    public JTable getTable() 
	{
		return searchTable;
    }
    
    /**
     * The button is kept so that searches can disable it and the completion handlers can enable it
     * again when 50 or more calls matched.
     */
    public void setMoreButton(JButton moreButton) 
	{
		this.moreButton = moreButton;
        this.moreButton.addActionListener(this);
    }
    
    public TableSorter getTableSorter() 
	{
        return tableSorter;
    }
    
    public CallListModel getCallListModel() 
	{
        return callListModel;
    }
    
    /**
     * One TableSorter is reused for every result set. Cancelling the previous sort first keeps old
     * sort columns from being applied to the new rows. Wiring the header lets column clicks sort,
     * and the sorter, not the raw model, becomes the table's model. This reads searchTable, so
     * setTable must already have run.
     */
    public void setCallListModel(CallListModel model) 
	{
        callListModel = model;
        if (tableSorter == null)
            tableSorter = new TableSorter();
        tableSorter.cancelSorting();
        tableSorter.setTableModel(callListModel);
        tableSorter.setTableHeader(searchTable.getTableHeader());
        searchTable.setModel(tableSorter);
        callListModel.fireTableDataChanged();
    }
    
    //////////////////////////
    // Implementing ListSelectionListener
    @Override
    public void valueChanged(ListSelectionEvent e) 
	{
		// The event source is the table's selection model that setTable registered on.
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		handleTableSelection(lsm);
    }
    
    /**
     * Converts view rows to model rows so that SearchState indexes the unsorted result list. For
     * example, if a sort shows model row 7 at the top, a click on view row 0 is stored as 7. When
     * nothing is selected, getMinSelectionIndex gives -1, and -1 is stored unchanged.
     */
    private void handleTableSelection(ListSelectionModel lsm) 
	{
		int selectedRow = lsm.getMinSelectionIndex();
		int[] selectedRows = searchTable.getSelectedRows();
        if (tableSorter != null) 
		{
            // map to model row
            if (selectedRow > -1)
                selectedRow = tableSorter.modelIndex(selectedRow);
            for (int i = 0; i < selectedRows.length; ++i)
                if (selectedRows[i] > -1)
                    selectedRows[i] = tableSorter.modelIndex(selectedRows[i]);
        }
        // The lowest selected row and the full set of selected rows are both stored in model
        // coordinates.
        SearchState.getInstance().setSearchSelection(selectedRow);

        SearchState.getInstance().setSearchSelections(selectedRows);

        int selectedCol = searchTable.getSelectedColumn();
        if (selectedCol < 0)
            return; //no action for selected Column
    }
    
    /////////////////////////////
    // Implementing ActionListener
    @Override
    public void actionPerformed(ActionEvent e) 
	{
		// A new search disables "more" so that no follow-on query can start while this one runs.
		// It stores the panel's criteria in SearchState, where doSearch reads them back.
		if (e.getSource() == this.searchButton) 
		{
			
			//disable more button
			this.moreButton.setEnabled(false);    
			
            SearchCriteria critera = SearchPanel.getInstance().getCriteria();
			SearchState.getInstance().setSearchCriteria(critera);
                    
            // construct runs the query and finished hands the outcome to doSearchComplete. The
            // dialog opened after start is hidden and released there.
            SwingWorker worker = new SwingWorker(null) 
			{
								
                @Override
                public Object construct() 
				{
					doSearch();                            
                    return null;
                }
                
                @Override
                public void finished() 
				{
					doSearchComplete();
                }            
            };
            
            worker.start();
			
			//Create search progress dialog window
			this.progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("SearchController.Searching..._1"));
            this.progressDialog.setVisible(true);       
        }
		else if (e.getSource() == this.moreButton) 
		{
            
			//disable more button
			this.moreButton.setEnabled(false);    
            
            // The criteria are read fresh from the panel and then turned into a follow-on query.
            // The query starts from the start date, start time and channel of the last loaded row;
            // with 50 rows, that is index 49. If the current result has one row or none, the
            // criteria are left unchanged and the base search runs again.
            SearchCriteria critera = SearchPanel.getInstance().getCriteria();
            
            // if performing a follow on query, set the from time
            List searchRecords = SearchState.getInstance().getSearchResult();
            if (searchRecords != null && searchRecords.size() > 1) {
                Recording lastRow = (Recording)searchRecords.get(searchRecords.size() - 1);
                critera.setFollowOnQuery(lastRow.getStartDate(), lastRow.getStartTime(),
                                        lastRow.getChannelNumber(), true);
            }
            
			SearchState.getInstance().setSearchCriteria(critera);
                    
            // Same worker as the search branch, but finished goes to doMoreComplete, which shows
            // no summary dialog.
            SwingWorker worker = new SwingWorker(null) 
			{
								
                @Override
                public Object construct() 
				{
					doSearch();                            
                    return null;
                }
                
                @Override
                public void finished() 
				{
					doMoreComplete();
                }            
            };
            
            worker.start();
			
			//Create search progress dialog window
			this.progressDialog = new ProgressDialog(BaseFrame.getFrame(), Messages.getString("SearchController.Searching..._1"));
            this.progressDialog.setVisible(true);            
            
        }
    }
    
    /**
     * Puts an empty model straight on the table, bypassing the sorter, and disables "more". The
     * sorter is wired back in on the next setCallListModel.
     */
    public void clearTable() 
	{
		this.callListModel = new CallListModel(new ArrayList());
		this.searchTable.setModel(this.callListModel);
		this.moreButton.setEnabled(false);
    }
    
    /**
     * Returns SearchState to the root device with no matches and no selection. The result is an
     * empty list rather than null.
     */
    public void clearSearchResults() 
	{
		SearchState.getInstance().setSearchDevice(SearchState.SD_ROOT);
		SearchState.getInstance().setNumberCallsFound(0);
		SearchState.getInstance().setSearchResult(new ArrayList());
		SearchState.getInstance().setSearchSelection(-1);
		SearchState.getInstance().setSearchSelections(null);
    }
    
    ////////////////////
    // private methods
     
////////////////////      
    
    // Record earliest & latest dates (assumes sorted dates)
    private SimpleDateFormat dateFormatDB = new SimpleDateFormat("yyyy.MM.dd");
    
    /**
     * Each date arrives with dashes as separators. The dashes become dots to fit the yyyy.MM.dd
     * pattern in dateFormatDB, and the parsed date is then printed in the user's display format.
     * Both dates are parsed before either is stored, so a ParseException stores neither; it
     * reaches doSearch's catch and becomes the search error.
     */
    private void setSearchDates(String earliest, String latest) throws ParseException 
	{
        SearchState searchState = SearchState.getInstance();
        DateFormat dateFormatPrintable = DateTimeFormatter.getPrintableDateFormat();
        String printableEarliestDate = dateFormatPrintable.format(dateFormatDB.parse(earliest.replaceAll("-", "\\.")));
        String printableLatestDate = dateFormatPrintable.format(dateFormatDB.parse(latest.replaceAll("-", "\\.")));
        searchState.setEarliestDate(printableEarliestDate);                
        searchState.setLatestDate(printableLatestDate);
    }
    
    
    /****************************
     * Main search function
     */ 
    private void doSearch() 
	{
        
		// Clearing the result and the error first lets the completion handlers tell the outcomes
		// apart. A non-null result is success, a null result with an error is a failure, and null
		// for both produces no dialog at all.
		SearchState searchState = SearchState.getInstance();
        
		// reset the previous results
		searchState.setSearchResult(null); 
		searchState.setSearchError(null);                    
			
		// get a copy of the new criteria
        SearchCriteria currentSearchCriteria = searchState.getSearchCriteria();

		try 
		{
			switch (searchState.getSearchDevice())  
			{
			// TR unit search: the query goes over a remote connection and only the profile's
			// authorised extensions are searched.
			case SearchState.SD_TR:							// ****** TR device search
				// Create a clone of the criteria, because it will be modified with the authorised
				// extensions, and we don't want to change the original for other searches.
				SearchCriteria trSearchCriteria = new SearchCriteria(currentSearchCriteria);
				TRProfile currentTRProfile = searchState.getSearchTRProfile();
				Connection con = null;
				List alCallsFoundBySearch;

				// authorisation control here...
				try 
				{
					AuthorisedExtensionsSet authExtensions = currentTRProfile.getAuthorizedExtensions();
					trSearchCriteria.setAuthorisedExtensions(true,authExtensions);
					
					// If no extension is authorised, a plain Exception is thrown. It passes the
					// typed catches below and reaches the outer catch, which stores its message as
					// the search error.
					if (authExtensions.isNoneAuthorized())
					{
						searchState.setSearchResult(null);
						throw new Exception(Messages.getString("SearchController.NotAuthorizedAnyChannels"));
					}
					con = ConnectionManager.getConnection(currentTRProfile);
					alCallsFoundBySearch = con.getDatabaseService().getMatchingRecordings(con.getSecurityKey(), trSearchCriteria);
				} 
				catch (RemoteException exc) 
				{
					PlaybackControl.getInstance().handleRemoteException(exc, currentTRProfile, false);
					throw new RemoteException(exc.getMessage());
				} 
				catch (ConnectionException exc) 
				{
					PlaybackControl.getInstance().handleConnectionException(exc, currentTRProfile, false);
					throw new ConnectionException(exc.getMessage());
				} 
				catch(com.talnetix.base.exception.SecurityException secEx)
				{
					PlaybackControl.getInstance().handleSecurityException(secEx, currentTRProfile, false);
					throw secEx;
				}
				catch(DbBusyException busyEx) 
				{
					PlaybackControl.getInstance().handleBusyException(busyEx);
					throw new DbBusyException("", busyEx.getReasonType());
				}
				
				// The range query reuses the same connection but sits outside the inner try. A
				// remote failure here skips the PlaybackControl handlers, goes straight to the
				// outer catch, and leaves this result list set alongside the error.
				searchState.setSearchResult(alCallsFoundBySearch);
				SearchRangeResult rangeResult = con.getDatabaseService().getSearchRangeResult(con.getSecurityKey(), trSearchCriteria);

				// The count comes from the range query, not from the list size. The completion
				// handlers compare it with 49 to decide whether "more" is enabled.
				searchState.setNumberCallsFound(rangeResult.getCount());			

				if (rangeResult.getCount() > 0) 
				{
					 // When date filtering is on, a from or to bound in the criteria is shown in
					 // place of the actual first or last match date; a null bound falls back to
					 // the range result.
					 if(trSearchCriteria.isDateFilterEnabled()) 
						 setSearchDates((trSearchCriteria.getFromDate() == null)? rangeResult.getStartDate(): trSearchCriteria.getFromDate(), 
							 			(trSearchCriteria.getToDate() == null)? rangeResult.getEndDate(): trSearchCriteria.getToDate());
					 else 
						 setSearchDates(rangeResult.getStartDate(), rangeResult.getEndDate());
				}
				break;
                    
			// CD search: the drive is checked before the media database is queried.
			case SearchState.SD_CD:								// ****** CD search 		        
				
				String cdDrive = CurrentUser.getCurrentUser().findCDDrive();
					
				// searchArchiveFailed sets a null result and a message, and the return bypasses
				// the outer catch, so doSearchComplete shows that message as the failure.
				if ((cdDrive == null) || (cdDrive.equals(""))) 
				{
					searchArchiveFailed(Messages.getString("SearchController.No_CD_Drive_Configured_4"));
					return;
				}
				
				// test read access to the drive        
				String[] files;
				// File.list returns null when the path is not a readable directory, which is used
				// here as the test that a disc can be read.
				if (((files = new File(cdDrive).list()) == null))		// test for readable    
				{
					searchArchiveFailed(Messages.getString("SearchController.Cannot_Read_CD_6"));
					return;
				}

				searchState.setSearchResult(DBManager.getMediaDB().getRecordingTable().getMatchingRecordings("LOCAL_USER", currentSearchCriteria));
				SearchRangeResult rangeResult_all = DBManager.getMediaDB().getRecordingTable().getSearchRangeResult("LOCAL_USER", currentSearchCriteria);
				searchState.setNumberCallsFound(rangeResult_all.getCount());
				if (rangeResult_all.getCount() > 0) 
				{
					if (currentSearchCriteria.isDateFilterEnabled()) 					
                        setSearchDates((currentSearchCriteria.getFromDate() == null)? rangeResult_all.getStartDate(): currentSearchCriteria.getFromDate(), 
                        				(currentSearchCriteria.getToDate() == null)? rangeResult_all.getEndDate(): currentSearchCriteria.getToDate());										
					else 
						setSearchDates(rangeResult_all.getStartDate(), rangeResult_all.getEndDate());
				}
				break;
				
            // Local folder search. It reuses the rangeResult variable declared in the TR case,
            // which is legal because a switch body is one scope.
            case SearchState.SD_LOCAL_FOLDER:					// ****** Local folder search
				
                searchState.setSearchResult(LocalFolderDatabase.getInstance().getRecordings(currentSearchCriteria));
				//NumberCallsFound and Dates must be set
				
				rangeResult = LocalFolderDatabase.getInstance().getSearchRangeResult(currentSearchCriteria);
				searchState.setNumberCallsFound(rangeResult.getCount());
				if (rangeResult.getCount() > 0) 
				{
                     if(currentSearchCriteria.isDateFilterEnabled()) 
                         setSearchDates((currentSearchCriteria.getFromDate() == null)? rangeResult.getStartDate(): currentSearchCriteria.getFromDate(), 
                        				(currentSearchCriteria.getToDate() == null)? rangeResult.getEndDate(): currentSearchCriteria.getToDate());
                     else 
                         setSearchDates(rangeResult.getStartDate(), rangeResult.getEndDate());
				}              
                break;
                    
		// Network-share archive search: opens the database file named in SearchState, queries it,
		// then closes it.
		case SearchState.SD_NETWORK_SHARE_ARCHIVE:							// ***** Archive search
                
				String dbName = searchState.getDbFileName();  //database name                	
				
				DBase db = null;					// database
				RecordingTable table = null;
				
				try 
				{
					 db = DBManager.getDB(dbName);
					 table = db.getRecordingTable();
				} 
				catch(SQLite.Exception sqlex) 
				{
					DBManager.closeDB(dbName);
					sqlex.printStackTrace();
					return;
				}
				
				// Add the authority check based on the TRProfile associated with the database
				TRProfile trProfile = searchState.getSearchTRProfile();
				// Without a TR profile, the criteria get no extension restriction. With one, the
				// restriction is set on the criteria object taken from SearchState, not on a clone
				// as in the TR case.
				if (trProfile != null)
				{
					AuthorisedExtensionsSet authExtensions = trProfile.getAuthorizedExtensions();
					currentSearchCriteria.setAuthorisedExtensions(true,authExtensions);
				}
				
				searchState.setSearchResult(table.getMatchingRecordings("LOCAL_USER", currentSearchCriteria));
				
				SearchRangeResult rangeResult_NS = table.getSearchRangeResult("LOCAL_USER", currentSearchCriteria);
				searchState.setNumberCallsFound(rangeResult_NS.getCount());
				
				if (rangeResult_NS.getCount() > 0) 
				{
					if (currentSearchCriteria.isDateFilterEnabled()) 					
                        setSearchDates((currentSearchCriteria.getFromDate() == null)? rangeResult_NS.getStartDate(): currentSearchCriteria.getFromDate(), 
                        				(currentSearchCriteria.getToDate() == null)? rangeResult_NS.getEndDate(): currentSearchCriteria.getToDate());
 
					else 
						setSearchDates(rangeResult_NS.getStartDate(), rangeResult_NS.getEndDate());
				}
				
				DBManager.closeDB(dbName);
				
				break;
				
            // USB search works like the archive case, but first requires the database file to
            // exist.
            case SearchState.SD_USB:							// ***** USB search
              dbName = searchState.getDbFileName();// argument inside DBManager.getDB() should be file, not the directory!             
			
				if (!FileMgr.fileExists(dbName))	// test to see if database exists       
				{
					searchArchiveFailed(Messages.getString("SearchController.Cannot_Read_USB_7"));
					return;
				}
				
				db = null;					// database
				table = null;
				
				try 
				{
					 db = DBManager.getDB(dbName);
					 table = db.getRecordingTable();
				} 
				catch(SQLite.Exception sqlex) 
				{
					DBManager.closeDB(dbName);
					
					sqlex.printStackTrace();
					return;
				}
				
				// Add the authority check based on the TRProfile associated with the database
				trProfile = searchState.getSearchTRProfile();
				if (trProfile != null)
				{
					AuthorisedExtensionsSet authExtensions = trProfile.getAuthorizedExtensions();
					currentSearchCriteria.setAuthorisedExtensions(true,authExtensions);
				}
				searchState.setSearchResult(table.getMatchingRecordings("LOCAL_USER", currentSearchCriteria));
					   
				SearchRangeResult rangeResult_US = table.getSearchRangeResult("LOCAL_USER", currentSearchCriteria);
				searchState.setNumberCallsFound(rangeResult_US.getCount());
				
				// Unlike the other branches, the USB branch always shows the actual match range
				// and ignores any date filter bounds.
				if (rangeResult_US.getCount() > 0) 					
                    setSearchDates(rangeResult_US.getStartDate(), rangeResult_US.getEndDate());                    
				
				DBManager.closeDB(dbName);
				break;
                    
			// No device has been chosen yet, so the search ends with a prompt to pick one as the
			// error.
			default:                    
				searchState.setSearchResult(null);
				searchState.setSearchError(Messages.getString("SearchController.Please_select_a_CD_a_local_folder_or_a_remote_TR_unit_before_searching"));
				return;
            }
			
		} 
		catch (Exception ex) 
		{
	        // assume operation handles exception and provides feed back
			ex.printStackTrace();
			// If a step after setSearchResult throws, the result stays set next to this error.
			// doSearchComplete checks the result first and then shows the results, not the error.
			searchState.setSearchError(ex.getMessage());
	        return;
		}
    }

    /**
     * Loads one audio file as a single-row result without a worker or a dialog. A Recording is
     * built from the file header, and the recorder ID is parsed as an integer to find the matching
     * TR profile. A non-numeric ID throws NumberFormatException out of this method after the
     * finally block has closed the file.
     */
    public void setSearchResult(String file) {
        UserProfile profile = CurrentUser.getCurrentUser();    
        ArrayList records = new ArrayList(1);
        String fileName = file;
        TRAudioFile audioFile = null;
        
        try {
            audioFile = AudioFileUtility.openForReading(file);
            Recording recording = RecordingFactory.getRecording(audioFile.getHeaderInfo());            
            recording.setFileName(fileName);
            records.add(recording);

            // check if user is authorized to view recording
            TRProfile trProf = profile.getTRProfileByRecID(Integer.parseInt(recording.getRecorderID()));
            // A missing profile counts the same as an unauthorised recording: only the error
            // dialog is shown and SearchState is left unchanged.
            if(trProf != null && trProf.getAuthorizedExtensions().isAuthorized(recording)){
                SearchState.getInstance().setNumberCallsFound(1);
                SearchState.getInstance().setSearchResult(records);
                SearchState.getInstance().setSearchSelection(-1);
                SearchState.getInstance().setSearchSelections(null);
                // The raw start date is stored for both ends, without the reformatting done by
                // setSearchDates.
                SearchState.getInstance().setEarliestDate(recording.getStartDate());
                SearchState.getInstance().setLatestDate(recording.getStartDate());
                SearchState.getInstance().setSearchDevice(SearchState.SD_LOCAL_FOLDER);

                callListModel = new CallListModel(SearchState.getInstance().getSearchResult());
                setCallListModel(callListModel);
            }
            else {
                JOptionPane.showMessageDialog(BaseFrame.getFrame(), Messages.getString("SearchController.NotAuthorizedForThisRecording"), Messages.getString("SearchController.NotAuthorized"), JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(FileNotFoundException exc) {
            exc.printStackTrace();
        }
        catch(IOException exc) {
            exc.printStackTrace();
        }
        finally {
            // The file is closed even when reading fails, and a failure to close it is ignored.
            if (audioFile != null) {
                try {
                    audioFile.close();
                }
                catch(IOException exc) {
                }
            }          
        }
    }
    
	/*************************
	 * Safety net for filtering
	 * 
	 */
    
	private void pruneSearchResults(SearchCriteria criteria) 
	{

        // Extra filtering by note keyword on the loaded rows. The loop walks backwards so that
        // removing row i does not shift rows not yet visited. Each removal lowers the stored count
        // by one: for example, 60 found with 3 loaded rows lacking the keyword leaves 57. Rows
        // that were not loaded are never checked.
        String note = DBCodec.bareBonesDecode(criteria.getNoteKeyword());
        int numberOfCalls = SearchState.getInstance().getNumberCallsFound();
        List results = SearchState.getInstance().getSearchResult();
		for (int i = results.size() - 1; i >= 0; i--) 
		{
			if (((Recording)results.get(i)).getNotes().indexOf(note) < 0) 
			{
                results.remove(i);
                --numberOfCalls;
                SearchState.getInstance().setNumberCallsFound(numberOfCalls);
            }
        }
    }    
	
   /*************************
    * Search result handling 
    *    
    */
    
    private void doSearchComplete() 
	{
		// Runs when the search worker finishes. It hides the progress dialog, optionally prunes
		// the rows, rebuilds the table through setCallListModel, and reports either a summary or
		// the stored error.
		String msg;
       
		this.progressDialog.setVisible(false);//destroy progress dialog window
        this.progressDialog = null;
        
		//no exceptions handled in doSearch();
		if (SearchState.getInstance().getSearchResult() != null) 
		{
            SearchCriteria currentSearchCriteria = SearchState.getInstance().getSearchCriteria();
            if (currentSearchCriteria.isNoteKeywordFilterEnabled()) 
				pruneSearchResults(currentSearchCriteria);
			
			this.callListModel = new CallListModel(SearchState.getInstance().getSearchResult());
			setCallListModel(this.callListModel);
                        
			if (SearchState.getInstance().getNumberCallsFound() > 0) 
			{
				msg = StringUtils.printf(Messages.getString("SearchController.Found_%d_matching_calls_between_%s_and_%s_n_1"),
										 SearchState.getInstance().getNumberCallsFound(),
										 SearchState.getInstance().getEarliestDate(),
										 SearchState.getInstance().getLatestDate());
			} 
			else 
				msg = Messages.getString("SearchController.No_matching_calls_found_n_2");

			// Fifty or more matches means another page may exist, so "more" is re-enabled and the
			// message notes that only SearchState.MAX_ROWS rows are shown. For example, 120
			// matches enables it, while 49 leaves it disabled from actionPerformed.
			if (SearchState.getInstance().getNumberCallsFound() > 49) 
			{
				this.moreButton.setEnabled(true); 
				
				//add string indicating number of calls displayed in panel.
				msg = msg + StringUtils.printf(Messages.getString("SearchController.Displaying_%d_calls"), SearchState.MAX_ROWS);
			}
			
			//Display message box - search results 
			JOptionPane.showMessageDialog(BaseFrame.getFrame(), msg, Messages.getString("SearchController.Search_Result_13"), JOptionPane.INFORMATION_MESSAGE);
		}
		else 
		{
			//Display message box - search error 
			if (SearchState.getInstance().getSearchError() != null)            
				JOptionPane.showMessageDialog(BaseFrame.getFrame(),
						StringUtils.printf(Messages.getString("SearchController.Search_Failed_%s_14"), (SearchState.getInstance().getSearchError())),
						Messages.getString("SearchController.Search_Failed_15"), JOptionPane.ERROR_MESSAGE);
		}            
    }
    
    /**
     * Like doSearchComplete, but with no summary dialog. The table is replaced by the follow-on
     * page rather than having the page appended, because doSearch reset the stored result before
     * the query.
     */
    private void doMoreComplete() 
	{
		this.progressDialog.setVisible(false);//destroy progress dialog window
        this.progressDialog = null;
        
		if (SearchState.getInstance().getSearchResult() != null) 
		{
            SearchCriteria currentSearchCriteria = SearchState.getInstance().getSearchCriteria();
            if (currentSearchCriteria.isNoteKeywordFilterEnabled()) pruneSearchResults(currentSearchCriteria);
			this.callListModel = new CallListModel(SearchState.getInstance().getSearchResult());
			setCallListModel(this.callListModel);
			
			if (SearchState.getInstance().getNumberCallsFound() > 49) 
			{
				this.moreButton.setEnabled(true);
			} 
		}
		else if (SearchState.getInstance().getSearchError() != null) 
            	JOptionPane.showMessageDialog(BaseFrame.getFrame(),
                	StringUtils.printf(Messages.getString("SearchController.Search_Failed_%s_14"),(SearchState.getInstance().getSearchError())),
                	Messages.getString("SearchController.Search_Failed_15"), JOptionPane.ERROR_MESSAGE);        
    }

	/************************************
	 * Independent search for all devices
	 * 
	 */
	// Methods from SearchListener required for updating periodicaly search status and display search results.
	//They are not used for this version.
	@Override
	public void searchCallsComplete(List records, int nrOfCallsFound, String earliestCallDate, String latestCallDate) 
	{
		//Message for TR search
	}
    
	@Override
	public void searchCallsFailed(String status) 
	{
    	//Message for TR search
	}
	
	@Override
	public void searchStatus(String status) 
	{
    	//Message for TR search
	} 
	
	public void searchCDComplete(ArrayList results, int nrOfCallsFound, String earliestCallDate, String latestCallDate) 
	{
		//Message for CD search	
	}
	
    public void searchCDFailed(String msg) 
	{
		//Message for CD search
	}
	
	/**
	 * Copies a finished archive search into SearchState and clears any row selection.
	 */
	@Override
	public void searchArchiveComplete( List records, int nrOfCallsFound, String earliestCallDate, String latestCallDate) 
	{
    	//Message for local archive search
		SearchState.getInstance().setNumberCallsFound(nrOfCallsFound);
		SearchState.getInstance().setSearchResult(records);
		SearchState.getInstance().setSearchSelection(-1);
		SearchState.getInstance().setSearchSelections(null);
		SearchState.getInstance().setEarliestDate(earliestCallDate);
		SearchState.getInstance().setLatestDate(latestCallDate);
	}
	
    /**
     * Marks the search as failed: a null result plus the message makes doSearchComplete show the
     * failure dialog. The CD and USB branches of doSearch call this directly.
     */
    @Override
    public void searchArchiveFailed(String msg) 
	{
		//Message for local archive search
		SearchState.getInstance().setSearchResult(null);  
		SearchState.getInstance().setSearchError(msg);
	}
    
    public static SearchController getInstance() 
	{
        return sInstance;
    }     		
    
    ////////////////////
    // data members   
	private TableSorter tableSorter = null;
    
	/**
	 * Created for each search or "more" request, then hidden and set to null by the completion
	 * handler.
	 */
	private ProgressDialog progressDialog;
    
	// storage array for column logic
    private BitSet columnEnabler;
	
    /**
     * Replaced by a new model after every search, and passed through setCallListModel so the
     * sorter wraps it.
     */
    private CallListModel callListModel = new CallListModel();
    
	private JTable searchTable;
    
	private JButton searchButton;
    
	private JButton moreButton; // for more search
    
    /**
     * Created eagerly when the class loads; getInstance hands out this one instance.
     */
    private static SearchController sInstance = new SearchController();
    
}
