/*
 * Serves live monitoring of recordings in progress over RMI. It lists the Recorder's current calls
 * sorted with RecordingReverseTimeComparator and picks the first or last entry of that order. It
 * starts and stops streaming a channel to a client socket through MonitorClientManager, and
 * attaches notes or tag and lock flags to a channel's current recording. Every method authorizes
 * the key at USER level first, and channel-based methods then check the number against
 * EmbeddedDB's channel count. The batch methods call the single-channel method for each array
 * entry.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.recordings.RecordingReverseTimeComparator;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.recorder.Recorder;

import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*************************************************************************************************
 * Provides server side interface for run-time monitoring of recordings in progress.
 * 
 *************************************************************************************************/
public class TRMonitorServiceImpl extends java.rmi.server.UnicastRemoteObject implements TRMonitorServiceRI
{      
   private static final long serialVersionUID = 2898092109404561806L;  
   private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");
   
   /**************************************************************************
    * Constructor
    * @throws RemoteException 
    *************************************************************************/
   public TRMonitorServiceImpl(int port) throws RemoteException
   {
      // Exports this object on the given port as it is constructed.
      super(port);
   }    
   
   /**************************************************************************
    * {@inheritDoc}
    *************************************************************************/   
   @Override
   @SuppressWarnings("rawtypes")
   public List getActiveRecordings(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException   
   {
      SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      // The list returned by getCurrentCalls is sorted in place and then sent to the client;
      // sorting is skipped when it is empty.
      List recordingsList = Recorder.getInstance().getCurrentCalls();
            
      if(recordingsList.size() > 0)
      {
         Collections.sort(recordingsList, new RecordingReverseTimeComparator());      
      }
      
      return recordingsList;
   }

   /**************************************************************************
    * {@inheritDoc}
    *************************************************************************/      
   @Override
   @SuppressWarnings("rawtypes")
   public Recording getYoungestActiveRecording(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained youngest active recording");      
            
      List recordingsList = Recorder.getInstance().getCurrentCalls();
            
      if(recordingsList.size() > 0)
      {
         Collections.sort(recordingsList, new RecordingReverseTimeComparator());      
      }
        
      // Takes the first element of the sorted order, or returns null when no call is in progress.
      return recordingsList.size()==0?null:(Recording)recordingsList.get(0);
   }

   /**************************************************************************
    * {@inheritDoc}
    *************************************************************************/         
   @Override
   @SuppressWarnings("rawtypes")
   public Recording getOldestActiveRecording(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " obtained oldest active recording");            
            
      List recordingsList = Recorder.getInstance().getCurrentCalls();
            
      if(recordingsList.size() > 0)
      {
         Collections.sort(recordingsList, new RecordingReverseTimeComparator());      
      }
      
      // Takes the last element of the same sorted order, so with a single active call this and
      // getYoungestActiveRecording return the same recording.
      return recordingsList.size()==0?null:(Recording)recordingsList.get(recordingsList.size()-1);      
   }

