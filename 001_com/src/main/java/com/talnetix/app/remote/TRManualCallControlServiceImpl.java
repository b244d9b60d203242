/*
 * Lets remote clients start and stop recording on a telephony channel by hand over RMI. Both
 * methods authorize the key at USER level, check the channel number against the channel count from
 * EmbeddedDB's channel configuration, then look up that channel's TelephonyProvider and forward
 * the request to it. Provider failures come back as a RemoteException whose cause is the provider
 * exception. A channel without a provider is only logged as a warning, and the call returns
 * normally.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRManualCallControlServiceImpl extends java.rmi.server.UnicastRemoteObject implements TRManualCallControlServiceRI
{
   private static final long serialVersionUID = -737718205465866849L;
   private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");
   
   /**************************************************************************
    * Constructor
    * @throws RemoteException 
    *************************************************************************/
   public TRManualCallControlServiceImpl(int port) throws RemoteException
   {
      // Exports this object on the given port as it is constructed.
      super(port);
   }    
   
   /***************************************************************************
    * {@inheritDoc}
    ***************************************************************************/   
   @Override
   public void startCall(String securityKey, int channelNumber) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Any authorized USER-level key may start recording on any channel that passes the range
      // check.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " initiating manual recording");
      
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();      
            
      // Accepts 0 through the channel count inclusive; with 8 channels, for example, 8 passes and
      // 9 or -1 are rejected with a RemoteException.
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }
                
      logger.info("Manual recording starting on channel " + channelNumber);  
      
      // A null provider means no telephony provider handles this channel; the request is then
      // ignored with a warning instead of failing.
      TelephonyProvider tp = TelephonyProviderManager.getInstance().getProvider(channelNumber);
      
      if(tp != null)
      {
         try
         {
            tp.startCall(channelNumber);
         }
         catch(TelephonyProviderException tpe)
         {
            logger.error("Failed to start call",tpe);
            // The provider exception is attached with initCause to a message-less RemoteException,
            // so the client finds the reason only in the cause.
            RemoteException re = new RemoteException();
            re.initCause(tpe);
            throw re;
         }      
      }
      else
      {
         logger.warn("Ignoring startCall for channel " + channelNumber);
      }
   }   
   
   /***************************************************************************
    * {@inheritDoc}
    ***************************************************************************/      
   @Override
   public void terminateCall(String securityKey, int channelNumber) throws com.talnetix.base.exception.SecurityException, RemoteException
   {
      // Follows the same authorize, range-check, provider lookup and error mapping sequence as
      // startCall, forwarding to terminateCall.
      String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
      
      logger.info("Remote user " + user + " ceasing manual recording");
            
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();            
      
      if(channelNumber < 0 || channelNumber > cc.getChannelCount())
      {
         String error = "Invalid channel number. Available channels: 1 to " + cc.getChannelCount();
         logger.error(error);
         throw new RemoteException(error);
      }            

      TelephonyProvider tp = TelephonyProviderManager.getInstance().getProvider(channelNumber);
      
      if(tp != null)
      {
         try
         {
            tp.terminateCall(channelNumber);
         }
         catch(TelephonyProviderException tpe)
         {
            logger.error("Failed to terminate call",tpe);
            RemoteException re = new RemoteException();
            re.initCause(tpe);
            throw re;
         }      
      }
      else
      {
         logger.warn("Ignoring terminateCall for channel " + channelNumber);         
      }      
   }   
}
