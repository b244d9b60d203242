package com.talnetix.dom.telephony.dsp;

import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for taking data from the TriggerPackets, CliPackets
 * and DtmfPackets and turning them into calls and the call's details.
 * 
 * Most of the attributes in this class hold information about currently active
 * calls and are indexed by DSP channel index. Thus most of the methods
 * take DSP channel index numbers. When accessing the attributes the relationship
 * between the DSP channel index numbers and the call processor channel IDs should be
 * translated. That can be done using the methods getChannelId and
 * getChannelCnt.
 * 
 */
class DspCallManager
{  
  /**
   * Maps the DSP channels to the consecutive channel IDs startChannel to
   * endChannel, replacing any previous instance.
   * 
   * @param startChannel
   *                the first channel ID in the mapping
   * @param endChannel
   *                the last channel ID in the mapping
   */
  public DspCallManager(int startChannel, int endChannel)
  {
    logger.info("DSP Call Manger starting.");
    
    // Only one manager is reachable through getInstance. Building a new one shuts the old one down
    // first, which ends and reports its active calls before this instance replaces it.
    if (sInstance != null) {
      sInstance.shutdown();
      sInstance = null;
    }
    sInstance = this;
    
    this.startChannel = startChannel;
    this.endChannel   = endChannel;
    
    //
    // Create the state info arrays
    //
    int i;
    
    // Each array holds getChannelCnt() entries, one per DSP channel index, so index 0 is channel
    // ID startChannel. For example, channels 5 to 8 give four entries, and index 2 is channel 7.
    activeCallFlags = new boolean[getChannelCnt()];
    for (i = 0; i < activeCallFlags.length; i += 1)
      activeCallFlags[i] = false;
    
    ringDetectFlags = new boolean[getChannelCnt()];
    for (i = 0; i < ringDetectFlags.length; i += 1)
      ringDetectFlags[i] = false;
    
    fromCliCache = new String[getChannelCnt()];
    for (i = 0; i < fromCliCache.length; i += 1)
      fromCliCache[i] = null;
 
    toCliCache = new String[getChannelCnt()];
    for (i = 0; i < toCliCache.length; i += 1)
      toCliCache[i] = null;

    // A call type of 1 means unknown. Every idle channel must go back to 1, because the trigger
    // and DTMF handlers only reclassify a call from that value.
    callType = new int[getChannelCnt()];
    for (i = 0; i < callType.length; i += 1)
      callType[i] = 1;
    
    logger.info("DSP Call Manger is ready.");  
  }
  
  public static DspCallManager getInstance() { return sInstance; }
  
  public void shutdown()
  {
    int i;
    logger.info("DSP Call Manager shutdown started.");
    
    //
    // Shutdown any active calls
    //
    for (i = 0; i < getChannelCnt(); i += 1)
    {
      // Only channels with an active call hold a media processor, so only those are stopped,
      // released and reported as complete.
      if (activeCallFlags[i] == true)
      {
        // Shutdown media processing on this channel
        int channelId = getChannelId(i);
        MediaProcessor medpro = MediaProcessorPool.getInstance().
                                  getMediaProcessor(channelId);
        medpro.stopProcessing();
        MediaProcessorPool.getInstance().releaseMediaProcessor(channelId);
       
        // Signal the call complete
        long timeNow = System.currentTimeMillis();
        EventListenerRegistrar.getInstance().notifyCallComplete(timeNow, 
                                                                  channelId);
      }
    }
    
    //
    // Clear the state info arrays
    //
    for (i = 0; i < activeCallFlags.length; i += 1)
      activeCallFlags[i] = false;
    
    for (i = 0; i < ringDetectFlags.length; i += 1)
      ringDetectFlags[i] = false;
    
    for (i = 0; i < fromCliCache.length; i += 1)
      fromCliCache[i] = null;
 
    for (i = 0; i < toCliCache.length; i += 1)
      toCliCache[i] = null;

    for (i = 0; i < callType.length; i += 1)
      callType[i] = 1;
       
    logger.info("DSP Call Manager shutdown completed.");
  }
  
