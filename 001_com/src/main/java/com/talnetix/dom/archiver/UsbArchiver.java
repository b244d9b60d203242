/*
 * Copies recordings to a USB stick mounted on a Linux recorder, together with a copy of the
 * archive database and the log files. archiveCalls clears the temp directory, runs doArchive and
 * clears it again. doArchive mounts the stick, checks that it can write to it and resolves the
 * reserved "trvr-archive" directory. It then copies the database, checks free space, copies each
 * fetched recording and inserts a row for it, and stores the database and logs. Finally it deletes
 * or marks the source recordings. Every failure exit calls detachUSB, which unmounts the stick and
 * clears the temp directory. The cancelled flag is set by cancelArchive and read by the copy loop.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.os.NetworkShareProcessObject;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UsbArchiver will take in all necessary files and dump them to
 * a  USB stick that is plugged into recorder.
 */
public class UsbArchiver extends ArchiveDevice {

    /**
     * Set only by cancelArchive and reset only in the constructor; it stops the copy loop and
     * picks archiveCancelled over archiveCompleted at the end.
     */
    private boolean cancelled;

    /**
     * Only the "linux" value of the "os" property is supported, and it is also the default when
     * the property is missing; any other value makes construction throw. The target directory
     * keeps a trailing slash because getArchiveLocation appends the reserved directory name
     * directly to it.
     */
    public UsbArchiver(ArchiveOptions archiveOptions, ArchiveListener listener, RecordingMetaDataDAO metaDAO, boolean manual) {
		super(archiveOptions, listener, metaDAO, manual);
		
		String os = Environment.getInstance().getProperty("os", "linux");
		if (os.equals("linux")) {
			setTargetDir(SystemInfo.USB_MOUNT_POINT + "/");
			setTmpDir("/var/archiver/usb/");
		} else {
			throw new RuntimeException("Not Implemented");
		}
		
		cancelled = false;
	}

    /* (non-Javadoc)
     * @see com.talnetix.dom.archiver.ArchiveDevice#cancelArchive()
     */
    public void cancelArchive() {
        // Only raises the flag, so the recording in progress still finishes. The database store,
        // the log copy and the delete or mark step still run after the loop stops.
        this.cancelled = true;
    }

    /* (non-Javadoc)
     * @see com.talnetix.dom.archiver.ArchiveDevice#archiveCalls()
     */
    public void archiveCalls() {
        logger.info("Starting to archive to a USB device ...");
        // Starts from an empty temp directory so that leftovers from an earlier run are not copied
        // to the stick as log files in step 6.
        clearDir(getTmpDir());
        
        doArchive();
        
        clearDir(getTmpDir());
        logger.info("Archive to a USB device completed.");
    }
    
