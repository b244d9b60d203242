package com.talnetix.dom.archiver;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates the archive process to the the specified device
 * {@link ArchiveDevice}
 */
public class Archiver 
{
	/**
	 * Lazily created without synchronisation; concurrent first calls could create two instances.
	 */
	public static Archiver getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new Archiver();
		}
		return sInstance;
	}
	
	/**
	 * Perform a automatic archive operation.
	 * @param device the target device to which the archive will be written  
	 * @param listener this will be notified on the success or failure of the 
	 * archive process
  	 */
	public boolean autoArchive (ArchiveDeviceType device, ArchiveListener listener)
	{
		// Auto archive always targets unarchived calls, marks them and never deletes.
		NotificationUtility.broadcast (NotificationDB.START_ARCHIVE);
		
		ArchiveOptions options = new ArchiveOptions (ArchiveCallsType.UNARCHIVED_CALLS, 
									  				 device, 
									  				 false, 
									  				 true, 
									  				 null);
		
		boolean result = archiveCallsNow (listener, options, false);
		
		NotificationUtility.broadcast (NotificationDB.STOP_ARCHIVE);
		
		return result;
	}
	
	/**
	 * Perform a archive operation specified by the <i>ArchiveOptions</i> object
	 * 
	 * @param options the result of the archive (deleted, marked as 
	 * arcived etc) is determined by,
	 * 		 -#isMarkCalls()
	 * 		 -#isDeleteCalls()
	 * @param listener this will be notified on the success or failure of the 
	 * archive process
	 */
	public boolean archiveCallsNow (ArchiveOptions options, ArchiveListener listener)
	{		
		NotificationUtility.broadcast (NotificationDB.START_ARCHIVE);

		boolean result = archiveCallsNow (listener, options, true);
		
        // After a deleting archive, the recording count and disk space status are refreshed
        // because recordings were removed.
        if (options.isDeleteCalls ())
        {
        	RecorderStatusMgr.setNumberOfRecordings (RecordingService.getInstance ().getCountOfAll ());
			
        	RecorderStatusMgr.refreshDiskSpace ();
        }		
		
		NotificationUtility.broadcast (NotificationDB.STOP_ARCHIVE);
		
		return result;
	}
	
	private boolean archiveCallsNow (ArchiveListener listener, ArchiveOptions options, boolean manualArchive)
	{		
		// Normalises the type through lookup so the comparison below is by numeric type.
		ArchiveCallsType callType = ArchiveCallsType.lookup (options.getArchiveType ().getType ());
		
		if (callType.getType () == ArchiveCallsType.FOUND_CALLS.getType () &&
				options.getSearchCriteria () == null)
		{
			if (listener != null)
				listener.archiveFailed (Messages.getString ("Archiver.Cannot_Archive_Found_calls_until_search_is_performed_1")); //$NON-NLS-1$
			
			logger.info (Messages.getString ("Archiver.Cannot_Archive_Found_calls_until_search_is_performed_2")); //$NON-NLS-1$
			
			// Report failure and exit
			
			return false;
		}
		
		// Log archive parameters
		
		if (logger.isDebugEnabled ()) 
		{
			if (manualArchive)
				logger.info ("Start Manual Archive " + callType.toString ());
			else
				logger.info ("Start Auto Archive " + callType.toString ());
			
			if (options.isDeleteCalls ())
				logger.info ("Delete archived calls when done");
		}					
		
		// Refuse if another archive is already in progress
		
		if (RecorderStatusMgr.isArchiving ())
		{
			if (listener != null)
				listener.archiveFailed (Messages.getString ("Archiver.Cannot_Archive,_as_another_archive_already_in_progress_2")); //$NON-NLS-1$
			
			logger.info ("Cannot Archive, as another archive already in progress");
			
			// Report failure and exit
			
			return false;
		}
		
		// One EntityManager is used for the whole archive and closed in the finally block.
		EntityManager em = SystemDB.getInstance ().createEntityManager (true);
		
		if (em == null)
		{
			logger.error ("Archiver cannot access DB");
			return false;
		}
		
		RecordingMetaDataDAO rmdDao = new RecordingMetaDataDAO (em);
		
		// The archiving flag is set only after the DB check, so an early return never leaves it
		// set.
		if (manualArchive)
			RecorderStatusMgr.setManualArchiving (true);
		else
			RecorderStatusMgr.setAutoArchiving (true);
		
		boolean isSuccess = true;
		
		try
		{				
			// Only CD failures are reported to the listener here; network share and USB errors
			// reach only the log.
			if (options.getDeviceType ().getType () == ArchiveDeviceType.CD.getType ())
			{   
				if (logger.isDebugEnabled ())
					logger.debug ("Archiving to disc");
				
				// The drawer is unlocked beforehand only when no user is logged in, and again
				// after a successful write.
				if (! RecorderStatusMgr.isUserLoggedIn ())
					SystemInfo.getInstance().unlockCDDraw ();
				
				try
				{	
					archiveDevice = new MediaArchiver (options, listener, rmdDao, manualArchive);				
					
					archiveDevice.archiveCalls ();
					
					SystemInfo.getInstance().unlockCDDraw ();			
				} 
				catch (Throwable t)
				{
					logger.error ("Cannot archive to disc", t);
					
					if (listener != null)
						listener.archiveFailed (Messages.getString ("Archiver.Cannot_Write_CD_Please_try_with_different_CD_4"));
					
					isSuccess = false;
				}
			}
			else
				if (options.getDeviceType ().getType () == ArchiveDeviceType.NETWORK_SHARE.getType ())
				{
					if (logger.isDebugEnabled ())
						logger.debug ("Archiving to network share");

					archiveDevice = new NetworkArchiver (options, listener, rmdDao, manualArchive);
					archiveDevice.archiveCalls ();			
				}
				else
					if (options.getDeviceType ().getType () == ArchiveDeviceType.USB.getType ())
					{
						if (logger.isDebugEnabled ())
							logger.debug ("Archiving to USB");
						
						archiveDevice = new UsbArchiver (options, listener, rmdDao, manualArchive);
						archiveDevice.archiveCalls ();				
					}
		}
		catch (Throwable t)
		{
			logger.error ("Unexpected", t); //$NON-NLS-1$
			
			// Report failure and exit
			
			isSuccess = false;
		}	
		finally 
		{
			em.close ();
		}
		
		// Unlock archiving state !
		
        if (manualArchive)
            RecorderStatusMgr.setManualArchiving (false);
        else
            RecorderStatusMgr.setAutoArchiving (false);
		
		return isSuccess;
	}
	
	/**
	 * Cancels the device of the last archive started, which may already have finished.
	 */
	public void cancel ()
	{
		if (archiveDevice != null)
			archiveDevice.cancelArchive ();
	}

	private Archiver()
	{
		// For now do nothing
	}
	
	private ArchiveDevice archiveDevice = null;

	private static Logger logger = LoggerFactory.getLogger ("com.talnetix.dom.archiver"); //$NON-NLS-1$
	private static Archiver sInstance;		  
}
