/*
 * Pages through recording metadata from the DAO 100 rows at a time and presents it as one
 * iterator. hasNext loads the first page lazily. Once every row in a page has been taken, it loads
 * the next page, anchored after the last recording returned by getNext. Callers must therefore
 * advance with getNext for paging to move on; peekNext reads ahead without consuming.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingFetcher {

	/**
	 * Works on a new SearchCriteria built from the caller's and sets its page size to 100.
	 */
	public RecordingFetcher(RecordingMetaDataDAO rmdDao, SearchCriteria searchCriteria) {
		this.rmdDao = rmdDao;
		this.searchCriteria = new SearchCriteria(searchCriteria);
		this.searchCriteria.setRecordCnt(FETCH_SIZE);
		recordingsList = null;
		recordingListIdx = -1;
		currentRecording = null;
		if (logger.isDebugEnabled())
			logger.debug("Recordings Fetcher using criteria:\n" + searchCriteria.toString());
	}
	
	/**
	 * Tagged calls filter on tagged "1" and unarchived calls on archived "0"; any other type adds
	 * no filter.
	 */
	public RecordingFetcher(RecordingMetaDataDAO rmdDao, ArchiveCallsType callType) {
		this.rmdDao = rmdDao;
		searchCriteria = new SearchCriteria(FETCH_SIZE);
		if (callType.getType() == ArchiveCallsType.TAGGED_CALLS.getType())
			searchCriteria.setTagged(true,"1");
		else if (callType.getType() == ArchiveCallsType.UNARCHIVED_CALLS.getType())
			searchCriteria.setArchived(true,"0");
		recordingsList = null;
		recordingListIdx = -1;
		currentRecording = null;
		if (logger.isDebugEnabled())
			logger.debug("Recordings Fetcher created criteria:\n" + searchCriteria.toString());
	}

	public void fetch() {
		// Continues after the current recording's start date, time and channel. With no current
		// recording, the criteria are used as they stand.
		if (currentRecording != null) {
			searchCriteria.setFollowOnQuery(currentRecording.getStartDate(),currentRecording.getStartTime(),
					currentRecording.getChannelNumber(), true);
		}
		if (logger.isDebugEnabled())
			logger.debug("Recordings Fetcher fetching with criteria:\n" + searchCriteria.toString());		
		recordingsList = rmdDao.find(searchCriteria);
		recordingListIdx = -1;
	}

	public boolean hasNext() {
		if (recordingsList == null) {
			fetch(); // Lazy initialisation		
		}
		// An empty page ends iteration. The empty list is kept, so later calls return false
		// without querying again.
		if (recordingsList.isEmpty()) {
			return false;
		}
		else if (recordingListIdx >= recordingsList.size()-1) {
			fetch(); // Try fetching more
			if (recordingsList.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public Recording peekNext() {
		if (!hasNext()) {
			return null;
		}
		return (Recording)recordingsList.get(recordingListIdx+1);
	}
	
	public Recording getNext() {
		if (!hasNext()) {
			// At the end of the data the current recording is cleared and null is returned.
			currentRecording = null;
		}
		else {			
			recordingListIdx++;
			currentRecording = (Recording)recordingsList.get(recordingListIdx);
		}
		return currentRecording;
	}
	
	public Recording getCurrent(){
		return currentRecording;
	}
	
	private RecordingMetaDataDAO rmdDao;
	private SearchCriteria searchCriteria;
	private List recordingsList;
	private int recordingListIdx;
	private Recording currentRecording;

	private final static int FETCH_SIZE = 100;
	private static Logger logger = LoggerFactory.getLogger(
	"com.talnetix.dom.archiver");
}