    /**
     * Runs the archive steps in order and reports the outcome to the listener, if one is set. Each
     * early return unmounts through detachUSB, so the stick is never left mounted after a failure.
     */
    private void doArchive() {
    	// Step 1: Mount the USB device and double-check the write access.
        try {
            SystemInfo.getInstance().mountUSB();
        } catch (SettingsUpdateException e) {
            logger.error("Mount failed: " + e.getMessage());
            // Notification 24 (USB Access)
            NotificationUtility.broadcast(NotificationDB.USB_ACCESS);
            if (getListener() != null)
                getListener().archiveFailed(StringUtils.printf(Messages.getString("UsbArchiver.Access_problem_%s"), e.getMessage()));
            detachUSB();
            return;
        }

        try {
            // Creating and deleting a throw-away file is the write check; an IOException here is
            // treated as a read-only or inaccessible stick.
            File tmpFile = File.createTempFile("delete.me", null, 
                    new File(getTargetDir()));
            tmpFile.delete();
        } catch (IOException e) {
            logger.error("Writing to USB not allowed.");
            // Notification 24 (USB Access)
            NotificationUtility.broadcast(NotificationDB.USB_ACCESS);
            if (getListener() != null) {
                getListener().archiveFailed(Messages.getString("UsbArchiver.Read_only_access")); 
            }
            detachUSB();
            return;
        }
        
        // Retrieve our archive location ensuring it isn't conflicting with anything.
        String archiveDir = getArchiveLocation();
        // A null location means "trvr-archive" exists as a plain file, and getArchiveLocation has
        // already broadcast the notification and told the listener. This branch only logs and
        // unmounts.
        if (archiveDir == null) {
        	// getArchiveLocation will complain.
            logger.error("Unable to use reserved archive location on USB.");
            // Handle the error ...
        	detachUSB();
        	return;
        }
        
        if (logger.isDebugEnabled()) logger.debug("Archiving to: " + archiveDir);
                
        // Step 2: check the space available and get the local DB.
        if (getListener() != null) getListener().updateProgress(
                Messages.getString("UsbArchiver.Retrieving_DB"));
         
        try {
            copyArchDB(archiveDir);
        } catch (IOException e) {
            logger.error("Unable to get a DB copy: ", e);
 
            if (getListener() != null) getListener().archiveFailed(
                    Messages.getString("UsbArchiver.Retrieving_DB_failed"));
            detachUSB();
            return;
        }
        
        // Passing no recording checks only the room needed for the logs and the database copy,
        // before any recording is copied.
        if (!isDiskSpaceAvailable(archiveDir, null)) {
            logger.error("USB has no free space.");
            // Notification 25 (USB_FULL)
            NotificationUtility.broadcast(NotificationDB.USB_FULL);
            if (getListener() != null) 
                getListener().archiveFailed(Messages.getString("UsbArchiver.No_free_space"));
            detachUSB();
            return;
        }
        
        DBase archiveDb = null;
        RecordingTable archiveRecordingTable = null;
        try {
            // Opens the database copy in the temp directory. On failure closeDB releases whatever
            // handle DBManager holds for that path before the stick is unmounted.
            archiveDb = DBManager.getDB(getTmpDir() + ARCH_DB);
            archiveRecordingTable = archiveDb.getRecordingTable();
        } catch (SQLite.Exception e) {
            DBManager.closeDB(getTmpDir() + ARCH_DB);
            logger.error("Cannot open archive database: ", e);
            if (getListener() != null) getListener().archiveFailed(
                    Messages.getString("UsbArchiver.Retrieving_DB_open_failed"));
            detachUSB();
            return;
        }
        
        // Step 3: Copy the recordings
        if (getListener() != null) getListener().updateProgress(
                Messages.getString("UsbArchiver.Archiving_calls"));
        
        // recProcessed counts since the last progress message and resets every 10, while
        // totalProcessed keeps the running total. Example: after 25 recordings the listener hears
        // 10 and 20 in the loop and 25 after it.
        int recProcessed = 0, totalProcessed = 0;
       
        recordingFetcher.fetch();
        // The loop ends when the fetcher is exhausted, on cancel, when space runs out or when a
        // copy fails. The last three leave hasNext true for the final archiveCompleted call.
        while (recordingFetcher.hasNext() && !cancelled) {
        	Recording rec = recordingFetcher.getNext();
        	// The first "/var/calls/" in the source path is dropped, so "/var/calls/ext1/a.wav"
        	// lands at archiveDir + "ext1/a.wav", keeping the source subdirectories.
        	String archiveFileName = archiveDir + 
                    rec.getFileName().replaceFirst("/var/calls/", "");
        	// A file already on the stick is neither copied nor inserted again, but it is still
        	// marked as archived and counted below.
        	if (!FileMgr.fileExists(archiveFileName)) {
        		// Space is re-read from the stick for every recording, so earlier copies are
        		// already part of the used figure.
        		if (!isDiskSpaceAvailable(archiveDir, rec))
        			break;
        		
        		// Pre-create directory ...
        		String dirsToCreate = archiveFileName.substring(0, 
        				archiveFileName.lastIndexOf(File.separatorChar));
        		FileMgr.makeDirs(dirsToCreate);
        		
        		// Copy the recording ...
	            try {
	                FileMgr.copyBinaryFile(rec.getFileName(), archiveFileName);
	            } catch (IOException e) {
	                logger.error("Cannot copy file", e);
	                // Removes the partial copy. The break stops the whole loop, not just this
	                // recording.
	                FileMgr.deleteFile(archiveFileName);
	                break;
	            }
	            
	            // Add the record into the DB copy
	        	StringBuffer sql = new StringBuffer();
                // Each recording is inserted in its own transaction, so a failed insert leaves the
                // rows inserted earlier in place.
                archiveRecordingTable.addBeginTransactionSQL(sql);
                archiveRecordingTable.addInsertSQL(rec, sql);
                archiveRecordingTable.addEndTransactionSQL(sql);
                
                try {
                    archiveDb.executeQuerySync("Archiver", sql.toString());
                } catch (Exception e) {
                    logger.warn("Problem insert SQL:\n" + sql.toString());
                    logger.warn("Unexpected", e);
                    // After a failed insert the copied file is removed. The continue skips
                    // recordingArchived and the counters, so this recording is not deleted or
                    // marked later.
                    FileMgr.deleteFile(archiveFileName);
                    continue;
                }
        	}
        	
            // Mark recording as processed (i.e. archived) and notify user.
            recordingArchived(rec.getDbKey(), rec.getFileName());
            recProcessed += 1;
            totalProcessed += 1;
            if (recProcessed >= 10) {
                recProcessed = 0;
                if (getListener() != null) getListener()
                        .updateProgress(StringUtils.printf(
                                Messages.getString("UsbArchiver.Archived_%d_calls"),
                                totalProcessed));
            }
        }
        logger.info("Recordings processed: " + totalProcessed);
        if (getListener() != null) getListener()
                .updateProgress(StringUtils.printf(
                        Messages.getString("UsbArchiver.Archived_%d_calls"),
                        totalProcessed));
        
        // Build the date/extension cache
        try {
        	// Errors here, Throwable included, are only logged and the archive carries on without
        	// the cache.
        	archiveRecordingTable.buildDateExtnTables("ARCHIVER");
            if (getListener() != null) getListener()
                .updateProgress(StringUtils.printf(
                        Messages.getString("UsbArchiver.builtExtensionCache"),
                        totalProcessed));
        } catch (Throwable th) {
        	logger.error ("Building date/extension cache on archive failed", th);
        }
        
        // Step 5: store the DB copy
        DBManager.closeDB(getTmpDir() + ARCH_DB);
        
        if (getListener() != null) getListener().updateProgress(
                Messages.getString("UsbArchiver.Storing_DB"));
        try {
            // If this copy fails, the recordings already on the stick stay there. The return skips
            // the delete and mark step, so the sources are left untouched.
            FileMgr.copyBinaryFile(getTmpDir() + ARCH_DB, archiveDir + ARCH_DB);
        } catch (IOException e) {
            logger.error("Cannot copy DB file", e);
            if (getListener() != null) getListener().archiveFailed(
                    Messages.getString("UsbArchiver.Storing_DB_failed"));
            detachUSB();
            return;
        }
        
        // Step 6: copy the logs
        if (getListener() != null) getListener().updateProgress(
                Messages.getString("UsbArchiver.Archiving_logs"));
        copyLogs(archiveDir);
        archiveLogs();
        File dir = new File(this.tmpDir);
		// Copies the files in the temp directory that pass LogFilenameFilter. A failed copy
		// reports archiveFailed but does not stop the loop, so the remaining steps and the
		// completion callback still run.
		String[] fileNames = dir.list(new LogFilenameFilter());
		for(int idx = 0; idx < fileNames.length; idx++) {
			try {
				FileMgr.copyBinaryFile(getTmpDir() + fileNames[idx], archiveDir + fileNames[idx]);
			} catch (IOException e) {
                logger.error("Failed to archive " + getTmpDir() + fileNames[idx] + " to " + archiveDir + fileNames[idx]);
                if (getListener() != null) {
                	getListener().archiveFailed(Messages.getString("UsbArchiver.Archiving_logs_failed"));
                }
			}
		}           
        
        // Step 7: conclude
        if (getListener() != null) getListener().updateProgress(
                Messages.getString("UsbArchiver.Finalising_archive"));
        // The stick is unmounted, and the temp directory cleared, before the local recordings are
        // deleted or marked.
        detachUSB();
        
        // Last step, depending on parameters, delete recordings or mark them as 'archived'
        if (isDeleteCalls()) {
            if (getListener() != null)
                getListener().updateProgress(Messages.getString("UsbArchiver.Removing_calls"));
            if (logger.isDebugEnabled()) logger.debug("Deleting archived files");
            deleteArchived();
        } else if (isMarkCalls()) {
            if (getListener() != null)
                getListener().updateProgress(Messages.getString("UsbArchiver.Updating_DB"));
            if (logger.isDebugEnabled()) logger.debug("Marking archived files as Archived");
            markArchived();
        }
        // archiveCompleted gets true when the fetcher still holds recordings, for example after a
        // loop stopped for lack of space.
        if (getListener() != null)
            if (cancelled) 
                getListener().archiveCancelled();
            else 
                getListener().archiveCompleted(recordingFetcher.hasNext());
    }
    
