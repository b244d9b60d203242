/*
 * Deletes recording files and their database rows during periodic timer runs, in two passes: first
 * recordings older than a configured number of months, then, when the record count or the disk
 * usage of /var/calls is above a high watermark, unlocked and then locked recordings until both
 * are back under low watermarks. The singleton is built when the class loads, and its constructor
 * chooses the DB watermarks by model type. initialise must then be called to create and schedule
 * the worker; shutdown sets a stop flag that each batch loop checks. For each run the worker opens
 * an entity manager and stores a DAO in a field that checkResources reads.
 */
package com.talnetix.dom.housekeeper;

import com.talnetix.base.db.FileNameDTO;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DBCodec;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeDelay;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for removing old recordings according to a set of rules.
 * 
 * The class is invoked as a timer service.
 *
 */
public class HouseKeeper {

	/**
	 * Retrieves the singleton instance of the Housekeeper
	 * 
	 * @return HouseKeeper instance
	 */
	public static HouseKeeper getInstance() {
		// The instance is created eagerly when the class initialises, so the constructor reads
		// general settings at that moment.
		return sInstance;
	}
	
	/**
	 * Initialise the class.
	 */
	public void initialise() {
		stopHousekeeping = false;
		timer = new SafeTimer(true, "House Keeper Timer");
		worker = new HoseKeeperWorker();
		worker.setTimer(timer);
		// The worker sets the DAO at the start of each run and clears it at the end, so it is null
		// between runs.
		rmdDao = null;
		timer.schedule(worker, 120000L, TASK_PERIOD); // start 2 minutes after app startup
	}
	
	/**
	 * Stops the housekeeper providing a clean shutdown
	 */
	public void shutdown() {
		logger.info("House-keeper shutting down");
		// The flag is set before cancelling, so a run already inside a batch loop returns at its
		// next check.
		stopHousekeeping = true;
		// This guard covers shutdown being called before initialise, when both worker and timer
		// are still null.
		if (worker != null) {
			worker.cancel();
			timer.cancel();
		}
		worker = null;
		timer = null;
	}
	
