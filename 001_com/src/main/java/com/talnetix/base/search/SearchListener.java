package com.talnetix.base.search;

import java.util.List;

/*
 * Allows for asynchronous search interface.
 */
public interface SearchListener {
    /**
     * Called to let the listener know the search status.
     */
    public void searchStatus(String status);
    
    /**
     * Called when record search of the local database is completed.
     */
    public void searchCallsComplete(List searchResultList, int recordFound, 
                                    String startDate, String endDate);
    
    /**
     * Called when a search of the local database had an exception.
     */
    public void searchCallsFailed(String errorMessage);
    
    /**
     * Called when record search of the archiver database is completed.
     */
    public void searchArchiveComplete(List searchArchiveList, int recordFound,
                                      String startDate, String endDate);
    
    /**
     * Called when a search of the archiver database had an exception.
     */
    public void searchArchiveFailed(String errorMessage);
}
