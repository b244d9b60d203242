/*
 * Keeps one replica open according to the replicator settings and feeds it recordings in the
 * background. Recordings reported as stored are queued. A timer task drains the queue into the
 * replica and then schedules its successor ten seconds later. sync copies every recording in the
 * system DB, and shutdown drains the queue one last time before closing the replica. Until
 * initialise succeeds, and after shutdown, the replica field is null and the public operations do
 * nothing or return zero; requestLock serialises them and each timer run.
 */
package com.talnetix.dom.replicator;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.settings.ReplicaType;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.RecorderListener;
import com.talnetix.dom.replicator.disk.LocalDiskReplica;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the repication of recordings and thier metadata.
 *
 */
public class Replicator implements RecorderListener {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.replicator");
	
	private static Replicator sInstance;
	
	/**
	 * @return a singleton instance of this class
	 */
	public static Replicator getInstance() {
		// Created on the first call; the constructor is private, so callers share this one
		// instance.
		if (sInstance == null) {
			sInstance = new Replicator();
		}
		
		return sInstance;
	}
	
	/**
	 * addListener ignores duplicates, so each listener hears each event at most once.
	 */
	private List<ReplicatorListener> listenerList = new ArrayList<ReplicatorListener>();
	/**
	 * Set by a successful initialise and cleared by shutdown; isReplicating tests only this field.
	 */
	private Replica replica = null;
	/**
	 * recordingStored adds to this queue without taking requestLock, hence a concurrent queue;
	 * replicate drains it under the lock.
	 */
	private Queue<Recording> recordingQueue = null;
	
	private SafeTimerTask replicateTask = null; 
	private SafeTimer replicatorTimer = null;
	
	/**
	 * Serialises initialise, sync, shutdown, listener changes and each timer run, so no two of
	 * them use the replica at once.
	 */
	private Object requestLock = new Object();
	
	/**
	 * One-shot task that drains the queue, reports occupancy and schedules its successor, so
	 * drains repeat until the task is cancelled.
	 */
	private class ReplicateTimerTask extends SafeTimerTask {
		public ReplicateTimerTask() {
			super("Replicate Task");
		}
		
		@Override
		public void run() {
			synchronized(requestLock) {
				if (!isReplicating() || isCancelled()) {
					/*
					 * Possible when, while the task was waiting to run, a
					 * call to cancel or shutdown was made.
					 */
					return;
				}
				
				replicate();
				notifyReplicaStatus();
				
				/*
				 * Make sure that the task was not cancelled while
				 * executing.
				 */
				if (!isCancelled()) {
					scheduleReplication();
				}
			}
		}			
	}
	
	private Replicator() {
	}
	
