package com.talnetix.app.remoteui.search;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.search.SearchCriteria;

import java.util.List;

/**
 * Holds the state of the current search shared across the remote UI: the device searched, the
 * criteria, the results and which rows are selected. Fields are plain, unsynchronised references
 * and are not checked when set.
 */
public class SearchState
{
	// Singleton reference
	private static SearchState sInstance = new SearchState();


	// Maximum number of calls in the search results.
	public static final int MAX_ROWS = 50;


	// Search devices
	public static final int SD_ROOT                    = 1;
	public static final int SD_TR                      = 2;
	public static final int SD_CD                      = 3;
	public static final int SD_LOCAL_FOLDER            = 4;
	public static final int SD_NETWORK_SHARE_ARCHIVE   = 8;
	public static final int SD_USB                     = 9;


	// Search device and results
	private int searchDevice = SD_ROOT;
	private String searchDeviceQualifier;
	private String searchError;
	private List searchResult;
	/**
	 * Set separately from searchResult and may exceed its size when results are limited to
	 * MAX_ROWS.
	 */
	private int numberCallsFound;


	// Selected results
	private int searchSelection;
	private int[] searchSelections;


	// The TR server to do the search against and the resource path.
	private TRProfile searchTRProfile;
	private String localResourcePath = null;


	// Search form state
	private String earliestDate;
	private String latestDate;
	private String dbFileName;


	// Current search criteria
	private SearchCriteria searchCriteria;


	private SearchState()
	{
	}


	/**
	 * Returns a reference to the search state.
	 * @return A reference to this instance.
	 */
	public static SearchState getInstance()
	{
		return sInstance;
	}


	/**
	 * Returns the search device. This can be one of the following:
	 * <ul>
	 *   <li>SearchState.SD_ROOT - which device is being searched.</li>
	 *   <li>SearchState.SD_TR - searching TR server.</li>
	 *   <li>SearchState.SD_CD - searching CD.</li>
	 *   <li>SearchState.SD_LOCAL_FOLDER - searching local folder.</li>
	 *   <li>SearchState.SD_NETWORK_SHARE_ARCHIVE - searching network archive.</li>
	 *   <li>SearchState.SD_USB - searching USB.</li>
	 * </ul>
	 *
	 * @return An int representing the device being queried.
	 */
	public int getSearchDevice()
	{
		return searchDevice;
	}


	/**
	 * Returns the qualifier affecting the location on the search device.
	 *
	 * @return An string qualifier.
	 */
	public String getSearchDeviceQualifier()
	{
		return searchDeviceQualifier;
	}


	/**
	 * Returns the search error string.
	 *
	 * @return A search error string.
	 */
	public String getSearchError()
	{
		return searchError;
	}


	/**
	 * Returns the search result as a list of recordings.
	 *
	 * @return A list of recordings.
	 */
	public List getSearchResult()
	{
		return searchResult;
	}


	/**
	 * Returns the currently selected call.
	 *
	 * @return A recording object, or null if there aren't any.
	 */
	public Recording getSelectedRecording()
	{
		Recording rec = null;
		// Bounds are checked here so a stale or negative selection after a new, shorter result
		// yields null instead of throwing.
		if (searchResult != null && searchSelection >= 0 && searchResult.size() > searchSelection)
		{
			rec = (Recording)searchResult.get(searchSelection);
		}
		return rec;
	}


	/**
	 * Returns an array containing the selected call recordings.
	 *
	 * @return An array of recordings, or null if there is no result or no selection.
	 */
	public Recording[] getSelectedRecordings()
	{
		// Unlike getSelectedRecording, indexes are not range-checked; every index in
		// searchSelections must be valid for the current searchResult or get throws.
		if (searchResult == null || searchSelections == null) { return null; }

		Recording[] recordings = new Recording[searchSelections.length];
		for (int i = 0; i < searchSelections.length; i++)
		{
			recordings[i] = (Recording)searchResult.get(searchSelections[i]);
		}

		return recordings;
	}


	/**
	 * Returns the current result selection.
	 *
	 * @return An int containing the search selection.
	 */
	public int getSearchSelection()
	{
		return searchSelection;
	}