	/**
	 * Checks call-file date lifetime and DB/Disk capacity
	 */
	public void checkResources() {
		// If a max-call-lifetime is set then check it
		boolean notify = true;
		int maxLifetime = EmbeddedDB.getInstance().getGeneralSettings().getMaxCallLifetime();
		if (maxLifetime > 0) {
			logger.info("House-keeper will remove recordings older than " + maxLifetime + " months"); 
			Calendar staleDate = Calendar.getInstance();
			// With maxLifetime 6, the cutoff is six months before the current time.
			staleDate.add(Calendar.MONTH, (-1) * maxLifetime);
			try {
				do {
					if (stopHousekeeping) {
						return;
					}
					// The query starts from the beginning each time because the rows deleted in
					// the last batch no longer match; an empty result ends this pass.
					List<FileNameDTO> fileNames = rmdDao.findOlderThan(staleDate.getTime(), MAX_BATCH_SIZE);
					if (fileNames.isEmpty()) {
						break;
					}
					// The purge notification goes out at most once per pass, and only if at least
					// one stale recording exists.
					if (notify) {
						NotificationUtility.broadcast(NotificationDB.PURGING_STALE);
						notify = false;
					}
					Iterator<FileNameDTO> itr = fileNames.iterator();
					while (itr.hasNext()) {
						FileNameDTO dto = itr.next();
						String fileName = dto.getFileName();
						// Stored file names may be encoded; deleteFile receives the decoded path.
						if (DBCodec.isEncoded(fileName)) {
							fileName = DBCodec.decode(fileName);
						}
						FileMgr.deleteFile(fileName);
						rmdDao.delete(dto.getId().longValue());
						if (logger.isDebugEnabled()) {
							logger.debug("House-keeper removed: " + fileName);
						}
						RecorderStatusMgr.decrementNumberOfRecordings();
					}
					logger.info(
							"House-keeper removed " + fileNames.size() + " recordings older than " + maxLifetime + " months."
						);
					SafeDelay safeDelay = new SafeDelay("House-keeper Delay");
					safeDelay.delayFor(BATCH_SLEEP_TIME);
				} while(true);
			}
			catch(Throwable t) {
				// A failure here only ends the age pass; the capacity pass below still runs.
				logger.error("Unexpected", t);
			}
		}
		
		// Now check the limits on the number of recordings
		// First determine the impact on the DB
		
		notify = true;
		long dbSize = 0;
		try {
			dbSize = rmdDao.getCountOfAll();
		}
		catch(PersistenceException e) {
			logger.error("House-keeper cannot determine the number of records in the DB", e);
			// If the records cannot be counted, the whole run ends without the capacity pass.
			return;
		}

		// The watermarks give hysteresis: purging starts above a high mark and continues until
		// both values are at or below the low marks. For example, model 3 with 360000 records and
		// disk under 88% deletes 500-row batches until 300000 remain, which takes 120 batches.
		if ((dbSize > highDbWatermark) || (getUsedDiskSpace() > highDiskWatermark)) {
			try {
				boolean isLocked = false; // start with non locked
				do {
					if (stopHousekeeping) {
						return;
					}
					List<FileNameDTO> fileNames = rmdDao.findToDelete(MAX_BATCH_SIZE, isLocked);
					// When the first empty unlocked result appears, the loop switches to locked
					// recordings and resets notify so that PURGING_LOCKED is broadcast once.
					if (fileNames.isEmpty() && (!isLocked)) {
						// no records found for delete, but there may be locked ones. Retry by
						// deleting locked records
						isLocked = true;
						notify = true;
					}
					else {
						// An empty locked result ends the pass even if the usage is still above a
						// low watermark.
						if (fileNames.isEmpty()) {
							// done - break loop
							break;
						}
						else {
							if (notify) {
								if (!isLocked) {
									NotificationUtility.broadcast(NotificationDB.PURGING_UNLOCKED);
								}
								else {
									NotificationUtility.broadcast(NotificationDB.PURGING_LOCKED);		
								}
								notify = false;
							}
							Iterator<FileNameDTO> itr = fileNames.iterator();
							while (itr.hasNext()) {
								FileNameDTO dto = itr.next();
								String fileName = dto.getFileName();
								if (DBCodec.isEncoded(fileName)) {
									fileName = DBCodec.decode(fileName);
								}
								FileMgr.deleteFile(fileName);
								rmdDao.delete(dto.getId().longValue());
								if (logger.isDebugEnabled()) {
									logger.debug("House-keeper removed: " + fileName);
								}
								RecorderStatusMgr.decrementNumberOfRecordings();
								// The loop keeps a local count instead of re-querying the DB; disk
								// usage, by contrast, is read fresh each time the loop condition
								// is tested.
								dbSize--;
							}
							if (!isLocked) {
								logger.info("House-keeper removed " + fileNames.size() + " recordings to free disk/DB space.");
							}
							else {
								logger.warn("House-keeper removed " + fileNames.size() + " LOCKED recordings to free disk/DB space.");
							}
							Runtime.getRuntime().gc();
							SafeDelay safeDelay = new SafeDelay("House-keeper Delay");
							safeDelay.delayFor(BATCH_SLEEP_TIME);
						}
					}
				} while ((dbSize > lowDbWatermark) || (getUsedDiskSpace() > lowDiskWatermark));
			}
			catch(Throwable e) {
				logger.error("Unexpected", e);
				return;
			}
		}
	}

	/**
	 * Checks if it currently house-keeping
	 * @return True if currently house-keeping
	 */
	public boolean isHouseKeeping() {
		return currentlyHousekeeping;
	}
	
	/**
	 *  Inner class performing the House-keeping as a task
	 *  The task checks the resources and updates the status accordingly
	 *
	 */
	class HoseKeeperWorker extends SafeTimerTask {
		
		public HoseKeeperWorker() {
			super("House Keeper Worker");
		}
		
		/* (non-Javadoc)
		 * @see com.talnetix.tech.timer.SafeTimerTask#run()
		 */
		public void run() {
			logger.info("House-keeping started.");
			if (stopHousekeeping) {
				return;
			}
			// A run that is skipped is not retried early; the next attempt comes with the next
			// timer period.
			if (RecorderStatusMgr.isDatabaseRebuilding()) {
				logger.info("Database rebuilding - postponing house-keeping.");
				return;
			}
			if (RecorderStatusMgr.isArchiving()) {
				logger.info("Archiving in progress - postponing house-keeping.");
				return;
			}
			currentlyHousekeeping = true;
			RecorderStatusMgr.setHouseKeeping(true);
			EntityManager em = SystemDB.getInstance().createEntityManager(true);
			if (em == null) {
				logger.error("House-keeping cannot access DB.");
				return;
			}
			// The DAO is bound to this run's entity manager; the finally block closes the manager
			// and clears the DAO even when checkResources throws.
			rmdDao = new RecordingMetaDataDAO(em);
			try {
				checkResources();
			}
			catch(Throwable t) {
				logger.error("Unexpected", t);
			}
			finally {
				em.close();
				rmdDao = null;
			}			
			// Directory cleanup runs after the DB is closed, whatever the outcome of
			// checkResources.
			removeEmptyDirectories();
			currentlyHousekeeping = false;
			RecorderStatusMgr.setHouseKeeping(false);
			logger.info("House-keeping completed.");
			Runtime.getRuntime().gc();
		}	
	}