  /**
   * Sends the details of an active call on the channel to a newly joined
   * listener.
   */
  public void handleCallListenerJoined(CallEventListener monitor, int channelId)
  {
    int chanIdx = getChannelIdx(channelId);
    // -1 means the channel ID lies outside this manager's range, so nothing is sent for it.
    if (chanIdx != -1 && activeCallFlags[chanIdx] == true)
    {
      
      long timeNow = System.currentTimeMillis();

      // Send the handleNewCall() call back
      monitor.handleNewCall(timeNow, channelId);
      
      // Set the "to" and "from" strings for the call control listener
      ChannelConfiguration cc = EmbeddedDB.getInstance().
                                   getChannelConfiguration();
      AnalogChannelSettings cs = (AnalogChannelSettings) cc.
                                   getChannelSettings(channelId);
      String extension = cs.getExtension();
      // Listeners always get a non-null extension; an unset one becomes an empty string.
      if (extension == null)
        extension = new String("");
      
      SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
      
      // The argument order is from raw, to raw, from mapped, to mapped. An IN call reports the
      // cached CLI as the caller, an OUT call reports the dialled digits as the callee, and an
      // unknown call uses the extension on both sides.
      switch (callType[chanIdx])
      {
        case 1: // unknown
          monitor.handleCLI(timeNow,
              channelId, extension, extension, extension, extension, callType[chanIdx]);
          break;
        case 2: // in
            String rawFromCli = fromCliCache[chanIdx];
            if (rawFromCli == null)
              rawFromCli = "";
            String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
            monitor.handleCLI(timeNow,
                channelId, rawFromCli, extension, mapFromCli, extension, callType[chanIdx]);  
            break;
        case 3: // out
            String rawToCli = toCliCache[chanIdx];
            if (rawToCli == null)
              rawToCli = "";
            String mapToCli = idMap.getMappedSignallingID(rawToCli);
            monitor.handleCLI(timeNow,
                channelId, extension, rawToCli, extension, mapToCli , callType[chanIdx]);  
            break;
        case 4: // internal
          // Nothing in this class sets type 4, so it is only logged here.
          logger.error("Unexpected call class: INTERNAL");
          break;
      }   
    } 
  }

  /**
   * Fire the callback for all of the channelIds.
   */
  public void handleCallListenerJoined(CallEventListener monitor)
  {
    for (int i = 0; i < getChannelCnt(); i += 1)
      handleCallListenerJoined(monitor, getChannelId(i));
  }
  
  public void handleCallListenerLeft(CallEventListener monitor, int channelId)
  {
    int chanIdx = getChannelIdx(channelId);
    if (chanIdx != -1 && activeCallFlags[chanIdx] == true)
    {
      long timeNow = System.currentTimeMillis();
      
      // Send the handleCallComplete() call back
      monitor.handleCallComplete(timeNow, channelId);
    }
  }

  /**
   * Fire the callback for all of the channelIds.
   */
  public void handleCallListenerLeft(CallEventListener monitor)
  {
    for (int i = 0; i < getChannelCnt(); i += 1)
      handleCallListenerLeft(monitor, getChannelId(i));
  }
  