   /**************************************************************************
    * {@inheritDoc}
    *************************************************************************/   
   @Override
   public void startRemoteMonitor(String securityKey, int channelNumber, InetSocketAddress socketAddress) throws TooManySessionsException, MonitoringDisabledException, com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " initiating monitoring");
      
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();      
            
      // Accepts 0 through the channel count inclusive; anything outside gives a RemoteException
      // before the socket address is looked at.
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }
      
      if(socketAddress==null)
      {
         String error = "Request does not specify remote socket address";
         logger.error(error);
         throw new RemoteException(error);                  
      }
                
      logger.info("Will stream recordings on channel " + channelNumber + " to " + socketAddress.toString());      
      // The socket address is reduced to its host IP text and port, and a false result from
      // MonitorClientManager becomes a RemoteException naming the channel and target.
      if(!MonitorClientManager.getInstance().startRemoteMonitor(channelNumber, socketAddress.getAddress().getHostAddress(), socketAddress.getPort()))
      {
         String error = "Unable to stream recordings on channel " + channelNumber + " to " + socketAddress.toString();
         logger.error(error);
         throw new RemoteException(error);
      }
   }

   /**************************************************************************
    * {@inheritDoc}
    *************************************************************************/      
   @Override
   public void stopRemoteMonitor(String securityKey, int channelNumber, InetSocketAddress socketAddress) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " ceasing monitoring");
            
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();            
      
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }      
      
      // The same null check as startRemoteMonitor, since the host and port are needed to identify
      // which stream to stop.
      if(socketAddress==null)
      {
         String error = "Request does not specify remote socket address";
         logger.error(error);
         throw new RemoteException(error);                  
      }
      
      logger.info("No longer streaming recordings on channel " + channelNumber + " to " + socketAddress.toString());
      // Stopping is handed to MonitorClientManager with the same host text and port form used when
      // starting, and nothing is reported back to the client here.
      MonitorClientManager.getInstance().stopRemoteMonitor(channelNumber, socketAddress.getAddress().getHostAddress(), socketAddress.getPort());            
   }
   
   @Override
   public void annotateRecording(String securityKey, int channelNumber, String note) throws com.talnetix.base.exception.SecurityException, RemoteException   
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " annotating");
      
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();      
            
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }
      
      // Null and empty notes are only logged as clearing; the note is passed to Recorder
      // unchanged, null included, unlike addNote in the database service, which turns null into an
      // empty string.
      if(note == null || "".compareTo(note)==0)
      {
         logger.info("Clearing notes for recording in progress on channel " + channelNumber);      
      }
      else
      {
         logger.info("Attaching note to recording in progress on channel " + channelNumber);            
         logger.info("->|" + note + "|<-");                              
      }
      
      // The note is applied to whatever recording is currently in progress on the channel, as
      // handled by Recorder.annotate.
      Recorder.getInstance().annotate(channelNumber, note);            
   }

   @Override
   public void annotateRecordings(String securityKey, int[] channelNumbers, String note) throws com.talnetix.base.exception.SecurityException, RemoteException   
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
            
      logger.info("Remote user " + user + " annotating a set of recordings");
      
      // A null array is rejected, while an empty array passes and annotates nothing.
      if(channelNumbers==null)
      {
         String error = "Request does not specify channel numbers";
         logger.error(error);
         throw new RemoteException(error);         
      }     
      
      // Each channel goes through annotateRecording, so the key is authorized again for every
      // entry. The first invalid channel throws, leaving earlier channels annotated and later ones
      // untouched.
      for(int idx = 0; idx < channelNumbers.length; idx++)
      {
         int channelNo = channelNumbers[idx];
         annotateRecording(securityKey,channelNo,note);
      }
   }

   @Override
   public void flagRecording(String securityKey, int channelNumber, boolean isTag, boolean isLock) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " flagging recording in progress on channel " + channelNumber + ": tag=" + isTag + ", lock=" + isLock);
      
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();      
            
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }
      
      // Both flags are forwarded as given; this method does not turn off a flag that is not set
      // here.
      Recorder.getInstance().flag(channelNumber,isTag,isLock);
   }    
   
   @Override
   public void flagRecordings(String securityKey, int[] channelNumbers, boolean isTag, boolean isLock) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " falgging a set of recordings");
      
      // A null array is rejected, while an empty array passes and flags nothing.
      if(channelNumbers==null)
      {
         String error = "Request does not specify channel numbers";
         logger.error(error);
         throw new RemoteException(error);         
      }     
      
      // Each entry goes through flagRecording with the same flags. As in annotateRecordings, an
      // invalid channel stops the loop after earlier channels have already been flagged.
      for(int idx = 0; idx < channelNumbers.length; idx++)
      {
         int channelNo = channelNumbers[idx];
         flagRecording(securityKey,channelNo,isTag,isLock);
      }
   }   
}
