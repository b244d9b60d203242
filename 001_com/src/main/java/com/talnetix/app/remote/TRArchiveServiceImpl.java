package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.search.SearchControl;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.ArchiveListener;
import com.talnetix.dom.archiver.ArchiveOptions;
import com.talnetix.dom.archiver.Archiver;
import com.talnetix.dom.audit.genv.GenVAuditUtility;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.replicator.Replicator;
import com.talnetix.dom.replicator.ReplicatorListenerAdapter;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.StringUtils;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote interface for archiver
 */
public class TRArchiveServiceImpl extends UnicastRemoteObject implements
		TRArchiveServiceRI {

	private static final long serialVersionUID = -3787021239667170807L;
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote"); //$NON-NLS-1$
	private String manualArchiveStatus = ""; //$NON-NLS-1$
	private boolean manualArchiveOK = false;
	private List<String> replicatorStatus = new ArrayList<>();
	
	/**
	 * Adds sync progress lines to replicatorStatus, so getReplicatorStatus can report them while a
	 * sync runs. Completion is reported through the same progress message.
	 */
	private class SyncReplicaListener extends ReplicatorListenerAdapter {

		@Override
		public void syncCompleted(long counted, long totalCount) {
			syncStatus(counted, totalCount);
		}
		
		@Override
		public void syncStatus(long counted, long totalCount) {
			// Each call adds a new line and never replaces one, so the list grows with every
			// progress report until it is next cleared.
			replicatorStatus.add(StringUtils.printf(Messages.getString("ReplicatorMaintenanceDlg.Sync_progress"), counted, totalCount)); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * The remote object is exported on the given port, and a failure to export is raised as
	 * RemoteException.
	 */
	public TRArchiveServiceImpl(int port) throws RemoteException {
		super(port);
	}

	/**
	 * Start an archive operation
	 * 
	 * @param securityKey security key currently assigned to caller
	 * @param archType which recordings to archive
	 * @param archiveDevice device to archive to
	 * @param deleteUnarchivedRecordings whether to delete recordings after archiving
	 * @param archiveManuallyPicked whether to mark recordings
	 * @return true if started
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public boolean startArchive(final String securityKey, final ArchiveCallsType archType, ArchiveDeviceType archiveDevice, 
			boolean deleteUnarchivedRecordings, boolean archiveManuallyPicked,
			final SearchCriteria searchCriteria) 
					throws SecurityException, RemoteException {
		String user = null;
		// Deleting recordings after archiving needs ADMIN. An archive without deletion needs only
		// USER.
		if (deleteUnarchivedRecordings) {
			// Restrict archive with deletion to admin users
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		} else {
			// Allow archive without deletion to all users
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		}
				
		logger.info("Remote user " + user + " initiating archiving"); //$NON-NLS-1$
		
		// Clear the result of any earlier run first, so a refusal below never reports status left
		// over from a previous archive.
		manualArchiveStatus = ""; //$NON-NLS-1$
		manualArchiveOK = false;
		
		// Each refusal stores its reason in the status and returns false without throwing. A
		// caller learns why only by calling getArchiveStatus.
		if (RecorderStatusMgr.isArchiving()) {
			manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.ArchivingInProgress"); //$NON-NLS-1$
			logger.error(manualArchiveStatus);
			return manualArchiveOK;
		}
		if (RecorderStatusMgr.isHouseKeeeping()) {
			manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.HouseKeepingInProgress"); //$NON-NLS-1$
			logger.error(manualArchiveStatus);
			return manualArchiveOK;
		}
		if (RecorderStatusMgr.isTranscoding()) {
			manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.TranscodingInProgress"); //$NON-NLS-1$
			logger.error(manualArchiveStatus);
			return manualArchiveOK;
		}
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.DbRebuildInProgress"); //$NON-NLS-1$
			logger.error(manualArchiveStatus);
			return manualArchiveOK;
		}
		if (RecorderStatusMgr.isErasingDVD()) {
			manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.DiscEraseInProgress"); //$NON-NLS-1$
			logger.error(manualArchiveStatus);
			return manualArchiveOK;
		}
		
		// The type must index ArchiveCallsType.types, so only 0 to length-1 passes. With four
		// types, 0 to 3 pass and 4 or -1 is rejected. The name lookup in the log line below relies
		// on this check.
		if (!(archType.getType() >= 0 && archType.getType() < ArchiveCallsType.types.length)) {
			String error = "Invalid archive type " + archType.getType(); //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		// The same index rule applies to the device, whose type is also used as an index into the
		// device name list below.
		if (!(archiveDevice.getType() >= 0 && archiveDevice.getType() < ArchiveDeviceType.types.length)) {
			String error = "Invalid archive device " + archiveDevice.getType(); //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		// A FOUND_CALLS archive is driven entirely by the search criteria, so it is refused
		// without them. The criteria logging below relies on this null check.
		if (archType.getType() == ArchiveCallsType.FOUND_CALLS.getType()) {
			if (searchCriteria == null) {
				String error = "Request does not specify search criteria"; //$NON-NLS-1$
				logger.error(error);
				throw new RemoteException(error);
			}
		}
		logger.info("Creating " + ArchiveCallsType.getNames()[archType.getType()] + //$NON-NLS-1$
				" archive on " + ArchiveDeviceType.getNames()[archiveDevice.getType()]); //$NON-NLS-1$
		if (archType.getType() == ArchiveCallsType.FOUND_CALLS.getType())
			logger.info(searchCriteria.toString());
		
		// The status is marked OK before the archiver starts. The listener callbacks may later
		// replace the text or reset the flag.
		manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.Archiving"); //$NON-NLS-1$
		logger.info(manualArchiveStatus);
		manualArchiveOK = true;
		
		ArchiveOptions archOpt = new ArchiveOptions(archType, archiveDevice, 
				deleteUnarchivedRecordings, archiveManuallyPicked, searchCriteria);
		// All callbacks write the single shared status. Only the latest message is kept, and a
		// later message overwrites an earlier one.
		if (!Archiver.getInstance().archiveCallsNow(archOpt, new ArchiveListener() {

			@Override
			public void archiveCompleted(boolean canArchiveMore) {
				manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.ArchiveComplete"); //$NON-NLS-1$
				logger.info(manualArchiveStatus);
				
				if (RecorderStatusMgr.isServerVersion()) {
					SystemInfo.getInstance().unlockCDDraw();
				}
			}

			@Override
			public void archiveFailed(String error) {
				manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.ArchiveFailed"),  //$NON-NLS-1$
						(error == null ? "" : error));  //$NON-NLS-1$
				logger.error(manualArchiveStatus);
				manualArchiveOK = false;
				try {
					// The pause keeps each status message in place for at least two seconds, so a
					// client polling getArchiveStatus can see it before the next update. The pause
					// runs on the thread making the callback. An interrupt only shortens the wait.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
				}
				
				if (RecorderStatusMgr.isServerVersion()) {
					SystemInfo.getInstance().unlockCDDraw();
				}
			}

			@Override
			public void updateProgress(String message) {
				manualArchiveStatus = message;
				logger.info(manualArchiveStatus);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Ignore
				}
			}

			@Override
			public void insertCD(String message, int CDNumber) {
				manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.InsertDisc"),  //$NON-NLS-1$
						message);
				logger.info(manualArchiveStatus);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Ignore
				}
				
				// The CD drawer is unlocked on server versions only, for completion, failure,
				// cancel and disc requests. The error callback leaves it locked.
				if (RecorderStatusMgr.isServerVersion()) {
					SystemInfo.getInstance().unlockCDDraw();
				}
				
				Archiver.getInstance().cancel();
			}

			@Override
			public void archiveCancelled() {
				manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.Cancelled"); //$NON-NLS-1$
				logger.info(manualArchiveStatus);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				
				if (RecorderStatusMgr.isServerVersion()) {
					SystemInfo.getInstance().unlockCDDraw();
				}
			}

			@Override
			public void error(String error) {
				manualArchiveStatus = StringUtils.printf(Messages.getString("TRArchiveServiceImpl.ArchiveError"), //$NON-NLS-1$
						(error == null ? "" : error));  //$NON-NLS-1$
				logger.error(manualArchiveStatus);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Ignore
				}
				manualArchiveOK = false;
			}
			
		}))
			manualArchiveOK = false;
		
		// This returns the flag as it is after archiveCallsNow returns. It stays true unless a
		// failure or error callback, or the archiver's own result, has already reset it by then.
		return manualArchiveOK;
	}

	/**
	 * Cancels an archiving operation in progress
	 * 
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public void cancelArchive(String securityKey) 
		throws SecurityException, RemoteException {
		String user = null;
		// USER authorisation is tried first and ADMIN is the fallback. If both fail, the second
		// SecurityException reaches the caller.
		try {
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		} catch (SecurityException se) {
			// Allow archive to be cancelled over network by admin user
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		}
		
		logger.info("Remote user " + user + " ceasing archiving"); //$NON-NLS-1$
		
		manualArchiveStatus = Messages.getString("TRArchiveServiceImpl.CancellingArchive"); //$NON-NLS-1$
		Archiver.getInstance().cancel();
	}

	/**
	 * Get status of an ongoing archive operation
	 * 
	 * @return description of current status
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public String getArchiveStatus(final String securityKey) 
		throws SecurityException, RemoteException {
		try {
			SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		} catch (SecurityException se) {
			// Allow archive status to be queried by admin user
			SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		}
		// This returns only the latest text written by startArchive, its listener or
		// cancelArchive. It is an empty string before any archive has started.
		return manualArchiveStatus;
	}

	/**
	 * Prepare an external archiving operation 
	 * 
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public void startExternalArchive(String securityKey) 
		throws SecurityException, RemoteException {
		String user = null;
		try {
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		} catch (SecurityException se) {
			// Allow external archive session to be started by admin user
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		}
		logger.info("Remote user " + user + " starting external archive session"); //$NON-NLS-1$
		
		// An external session is refused while any of these tasks runs. The manual-archiving flag
		// set below stays on until endExternalArchive clears it.
		if (RecorderStatusMgr.isArchiving()) {
			throw new RemoteException("Archiving in progress - try again later"); //$NON-NLS-1$
		}
		if (RecorderStatusMgr.isHouseKeeeping()) {
			throw new RemoteException("Housekeeping in progress - try again later"); //$NON-NLS-1$
		}
		if (RecorderStatusMgr.isTranscoding()) {
			throw new RemoteException("Transcoding in progress - try again later"); //$NON-NLS-1$
		}
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			throw new RemoteException("DB rebuild in progress - try again later"); //$NON-NLS-1$
		}
		RecorderStatusMgr.setManualArchiving(true);
	}

	/**
	 * Disable external archiving operation 
	 * 
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public void endExternalArchive(String securityKey) 
		throws SecurityException, RemoteException {
		String user = null;
		try {
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		} catch (SecurityException se) {
			// Allow external archive session to be ended by admin user
			user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		}
		logger.info("Remote user " + user + " ending external archive session"); //$NON-NLS-1$
		
		// This clears the flag unconditionally, even if no session was started.
		RecorderStatusMgr.setManualArchiving(false);
	}

	/**
	 * Start the replicator replicating the central database
	 * 
	 * @return true if replicating started
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public boolean startReplication(String securityKey, boolean syncAfterStart) 
		throws SecurityException, RemoteException {
		// Restrict control of replication to admin users
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " starting replication"); //$NON-NLS-1$
		
		// The status list is reset for each replication command. Any refusal reason is added after
		// the opening line.
		replicatorStatus.clear();
		replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Starting")); //$NON-NLS-1$
		
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isArchiving()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isHouseKeeeping()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isTranscoding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			return false;
		}
		// A recorder that is not running means another maintenance task owns it. Requiring it to
		// be running also means restarting the recorder in the finally block returns it to the
		// state it was in before.
		if (!RecorderStatusMgr.isRecording()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			return false;
		}
		
		// The rebuilding flag is set before the recorder stops. Archive, external archive and the
		// other replication commands check this flag, so they refuse while this work runs.
		RecorderStatusMgr.setDatabaseRebuilding(true);
		RecorderStartMgr.getInstance().stopRecorder();
		
		SyncReplicaListener syncReplicaListener = new SyncReplicaListener();

		try {
			ReplicatorSettings replicatorSettings = EmbeddedDB.getInstance().getReplicatorSettings();
			
			if (!replicatorSettings.isEnabled()) {
				replicatorSettings.setEnabled(true);
				EmbeddedDB.getInstance().setReplicatorSettings(replicatorSettings);
				GenVAuditUtility.logUpdateSettings(user, replicatorSettings.getClass().getSimpleName(), replicatorSettings);
			}
			
			Replicator.getInstance().initialise();
			
			// A sync is attempted only when initialise actually left the replicator replicating.
			if (syncAfterStart && Replicator.getInstance().isReplicating()) {
				replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Syncing")); //$NON-NLS-1$
				Replicator.getInstance().addListener(syncReplicaListener);
				Replicator.getInstance().sync();
			}
		} catch (Throwable t) {
			logger.error("Unexpected", t); //$NON-NLS-1$
		} finally {
			Replicator.getInstance().removeListener(syncReplicaListener);
			RecorderStatusMgr.setDatabaseRebuilding(false);
			RecorderStartMgr.getInstance().startRecorder();
			try {
				// Before the lines are cleared, the final status lines stay visible for three
				// seconds to clients polling getReplicatorStatus.
				Thread.sleep(3000);	
			} catch (InterruptedException e) {
				// Ignore
			}
			replicatorStatus.clear();
		}
		// The return value reflects the replicator state after cleanup, not whether each step
		// succeeded.
		return Replicator.getInstance().isReplicating();
	}

	/**
	 * Stop the replicator replicating the central database
	 * 
	 * @return true if replicating stopped
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public boolean stopReplication(String securityKey, boolean syncBeforeStop, boolean deleteReplicaAfterStop) throws SecurityException,
			RemoteException {
		// Restrict control of replication to admin users
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " stopping replication"); //$NON-NLS-1$
		
		replicatorStatus.clear();
		replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Stopping")); //$NON-NLS-1$
		
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isArchiving()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isHouseKeeeping()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (RecorderStatusMgr.isTranscoding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			return false;
		}
		if (!RecorderStatusMgr.isRecording()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			return false;
		}
		
		RecorderStatusMgr.setDatabaseRebuilding(true);
		RecorderStartMgr.getInstance().stopRecorder();
		
		SyncReplicaListener syncReplicaListener = new SyncReplicaListener();
		
		try {
			ReplicatorSettings replicatorSettings = EmbeddedDB.getInstance().getReplicatorSettings();
			
			// The disabled setting is saved and audited before the replicator shuts down.
			if (replicatorSettings.isEnabled()) {
				replicatorSettings.setEnabled(false);
				EmbeddedDB.getInstance().setReplicatorSettings(replicatorSettings);
				GenVAuditUtility.logUpdateSettings(user, replicatorSettings.getClass().getSimpleName(), replicatorSettings);
			}
			
			// The sync runs before shutdown, while the replicator is still active.
			if (syncBeforeStop) {
				replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Syncing")); //$NON-NLS-1$
				Replicator.getInstance().addListener(syncReplicaListener);
				Replicator.getInstance().sync();	
			}
	
			Replicator.getInstance().shutdown();
			
			if (deleteReplicaAfterStop) {
				replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Deleting_calls")); //$NON-NLS-1$
				// Search results are cleared before the calls are deleted, so no result still
				// points at a removed recording.
				if (SearchControl.getInstance() != null)
					SearchControl.getInstance().clearAllResults();
				try {
					// Remove recorded calls and leftover empty directories
					SystemInfo.getInstance().removeAllCalls(); 
					SystemInfo.getInstance().removeEmptyDirectories(); 
				} catch (SettingsUpdateException e1) {
				}
				replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Updating_DB")); //$NON-NLS-1$
				// The rebuild brings the database in line with what remains on disk. Any failure
				// in it is also ignored.
				try {
					// Rebuild DB to match the removed calls
					SystemDBRebuilder.getInstance().rebuild();
				} catch (Throwable t) {
				}
				// The recording count and disk space are refreshed only after the rebuild, so they
				// reflect the removed calls.
				RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());
				RecorderStatusMgr.refreshDiskSpace();
			}
		} finally {
			Replicator.getInstance().removeListener(syncReplicaListener);
			RecorderStatusMgr.setDatabaseRebuilding(false);
			RecorderStartMgr.getInstance().startRecorder();
			try {
				Thread.sleep(3000);	
			} catch (InterruptedException e) {
				// Ignore
			}
			replicatorStatus.clear();
		}
		// The method returns true when replication is no longer running after cleanup.
		return !Replicator.getInstance().isReplicating();
	}

	/**
	 * Synchronise replica and central database
	 * 
	 * @param securityKey security key currently assigned to caller
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public void syncReplica(String securityKey) 
		throws SecurityException, RemoteException {
		// Restrict control of replication to admin users
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " syncing replica"); //$NON-NLS-1$
		
		replicatorStatus.clear();
		replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Syncing")); //$NON-NLS-1$
		
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Rebuild_in_progress")); //$NON-NLS-1$
			return;
		}
		if (RecorderStatusMgr.isArchiving()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Archiving_in_progress")); //$NON-NLS-1$
			return;
		}
		if (RecorderStatusMgr.isHouseKeeeping()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Housekeeping_in_progress")); //$NON-NLS-1$
			return;
		}
		if (RecorderStatusMgr.isTranscoding()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Transcoding_in_progress")); //$NON-NLS-1$
			return;
		}
		if (!RecorderStatusMgr.isRecording()) {
			replicatorStatus.add(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			logger.error(Messages.getString("ReplicatorMaintenanceDlg.Maintenance_in_progress")); //$NON-NLS-1$
			return;
		}
		
		RecorderStatusMgr.setDatabaseRebuilding(true);
		RecorderStartMgr.getInstance().stopRecorder();
		
		SyncReplicaListener syncReplicaListener = new SyncReplicaListener();
		
		// A sync only, with the same guard checks and the same recorder stop and restart as the
		// other replication commands. Nothing is returned, so the outcome shows only in status and
		// logs.
		try {
			Replicator.getInstance().addListener(syncReplicaListener);
			Replicator.getInstance().sync();
		} finally {
			Replicator.getInstance().removeListener(syncReplicaListener);
			RecorderStatusMgr.setDatabaseRebuilding(false);
			RecorderStartMgr.getInstance().startRecorder();
			try {
				Thread.sleep(3000);	
			} catch (InterruptedException e) {
				// Ignore
			}
			replicatorStatus.clear();
		}
	}
	
	/**
	 * Get current replication status
	 * 
	 * @return status text strings
	 * @throws SecurityException thrown when security check fails
	 * @throws RemoteException generic exception of errors outside of the API call
	 */
	@Override
	public String[] getReplicatorStatus(String securityKey) throws SecurityException, RemoteException {
		// Replication status needs ADMIN, with no USER fallback, matching the replication
		// commands.
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		
		// This returns an array snapshot of the list. It is empty when no replication command is
		// running.
		return replicatorStatus.toArray(new String[0]);
	}

}