	/**
	 * Hidden constructor
	 * 
	 */
	private HouseKeeper() {
		logger.info("House-keeper starting ...");
		timer = null;
		worker = null;
		stopHousekeeping = false;
		currentlyHousekeeping = false;
		
		// Determine DB watermarks depending on model type
		int modelType = EmbeddedDB.getInstance().getGeneralSettings().getModelType();
		// The empty case blocks fall through, so each group of model types shares the watermarks
		// of its last case.
		switch (modelType) {
			case 0: {}
			case 1: {}
			case 3: {
				highDbWatermark = 350000;
				lowDbWatermark =  300000;
				break;
			}
			case 2: {}
			case 4: {
				highDbWatermark = 500000;
				lowDbWatermark =  400000;
				break;
			}
			case 5: {}
			case 7: {}
			case 9: {
				// On the 5/7/9 and 6/8/10 groups, server builds get higher DB limits than gateway
				// builds.
				if (RecorderStatusMgr.isServerVersion()) {
					highDbWatermark = 600000;
					lowDbWatermark =  500000;
				}
				else {
					// gateway
					highDbWatermark = 500000;
					lowDbWatermark =  400000;
				}
				break;
			}
			case 6: {}
			case 8: {}
			case 10: {
				if (RecorderStatusMgr.isServerVersion()) {
					highDbWatermark = 900000;
					lowDbWatermark =  700000;
				}
				else {
					// gateway
					highDbWatermark = 700000;
					lowDbWatermark =  600000;
				}
				break;
			}
		}
		
		// Set the disk water marks
		 highDiskWatermark = 95;
		 // Both disk watermarks are percentages, compared against getUsedDiskSpace.
		 lowDiskWatermark = 88;
		
		logger.info("House-keeper is ready. DB high=" + highDbWatermark + " low=" + lowDbWatermark + 
					". Disk high=" + highDiskWatermark + "% low=" + lowDiskWatermark + "%");
	}
	
	/**
	 * Retrieves the percentage of the disk used by the call files
	 * 
	 * @return Percentage used
	 */
	private int getUsedDiskSpace() {
		// The result is the used percentage of the filesystem that holds /var/calls.
		return SystemInfo.getInstance().getDiskUsedPercentage("/var/calls");
	}
	
	/**
	 * Removes the empty directories on Linux
	 */
	private void removeEmptyDirectories() {
		// When the property is unset, the OS is taken to be linux; a SettingsUpdateException from
		// the cleanup is ignored.
		String os = Environment.getInstance().getProperty("os", "linux");
		if (os.equals("linux")) {
			try {
				SystemInfo.getInstance().removeEmptyDirectories();
			} catch (SettingsUpdateException e) { }
		}
	}	
	
	/**
	 *  Instance members
	 */
	private int lowDbWatermark;
	private int highDbWatermark;
	private int lowDiskWatermark;
	private int highDiskWatermark;
	/**
	 * This flag is written by shutdown and read by the worker between batches.
	 */
	private boolean stopHousekeeping;
	private HoseKeeperWorker worker;
	private SafeTimer timer;
	/**
	 * This flag is true from the moment a run passes its postpone checks until it completes.
	 */
	private boolean currentlyHousekeeping;
	private RecordingMetaDataDAO rmdDao;
	
	/**
	 * Constants
	 */
	private static final int TASK_PERIOD = 30 * 60 * 1000; // 30 minutes
	/**
	 * This is the number of rows fetched and deleted per query in both passes.
	 */
	private static final int MAX_BATCH_SIZE = 500;
	/**
	 * Each batch is followed by a pause of this many milliseconds.
	 */
	private static final int BATCH_SLEEP_TIME = 1000;
	
	/**
	 * Logger members
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.housekeeper");

	/**
	 * Singleton Instance
	 */
	private static HouseKeeper sInstance = new HouseKeeper();
}
