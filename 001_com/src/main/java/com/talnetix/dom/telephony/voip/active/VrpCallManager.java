package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.VrpAddressType;
import com.talnetix.base.settings.VrpFleet;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.TelephonyProviderConstants;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.medpro.VrpStreamMediaProcessor;
import com.talnetix.tech.timer.SafeTimerTask;
import com.dorlatro.debug.HexDumpUtility;
import com.dorlatro.protocol.mpt.Mpt1237Address;
import com.dorlatro.protocol.mpt.Mpt1343Number;
import com.dorlatro.protocol.mpt.Mpt1343NumberFactory;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.vrp.VrpCallType;
import com.dorlatro.protocol.vrp.VrpException;
import com.dorlatro.protocol.vrp.VrpPacket;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives VRP-tagged RTP packets on one service address and maps each VRP call UUID to a
 * recording channel and media processor for the life of the call.
 */
public class VrpCallManager extends CallManager
{
   /**
    * Registers for packets and starts the idle timer, so calls can arrive before the constructor
    * returns.
    */
   public VrpCallManager(ChannelAllocator channelAllocator, MediaProcessorPool medproPool)
   {
      super(channelAllocator, medproPool);
      logger.info("VRP Call Manager starting.");
      callMap = new VrpCallMap();
      shutingDown = false;
      // Get the VRP recording service provider settings
      RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
      VrpServiceSettings vss = rsps.getVrpService();
      traceSignalling = vss.isTraceSignalling();
      // The service ip:udp port
      serviceAddress = new InetSocketAddress(vss.getIpAddress(), vss.getUdpPort());
      voxTimeout = vss.getVoxTimeout();
      addressScheme = vss.getAddressScheme();
      mpt1343NumberFactory = null;
      // The fleet-based number factory is only built for MPT1343; it stays null under any other
      // scheme and is only used in that branch of startCall.
      if (addressScheme == VrpAddressType.MPT1343.getType())
      {
         mpt1343NumberFactory = new Mpt1343NumberFactory();
         Iterator itr = vss.getFleetsList().iterator();
         while (itr.hasNext())
         {
            VrpFleet fleet = (VrpFleet)itr.next();
            mpt1343NumberFactory.addFleet(fleet.getNp(), fleet.getFin(), fleet.getFgn(),
                                          fleet.getUnCnt(), fleet.getGnCnt());
         }
      }
      // Add ourselves as a listener for packets to this service port
      medproPool.getNetworkConnector().addRtpDestinationProcessor(serviceAddress, this);
      timerTask = new VrpCallManagerTimerTask();
      // The first tick comes after one second, then one every TIMER_TICK_PERIOD ms; handleTimeout
      // counts one quiet tick per period.
      RecordingServiceProviderTimer.getInstance().scheduleAtFixedRate(timerTask, 1000, TIMER_TICK_PERIOD);
      logger.info("VRP Call Manager ready. Service address: " + serviceAddress.toString());
   }