	/**
	 * Besides the start event, sends the occupancy of the newly opened replica so listeners begin
	 * with current figures.
	 */
	private void notifyReplicatinStart() {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.replicationStarted();
				listener.replicaStatus(replica.getDBOccupancy(), replica.getDiskOccupancy());
			}
		}
	}
	
	private void notifyReplicatinEnd() {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.replicationEnded();
			}
		}
	}
	
	private void notifyReplicaStatus() {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.replicaStatus(replica.getDBOccupancy(), replica.getDiskOccupancy());
			}
		}
	}
	
	private void notifySyncStart() {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.syncStarted();
			}
		}
	}
	
	private void notifySyncEnd(long syncedCount, long totalCount) {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.syncCompleted(syncedCount, totalCount);
			}
		}
	}
	
	private void notifySyncStatus(long syncedCount, long totalCount) {
		if ( ! listenerList.isEmpty() ) {
			Iterator<ReplicatorListener> itr = listenerList.iterator();
			while ( itr.hasNext()) {
				ReplicatorListener listener = itr.next();
				listener.syncStatus(syncedCount, totalCount);
			}
		}
	}
	
	private void scheduleReplication() {
		replicateTask = new ReplicateTimerTask();
		replicatorTimer.schedule(replicateTask, 10 * 1000L);
	}
	
	private void cancelReplication() {
		replicateTask.cancel();
	}
	
	/**
	 * Each recording leaves the queue whether or not the replica accepted it; a failed one is only
	 * logged, and only a later sync copies it.
	 */
	private void replicate() {
		if (recordingQueue.isEmpty()) {
			return;
		}
		
		Iterator<Recording> rItr = recordingQueue.iterator();
		while (rItr.hasNext()) {
			final Recording r = rItr.next();
			try {
				replica.add(r);
			} catch (ReplicaException e) {
				 logger.warn("Failed to replicate: " + r.getFileName() + ". Manually sync the replica.");
			}
			rItr.remove();
		}
	}
	
	public void addListener(ReplicatorListener listener) {
		synchronized (requestLock) {
			if ( ! listenerList.contains(listener)) {
				listenerList.add(listener);
			}
		}
	}
	
	public void removeListener(ReplicatorListener listener) {
		synchronized (requestLock) {
			listenerList.remove(listener);
		}
	}
	
	public boolean isReplicating() {
		return (replica != null);
	}
	
	public long getDBOccupancy() {
		return isReplicating() ? replica.getDBOccupancy() : 0;
	}
	
	public int getDiskOccupancy() {
		return isReplicating() ? replica.getDiskOccupancy() : 0;
	}
	
	/**
	 * Shuts down any running replica first, so a repeat call reopens it with the settings as they
	 * are now.
	 */
	public void initialise() {
		synchronized (requestLock) {
			if (isReplicating()) {
				shutdown();
			}

		    logger.info("Initialising replication ...");
			ReplicatorSettings replSettings = EmbeddedDB.getInstance().getReplicatorSettings();
		    
		    // Only the local disk type is supported; any other type leaves replication off.
		    if (replSettings.getReplicaType() == ReplicaType.LOCAL_DISK.getType()) {
		    	replica = new LocalDiskReplica();
		    	try {
					replica.open();
				} catch (ReplicaException e) {
					logger.error("Could not initialise replication", e);
					replica = null;
				}
		    } else {
		    	logger.error("Do not know how to create replica type " + replSettings.getReplicaType());
		    	replica = null;
		    }
		    
		    // On any failure above, return before the queue and timer exist, leaving the class in
		    // the not-replicating state.
		    if (replica == null) {
		    	logger.info("Recordings and metadata are not replicated");
		    	return;
		    }
		    
		    recordingQueue = new ConcurrentLinkedQueue<Recording> ();
		    replicatorTimer = new SafeTimer(true, "Replicator Timer");
			scheduleReplication();
			
			notifyReplicatinStart();
		    logger.info("Replicating recordings and metadata, replica type: " + replSettings.getReplicaType());
		}
	}
	
	/**
	 * Drains the queue, then copies every recording listed in the system DB to the replica,
	 * reporting progress to listeners before each page.
	 */
	public void sync() {
		synchronized(requestLock) {
			if (!isReplicating()) {
				return;
			}
			
			// Cancelled so that a task already waiting for the lock sees itself cancelled and
			// returns; a new task is scheduled when sync ends.
			cancelReplication();
			notifySyncStart();
				
			logger.info("Replica sync started");
		    	
		    replicate();
		    
		    EntityManager em = SystemDB.getInstance().createEntityManager(true);
		    // Without the DB the sync ends at once, reported as 0 of 0, and periodic replication
		    // resumes.
		    if (em == null) {
		    	logger.error("Cannot access system DB");
		    	notifySyncEnd(0, 0);
		    	scheduleReplication();
		    	return;
			}
		    RecordingMetaDataDAO rmdDao = new RecordingMetaDataDAO(em);
		    	
		    long syncedCount = 0;
		    long totalCount = rmdDao.getCountOfAll();
		        	
		    logger.info("Recordings to sync: " + totalCount);
		    	
		    /*
		     * Runs at most once; page through all recordings until every
		     * one has been synced, the results run out or a failure occurs.
		     */
		    while (totalCount > 0) {
		    	long startRow = 0;
		    	int pageSize = 100;
		    	String qs = "SELECT r FROM RecordingMetaData AS r ORDER BY r.startDateTime";
		    	boolean bail = false;
		    	while (!bail) {
		    		try {
		    			notifySyncStatus(syncedCount, totalCount);
		    			notifyReplicaStatus();
		    			
		    			// Pages of 100 rows in start-time order: with 250 recordings, pages start
		    			// at rows 0, 100 and 200, and after the 50-row third page syncedCount
		    			// reaches 250 and the loop stops.
		    			List<Recording> rList = rmdDao.getResultList(startRow, pageSize, qs);
		    			if (rList.isEmpty()) {
		    				bail = true;
		    				break;
		    			}
		    				
		    			Iterator<Recording> rItr = rList.iterator();
		    			while (rItr.hasNext()) {
		    				final Recording r = rItr.next();
		    				replica.add(r);
		    				++syncedCount;
		    			}
		    				
		    			startRow += rList.size();
		    		} catch (Exception e) {
		    			logger.warn("Replica sync failed", e);
		    			bail = true;
		    			break;
		    		}
		    			
		    		if (syncedCount >= totalCount) {
		    			bail = true;
		    			break;
		    		}
		    	}
		        	
		        break;
		    }
		    	
		    em.close();
		    
		    notifySyncEnd(syncedCount, totalCount);
		    notifyReplicaStatus();
		    logger.info("Replica sync completed, synced " + syncedCount + " from " + totalCount);
				
		    scheduleReplication();
		}
	}
	
	/**
	 * Cancels the timer before the last drain so no task runs while the replica closes, then
	 * clears all state so isReplicating becomes false.
	 */
	public void shutdown() {
		synchronized(requestLock) {
			if (!isReplicating()) {
				return;
			}
			
			logger.info("Ceasing replication ...");
			
			cancelReplication();
			replicatorTimer.cancel();
			
			/*
			 * Final replication.
			 */
			replicate();
			
			replica.close();
			replica = null;
			recordingQueue = null;
			replicateTask = null;
			replicatorTimer = null;
		
			notifyReplicatinEnd();
			logger.info("Recordings and metadata are no longer replicated");
		}
	}
	
	// Public interface of <code>RecorderListener</code>
	// Dont bother with these
	@Override
	public void recordingStarted(Recording rec) {
	}
	
	// Dont bother with these
	@Override
	public void recordingEnded(Recording rec) {
	}
	
	// Dont bother with these
	@Override
	public void recordingUpdated(Recording rec) {
	}
	
	/**
	 * When a recording has been stored locally it is committed
	 * to the repication queue.
	 */
	@Override
	public void recordingStored(Recording rec) {
		// No lock is taken here; the next timer run, sync or shutdown drains the queue.
		if (!isReplicating()) {
			return;
		}
		
		recordingQueue.add(rec);
	}

	// Dont bother with these
	@Override
	public void startRecordCodeForExtension(String extension) {
	}

	// Dont bother with these
	@Override
	public void stopRecordCodeForExtension(String extension) {
	}
}
