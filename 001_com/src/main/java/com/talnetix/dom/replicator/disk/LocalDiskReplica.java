/*
 * Replicates recordings to a labelled local disk that also holds a metadata DB. open finds the
 * replica disk, mounts it by label on a new timestamped directory, checks that it is writable,
 * reads its space figures with df and opens the archive DB; close undoes these steps in reverse.
 * add copies one recording file under the archive directory and inserts its metadata in a
 * transaction. It refuses when the archive is not open, the disk is at least 90% used or the DB
 * holds two million records. Occupancy figures are cached in fields and refreshed on open and
 * after every 100 added recordings.
 */
package com.talnetix.dom.replicator.disk;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.dom.replicator.Replica;
import com.talnetix.dom.replicator.ReplicaException;
import com.talnetix.os.DiskInfo;
import com.talnetix.os.NetworkShareInfoParser;
import com.talnetix.os.NetworkShareProcessObject;
import com.talnetix.os.ProcessManager;
import com.talnetix.os.ProcessObject;
import com.talnetix.os.ProcessParser;
import com.talnetix.os.SimpleProcessParser;
import com.talnetix.os.SystemInfo;
import com.dorlatro.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDiskReplica implements Replica {
	
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.replicator");
	
	/**
	 * Volume label passed to mount -L and to the repair script.
	 */
	private static final String DISK_LABEL = "TRVRARCHIVE"; 
	/**
	 * Prefix of the mount directory; each attach appends the current time in milliseconds, for
	 * example /mnt/replica.1234.
	 */
	private static final String MOUNT_BASE = "/mnt/replica"; 
	private static final String ARCHIVE_BASE = "trvr-archive";
	private static final String ARCHIVE_DB = "archDB";
	private static final String ARCHIVE_DB_USER = "Disk Replica";
	
	/**
	 * Looks for a disk of replica type, and if none is listed, asks for a SCSI rescan and looks
	 * once more; any error is logged and treated as no disk.
	 */
	private DiskInfo getDiskInfo() {
		try {
			List<DiskInfo> diList = SystemInfo.getInstance().getDiskInfo();

			for (DiskInfo di : diList) {
				if (di.getDiskType() == DiskInfo.TYPE_REPLICA) {
					return di;
				}
			}

			SystemInfo.getInstance().scsiRefresh();

			diList = SystemInfo.getInstance().getDiskInfo();

			for (DiskInfo di : diList) {
				if (di.getDiskType() == DiskInfo.TYPE_REPLICA) {
					return di;
				}
			}
		} catch (Throwable t) {
			logger.error("Could not get local replica disk infomration", t);
		}

		return null;
	}
	
	/**
	 * Counts as mounted when the directory exists and some line of the mount command's output
	 * contains its path, which MountedParser reports as status 0.
	 */
	private boolean isDiskMounted() {
		if (mountDir == null) {
			return false;
		}
		if ( ! Files.exists(mountDir, LinkOption.NOFOLLOW_LINKS)) {
			return false;
		}
		
		String cmdLine[] = { "mount" };
		ProcessParser pp = new MountedParser(mountDir);
		ProcessObject po = ProcessManager.executeProcess(cmdLine, pp);
		return (po.getStatus() == 0);
	}
	
	private void attachDisk() throws ReplicaException {
		diskInfo = getDiskInfo();
		if (diskInfo == null) {
			throw new ReplicaException("A local replica disk is not present");
		}

		// The second attempt is made only after a failed write test followed by a successful
		// repair script; a failed mount command is never retried.
		int maxMountAttempt = 2;
		int mountAttempt = 0;
		outer_loop:
		while (mountAttempt < maxMountAttempt) {
			++mountAttempt;

			// A new directory for each attempt, since detachDisk removes the directory of a failed
			// attempt.
			mountDir = Paths.get(MOUNT_BASE + "." + System.currentTimeMillis());

			logger.info("Attaching local replica disk to: " + mountDir);
			try {
				FileUtility.createDirs(mountDir);
			} catch (IOException e) {
				final String msg = "Cannot create mount directory for local disk replica: " + mountDir;
				diskInfo = null;
				mountDir = null;
				throw new ReplicaException(msg, e);
			}

			String[] mountCmdLine = { "mount", "-L", DISK_LABEL, "-o", 
					"rw,noatime,async,big_writes", mountDir.toString() };
			ProcessParser pp = new SimpleProcessParser();
			ProcessObject po = ProcessManager.executeProcess(mountCmdLine, pp);
			if (po.getStatus() != 0) {
				detachDisk();
				throw new ReplicaException("Cannot attach local disk replica");
			}

			// Write test: creating and deleting a temporary file shows the mounted disk accepts
			// writes.
			try {
				File tmpFile = File.createTempFile("delete.me", null, mountDir.toFile());
				tmpFile.delete();
			} catch (IOException e) {
				detachDisk();
				// On the last attempt, or if the repair script fails, the disk is reported as read
				// only.
				if (mountAttempt < maxMountAttempt) {
					logger.info("Attempting ntfsfix on local replica disk ...");

					String[] ntfsfixCmdLine = { "./diskNtfsFix.sh", DISK_LABEL};
					pp = new SimpleProcessParser();
					po = ProcessManager.executeProcess(ntfsfixCmdLine, pp);
					if (po.getStatus() == 0) {
						logger.info("Sucessful ntfsfix on local replica disk, re-attempting mount ...");
						continue outer_loop;
					}
				}
				throw new ReplicaException("Local disk replica is read only", e);
			}

			break;
		}
		
		// A disk whose total size cannot be read is rejected, because getDiskOccupancy reports 0%
		// whenever the total is not positive.
		updateDiskStats();
		if (maxDiskSpace <= 0) {
			detachDisk();
			throw new ReplicaException("Cannot get local disk replica space data");
		}
		
		logger.info("Local disk replica is accessible via: " + mountDir);
		logger.info("Local disk replica used disk space: " + getDiskOccupancy() + "%");
	}
	
	/**
	 * Unmounts if still mounted, removes the mount directory and the SCSI device, and resets the
	 * disk fields even when a step fails, so attachDisk can start over.
	 */
	private void detachDisk() {
		if (mountDir == null) {
			return;
		}

		logger.info("Detaching local disk replica from: " + mountDir);

		if (isDiskMounted()) {
			String cmdLine[] = { "umount", mountDir.toString() };
			ProcessParser pp = new SimpleProcessParser();
			ProcessObject po = ProcessManager.executeProcess(cmdLine, pp);
			if (po.getStatus() != 0) {
				logger.error("Failed to detach local disk replica disk from: " + mountDir);
				if (po.getOutput() != null) {
					logger.error(po.getOutput());
				}
			}
		}
		
		logger.info("Local disk replica is no longer accessible via: " + mountDir);
		
		try {
			FileUtility.deleteDir(mountDir);
		} catch (IOException e) {
			logger.warn("Faled to remove: " + mountDir, e);
		}
		finally {
			mountDir = null;
			usedDiskSpace = 0;
			maxDiskSpace = 0;
		}
		
		try {
			SystemInfo.getInstance().scsiDelete(diskInfo.getUdev());
		} catch (Throwable t) {
			logger.warn("Faled to disconnect local disk replica", t);
		}
		finally {
			diskInfo = null;
		}
	}
	
	private void updateDiskStats() {
		NetworkShareProcessObject nspo = new NetworkShareProcessObject();
		NetworkShareInfoParser nsp = new NetworkShareInfoParser();
		// df output is parsed into used and total space; any non-zero exit leaves both at zero.
		String dfCmdLine[] = { "/bin/df", mountDir.toString() };    
		ProcessObject result = ProcessManager.executeProcess(dfCmdLine, nsp);
		if (result instanceof NetworkShareProcessObject) {
			nspo = (NetworkShareProcessObject) result;
		}
		usedDiskSpace = 0;
		maxDiskSpace = 0;
		if (result.getStatus() == 0) {
			usedDiskSpace = nspo.getUsedSpace();
			maxDiskSpace = nspo.getTotalSpace();
		}
		diskSpaceUpdateCnt = 0;
	}
	
	private void openArchive() throws ReplicaException {
		archiveDir = mountDir.resolve(ARCHIVE_BASE);
		if (!Files.exists(archiveDir, LinkOption.NOFOLLOW_LINKS)) {
			try {
				FileUtility.createDirs(archiveDir);
			} catch (IOException e) {
				final String msg = "Cannot create USB archive directory on local disk replica: " + archiveDir;
				archiveDir = null;
				throw new ReplicaException(msg, e);
			}
		}
		
		Path archiveDbFile = archiveDir.resolve(ARCHIVE_DB);
		logger.info("Local disk replica DB: " + archiveDbFile);
		
		// The DB is opened here and closed in closeArchive under the same path string.
		try {
			archiveDb = DBManager.getDB(archiveDbFile.toString());
		} catch (SQLite.Exception e) {
			logger.error("Local disk replica DB problem", e);
			closeArchive();
			throw new ReplicaException("Cannot access DB on local disk replica: " + archiveDbFile);
		}
		
		try {
			dbOccupancy = archiveDb.getRecordingTable().getRowCount(ARCHIVE_DB_USER);
		} catch (DbUnavailableException | SQLException | SQLite.Exception e) {
			logger.error("Local disk replica DB problem", e);
			closeArchive();
			throw new ReplicaException("Cannot query DB on local disk replica: " + archiveDbFile, e);
		}
		logger.info("Records in local disk replica DB: " + getDBOccupancy());
	}
	
	private void closeArchive() {
		if (archiveDb != null) {
			Path archiveDbFile = archiveDir.resolve(ARCHIVE_DB);
			DBManager.closeDB(archiveDbFile.toString());
		}
		archiveDb = null;
		archiveDir = null;
		dbOccupancy = 0;
	}
	
	private boolean isArchiveOpen() {
		return (archiveDb != null);
	}
	
	/**
	 * attachDisk sets diskInfo, mountDir and the space figures and detachDisk clears them;
	 * archiveDir, archiveDb and dbOccupancy belong to openArchive and closeArchive.
	 */
	private DiskInfo diskInfo = null;
	private Path mountDir = null;
	private Path archiveDir = null;
	private DBase archiveDb = null;
	private long dbOccupancy = 0;
	private long usedDiskSpace = 0;
	private long maxDiskSpace = 0;
	/**
	 * Adds since the last df run; add refreshes the space figures when this reaches 100.
	 */
	private int diskSpaceUpdateCnt = 0;
	
	@Override
	public void open() throws ReplicaException {
		if (isDiskMounted()) {
			return;
		}
		
		attachDisk();
		try {
			openArchive();
		} catch (ReplicaException e) {
			// Unmount again so a failed open leaves no disk attached.
			detachDisk();
			throw e;
		}
	}
	
	@Override
	public void close() {
		if ( ! isDiskMounted()) {
			return;
		}
		closeArchive();
		detachDisk();
	}

	@Override
	public long getDBOccupancy() {
		return dbOccupancy;
	}
	
	@Override
	public int getDiskOccupancy() {
		// Whole percent, truncated: 899 used of 1000 gives 89, which still passes the 90% limit in
		// add.
		return (maxDiskSpace <= 0) ? 0 : (int) ((usedDiskSpace * 100) / maxDiskSpace);
	}

	@Override
	public void add(Recording r) throws ReplicaException {
		if (!isArchiveOpen()) {
			throw new ReplicaException("Local disk replica is not ready, cannot replicate: " + r.getFileName());
		}
		// Checked against cached figures, which may be up to 99 adds old.
		if (getDiskOccupancy() >= 90) {
			throw new ReplicaException("Local disk replica disk is full, cannot replicate: " + r.getFileName());
		}
		if (getDBOccupancy() >= 2000000L) {
			throw new ReplicaException("Local disk replica DB is full, cannot replicate: " + r.getFileName());
		}
		
		// Stripping the recordings prefix makes the path relative to the archive:
		// /var/calls/ext1/a.wav is stored as ext1/a.wav under archiveDir.
		final Path replicaFile = archiveDir.resolve(r.getFileName().replaceFirst("/var/calls/", ""));
		
		// An existing copy returns without a DB insert or a count change, so a sync over already
		// replicated recordings copies only new files.
		if (Files.exists(replicaFile, LinkOption.NOFOLLOW_LINKS)) {
			// we have it already
			return;
		}
		
		final Path originalFile = Paths.get(r.getFileName());
		
		try {
			FileUtility.copyFileToFile(originalFile, replicaFile);
		} catch (IOException e) {
			logger.error("Problem copy: " + originalFile + " -> " + replicaFile);
			throw new ReplicaException("Cannot replicate file: " + originalFile, e);
		}
		
		StringBuffer sql = new StringBuffer();
		archiveDb.getRecordingTable().addBeginTransactionSQL(sql);
		archiveDb.getRecordingTable().addInsertSQL(r, sql);
		archiveDb.getRecordingTable().addEndTransactionSQL(sql);
			
		try {
			archiveDb.executeQuerySync(ARCHIVE_DB_USER, sql.toString());
		}
		catch (Exception e) {
			// Remove the copied file so that a retry is not skipped by the existence check above.
			try {
				FileUtility.deleteFileAndEmptyDirs(replicaFile);
			} catch (IOException ioe) {
				logger.warn("Unexpected", ioe);
			}
			logger.error("Problem insert SQL:\n" + sql.toString());
			throw new ReplicaException("Cannot replicate metadata for: " + originalFile, e);
		}
		
		++dbOccupancy;
		
		++diskSpaceUpdateCnt;
		if (diskSpaceUpdateCnt >= 100) {
			updateDiskStats();
			diskSpaceUpdateCnt = 0;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Replicated: " + originalFile
					+ ", db=" + getDBOccupancy()
					+ ", dsk=" + getDiskOccupancy()
					+ "%");
		}
	}
}