  /**
   * Handle a Trigger packet.
   */
  public void handleTriggerPacket(TriggerPacket packet)
  {
    if (logger.isDebugEnabled())
      logger.debug("TriggerPacket: \n" + packet.toString());
  
    // The packet carries a DSP channel index. The settings are looked up by channel ID, but the
    // state arrays are indexed by the packet's own index.
    int channelId = getChannelId(packet.getChannel());
    ChannelConfiguration cc = EmbeddedDB.getInstance().
                                getChannelConfiguration();
    AnalogChannelSettings cs = (AnalogChannelSettings) cc.
                                getChannelSettings(channelId);
    
    // Triggers reported by the DSP on manually triggered channels are
    // discarded.
    if (packet.isFromDsp() == true && 
      cs.getTrigger().getType() == TriggerType.MANUAL.getType())
    {
      logger.warn("Discarding ghost TriggerPacket on channel: " + 
        packet.getChannel());
      return;
    }
    
    if (packet.isStartCall() == true)
    {
      // A duplicate start trigger is ignored, so listeners never see two new-call events for one
      // call.
      if (activeCallFlags[packet.getChannel()] == true)
      {
        logger.error("Call already active on channel: " + packet.getChannel());
        return;
      }
      
      // Listeners learn of the new call before any CLI notification about it.
      EventListenerRegistrar.getInstance().notifyNewCall(packet.getTimeStamp(), 
                                                          channelId);
      
      // Start new call processing
      MediaProcessor medpro = MediaProcessorPool.getInstance().
                                getMediaProcessor(channelId);
      medpro.startProcessing();
      
      activeCallFlags[packet.getChannel()] = true;

      String extension = new String("");
      if(cs.getExtension() != null)
        extension = cs.getExtension();
      
      
      // A CLI cached before the trigger, from a CliPacket or ring phase, classifies the call as
      // IN.
      if (fromCliCache[packet.getChannel()] != null)
      {
        // Matched with a recent CLI packet, so this is an IN call.
        
        SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
        String mapFromCli = idMap.getMappedSignallingID(
          fromCliCache[packet.getChannel()]);
        callType[packet.getChannel()] = 2;
        EventListenerRegistrar.getInstance().
          notifyCLI(packet.getTimeStamp(), channelId, 
            fromCliCache[packet.getChannel()], extension,
            mapFromCli, extension, callType[packet.getChannel()]);  
      }
      else
      {
        // With DTMF detection on, a call with no ring and no CLI stays at type 1, so the first
        // DTMF can mark it OUT.
        if (cs.getDetectDtmf() == true)
        {
          if (ringDetectFlags[packet.getChannel()] == true)
          {
            // An empty extension leaves the type at 1 (unknown), even though a ring was seen.
            if ("".compareTo(extension) != 0)
              callType[packet.getChannel()] = 2;
            // A ring has been detected but no CLI was seen. Classify the
            // call as IN only if a non-empty extension is configured.
            EventListenerRegistrar.getInstance().
              notifyCLI(packet.getTimeStamp(), channelId, "", extension, 
                "", extension, callType[packet.getChannel()]);          
          }
          else
          {
            // No ring detected; the call type is left for the DTMFs to settle.
            EventListenerRegistrar.getInstance().
              notifyCLI(packet.getTimeStamp(), channelId, extension, "", 
                          extension, "", callType[packet.getChannel()]);
          }
        }
        else
        {
          // With DTMF detection off, DTMFs are never processed, so the type has to be settled here
          // from the ring state alone.
          if (ringDetectFlags[packet.getChannel()] == true)
          {
            if ("".compareTo(extension) != 0)
              callType[packet.getChannel()] = 2;
            // A ring has been detected but no CLI was seen. Classify the
            // call as IN only if a non-empty extension is configured.
            EventListenerRegistrar.getInstance().
              notifyCLI(packet.getTimeStamp(), channelId, "", extension, "", extension,
                        callType[packet.getChannel()]);              
          }
          else
          {
            // No ring detected, so classify it as an OUT call if a non-empty
            // extension is configured.
            if ("".compareTo(extension) != 0)
              callType[packet.getChannel()] = 3;
            EventListenerRegistrar.getInstance().
            notifyCLI(packet.getTimeStamp(), channelId, extension, "", 
                        extension, "", callType[packet.getChannel()]);            
          } 
        }
      }
    }
    else
    {
      // An end trigger with no active call is ignored, so a stop is never sent twice.
      if (activeCallFlags[packet.getChannel()] == false)
      {
        logger.error("Call not active on channel: " + packet.getChannel());
        return;
      }
      
      // Call processing shutdown
      MediaProcessor medpro = MediaProcessorPool.getInstance().
                                getMediaProcessor(channelId);
      medpro.stopProcessing();
      MediaProcessorPool.getInstance().releaseMediaProcessor(channelId);
         
      EventListenerRegistrar.getInstance().
        notifyCallComplete(packet.getTimeStamp(), channelId);
     
      // All per-channel state is reset, so the next call starts unknown with no stale CLI or
      // dialled digits.
      activeCallFlags[packet.getChannel()] = false;
      ringDetectFlags[packet.getChannel()] = false;
      fromCliCache[packet.getChannel()] = null;
      toCliCache[packet.getChannel()] = null;
      callType[packet.getChannel()] = 1;    
    }
  }
  
