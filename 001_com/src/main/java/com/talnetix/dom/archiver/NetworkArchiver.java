/*
 * Copies recordings from local storage onto a Windows or NFS network share and groups them into
 * archive directories of at most 250000 recordings. Each archive directory holds its own recording
 * database and a counter file. doArchive drives the work. It checks the settings, mounts the share
 * and proves it is writable. For each archive it then takes recordings from the RecordingFetcher,
 * copies each audio file, and inserts a row into a local copy of the archive database. Finally it
 * writes that database, the counter and the log files back to the share. The temp directory
 * holding the local database and logs is cleared on every detach. After unmounting, archived calls
 * are deleted or marked, and the listener is told of failure, cancellation or completion.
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
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.os.NetworkShareProcessObject;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkArchiver extends ArchiveDevice {
	
	/**
	 * Only Linux is supported, and any other "os" value throws. The target directory is the
	 * recorder's folder under the archiver mount point, the same path the share is mounted on, so
	 * archives reach the share only while it is mounted.
	 */
	public NetworkArchiver(ArchiveOptions options, ArchiveListener externallistener, RecordingMetaDataDAO rmdDao, boolean manual) {		
		super(options, externallistener, rmdDao, manual);
		String systemname = Environment.getInstance().getProperty("os","linux");		
		if (systemname.equals("linux")) {
			GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
			setTargetDir(SystemInfo.ARCHIVER_MOUNT_POINT + "/" + gs.getRecorderID() + "/");
			setTmpDir("/var/archiver/network/");
			cancelled = false;
		}
		else {
			throw new RuntimeException("Not Implemented");
		}
	}
	
	public void cancelArchive() {
		cancelled = true;
	}
	
	/**
	 * The temp directory is cleared before and after the run so that no database or log file from
	 * an earlier run is copied to the share. doArchive reports its outcome to the listener and
	 * returns nothing.
	 */
	public void archiveCalls() {
		logger.info("Starting to archive to a network share ...");
		
		clearDir(getTmpDir());
		
		doArchive();
		
		// Cleanup after ourselves	
		clearDir(getTmpDir());
		
		logger.info("Archive to a network share completed.");
	}
	
	private void doArchive() {

		// Manual and automatic runs read separate settings records. Both must name a share path,
		// and a Windows share also needs a user name and a password.
		ArchiveSettings as = null;
		if (isManualArchive()) {
			as = EmbeddedDB.getInstance().getManualArchiveSettings();
		}
		else {
			as = EmbeddedDB.getInstance().getAutoArchiveSettings();
		}

		// Check the settings before we continue
		if (as.getNsPath() == null) {
			if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Check_settings"));
			return;
		}
		if (as.getNsType() == NetworkShareType.WIN.getType() && 
				(as.getNsUserName() == null || as.getNsPassword() == null)) {
			if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Check_settings"));
			return;
		}
		
		// Make sure that we don't have old drives mounted.
		detachNetworkShare();
		
		// Mount the network share and check that we can write to it
		try {
			if (as.getNsType() == NetworkShareType.WIN.getType()) {
				SystemInfo.getInstance().mountWinShare(as.getNsPath(), LOCAL_MNT_POINT, as.getNsUserName(), as.getNsPassword());
				logger.info("Using " + as.getNsPath() + " for archiving.");
			}
			else if (as.getNsType() == NetworkShareType.NFS.getType()) {
				SystemInfo.getInstance().mountNfsShare(as.getNsPath(), LOCAL_MNT_POINT);
				logger.info("Using " + as.getNsPath() + " for archiving.");
			}
		}
		catch (SettingsUpdateException sue) {
			logger.error("Mount failed: " + sue.getMessage());
			NotificationUtility.broadcast(NotificationDB.SHARE_ACCESS);
			if (getListener() != null) getListener().archiveFailed(StringUtils.printf(Messages.getString("NetworkArchiver.Access_problem_%s"), sue.getMessage()));
			detachNetworkShare();
			return;
		}
		// Creating and deleting a throwaway file proves the mounted share accepts writes before
		// any recording is copied. A read-only mount fails here with an IOException.
		try {
			File tmpFile = File.createTempFile("delete.me", null, new File(LOCAL_MNT_POINT));
			tmpFile.delete();
		}
		catch (IOException ioe) {
			logger.error("Writing to archive location not allowed.");
			NotificationUtility.broadcast(NotificationDB.SHARE_ACCESS);
			if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Read_only_access"));
			detachNetworkShare();
			return;
		}
		
		// Attached to the share ok
		if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Attached_Ok"));		

		// Fetch the first batch of recordings
		recordingFetcher.fetch();
		
		// Create/get the archive directory		
		archiveLoop: while (recordingFetcher.hasNext() && !cancelled) {

			// Each pass of the outer loop fills one archive. The inner loop ends when the
			// archive's free count reaches zero, recordings run out, the run is cancelled or the
			// share is full. The next pass then finds the full newest archive and creates a new
			// one.
			String archiveName = getArchive();
			if (archiveName == null) {
				logger.error("Unable to determine the archive to use");
				NotificationUtility.broadcast(NotificationDB.SHARE_ACCESS);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.What_archive?"));			
				detachNetworkShare();
				return;			
			}
			String archiveDir = new String(archiveName + File.separator);
			if (logger.isDebugEnabled())
				logger.debug("Will attempt to archive to: " + archiveDir);			
			
			// Get a local copy of the archive Database
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Retrieving_DB"));
			try {
				copyArchDB(archiveDir);
			}
			catch (IOException ioe) {
				logger.error("Unable to get a DB copy: ", ioe);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Retrieving_DB_failed"));						
				detachNetworkShare();
				return;
			}
			
			// Determine if we have enough space to archive
			if (!isDiskSpaceAvailable(null)) {
				logger.error("Network share has no free space.");
				NotificationUtility.broadcast(NotificationDB.SHARE_FULL);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.No_free_space"));
				detachNetworkShare();				
				return;
			}
			
			// Determine if the archive has room for more records, create a new archive if it doesn't
			int availableRecordCnt = 0;
			try {
				availableRecordCnt = getAvailableRecordCnt(archiveName);
				// A counter of 250000 leaves 0 free records, so a new archive is made. Archive
				// names stop at the minute, so a second creation within the same minute throws
				// ArchiveException, and the run fails with the no-free-space message.
				// createArchive also replaces the local database with the new archive's empty one,
				// so the database opened below matches archiveName.
				if (availableRecordCnt <= 0) {
					if (logger.isDebugEnabled())
						logger.debug("Archive full, initialising new archive ...");
					archiveName = createArchive();
					archiveDir = new String(archiveName + File.separator);
					if (logger.isDebugEnabled())
						logger.debug("Will archive to new archive: " + archiveDir);						
					availableRecordCnt = getAvailableRecordCnt(archiveName);
				}
				if (logger.isDebugEnabled())
					logger.debug("Free space in archive is " + availableRecordCnt + " records.");
			}
			catch (ArchiveException ae) {
				logger.error("Unable to initialise new archive.");
				NotificationUtility.broadcast(NotificationDB.SHARE_FULL);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.No_free_space"));
				detachNetworkShare();				
				return;			
			}

			// Open the local DB and make sure that we can get handles to the relevant data		
			DBase archiveDb = null;
			RecordingTable archiveRecordingTable = null;
			try {			
				archiveDb = DBManager.getDB(getTmpDir() + ARCH_DB);
				archiveRecordingTable = archiveDb.getRecordingTable();
			}
			catch (SQLite.Exception dbe) {
				// The handle is closed even on failure so the file is released before the temp
				// directory is cleared.
				DBManager.closeDB(getTmpDir() + ARCH_DB);
				logger.error("Cannot open archive database: ", dbe);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Retrieving_DB_open_failed"));
				detachNetworkShare();
				return;
			}	
			
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Archiving_calls"));
			logger.info("Archiving to: " + archiveDir);						
			
			// Archive the recordings
			int recProcessed = 0;
			int totalProcessed = 0;
			boolean shareFull = false;

			// Recordings are peeked, not taken, so a recording that stops the loop for lack of
			// space stays unconsumed. hasNext still sees it afterwards, and archiveCompleted then
			// reports that work remains.
			copyLoop: while(recordingFetcher.hasNext() && !cancelled && availableRecordCnt > 0) {
				
				// Get the recording to process
				Recording rec = recordingFetcher.peekNext();
				// With archive directory "A/" and source "/var/calls/x/y.wav", the target becomes
				// "A/x/y.wav", keeping the source's subfolders.
				String archiveFileName = archiveDir + rec.getFileName().replaceFirst("/var/calls/","");
				
				// Make sure that it is not already archived
				if (!FileMgr.fileExists(archiveFileName)) {
					// Check for free space
					if (!isDiskSpaceAvailable(rec)) {
						shareFull = true;
						break copyLoop;
					}
					String dirsToCreate = archiveFileName.substring(0, archiveFileName.lastIndexOf(File.separatorChar));							
					FileMgr.makeDirs(dirsToCreate);
					
					// Copy the file
					try {
						FileMgr.copyBinaryFile(rec.getFileName(), archiveFileName);
					}
					catch (IOException ioe) {
						logger.error("Cannot copy file", ioe);
						// A failed copy removes the partial file and skips the recording without
						// marking it archived, so a later run will try it again.
						FileMgr.deleteFile(archiveFileName);
						recordingFetcher.getNext();
						continue copyLoop;
					}

					// Insert the file in the archive
					StringBuffer sql = new StringBuffer();						
					// Each insert runs in its own transaction. The free count drops only after the
					// insert succeeds, so rows and counter move together.
					archiveRecordingTable.addBeginTransactionSQL(sql);
					archiveRecordingTable.addInsertSQL(rec, sql);						
					archiveRecordingTable.addEndTransactionSQL(sql);
					try {
						archiveDb.executeQuerySync("Archiver", sql.toString());
						availableRecordCnt--;
					}
					catch (Exception e) {
						logger.warn("Problem insert SQL:\n" + sql.toString());
						logger.warn("Unexpected", e);
						FileMgr.deleteFile(archiveFileName);	
						recordingFetcher.getNext();
						continue copyLoop;
					}
				}		
				
				// Update status
				recordingArchived(rec.getDbKey(), rec.getFileName());
				recProcessed++;
				totalProcessed++;
				// Progress goes out every 10 recordings with the running total, and once more
				// after the loop for the final count.
				if (recProcessed >= 10) {
					if (getListener() != null) getListener().updateProgress(StringUtils.printf(Messages.getString("NetworkArchiver.Archived_%d_calls"),totalProcessed)); 
					recProcessed = 0;
				}
				
				recordingFetcher.getNext();
			}		
			logger.info("Recordings processed: " + totalProcessed);
			if (getListener() != null) getListener().updateProgress(StringUtils.printf(Messages.getString("NetworkArchiver.Archived_%d_calls"),totalProcessed)); 
			
			// Build the extension and date cache on the archive
			try {
				// A failure here is only logged; the database is still stored.
				archiveRecordingTable.buildDateExtnTables("ARCHIVER");
				if (getListener() != null) getListener().updateProgress(StringUtils.printf(Messages.getString("NetworkArchiver.builtExtensionCache"), totalProcessed)); 
			} 
			catch (Throwable t) {
				logger.error("Building date/extension cache on archive failed", t);
			}
			
			// Close connection to the DB
			DBManager.closeDB(getTmpDir() + ARCH_DB);		
			
			// Store the DB in the share
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Storing_DB"));
			try {
				// The copy goes to a _tmp name and is then moved over the real name, so a failed
				// copy leaves the archive's previous database file in place.
				FileMgr.copyBinaryFile(getTmpDir() + ARCH_DB, archiveDir + ARCH_DB + "_tmp");
			}
			catch (IOException ioe) {
				logger.error("Cannot copy DB file", ioe);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Storing_DB_failed"));
				detachNetworkShare();
				return;
			}		
			
			if (!FileMgr.moveFile(archiveDir + ARCH_DB + "_tmp", archiveDir + ARCH_DB)) {
				logger.warn("Failed to move the file from " + archiveDir + ARCH_DB + "_tmp to " + archiveDir + ARCH_DB);
				if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Storing_DB_failed"));				
				detachNetworkShare();
				return;
			}
			
			// Update archive metadata (counter)
			File archiveCounterFile = new File(archiveDir.toString() + "counter");
			try {
				DataOutputStream dos = new DataOutputStream(new FileOutputStream(archiveCounterFile));
				// The counter stores records used, MAX_RECORDINGS minus free. For example, 249990
				// used leaves 10 free; ten inserts bring free to 0 and write 250000. A write
				// failure is only logged.
				dos.writeInt(MAX_RECORDINGS-availableRecordCnt);
				dos.close();
				if (logger.isDebugEnabled())
					logger.debug("Archive now has " + (MAX_RECORDINGS-availableRecordCnt) + " recordings.");				
			}
			catch (IOException ioe) {
				logger.error("Cannot update archive metadata", ioe);
			}
			
			// Copy the log files to the archive
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Archiving_logs"));
			// After the base-class log steps, every temp-directory file accepted by
			// LogFilenameFilter is copied into the archive. Any copy failure ends the run.
			copyLogs(archiveDir);
			archiveLogs();
			File dir = new File(tmpDir);
			String[] fileNames = dir.list(new LogFilenameFilter());
			for(int idx=0; idx<fileNames.length; idx++) {
		    	try {    			
		    		FileMgr.copyBinaryFile(getTmpDir() + fileNames[idx], archiveDir + fileNames[idx]);
				}
		    	catch (IOException ioe) {
		    		logger.error("Failed to archive " + getTmpDir() + fileNames[idx] + " to " + archiveDir + fileNames[idx]);
		    		if (getListener() != null) getListener().archiveFailed(Messages.getString("NetworkArchiver.Archiving_logs_failed"));	
		    		detachNetworkShare();
		    		return;
		    	}			
			}
			
			// Do we have space for logs and the DB?
			if (shareFull || !isDiskSpaceAvailable(null)) {
				logger.info("Network share full");
				break archiveLoop;
			}
		}
					
		if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Finalising_archive"));
		// Unmounting also clears the temp directory.
		detachNetworkShare();
										
		// Delete the archived calls if requested
		if (isDeleteCalls()) {
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Removing_calls")); 
			if (logger.isDebugEnabled())
				logger.debug("Deleting archived files");
			deleteArchived();						
		}
		else if (isMarkCalls()) {
			// Mark the archived calls in the DB
			if (getListener() != null) getListener().updateProgress(Messages.getString("NetworkArchiver.Updating_DB"));
			if (logger.isDebugEnabled())
				logger.debug("Marking archived files as Archived");
			markArchived();			
		}
		
		if (getListener() != null) {
			if (cancelled) {
				getListener().archiveCancelled();
			}
			else {
				// true means recordings remain unarchived, as after the share fills.
				getListener().archiveCompleted(recordingFetcher.hasNext());
			}
		}
	}

	/**
	 * Figures are in 1K blocks, as the debug line labels them. Logs, then the database, then the
	 * optional recording are added to used space in turn. After each addition the total must stay
	 * below total space minus 100000. For example, total 1000000 and used 850000 give a limit of
	 * 900000; 2048000 bytes of logs add 2001, a 10240000-byte database adds 10001, and a
	 * 5120000-byte recording adds 5000, totalling 867002, so the method returns true.
	 */
	private boolean isDiskSpaceAvailable(Recording rec) {
		
		final long ERROR_MARGIN = 100000;
		
		NetworkShareProcessObject shareInfo = SystemInfo.getInstance().getShareInfo(LOCAL_MNT_POINT);
		
		long usedDiskSpace = shareInfo.getUsedSpace();
		long maxDiskSpace = shareInfo.getTotalSpace() - ERROR_MARGIN;		
		if (logger.isDebugEnabled())
			logger.debug("Share space (1K-blocks): used=" + usedDiskSpace + " max=" + maxDiskSpace);
		
		// Do we have space for logs?
		long logsSize = getLogsSize()/1024 + 1;
		usedDiskSpace += logsSize;
		if (usedDiskSpace >= maxDiskSpace) {
			return false;
		}		
		
		// Do we have space for the DB?
		File dbFile = new File(getTmpDir() + ARCH_DB);
		long dbFileSize = dbFile.length()/1024 + 1;
		usedDiskSpace += dbFileSize;
		if (usedDiskSpace >= maxDiskSpace) {
			return false;
		}
		
		// Do we have space for the recording?
		if (rec != null) {
			usedDiskSpace += (AudioFileUtility.getFileSize(rec)/1024);
			if (usedDiskSpace >= maxDiskSpace) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Free records are MAX_RECORDINGS minus the int stored in the counter file. A missing or short
	 * file raises an IOException, which is rethrown as ArchiveException.
	 */
	private int getAvailableRecordCnt(String archiveName) throws ArchiveException {
		File archiveCounterFile = new File(archiveName + File.separator + "counter");
		int freeSpace = 0;
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(archiveCounterFile));
			freeSpace = MAX_RECORDINGS - dis.readInt();
			dis.close();			
		}
		catch (IOException ioe) {
			throw new ArchiveException(ioe);
		}		
		return freeSpace;
	}

	/**
	 * Unmount errors are ignored, so this can run when nothing is mounted, as at the start of
	 * doArchive.
	 */
	private void detachNetworkShare() {
		try {
			SystemInfo.getInstance().unMountShare(LOCAL_MNT_POINT);
		}
		catch (SettingsUpdateException sue) {}		
		clearDir(getTmpDir());
	}
	
	/**
	 * Returns the path of the newest archive, or creates one when the target folder is empty or
	 * absent. It returns null only when creation fails.
	 */
	private String getArchive() {
		File archiveRoot = new File(getTargetDir());
		String[] archiveRootFiles = archiveRoot.list();
		String archive = null;
		if (archiveRootFiles != null && archiveRootFiles.length > 0) { // We already have archives
			Arrays.sort(archiveRootFiles);
			if (logger.isDebugEnabled()) {
				for (int idx=0; idx<archiveRootFiles.length; idx++) 
					logger.debug("Found archive:" + archiveRootFiles[idx]);
			}
			// The lexically greatest entry is taken. createArchive's zero-padded year, month, day,
			// hour and minute names make that the newest archive.
			archive = new String(getTargetDir() + archiveRootFiles[archiveRootFiles.length-1]);
		}
		else { // Archive doesn't exist yet, create it
			try {
				archive = createArchive();
			}
			catch (ArchiveException e) {
				logger.debug("", e);
				archive = null;
			}
		}
		return archive;
	}

	private String createArchive() throws ArchiveException {
		StringBuffer archiveDirName = new StringBuffer();
		archiveDirName.append(getTargetDir());
		Calendar cal = Calendar.getInstance();
		archiveDirName.append(cal.get(Calendar.YEAR));
		
		// Each field is padded to two digits; a month index of 2 becomes 3 and is written as "03".
		if (cal.get(Calendar.MONTH)+1 < 10) archiveDirName.append(0);
		archiveDirName.append(cal.get(Calendar.MONTH)+1);
		
		if (cal.get(Calendar.DAY_OF_MONTH) < 10) archiveDirName.append(0);
		archiveDirName.append(cal.get(Calendar.DAY_OF_MONTH));

		if (cal.get(Calendar.HOUR_OF_DAY) < 10) archiveDirName.append(0);
		archiveDirName.append(cal.get(Calendar.HOUR_OF_DAY));

		if (cal.get(Calendar.MINUTE) < 10) archiveDirName.append(0);
		archiveDirName.append(cal.get(Calendar.MINUTE));
		
		File archiveDir = new File(archiveDirName.toString());
		// The minute-level name collides when an archive was already created in the same minute.
		// The caller then treats the share as unable to take a new archive.
		if (archiveDir.exists()) {
			logger.debug("Archive exists - postponing creation of: " + archiveDirName.toString());
			throw new ArchiveException("Too early to create archive.");
		}
		else {
			FileMgr.makeDirs(archiveDirName.toString());
			logger.debug("Created new archive: " + archiveDirName.toString());
		}
		
		// The new archive starts with a counter of 0 used records.
		File archiveCounterFile = new File(archiveDirName.toString() + File.separator + COUNTER_FILE_NAME);
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(archiveCounterFile));
			dos.writeInt(0);
			dos.close();		
			logger.debug("Created " + archiveCounterFile);
		}
		catch (IOException ioe) {
			throw new ArchiveException(ioe);
		}
		
		try {
			
			// Any local database is deleted and replaced by a new file that is opened and closed
			// through DBManager. It is then copied into the archive, and it stays in the temp
			// directory as the working copy for this archive.
			String dbFileName = new String(getTmpDir() + ARCH_DB);
			FileMgr.deleteFile(dbFileName);
			FileMgr.createFile(dbFileName);
			DBManager.getDB(dbFileName);
			DBManager.closeDB(dbFileName);

			FileMgr.copyBinaryFile(dbFileName, archiveDirName + File.separator + ARCH_DB);
			logger.debug("Created " + archiveDirName + File.separator + ARCH_DB);
		}
		catch (Exception e) {
			throw new ArchiveException(e);			
		}
		
		return archiveDirName.toString();
	}
	
	/**
	 * Equals the prefix of the target directory, so every archive path lies inside this mount.
	 */
	private final String LOCAL_MNT_POINT = SystemInfo.ARCHIVER_MOUNT_POINT;
	private final String COUNTER_FILE_NAME = "counter";
	/**
	 * Per-archive limit on recordings, enforced through the counter file.
	 */
	private final int MAX_RECORDINGS = 250000;
	private boolean cancelled;
	private static Logger logger = LoggerFactory.getLogger(
	"com.talnetix.dom.archiver");
}
