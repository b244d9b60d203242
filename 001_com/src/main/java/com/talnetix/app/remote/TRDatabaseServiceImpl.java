/*
 * Exposes the recorder's recording database to remote clients over RMI. Each remote method first
 * authorizes the caller's security key through SecurityMgr at USER or ADMIN level and logs the
 * returned user name. It then checks the RecorderStatusMgr activity flags and delegates to the
 * RecordingService singleton. Reads are refused only while the database is rebuilding, while
 * updates are also refused during housekeeping or archiving. A rebuild stops the recorder, runs
 * SystemDBRebuilder with a listener that writes progress into a shared status string polled by
 * getRebuildStatus, then refreshes the statistics and restarts the recorder. ServiceException
 * failures reach the client as RemoteException carrying the cause's message.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.services.RecordingService;
import com.talnetix.app.services.ServiceException;
import com.talnetix.base.db.DBRebuilderListener;
import com.talnetix.base.db.SystemDBRebuilder;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;

import java.rmi.RemoteException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constructing an instance exports it through UnicastRemoteObject, so the object can take remote
 * calls as soon as the constructor returns.
 */
public class TRDatabaseServiceImpl extends java.rmi.server.UnicastRemoteObject implements TRDatabaseServiceRI
{      
   private static final long serialVersionUID = -6288006416385498022L;  
   private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");
   /**
    * Written by the rebuild listener and returned by getRebuildStatus; it is empty at the start
    * and end of a rebuild and holds "current/total" in between, e.g. "250/1000" after 250 of 1000
    * records.
    */
   private String rebuildStatus = "";
   
   /**
    * Guard for read-only calls: only a running rebuild blocks them, reported as DbBusyException
    * with the reason text "Rebuilding".
    */
   private void checkIfBusyForRead() throws DbBusyException
   {
      if(RecorderStatusMgr.isDatabaseRebuilding())
      {
         throw new DbBusyException("Rebuilding",1);         
      }                    
   }
   
   /**
    * Guard for calls that change data. The read check runs first, so a rebuild is reported ahead
    * of housekeeping, and housekeeping ahead of archiving; the first active condition decides the
    * exception. Transcoding is not consulted here.
    */
   private void checkIfBusyForUpdate() throws DbBusyException
   {
      checkIfBusyForRead();
      
      if(RecorderStatusMgr.isHouseKeeeping())
      {
         throw new DbBusyException("Housekeeping",3);         
      }
      if(RecorderStatusMgr.isArchiving())
      {
         throw new DbBusyException("Archiving",0);         
      }      
   }
      
   /**************************************************************************
    * Constructor
    * @throws RemoteException 
    *************************************************************************/
   public TRDatabaseServiceImpl(int port) throws RemoteException
   {
      // Exports this object on the given port; a failed export surfaces as the RemoteException
      // declared by the constructor.
      super(port);
   }    
   
   /**
    * Runs the whole rebuild on the calling RMI thread, so the remote call returns only after the
    * rebuild has finished or failed; clients follow progress by calling getRebuildStatus from
    * another thread.
    */
   @Override
   public void rebuildDatabase(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
      
      logger.info("Remote user " + user + " rebuilding database");
      
      // A request made while a rebuild is already running returns at once without error and leaves
      // that rebuild to finish.
      if(RecorderStatusMgr.isDatabaseRebuilding())
         return;
      
      // Archiving, housekeeping and transcoding each refuse the rebuild with a RemoteException
      // that tells the client to retry, rather than the DbBusyException used by the other methods.
      if(RecorderStatusMgr.isArchiving())
         throw new RemoteException("Archiving in progress - try again later");
      if(RecorderStatusMgr.isHouseKeeeping())
         throw new RemoteException("Housekeeping in progress - try again later");
      if(RecorderStatusMgr.isTranscoding())
         throw new RemoteException("Transcoding in progress - try again later");
         
      // Setting the flag before stopping the recorder makes the read and update guards reject
      // other remote database calls for the whole rebuild.
      RecorderStatusMgr.setDatabaseRebuilding(true);      
      RecorderStartMgr.getInstance().stopRecorder();  
       
      // Progress callback that only rewrites rebuildStatus, which is the single channel through
      // which rebuild progress reaches remote clients.
      DBRebuilderListener rebuildListener = new DBRebuilderListener()
      {
         @Override
         public void rebuildStarted()
         {
            rebuildStatus = "";
         }

         @Override
         public void rebuildProgress(int current, int total)
         {
            rebuildStatus = Integer.toString(current) + "/" + Integer.toString(total);
         }

         @Override
         public void rebuildCompleted(boolean isSuccess)
         {
            rebuildStatus = "";
         }         
      };
      
      // The listener is attached only for the duration of this rebuild and detached after rebuild
      // returns or throws.
      SystemDBRebuilder.getInstance().addListener(rebuildListener);
      
      // Any Throwable from the rebuild, Errors included, is only logged, so the steps below still
      // run: the listener is removed, the statistics are refreshed, the flag is cleared and the
      // recorder is restarted. The caller receives no exception for a failed rebuild.
      try
      {
         SystemDBRebuilder.getInstance().rebuild();
      }
      catch(Throwable t)
      {
         logger.error("Unexpected",t);
      }

      SystemDBRebuilder.getInstance().removeListener(rebuildListener);
      
      // Refresh stats and status            
      RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());        
      // The recording count and free disk space are recomputed because the rebuild can change
      // both.
      RecorderStatusMgr.refreshDiskSpace();      
      
