/*
 * Searches either the local recordings database or an archive database kept on a disc, a network
 * share or a USB device, and hands progress, results and errors to a single registered
 * SearchListener. Each public archive search reads SearchArchiveSettings from EmbeddedDB and makes
 * the archive reachable: it copies or rebuilds the disc DB locally, or mounts the share or USB
 * device. It then calls searchArchive, which finds the DB file through getArchiveDBFileName,
 * queries it and closes it. searchDb runs the same query steps against RecordingService instead.
 * Every search returns the matching record count, or -1 on failure, and the listener field is
 * shared by all calls on the one instance.
 */
package com.talnetix.base.search;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBConstants;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class is used to search the local or the archiver database. The
 * search is provided as a set of methods each providing source dependent
 * filtering. To get the search result, the client code needs to add a 
 * search listener.
 */
public class Searcher {
    
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance is the
     * only way to reach it.
     */
    private static Searcher sInstance = new Searcher();
    
    /**
     * Holds at most one listener, and every callback checks it for null first, so with no listener
     * a search reports only through its return value and the log.
     */
    private SearchListener listener = null;
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.pmodel");
    
    private Searcher() {
        
    }
    
    /**
     * Each call returns the same object, so all callers share one listener.
     */
    public static Searcher getInstance() {
        return sInstance;
    }
    
    /**
     * Register an SearchListener
     *  
     * @see com.talnetix.base.search.SearchListener
     * @param listener
     */
    public void addListener(SearchListener listener) {
        // Replaces any listener set earlier rather than adding a second one, and passing null
        // turns all callbacks off.
        this.listener = listener;
    }
    