   /**
    * The flag is set before deregistering so packets already in flight are dropped rather than
    * starting new calls during cleanup.
    */
   public void shutdown()
   {
      // Stop accepting packets
      shutingDown = true;
      // Remove ourselves from the list of packet destination processors
      medproPool.getNetworkConnector().removeRtpDestinationProcessor(serviceAddress, this);
      // Clean up the call map
      Enumeration e = callMap.keys();
      // Each call's channel and media processor are released before the whole map is cleared.
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         VrpCall vrpCall = callMap.getCall(callId);
         // Calls are not removed one by one here, the whole map is cleared at the end
         endCall(vrpCall);
      }
      callMap.clear();
   }

   /**
    * Only the first call on the given channel is reported, since a channel serves at most one call
    * at a time.
    */
   public void handleCallListenerJoined(CallEventListener monitor, int channelId)
   {
      // A call monitor has joined, perhaps one of its channels matches one which
      // we are currently servicing. Find it and tell the monitor about it.
      Enumeration e = callMap.keys();
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         if (callMap.getCall(callId).getChannelId() == channelId)
         {
            long timeNow = System.currentTimeMillis();
            monitor.handleNewCall(timeNow, channelId);
            return;
         }
      }
   }

   public void handleCallListenerJoined(CallEventListener monitor)
   {
      // A call monitor has joined, so we need to add it to any and all
      // channels we have under our control.
      long timeNow = System.currentTimeMillis();
      Enumeration e = callMap.keys();
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         int channelId = callMap.getCall(callId).getChannelId();
         // A channel id of -1 marks a call without a channel and is not reported.
         if (channelId != -1)
            monitor.handleNewCall(timeNow, channelId);
      }
   }

   public void handleCallListenerLeft(CallEventListener monitor, int channelId)
   {
      // A call monitor has left, perhaps one of its channels matches one which
      // we are currently servicing. Find it and tell the monitor about it.
      Enumeration e = callMap.keys();
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         if (callMap.getCall(callId).getChannelId() == channelId)
         {
            long timeNow = System.currentTimeMillis();
            monitor.handleCallComplete(timeNow, channelId);
            return;
         }
      }
   }

   public void handleCallListenerLeft(CallEventListener monitor)
   {
      // A call monitor has left, so we need to remove it from any and all
      // channels we have under our control.
      long timeNow = System.currentTimeMillis();
      Enumeration e = callMap.keys();
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         int channelId = callMap.getCall(callId).getChannelId();
         if (channelId != -1)
            monitor.handleCallComplete(timeNow, channelId);
      }
   }
   
   /**
    * A packet is dropped unless it is RTP, carries an extension header and parses as VRP; each
    * rejection is logged and nothing else happens.
    */
   public void processPacket(Packet packet)
   {
      if (shutingDown)
         return;
      // All packets received are RTP packets
      RtpPacket rtpPacket = packet.getRtpPacket();
      if (rtpPacket == null)
      {
         logger.error("VRP Call Manager received a non RTP packet\n"+
                                   packet.toString() + "Payload:\n" +
                                   HexDumpUtility.format(packet.getPayload(),0) + "\n");
         return;
      }
      // All packets are VRP packets with a VRP extension header
      byte[] extBytes = rtpPacket.getExtension();
      if (extBytes == null)
      {
         logger.error("VRP Call Manager received RTP packet without extension\n" +
                                   packet.toString());
         return;
      }
      // Try to recognise it as a VRP packet
      VrpPacket vrpPacket = null;
      try
      {
         vrpPacket = new VrpPacket(extBytes);
      }
      catch (VrpException e)
      {
         logger.error("VRP Call Manager cannot parse VRP packet - ignoring it:\n" +
                                   packet.toString(), e);
         return;
      }
      // Look at the call state to decide whether to start or end a call or just
      // a normal payload packet for processing.
      switch (vrpPacket.getCallState())
      {
         case START_OF_CALL:
            if (traceSignalling)
               logger.info("\n" + rtpPacket.toString() + "\n" + vrpPacket.toString());
            VrpCall vrpCall = callMap.getCall(vrpPacket.getUuid());
            if (vrpCall != null)
               break;
            // A null result means no channel or media processor was free, and the call is not
            // recorded.
            vrpCall = startCall(vrpPacket);
            if (vrpCall != null)
               callMap.addCall(vrpCall);
            break;
            
         case END_OF_CALL:
            if (traceSignalling)
               logger.info("\n" + rtpPacket.toString() + "\n" + vrpPacket.toString());
            vrpCall = callMap.getCall(vrpPacket.getUuid());
            if (vrpCall == null)
            {
               logger.warn("VRP Call Manager ignoring end-of-call VRP packet:\n" + rtpPacket.toString() + "\n" +
                                         vrpPacket.toString());
               // An end for an unknown call is ignored, so a repeated end-of-call packet does
               // nothing.
               return;
            }
            endCall(vrpCall);
            callMap.removeCall(vrpPacket.getUuid());
            break;
            
         // A payload for an unknown call starts it, so a lost start packet still gets recorded. If
         // no resources are free, each later payload packet retries the allocation.
         case NO_CHANGE:
            vrpCall = callMap.getCall(vrpPacket.getUuid());
            if (vrpCall == null)
            {
               // We have no record of it, assume we missed it and start the call
               vrpCall = startCall(vrpPacket);
               if (vrpCall == null)
                  return;
               callMap.addCall(vrpCall);
            }
            // Process the packet using the media processor for the call
            vrpCall.getMediaProcessor().processPacket(rtpPacket);
            break;

         default:
            logger.error("Unknown VRP call state: " + vrpPacket.getCallState());
      }
   }

   /**
    * Returns null when resources run out. The channel is given back if no media processor is free,
    * so none leaks.
    */
   private VrpCall startCall(VrpPacket vrpPacket)
   {
      // Allocate a channel for the packet
      int channelId = channelAllocator.getChannel();
      if (channelId == -1)
      {
         logger.warn("VRP Call " + vrpPacket.getUuid() + " will not be recorded, " +
                                   "all recording channels are in use");
         return null;
      }
      // Allocate the media processor for the packet
      VrpStreamMediaProcessor mediaProcessor = (VrpStreamMediaProcessor)medproPool.getMediaProcessor(channelId);
      if (mediaProcessor == null)
      {
         logger.error("VRP Call " + vrpPacket.getUuid() + " will not be recorded, " +
                                     "all media processors are busy");
         channelAllocator.putChannel(channelId);
         return null;
      }
      // Fill out a new VrpCall object
      VrpCall vrpCall = new VrpCall(vrpPacket.getUuid(), channelId, mediaProcessor);
      // Tell all listeners about the new call, use the same timestamp to allow clients
      // to correlate events for the same call.
      long timeNow = System.currentTimeMillis();
      EventListenerRegistrar.getInstance().notifyNewCall(timeNow, channelId);
      // Now tell them about the call type (1001 emergency, 1002 broadcast, 1003 group)
      if (vrpPacket.isEmergencyCall())
         EventListenerRegistrar.getInstance().notifyCallType(timeNow, channelId, TelephonyProviderConstants.EMERGENCY_CALL);
      if (vrpPacket.isBroadcastCall())
         EventListenerRegistrar.getInstance().notifyCallType(timeNow, channelId, TelephonyProviderConstants.BROADCAST_CALL);
      if (vrpPacket.getCallType() == VrpCallType.GROUP)
         EventListenerRegistrar.getInstance().notifyCallType(timeNow, channelId, TelephonyProviderConstants.MULTICAST_CALL);
      // Get the CLIs and translate them
      SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
      String rawFromCli = null;
      String rawToCli = null;
      // Under MPT1327 a CLI is formed as ident-prefix, for example ident 123 with prefix 45 gives
      // "123-45". Under any other scheme both CLIs stay null.
      if (addressScheme == VrpAddressType.MPT1327.getType())
      {
         Mpt1237Address mptAddress = vrpPacket.getCallingAddress().getMpt1237Address();
         rawFromCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix();
         mptAddress = vrpPacket.getCalledAddress().getMpt1237Address();
         rawToCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix();
      }
      else if (addressScheme == VrpAddressType.MPT1343.getType())
      {
         Mpt1343Number mptNumber = null;
         try
         {
            mptNumber = mpt1343NumberFactory.get(vrpPacket.getCallingAddress().getMpt1237Address());
            // A factory miss or a rejected address gives an empty CLI instead of stopping the
            // call.
            rawFromCli = (mptNumber != null ? mptNumber.toString() : "");
         }
         catch (IllegalArgumentException e)
         {
            logger.error("Cannot determine MPT 1343 number", e);            
            rawFromCli = "";
         }
         try
         {
            mptNumber = mpt1343NumberFactory.get(vrpPacket.getCalledAddress().getMpt1237Address());
            rawToCli = (mptNumber != null ? mptNumber.toString() : "");
         }
         catch (IllegalArgumentException e)
         {
            logger.error("Cannot determine MPT 1343 number", e);            
            rawToCli = "";
         }
      }
      String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
      String mapToCli = idMap.getMappedSignallingID(rawToCli);
      // work out whether this is an inbound, outbound, or internal call
      // (1 unknown, 2 inbound, 3 outbound, 4 internal)
      InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
      boolean fromIsOnNet = dialPlan.isInternal(mapFromCli);
      boolean toIsOnNet = dialPlan.isInternal(mapToCli);
      // Both ends on-net gives 4, only the caller gives 3, only the callee gives 2, and neither
      // gives 1.
      int callType = 1;
      if (fromIsOnNet && toIsOnNet)
         callType = 4;
      else if (fromIsOnNet && !toIsOnNet)
         callType = 3;
      else if (!fromIsOnNet && toIsOnNet)
         callType = 2;
      EventListenerRegistrar.getInstance().notifyCLI(timeNow, channelId, rawFromCli, rawToCli,
                                                     mapFromCli, mapToCli, callType);
      // Start up the channel media processor
      mediaProcessor.startProcessing();
      // and return the new VrpCall
      return vrpCall;
   }
   
   /**
    * Does not remove the call from the map; callers do that, or clear the whole map.
    */
   private void endCall(VrpCall vrpCall)
   {
      int channelId = vrpCall.getChannelId();
      // Stop the call
      vrpCall.getMediaProcessor().stopProcessing();
      // Tell all listeners that the call has ended.
      EventListenerRegistrar.getInstance().notifyCallComplete(System.currentTimeMillis(), channelId);
      // Return the channel to the pool
      channelAllocator.putChannel(channelId);
      // Release the channel media processor
      medproPool.releaseMediaProcessor(channelId);
   }
   
   /**
    * Runs once per timer tick. A call ends after voxTimeout consecutive quiet ticks, so a
    * voxTimeout of 5 ends a call after about 5 seconds of silence. Any activity resets the count.
    */
   private void handleTimeout()
   {
      Enumeration e = callMap.keys();
      while(e.hasMoreElements())
      {
         UUID callId = (UUID)e.nextElement();
         VrpCall vrpCall = callMap.getCall(callId);
         if (vrpCall.getMediaProcessor().isQuiet())
         {
            vrpCall.setQuietPeriod(vrpCall.getQuietPeriod()+1);               
            if (vrpCall.getQuietPeriod() >= voxTimeout)
            {
               // Timed out, call has finished
               if (logger.isDebugEnabled())
                  logger.debug("VRP Call " + vrpCall.getCallId() +
                               " ending recording, no RTP packets for " +
                               (vrpCall.getQuietPeriod()*1000) + "ms");
               endCall(vrpCall);
               // Removing through the map while enumerating its keys is tolerated, because
               // Hashtable key enumerations are not fail-fast.
               callMap.removeCall(callId);
            }
         }
         else
         {
            // If the medpro is active reset the quiet period count
            vrpCall.setQuietPeriod(0);
         }
      }
   }

   private class VrpCallManagerTimerTask extends SafeTimerTask
   {
      public VrpCallManagerTimerTask()
      {
         super("VRP Call Manager Timer Task");
      }
      
      public void run()
      {
         handleTimeout();
      }
   }

   private final long TIMER_TICK_PERIOD = 1000;
   private VrpCallMap callMap;
   // Timers to keep periods of recording channel idleness down
   private SafeTimerTask timerTask;
   private InetSocketAddress serviceAddress;
   private boolean traceSignalling;
   private int voxTimeout;
   private int addressScheme;
   private Mpt1343NumberFactory mpt1343NumberFactory;
   private boolean shutingDown;
   private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