  /**
   * Handle a RingPacket.
   */
  public void handleRingPacket(RingTriggerPacket packet)
  {
    if (logger.isDebugEnabled())
      logger.debug("RingTriggerPacket: \n" + packet.toString());
    
    if (packet.isStartRing() == true)
    {
      // The ring flag is set even with no active call, so a trigger that comes later can classify
      // the call as IN.
      ringDetectFlags[packet.getChannel()] = true;
      
      // Check for an active call and process the change in state.
      if (activeCallFlags[packet.getChannel()] == true)
      {
        int channelId = this.getChannelId(packet.getChannel());
        
        ChannelConfiguration cc = EmbeddedDB.getInstance().
                                    getChannelConfiguration();
        AnalogChannelSettings cs = (AnalogChannelSettings) cc.
                                     getChannelSettings(channelId);
        
        String extension = new String("");
        
        if (cs.getExtension() != null)
          extension = cs.getExtension();
        
        String rawFromCli = "", mapFromCli = "";
        if (fromCliCache[packet.getChannel()] != null)
        {
          rawFromCli = fromCliCache[packet.getChannel()];
          SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
          mapFromCli = idMap.getMappedSignallingID(rawFromCli);
        }
        // A ring during an active call always makes it IN, even if it was marked OUT earlier.
        callType[packet.getChannel()] = 2;
        EventListenerRegistrar.getInstance().
          notifyCLI(packet.getTimeStamp(), channelId, rawFromCli, extension, 
                    mapFromCli, extension, callType[packet.getChannel()]);
        
      }
    }
    else
    {
    	// When a ring ends with no call active, the cached CLI and type are dropped, so a ring
    	// that goes unanswered does not carry over into the next call.
    	ringDetectFlags[packet.getChannel()] = false;
    	if (activeCallFlags[packet.getChannel()] == false)
      {
        fromCliCache[packet.getChannel()] = null;
        toCliCache[packet.getChannel()] = null;
        callType[packet.getChannel()] = 1;      
      }
    }
  }
  
  /**
   * Handle a CliPacket.
   */
  public void handleCliPacket(CliPacket packet)
  {
    int channelId = this.getChannelId(packet.getChannel());
    
    ChannelConfiguration cc = EmbeddedDB.getInstance().
                                getChannelConfiguration();
    AnalogChannelSettings cs = (AnalogChannelSettings) cc.
                                 getChannelSettings(channelId);
    
    // With DTMF detection off, CLI is never cached, and any stale value is cleared.
    if (cs.getDetectDtmf() == false)
    {
      fromCliCache[packet.getChannel()] = null;
      return;
    }
    
    if (logger.isDebugEnabled())
      logger.debug("CliPacket: \n" + packet.toString());
 
    // Get the CLI from the packet. 
    if (packet.getDigits() != null && packet.getDigits().length() != 0)
    {
      // Cache the CLI
      fromCliCache[packet.getChannel()] = filterDigitsAndStarOnly(packet.getDigits());
      // A non-empty CLI marks the channel IN even before the call starts. Empty or null digits
      // change nothing.
      callType[packet.getChannel()] = 2;
     
      // If the call is active, we can say something meaningful about it
      if (activeCallFlags[packet.getChannel()] == true)
      {
        SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
        String mapFromCli = idMap.getMappedSignallingID(
                                    fromCliCache[packet.getChannel()]);
        
        String toCli   = cs.getExtension();
        if (toCli == null)
          toCli = new String("");
        
        EventListenerRegistrar.getInstance().
          notifyCLI(packet.getTimeStamp(), channelId, 
                    fromCliCache[packet.getChannel()], toCli, mapFromCli, 
                    toCli, callType[packet.getChannel()]);        
      }
    }
  }
  
  /**
   * Handle a DtmfPacket.
   */
  public void handleDtmfPacket(DtmfPacket packet)
  {
    int channelId = this.getChannelId(packet.getChannel());
    
    ChannelConfiguration cc = EmbeddedDB.getInstance().
                                getChannelConfiguration();
    AnalogChannelSettings cs = (AnalogChannelSettings) cc.
                                 getChannelSettings(channelId);
    
    if (cs.getDetectDtmf() == false)
    {
      return;
    }
    
    if (logger.isDebugEnabled())
      logger.debug("DtmfPacket: \n" + packet.toString());
    
    // Note that the DTMF may not have been associated with an active call.
    if (activeCallFlags[packet.getChannel()] == false)
    {
      if (logger.isDebugEnabled())
        logger.debug("Ignoring DtmfPacket: \n" + packet.toString());
      return;
    }
    
    // If the call hasn't been classified yet, then this is an OUT call.
    if (callType[packet.getChannel()] == 1)
      callType[packet.getChannel()] = 3;
 
    if (callType[packet.getChannel()] == 3)
    {
      // The destination number for an OUT call comes from the DTMFs.
    	if (toCliCache[packet.getChannel()] == null)
    	{
    	  toCliCache[packet.getChannel()] = 
    	    filterDigitsAndStarOnly(packet.getDigits());
    	}
    	else
    	{
    		// The digits add up across packets. For example, "12" followed by "3#4" gives "1234",
    		// because the '#' is filtered out.
    		toCliCache[packet.getChannel()] = toCliCache[packet.getChannel()] + 
    		  filterDigitsAndStarOnly(packet.getDigits());
    	}

      // Force the update of the CLI details
      SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
      
      String mapToCli = idMap.getMappedSignallingID(
        toCliCache[packet.getChannel()]);

      String fromCli = new String("");
      if (cs.getExtension() != null)
        fromCli = cs.getExtension();
      
      EventListenerRegistrar.getInstance().
      notifyCLI(packet.getTimeStamp(), channelId, 
                fromCli, toCliCache[packet.getChannel()], fromCli, mapToCli,
                callType[packet.getChannel()]);
    }
    	  
    // Notify all connected listeners that a DTMF has come through
    EventListenerRegistrar.getInstance().
      notifyDTMF(packet.getTimeStamp(), channelId, 
                filterDigitsAndStarOnly(packet.getDigits()));
  }
  