    /**
     * Works in 1K blocks. It adds the log size, then the database size, then the recording size to
     * the used space, and fails as soon as the total reaches the total space minus the margin.
     * Example: total 1,000,000 gives max 900,000; used 899,000 plus 501 for 500 KB of logs, plus
     * 401 for a 400 KB database, plus 200 for a 200 KB recording reaches 900,102, so it returns
     * false.
     */
    private boolean isDiskSpaceAvailable(String archiveDir, Recording cdr) {
    	// Subtracted from the total space as a safety margin, in the same 1K-block unit as the
    	// share figures.
    	final long ERROR_MARGIN = 100000; // 100M
        // Get the current usage
        NetworkShareProcessObject nspo = SystemInfo.
                getInstance().getShareInfo(archiveDir);
        long usedDiskSpace = nspo.getUsedSpace();
        long maxDiskSpace =  nspo.getTotalSpace() - ERROR_MARGIN;
        if (logger.isDebugEnabled())
        	logger.debug("USB space (1K-blocks): used=" + usedDiskSpace + 
                    " max=" + maxDiskSpace);
        
        // Add the logs
        long logsSize = getLogsSize() / 1024 + 1;
        usedDiskSpace += logsSize;
        if (usedDiskSpace >= maxDiskSpace)
            return false;
       
        // Add the database
        File dbFile = new File(getTmpDir() + ARCH_DB);
        // The +1 rounds up, so even an empty or missing database file counts as one block.
        long dbFileSize = dbFile.length() / 1024 + 1;
        usedDiskSpace += dbFileSize;
        if (usedDiskSpace >= maxDiskSpace)
            return false;
        
        if (cdr != null) {
        	usedDiskSpace += AudioFileUtility.getFileSize(cdr) / 1024;
        	if (usedDiskSpace >= maxDiskSpace)
                return false;
        }
        
        return true;
    }
    
