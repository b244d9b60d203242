package com.talnetix.dom.archiver;

import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;

import java.io.Serializable;

/**
 * Contains recording archive options.
 */
public class ArchiveOptions implements Serializable
{
    /** For serialisation */
    private static final long serialVersionUID = -6227320004317999649L;

	/**
	 * A null search criteria means the archive type alone selects recordings; FOUND_CALLS with
	 * null criteria is refused by Archiver.
	 */
	public ArchiveOptions (ArchiveCallsType archiveType, 
						   ArchiveDeviceType deviceType,
						   boolean deleteCalls, 
						   boolean markCalls,
						   SearchCriteria searchCriteria)
	{
		this.archiveType	= archiveType;
		this.deviceType		= deviceType;
		this.deleteCalls	= deleteCalls;
		this.markCalls		= markCalls;
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Get the type of recordings to be archived
	 * @return See {@link ArchiveCallsType} for a list of types
	 */
	public ArchiveCallsType getArchiveType ()
	{
		return archiveType;
	}

	/**
	 * Get the search criteria for archiving found calls.
	 * @return in case this archive request is for found calls - this is a search criteria based on which, 
	 * recordings to be archived are found.
	 */
	public SearchCriteria getSearchCriteria ()
	{
		return searchCriteria;
	}

	/**
	 * Returns if recordings should be deleted after archive
	 * @return <b>true</b> if recordings should be deleted, <b>false</b> otherwise
	 */
	public boolean isDeleteCalls ()
	{
		return deleteCalls;
	}
	
	/**
	 * Get if recordings should be marked as archived
	 * @return <b>true</b> to mark recordings as archived, <b>false</b> otherwise
	 */
	public boolean isMarkCalls ()
	{
		return markCalls;
	}
	
	/**
	 * Get archive media type
	 * @return {@link ArchiveDeviceType}
	 */
	public ArchiveDeviceType getDeviceType ()
	{
		return deviceType;
	}

	// Type of recordings to archive
	private ArchiveCallsType archiveType;
	
	// If this is search criteria for found calls, search criteria to retrieve found recordings
	private SearchCriteria searchCriteria;
	
	// Is this a delete archive ? true - yes, false - no 
	private boolean deleteCalls;
	
	// Should archived recordings be marked as archived ? true - yes, false - no
	private boolean markCalls;
	
	// Destination media (CD, USB or NETWORK_SHARE)
	private ArchiveDeviceType deviceType;    	
}