      // Clearing the flag reopens the database to guarded calls before recording resumes.
      RecorderStatusMgr.setDatabaseRebuilding(false);      
      RecorderStartMgr.getInstance().startRecorder();      
   }

   /**************************************************************************
    * Obtains current status of database rebuild.
    * @param securityKey The security key of the user. If the key represents
    *                    an invalid or expired token, no action will be taken.
    * @return The current status <Integer>/<TotalRecordsToBeProcessed>; otherwise an
    *         empty string if no rebuild is in progress.
    * @exception com.talnetix.base.exception.SecurityException if a security related problem occurred
    * @exception java.rmi.RemoteException if a communication-related exception occurred
    *************************************************************************/
   @Override
   public String getRebuildStatus(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      // The authorization call is the only check; its user name is not used or logged, and the
      // status string is returned as it stands.
      SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);

      return rebuildStatus;
   }   
   
   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/
   @Override
   public SearchRangeResult getSearchRangeResult(String securityKey, SearchCriteria criteria) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Authorization runs before the busy check, so an invalid key is reported even during a
      // rebuild, and the busy check runs before the null check, so a null request during a rebuild
      // gets DbBusyException.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " initiating search");
      
      checkIfBusyForRead();                  
      
      if(criteria==null)
      {
         String error = "Request does not specify search criteria";
         logger.error(error);
         throw new RemoteException(error);         
      }
      
      logger.info(criteria.toString());
      
      // The range result is computed entirely by RecordingService from the given criteria.
      return RecordingService.getInstance().getSearchRangeResult(criteria);      
   }

   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/      
   @Override
   public List getMatchingRecordings(String securityKey, SearchCriteria criteria) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Same order of authorization, busy check and null check as getSearchRangeResult; the
      // matching recordings come from RecordingService.find.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " initiating search");
      
      checkIfBusyForRead();            
      
      if(criteria==null)
      {
         String error = "Request does not specify search criteria";
         logger.error(error);
         throw new RemoteException(error);         
      }
      
      logger.info(criteria.toString());
      
      return RecordingService.getInstance().find(criteria);
   }

   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/      
   @Override
   public Recording getOldestRecording(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // The user is logged as having obtained the recording before the busy check, so the message
      // also appears for calls that are then refused.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained oldest recording in the database");
      
      checkIfBusyForRead();            
      
      return RecordingService.getInstance().findOldest();
   }

   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/      
   @Override
   public Recording getYoungestRecording(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Same sequence as getOldestRecording, delegating to findYoungest instead.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained youngest recording in the database");      
      
      checkIfBusyForRead();            
      
      return RecordingService.getInstance().findYoungest();
   }

   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/      
   @Override
   public List getDateExtensionCriteria(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Returns RecordingService's extension-by-date listing after the read guard.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained list of all known extensions by date");                  
      
      checkIfBusyForRead();            
      
      return RecordingService.getInstance().getExtensionByDate();
   }

   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/      
   @Override
   public List getExtensionDateCriteria(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Mirror of getDateExtensionCriteria, returning RecordingService's date-by-extension
      // listing.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained list of all known dates by extension");                        
      
      checkIfBusyForRead();            
      
      return RecordingService.getInstance().getDateByExtension();
   }
   
   /***************************************************************************
    * {@inheritDoc}
    * 
    ***************************************************************************/            
   @Override
   public void addNote(String securityKey, Recording rec) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Adding a note is treated as an update, so it uses the stricter guard and is refused during
      // housekeeping and archiving as well as during a rebuild.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " adding note");            
      
      checkIfBusyForUpdate();         
      
      if(rec==null)
      {
         String error = "Request does not specify recording and note";
         logger.error(error);
         throw new RemoteException(error);      
      }
      
      // A null or empty note is normalized to the empty string, so setNotes always gets a non-null
      // value, and an empty value clears the recording's notes.
      if(rec.getNotes() == null || "".compareTo(rec.getNotes())==0)
      {
         logger.info("Clearing notes for recording with ID=" + rec.getDbKey());                           
         rec.setNotes("");
      }
      else
      {
         logger.info("Attaching note to recording with ID=" + rec.getDbKey());            
         // The note is logged between markers so leading or trailing spaces are visible in the
         // log.
         logger.info("->|" + rec.getNotes() + "|<-");               
      }
      
      try
      {
         RecordingService.getInstance().setNotes(rec);         
      }
      catch(ServiceException e)
      {
         String error = "Database problem. See cause.";
         logger.error(error,e);
         // The client sees the cause's message when the ServiceException has a cause, otherwise
         // the generic text; the ServiceException itself is not attached to the RemoteException.
         throw new RemoteException(e.getCause()==null?error:e.getCause().getMessage());
      }                                            
   }   
   
   @Override
   public List getResultList(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException  
   {
      // Executes caller-supplied JPQL text, which is why this method and the other query methods
      // require ADMIN level rather than USER.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
      
      logger.info("Remote user " + user + " executing DB query:\n"+jpql);

      checkIfBusyForRead();                        

      try
      {
         return RecordingService.getInstance().getResultList(jpql);
      }
      catch(ServiceException e)
      {
         String error = "Database problem. See cause.";
         logger.error(error,e);
         throw new RemoteException(e.getCause()==null?error:e.getCause().getMessage());
      }      
   }

   @Override
   public List getResultList(String securityKey, long startRow, int pageSize, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException  
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
      
      // startRow and pageSize are passed to RecordingService unchanged; no bounds are checked
      // here.
      logger.info("Remote user " + user + " executing DB query with startRow=" + startRow + " and pageSize=" + pageSize + ":\n" +jpql);

      checkIfBusyForRead();                        

      try
      {
         return RecordingService.getInstance().getResultList(startRow, pageSize, jpql);
      }
      catch(ServiceException e)
      {
         String error = "Database problem. See cause.";
         logger.error(error,e);
         throw new RemoteException(e.getCause()==null?error:e.getCause().getMessage());
      }      
   }

   @Override
   public Object getSingleResult(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException  
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
      
      logger.info("Remote user " + user + " executing DB query:\n"+jpql);

      checkIfBusyForRead();                        

      try
      {
         // Returns whatever single object RecordingService produces for the query, with the same
         // error mapping as getResultList.
         return RecordingService.getInstance().getSingleResult(jpql);
      }
      catch(ServiceException e)
      {
         String error = "Database problem. See cause.";
         logger.error(error,e);
         throw new RemoteException(e.getCause()==null?error:e.getCause().getMessage());
      }      

   }

   @Override
   public int executeUpdate(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException  
   {
      // The update path requires ADMIN level and uses the update guard, so it is refused during
      // rebuild, housekeeping or archiving.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
      
      logger.info("Remote user " + user + " executing DB update:\n"+jpql);
            
      checkIfBusyForUpdate();      
      
      // Initialized so the value is defined for the finally block's path; on failure the exception
      // is rethrown and this count is never returned.
      int updateCnt = 0;
      
      try
      {
         updateCnt = RecordingService.getInstance().executeUpdate(jpql);
      }
      catch(ServiceException e)
      {
         String error = "Database problem. See cause.";
         logger.error(error,e);
         throw new RemoteException(e.getCause()==null?error:e.getCause().getMessage());
      }
      finally
      {
         // Refresh stats and status            
         RecorderStatusMgr.setNumberOfRecordings(RecordingService.getInstance().getCountOfAll());        
         RecorderStatusMgr.refreshDiskSpace();                                                      
      }
            
      // Logged only after a successful update, with the number of affected records reported by
      // RecordingService.
      logger.info("Remote user " + user + " affected " + updateCnt + " records with DB update:\n"+jpql);      
      
      return updateCnt;      
   }
}