    /**
     * An unmount failure is swallowed so that the temp directory is cleared on every exit path.
     */
    private void detachUSB() {
        try {
            SystemInfo.getInstance().unMountUSB();
        } catch (SettingsUpdateException e) {}
        clearDir(getTmpDir());
    }
    
    /**
     * Returns the reserved directory on the stick with a trailing separator so that relative file
     * names can be appended directly. It creates the directory when it is missing. It returns
     * null, after broadcasting and informing the listener, when the name is taken by a plain file.
     */
    private String getArchiveLocation() {
    	String targetDirName = getTargetDir() + "trvr-archive";
    	
    	File targetDir = new File(targetDirName);
    	if (!targetDir.exists())
    		FileMgr.makeDirs(targetDirName);
    	else if (!targetDir.isDirectory()) {
    		logger.error(targetDirName + " is a file. Needs to be a directory.");
            // Notification 26 (USB_RESERVED_DIRNAME)
            NotificationUtility.broadcast(NotificationDB.USB_RESERVED_DIRNAME);
            if (getListener() != null) 
                getListener().archiveFailed(
                		StringUtils.printf(Messages.getString("UsbArchiver.Reserved_directory_%s"), 
                		"trvr-archive"));
            return null;
    	}
    	
    	return targetDirName + File.separatorChar; 
    }
   
    
    private static Logger logger = 
        LoggerFactory.getLogger("com.talnetix.dom.archiver");
	
}