  // ---------------------------------------------------------------------------
  // PRIVATE CLASS METHODS
  // ---------------------------------------------------------------------------
  
  /**
   * Translate an DSP channel index to a channel ID.
   * 
   * @param dspChanIdx
   *                the DSP channel index
   * @return the corresponding peripheral space channel ID
   */
  private int getChannelId(int dspChanIdx)
  {
    return (dspChanIdx + startChannel); 
  }
  
  /**
   * Translate a channel ID to a DSP channel index.
   * 
   * @param channelId
   *                the channel ID
   * @return   the corresponding DSP channel index, -1 if
   *                there's no direct mapping.
   */
  private int getChannelIdx(int channelId)
  {
    // Channel IDs are only valid from startChannel to endChannel inclusive.
    if (channelId < startChannel || channelId > endChannel)
      return -1;
    
    int chanIdx = channelId - startChannel;
    
    return (chanIdx < activeCallFlags.length) ?  chanIdx : -1;  
  }
  
  /**
   * 
   * @return Returns the number of channels that can be handled by this call
   * manager.
   */
  private int getChannelCnt()
  {
    // Both ends are inclusive. For example, channels 1 to 4 give a count of 4.
    return endChannel - startChannel + 1;
  }
  
  /**
   * Takes a string of digits and strips out the characters that are
   * not digits or stars and returns the filtered string.
   */
  private String filterDigitsAndStarOnly(String dtmf)
  {

    // Walk the string and filter out nonsignificant symbols
    StringBuffer buf = new StringBuffer(50);

    // Only the characters 0 to 9 and '*' are kept. For example, "1#2a*" becomes "12*".
    for (int i = 0; i < dtmf.length(); i += 1) {
      char c = dtmf.charAt(i);
      if (Character.isDigit(c) || c == '*')
        buf.append(c);
    }

    return buf.toString();
  }

  // ---------------------------------------------------------------------------
  // PRIVATE CLASS ATTRIBUTES
  // ---------------------------------------------------------------------------

  /**
   * A reference to the singleton instance of the call manager.
   */
  private static DspCallManager               sInstance       = null;
  
  /** logging */
  private static Logger logger = LoggerFactory.getLogger(
    "com.talnetix.dom.telephony.dsp");
  
  // ---------------------------------------------------------------------------
  // PRIVATE ATTRIBUTES
  // ---------------------------------------------------------------------------
  
  /**
   * The first channel ID in the mapping.
   */
  private int                                 startChannel;
  
  /**
   * The last channel ID in the mapping.
   */
  private int                                 endChannel;
  
  /**
   * Indicates whether the channel has a CALL active on it.
   */
  private boolean[]                           activeCallFlags;
  
  /**
   * Indicates whether the channel has a ring detected on it. Set by a
   * start-ring RingTriggerPacket.
   */
  private boolean[]                           ringDetectFlags;
  
  /**
   * Stores the CLI from CliPackets. If it turns out to be an IN call, then
   * this CLI will be tagged on.
   */
  private String[] fromCliCache;

  /**
   * Stores the number dialled, collected from DTMFs. If it turns out to be an
   * OUT call, then this CLI will be tagged on.
   */
  private String[] toCliCache;
  
  /**
   * Stores the call type for each channel: 1 unknown, 2 in, 3 out,
   * 4 internal.
   */
  private int[] callType;
  
}