    /**
     * Uses the supplied <code>SearchCriteria</code> to search the archive on
     * disc.
     * 
     * @param criteria - <code>SearchCriteria</code> for filtering search
     * results.
     * 
     * @return Number of records found if search is successful, -1 if search
     * fails.
     */
    public int searchDiscArchive(SearchCriteria criteria) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search archive on disc.");
        }
        // Stays at -1 if the disc DB cannot be prepared, so the caller sees the failure in the
        // return value.
        int numberCallsFound = -1;
        SearchArchiveSettings sas =
            EmbeddedDB.getInstance().getSearchArchiveSettings();
        
        if (listener != null) {
            listener.searchStatus(Messages.getString("Searcher.Loading_archive"));
        }
        // Copy over archive DB
        if (!getDBFromDisc(sas)) {
            // error
            if (listener != null) {
                listener.searchArchiveFailed(
                        Messages.getString("Searcher.Cannot_access_disc"));
            }
            // The listener has already been told of the failure, and no search is attempted.
            return numberCallsFound;
        }
        // Search archive DB using supplied criteria
        numberCallsFound = searchArchive(criteria, sas);
        // Delete the archive DB
        String dbFileName = getArchiveDBFileName(sas);
        // When the device type is CD, this path is the local media DB that getDBFromDisc filled.
        // The temporary copy is therefore removed after searchArchive has closed it.
        FileMgr.deleteFile(dbFileName);
        return numberCallsFound;
    }
    
    /**
     * Uses the supplied <code>SearchCriteria</code> to search the archive on
     * network share.
     * 
     * @param criteria - <code>SearchCriteria</code> for filtering search
     * results.
     * 
     * @return Number of records found if successful, -1 if search fails.
     */
    
    public int searchNetworkArchive(SearchCriteria criteria) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search archive on network share.");
        }
        int numberCallsFound = -1;

        SearchArchiveSettings sas =
            EmbeddedDB.getInstance().getSearchArchiveSettings();
        
        if (listener != null) {
            listener.searchStatus(Messages.getString("Searcher.Loading_archive"));
        }
        try {
            // Clears any earlier mount at the archiver mount point before mounting again. Errors
            // are swallowed because the mount is attempted anyway.
            SystemInfo.getInstance().unMountShare(
                    SystemInfo.ARCHIVER_MOUNT_POINT);
        }
        catch (SettingsUpdateException sue) {
            // ignored
        }
        
        try {
            // The share type is matched against the WIN and NFS type codes. If it matches neither,
            // nothing is mounted, and searchArchive reports that no archive was found if the DB
            // file is absent.
            if (sas.getNsType() == NetworkShareType.WIN.getType()) {
                SystemInfo.getInstance().mountWinShare(sas.getNsPath(), 
                                                       SystemInfo.ARCHIVER_MOUNT_POINT,
                                                       sas.getNsUserName(), 
                                                       sas.getNsPassword());
            }
            else if (sas.getNsType() == NetworkShareType.NFS.getType()) {
                SystemInfo.getInstance().mountNfsShare(sas.getNsPath(), 
                                                       SystemInfo.ARCHIVER_MOUNT_POINT);
            }
        }
        catch (SettingsUpdateException sue) {
            // error
            logger.error("Unable to access remote share for searching.", sue);
            if (listener != null) {
                listener.searchArchiveFailed(
                        Messages.getString("Searcher.Cannot_access_network_share"));
            }
            // A mount failure is logged and sent to the listener, and the search returns -1.
            return numberCallsFound;
        }

        // Search archive DB using supplied criteria
        numberCallsFound = searchArchive(criteria, sas);
        try
        {
            // The share is unmounted after the search whatever its result. A failure here is only
            // logged at debug level, so it does not change the returned count.
            SystemInfo.getInstance().unMountShare(SystemInfo.ARCHIVER_MOUNT_POINT);
        }
        catch (SettingsUpdateException ex1)
        {
            logger.debug("", ex1);
        }
        return numberCallsFound;
    }
    
    /**
     * Uses the supplied <code>SearchCriteria</code> to search the archive on
     * a USB storage device. 
     * 
     * @param criteria - <code>SearchCriteria</code> for filtering search
     * results.
     * 
     * @return Number of records found if successful, -1 if search fails.
     */
    
    public int searchUsbArchive(SearchCriteria criteria) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search archive on USB.");
        }
        int numberCallsFound = -1;
        SearchArchiveSettings sas =
            EmbeddedDB.getInstance().getSearchArchiveSettings();
        if (listener != null) {
            listener.searchStatus(Messages.getString("Searcher.Loading_archive"));
        }
        try {
            // Clears any earlier USB mount first, ignoring errors, so that mountUSB starts from an
            // unmounted state.
            SystemInfo.getInstance().unMountUSB();
        }
        catch (SettingsUpdateException sue) {
            // ignored
        }
        try {
            // If the USB device cannot be mounted, the listener gets searchArchiveFailed and -1 is
            // returned.
            SystemInfo.getInstance().mountUSB();
        }
        catch (SettingsUpdateException sue) {
            // error
            logger.error("Unable to access USB for searching.", sue);
            if (listener != null) {
                listener.searchArchiveFailed(
                        Messages.getString("Searcher.Cannot_access_USB"));
            }
            return numberCallsFound;
        }
        // Search archive DB using supplied criteria
        numberCallsFound = searchArchive(criteria, sas);
        try
        {
            // Unmounts after the search whatever its result, and logs any failure without
            // affecting the return value.
            SystemInfo.getInstance().unMountUSB();
        }
        catch (SettingsUpdateException ex1)
        {
            logger.debug("", ex1);
        }
        return numberCallsFound;
    }
    
    /**
     * Shared query step for all three archive searches; the caller must already have made the DB
     * file reachable. It sends searchArchiveComplete or searchArchiveFailed to the listener and
     * returns the count from the range query.
     */
    private int searchArchive(SearchCriteria criteria,
                              SearchArchiveSettings sas) {
        // Remains -1 when the DB file is missing. It can also still be -1 when an exception occurs
        // before the count is read.
        int numberCallsFound = -1;
        try {
            if (listener != null) {
                listener.searchStatus(Messages.getString("Searcher.Searching_archive_index"));
            }
            String dbFileName = getArchiveDBFileName(sas);
            if (!FileMgr.fileExists(dbFileName)) {
                if (listener != null) {
                    listener.searchArchiveFailed
                        (Messages.getString("Searcher.No_archive_found"));
                }
                // Returns before the DB is opened, so skipping the closeDB at the end leaves
                // nothing open.
                return numberCallsFound;
            }
            DBase db = DBManager.getDB(dbFileName);
            SearchRangeResult rangeResult =
                db.getRecordingTable().getSearchRangeResult("LOCAL_USER", criteria);
            numberCallsFound = rangeResult.getCount();
            
            ArrayList archiveSearchRecords = new ArrayList();
            // Rows are fetched only when the count is non-zero. With no matches the listener
            // receives an empty list, never null.
            if (rangeResult.getCount() != 0) {
                archiveSearchRecords =
                        db.getRecordingTable().getMatchingRecordings("LOCAL_USER", criteria);
            }
            
            // By default the reported range is the span of the matching records.
            String earliestDate = rangeResult.getStartDate();
            String latestDate = rangeResult.getEndDate();
            
            // If date filter is enabled use the dates from the criteria.
            if (criteria.isDateFilterEnabled()) {
                // With the date filter on, the requested window replaces the record span. For
                // example, a filter for a whole month is reported as that month even if the
                // matches cover only a few days.
                earliestDate = criteria.getFromDate();
                latestDate = criteria.getToDate();
            }
            // Null dates are passed to the listener unformatted. Otherwise each date is parsed
            // from its stored form and reformatted with the printable date format.
            if (earliestDate != null) {
                Date d = DateTimeFormatter.getDate(earliestDate);
                earliestDate = DateTimeFormatter.getPrintableDateFormat().format(d);
            }
            if (latestDate != null) {
                Date d = DateTimeFormatter.getDate(latestDate);
                latestDate = DateTimeFormatter.getPrintableDateFormat().format(d);
            }
            if (listener != null) {
                // Provide interface friendly data structures and data formats.
                listener.searchArchiveComplete(archiveSearchRecords,
                                               numberCallsFound, earliestDate,
                                               latestDate);
            }
        }
        catch (Exception ex) {
            // Any exception, including a date-parsing failure, is reported as a failed search. A
            // count already read is still returned, so the result can be non-negative after
            // searchArchiveFailed.
            logger.warn("Failed Archive Search", ex);
            if (listener != null) {
                listener.searchArchiveFailed(
                        Messages.getString("Searcher.Search_archive_failed"));
            }
        }
        // Runs on both the success path and the exception path. The path is recomputed from the
        // same settings, so it names the DB opened above.
        DBManager.closeDB(getArchiveDBFileName(sas));
        return numberCallsFound;
    }
    
    /**
     * Use the supplied <code>SearchCriteria</code> to perform a local search.
     * 
     * @param criteria - <code>SearchCriteria</code> for filtering search
     * results.
     * 
     * @return Number of records found if successful, -1 if search fails.
     */

    public int searchDb(SearchCriteria criteria) {
        if (logger.isDebugEnabled()) {
            logger.debug("Search system DB.");
        }
        // Same steps as searchArchive, but the query goes through RecordingService against the
        // system DB.
        int numberOfCallsFound = -1;
        try {
            SearchRangeResult rangeResult =
                RecordingService.getInstance().getSearchRangeResult(criteria);
            numberOfCallsFound = rangeResult.getCount();
            
            List searchRecords = new ArrayList();
            if (rangeResult.getCount() != 0) {
                // Rows are skipped when the count is zero, so the listener gets an empty list.
                searchRecords = RecordingService.getInstance().find(criteria);
            }
            
            String earliestDate = rangeResult.getStartDate();
            String latestDate = rangeResult.getEndDate();
            
            // If date filter is enabled use the dates from the criteria.
            if (criteria.isDateFilterEnabled()) {
                // With the date filter on, the criteria's dates replace the span of the found
                // records.
                earliestDate = criteria.getFromDate();
                latestDate = criteria.getToDate();
            }

            if (earliestDate != null) {
                Date d = DateTimeFormatter.getDate(earliestDate);
                earliestDate = DateTimeFormatter.getPrintableDateFormat().format(d);
            }
            if (latestDate != null) {
                Date d = DateTimeFormatter.getDate(latestDate);
                latestDate = DateTimeFormatter.getPrintableDateFormat().format(d);
            }
            
            // Reports the range count and the printable dates with the rows.
            if (listener != null) {
                // Provide interface friendly data structures and data formats.
                listener.searchCallsComplete(searchRecords,
                                             rangeResult.getCount(),
                                             earliestDate, latestDate);
            }
        }
        catch (Exception e) {
            logger.warn("Database Search failed!", e);
            if (listener != null) {
                // The user is pointed to a DB rebuild, because any exception here, including a
                // date-parsing failure, lands in this branch.
                listener.searchCallsFailed(Messages.getString("Searcher.Try_DB_rebuild"));
            }
            // Forces -1 even when the count was read before the exception, so a failed local
            // search always returns -1.
            numberOfCallsFound = -1;
        }
        
        return numberOfCallsFound;
    }
    
    // Get a local copy of the archive DB from the disc, rebuilding it from
    // the recordings on the disc if no archive DB is present.
    private boolean getDBFromDisc(SearchArchiveSettings sas) {
        // Becomes true only when the archive DB was either copied or rebuilt.
        boolean dbReady = false;
        if (FileMgr.fileExists(DBConstants.getDB_MEDIA())) {
            // Closed before deletion so that DBManager holds no open handle on the file being
            // removed, leaving the slot free for a fresh copy.
            DBManager.closeDB(DBConstants.getDB_MEDIA());
            FileMgr.deleteFile(DBConstants.getDB_MEDIA());
        }
        
        try {
            // Unmounts first so mountDisc starts clean. Errors are ignored because mounting is
            // attempted next.
            SystemInfo.getInstance().unMountDisc();
        }
        catch (SettingsUpdateException sue) {
            // ignored
        }
        try {
            SystemInfo.getInstance().mountDisc();
        }
        catch (SettingsUpdateException sue) {
            logger.error("Unable to access the disc for searching.", sue);
            // The old media DB has already been deleted at this point, so a failed mount leaves no
            // local archive DB.
            return dbReady;
        }
        
        // The archive DB is expected under the name "archDB" at the root of the disc mount point,
        // the same name getArchiveDBFileName uses for shares and USB.
        String dbFileName = new String(SystemInfo.DVD_MOUNT_POINT + File.separator + "archDB");
        if (FileMgr.fileExists(dbFileName)) {
            logger.debug("Copying media database from " + dbFileName);
            try {
                // Copied to the media DB path, which is the path getArchiveDBFileName returns for
                // the CD device type.
                FileMgr.copyBinaryFile(dbFileName, DBConstants.getDB_MEDIA());
                dbReady = true;
            }
            catch (IOException ioe) {
                logger.error("Unable to copy archive DB.", ioe);
            }
        }
        else {
            if (listener != null) {
                // No DB on the disc, so the media DB is rebuilt from the recordings themselves.
                // The listener is told first because this can take a while.
                listener.searchStatus(Messages.getString("Searcher.Indexing_calls_on_DVD"));
            }
            logger.debug("Rebuild MediaDB from recordings onthe disc.");
            try {
                DBRebuilder rebuilder = 
                    new DBRebuilder(DBManager.getMediaDB());
                rebuilder.rebuild();
                dbReady = true;
            }
            catch (Exception e) {
                logger.error("Unable to rebuild archive DB.", e);
            }
        }
        try {
            // The disc is unmounted after both the copy and the rebuild, whether they succeeded or
            // not. An unmount failure is logged but does not change the result.
            SystemInfo.getInstance().unMountDisc();
        }
        catch (SettingsUpdateException e) {
            logger.error("Failed to unmount disc.", e);
        }
        return dbReady;
    }
    
    // Get the archive DB file. 
    private String getArchiveDBFileName(SearchArchiveSettings sas) {
        String ARCH_DB_NAME = "archDB";
        String dbFileName = null;

        // The device type picks the path. For example, with recorder ID "R1" and share archive
        // "A", the network path is the archiver mount point, then R1, then A, then archDB.
        if (sas.getDeviceType() == ArchiveDeviceType.CD.getType()) {
            dbFileName = DBConstants.getDB_MEDIA();
        }
        else if (sas.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE.getType()) {
            GeneralSettings gs =
                EmbeddedDB.getInstance().getGeneralSettings();
            dbFileName = new String( SystemInfo.ARCHIVER_MOUNT_POINT + File.separator +
                                     gs.getRecorderID() + File.separator +
                                     sas.getNsArchive()    + File.separator + ARCH_DB_NAME);
        }
        else if (sas.getDeviceType() == ArchiveDeviceType.USB.getType()) {
            dbFileName = new String( SystemInfo.USB_MOUNT_POINT + File.separator +
                                     "trvr-archive" + File.separator + ARCH_DB_NAME);
        }

        // Null when the device type matches none of CD, NETWORK_SHARE or USB.
        return dbFileName;
    }
}