	/**
	 * Returns all the indexes of all of the current result selection.
	 *
	 * @return An int array containing all the selected indexes.
	 */
	public int[] getSearchSelections()
	{
		return searchSelections;
	}


	/**
	 * Sets the search device. It can be one of the folowing:
	 * <ul>
	 *   <li>SearchState.SD_ROOT - which device is being searched.</li>
	 *   <li>SearchState.SD_TR - searching TR server.</li>
	 *   <li>SearchState.SD_CD - searching CD.</li>
	 *   <li>SearchState.SD_LOCAL_FOLDER - searching local folder.</li>
	 *   <li>SearchState.SD_NETWORK_SHARE_ARCHIVE - searching network archive.</li>
	 *   <li>SearchState.SD_USB - searching USB.</li>
	 * </ul>
	 *
	 * @param device The device being searched.
	 */
	public void setSearchDevice(int device)
	{
		searchDevice = device;
	}


	/**
	 * Sets the qualifier affecting the location on the search device.
	 *
	 * @param qualifier The qualifier to set.
	 */
	public void setSearchDeviceQualifier(String qualifier)
	{
		searchDeviceQualifier = qualifier;
	}


	/**
	 * Sets the search error returned by the search.
	 *
	 * @param error A string containing the search error.
	 */
	public void setSearchError(String  error)
	{
		searchError = error;
	}


	/**
	 * Sets the search results for this search.
	 *
	 * @param list A list of the call results as recordings.
	 */
	public void setSearchResult(List list)
	{
		// The list is kept by reference, so later changes to it by the caller are visible here.
		// Each element is expected to be a Recording, since the selection getters cast to it.
		searchResult = list;
	}


	/**
	 * Sets the current search selection.
	 *
	 * @param selection An int representing the current selection in the search result.
	 */
	public void setSearchSelection(int selection)
	{
		searchSelection = selection;
	}


	/**
	 * Sets which indexes of the search result is selected.
	 *
	 * @param selections An int array representing which indexes of the 
	 *        search result are selected.
	 */
	public void setSearchSelections(int[] selections)
	{
		// The array is stored as given and returned as the same array by getSearchSelections.
		searchSelections = selections;
	}


	/**
	 * Gets the last TR profile used for a search.
	 *
	 * @return A reference to the last used TR profile.
	 */
	public TRProfile getSearchTRProfile()
	{
		return searchTRProfile;
	}


	/**
	 * Sets the TR profile to be used for the next search.
	 *
	 * @param profile A reference to the profile to be used.
	 */
	public void setSearchTRProfile(TRProfile profile)
	{
		searchTRProfile = profile;
	}


	/**
	 * Gets the local resource path of the last search.
	 *
	 * @return A String containing the resources path.
	 */
	public String getLocalResourcePath()
	{
		return localResourcePath;
	}


	/**
	 * Sets the local resource path to search for the next search.
	 *
	 * @param path A String containing the resource path.
	 */
	public void setLocalResourcePath(String path)
	{
		localResourcePath = path;
	}

	
	/**
	 * Returns the number of calls found in the search.
	 *
	 * @return Number of calls found.
	 */
	public int getNumberCallsFound()
	{
		return numberCallsFound;
	}
	
	
	/**
	 * Sets the number of calls found in the search.
	 *
	 * @param count The count to set.
	 */
	public void setNumberCallsFound(int count)
	{
		numberCallsFound = count;
	}


	public String getEarliestDate()
	{
		return earliestDate;
	}


	public String getLatestDate()
	{
		return latestDate;
	}


	public void setEarliestDate(String date)
	{
		earliestDate = date;
	}


	public void setLatestDate(String date)
	{
		latestDate = date;
	}


	public SearchCriteria getSearchCriteria()
	{
		return searchCriteria;
	}


	public void setSearchCriteria(SearchCriteria criteria)
	{
		searchCriteria = criteria;
	}


	public String getDbFileName()
	{
		return dbFileName;
	}


	public void setDbFileName(String dbFileName)
	{
		this.dbFileName = dbFileName;
	}

}
