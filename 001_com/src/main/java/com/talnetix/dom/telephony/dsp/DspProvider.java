/*
 * Drives a set of DSP boards through CPPBridge and exposes them as a telephony provider.
 * initialise gets the licensed channel count from the boards and the start channel from the
 * embedded settings database. It then builds the call manager, media processor pool and packet
 * dispatcher, sends per-line trigger and beep settings, starts recording and schedules a worker
 * that dispatches packets. Every state change and every worker tick runs under requestLock, so
 * client requests and packet dispatch never interleave. Requests are ignored or return null until
 * the provider is both configured and active, and shutdown stops these parts and drops them.
 */
package com.talnetix.dom.telephony.dsp;

import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Date;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DspProvider implements TelephonyProvider
	{
	
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.dsp");
	
	/**
	 * Number of boards whose channel counts are summed for licensing and listed in the channel
	 * description.
	 */
	private final int MAX_BOARDS = 6;
	/**
	 * Number of line slots in the settings packet; slots past the configured channel count are
	 * filled with OFF settings.
	 */
	private final int MAX_CHANNELS = 72;
	/**
	 * Value of monitoredChannel while no channel is being monitored.
	 */
	private final int INVALID_CHANNEL_ID = -1;
	/**
	 * Inclusive channel range owned by this provider, both -1 while unconfigured; DSP lines are
	 * addressed as offsets from startChannel.
	 */
	private int startChannel;
	private int endChannel;
	
	/**
	 * Set only by loadConfiguration, and true only when at least one licensed channel was found.
	 */
	private boolean configured;
	/**
	 * Set once the boards are recording and cleared by shutdown; isActive needs both this and
	 * configured.
	 */
	private boolean active;
	
	/**
	 * The single channel currently being monitored, or INVALID_CHANNEL_ID.
	 */
	private int monitoredChannel;
	
	private CPPBridge cppBridge;
	private EventListenerRegistrar eventListenerRegistrar;
	private SafeTimer providerTimer;
	private SafeTimerTask providerWorker;
	
	private DspCallManager callManager;
	private MediaProcessorPool medproPool;
	private PacketDispatcher packetDispatcher;
	
	/**
	 * Guards all provider state; the worker task takes it too, so a tick never runs during a
	 * request or during shutdown.
	 */
	private Object requestLock;		
	
	/**
	 * Creates only the bridge, registrar and lock; the other parts stay null until initialise
	 * succeeds.
	 */
	public DspProvider()
		{
		logger.info("DSP Provider starting.");  

    this.configured = false;
    this.active = false;
    this.monitoredChannel = INVALID_CHANNEL_ID;
    this.requestLock = new Object();
    this.cppBridge = new CPPBridge();
    this.eventListenerRegistrar = new EventListenerRegistrar();
    this.callManager = null;
    this.medproPool = null;
    this.packetDispatcher = null;
    this.providerTimer = null;
    this.providerWorker = null;
    
    logger.info("DSP Provider is ready.");		
		}
	
	/**
	 * Repeated calls while active are ignored. If no licensed channels are found it returns
	 * without an exception and leaves the provider inactive, so callers have to check
	 * isProviderOk.
	 */
	public void initialise() throws TelephonyProviderException
		{
		logger.info("DSP Provider initialising ...");
		
		if( isActive() )
			{
			logger.debug("DSP Provider already ACTIVE!!!.");
			return;
			}
		
    synchronized(requestLock)
    	{
      loadConfiguration();
      
      if( isConfigured() == false )
      	{
      	logger.info("DSP Provider needs to be configured.");
      	
      	// Drain the pending packets and log any board errors
        do
        	{
          Packet p = CPPBridge.getInstance().readPacket();
          
          if (p == null)
          		break;

          if (p instanceof ErrorPacket)
          	{
            ErrorPacket ep = (ErrorPacket) p;
            String errorMsg = new String("DSP code: " + ep.getErrorCode() + ", DSP board: "
          			+ ep.getBoardIdx() + ", " +ep.getDescription());
            
            logger.error(errorMsg);
          	}
        	} while(true);
 
        // active stays false here, so every later request is ignored or returns null.
        return;
      	}
      
      // The registrar must get the range before any listener or sink is added, because its call
      // and media registrars are created by this call.
      eventListenerRegistrar.setChannelRange(startChannel, endChannel);
      callManager = new DspCallManager(startChannel, endChannel);
      medproPool = new MediaProcessorPool(startChannel, endChannel);
      packetDispatcher = new PacketDispatcher();
      
      cppBridge.initialize();
      
      providerTimer = new SafeTimer(false, "DSP Provider Worker");
      providerWorker = new SafeTimerTask("DSP Provider Worker Task") 
      	{
      	@Override
        public void run()
      		{
          // After shutdown clears active, a tick that was waiting for the lock sees the flag and
          // returns without dispatching.
          synchronized(requestLock)
          	{
            if(!isActive())
            	{
              logger.debug("Canceling last tick for DSP Provider Worker.");
              return;
            	}   
                   
            // Catching Throwable keeps a dispatch failure inside run, where it is only logged.
            try
            	{
              packetDispatcher.dispatch();
            	}
            catch(Throwable t) 
            	{
              logger.error("DSP Provider problem: ", t);
            	}
          	}
      		}
      	};
      	
      ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
      Iterator cslIterator = cc.getAnalogChannelSettings().iterator();
      ChannelSettingsPacket packet = new ChannelSettingsPacket(MAX_CHANNELS);
      AnalogChannelSettings cs = null;
      
      while(cslIterator.hasNext())
      	{
        cs = (AnalogChannelSettings) cslIterator.next();
        
        if( cs.getTrigger().getType() != TriggerType.MANUAL.getType() )
        	{
          // Settings ids are absolute channel numbers; subtracting startChannel gives the line
          // slot, e.g. start 9 and id 12 give slot 3.
          packet.addLineSettings((cs.getId() - startChannel), cs.getBeepLevel().getType(), 
          		cs.getTrigger().getType(), cs.getVoxTimeout());
        	}
        else
        	{
          // Manual triggers are sent to the DSP as OFF
          packet.addLineSettings((cs.getId() - startChannel), cs.getBeepLevel().getType(),
          		TriggerType.OFF.getType(), cs.getVoxTimeout());
        	}
      	}

      // Switch off the remaining line slots up to MAX_CHANNELS
      for(int cnt = cc.getAnalogChannelCount(); cnt < MAX_CHANNELS; cnt++)
      	{
        // The 15 fills the vox timeout argument for each unused slot.
        packet.addLineSettings(cnt, BeepType.OFF.getType(), TriggerType.OFF.getType(), 15);
      	}

      cppBridge.sendPacket(packet);
      cppBridge.startRecording();
      // active is set before scheduling; otherwise the first tick, with a delay of 0, would see an
      // inactive provider and return without dispatching.
      active = true;   
      providerTimer.schedule(providerWorker, 0, 100);
      // Status listeners hear of the recovery only after the worker is scheduled.
      eventListenerRegistrar.notifyProviderRecovery(this);
    	}

		logger.info("DSP Provider initialised.");
		}
	
	/**
	 * Only logs when not active. Otherwise, under the lock, it stops any monitoring, shuts down
	 * the call manager and media pool, tells status listeners, cancels the timer, stops the bridge
	 * and drops the parts, so a later initialise builds new ones.
	 */
	public void shutdown()
		{
		logger.info("DSP Provider shutting down ...");
		
		if( isActive() )
			{
      synchronized(requestLock) 
      	{
        if(monitoredChannel != INVALID_CHANNEL_ID) 
        	{
					try
						{
						// A failure to stop monitoring is swallowed so that shutdown carries on.
						stopMonitoring(monitoredChannel);
						} catch(TelephonyProviderException e) {}
					
					try
						{
						// Pauses one second while still holding the lock, so no request or tick
						// runs in that time; an interrupt just ends the pause.
						Thread.sleep(1000);
						} catch(InterruptedException e) {}					
          }

        callManager.shutdown();
        medproPool.shutdown();
        
        // Listeners are told while the worker is still scheduled, but no tick can run now because
        // this thread holds the lock.
        eventListenerRegistrar.notifyProviderFailure(this, "DSP Provider shutting down");      

        providerWorker.cancel();
        providerTimer.cancel();
        cppBridge.stopRecording();
        cppBridge.shutdown();
        
        providerWorker = null;
        providerTimer = null;
        medproPool = null;
        callManager = null;
        packetDispatcher = null;
        // configured is left unchanged; isActive is false from here on.
        active = false;
      	}
			}

		logger.info("DSP Provider shutdown.");
		}
	
	/**
	 * Returns null without registering when the provider is inactive, the listener is null or the
	 * channel is outside startChannel to endChannel. Otherwise it registers the listener and
	 * informs the call manager under the lock, and returns the registrar's result.
	 */
	public CallEventListener addCallEventListener(CallEventListener monitor, int channel)
		{
		if( isActive() && monitor !=null && hasChannel(channel) )
			{
      CallEventListener cel = null;

      synchronized(requestLock) 
      	{
        cel = eventListenerRegistrar.addCallEventListener(monitor, channel);
        callManager.handleCallListenerJoined(monitor, channel);
      	}

      return cel;
			}
		
		return null;
		}
		
	/**
	 * Same checks as the add variant; the call manager is told that the listener left.
	 */
	public CallEventListener removeCallEventListener(CallEventListener monitor, int channel)
		{
		if( isActive() && monitor !=null && hasChannel(channel) )
			{
      CallEventListener cel = null;

      synchronized(requestLock) 
      	{
        cel = eventListenerRegistrar.removeCallEventListener(monitor, channel);
        callManager.handleCallListenerLeft(monitor, channel);
      	}

      return cel;
			}
		
		return null;
		}

	/**
	 * Registers the listener for all channels, so only the provider state and a null listener are
	 * checked.
	 */
	public CallEventListener addCallEventListener(CallEventListener monitor)
		{
		if( isActive() && monitor !=null )
			{
      CallEventListener cel = null;

      synchronized(requestLock) 
      	{
        cel = eventListenerRegistrar.addCallEventListener(monitor);
        callManager.handleCallListenerJoined(monitor);
      	}

      return cel;
			}
		
		return null;
		}

	public CallEventListener removeCallEventListener(CallEventListener monitor)
		{
		if( isActive() && monitor !=null )
			{
      CallEventListener cel = null;

      synchronized(requestLock) 
      	{
        cel = eventListenerRegistrar.removeCallEventListener(monitor);
        callManager.handleCallListenerLeft(monitor);
      	}

      return cel;
			}
		
		return null;
		}	
	
	/**
	 * Works even before initialise, because the status registrar exists from construction; a null
	 * listener gives null.
	 */
	public StatusEventListener addStatusEventListener(StatusEventListener monitor)
		{
		if( monitor == null )
			{
			return null;
			}
		
    StatusEventListener sel = null;

    synchronized(requestLock) 
    	{
      sel = eventListenerRegistrar.addStatusEventListener(monitor);
    	}

    return sel;
		}
	
	public StatusEventListener removeStatusEventListener(StatusEventListener monitor)
		{
    if(monitor == null)
    	{
      return null;
    	}

    StatusEventListener sel = null;

    synchronized(requestLock) 
    	{
      sel = eventListenerRegistrar.removeStatusEventListener(monitor);
    	}

    return sel;
		}
	
	public boolean isProviderOk()
		{
		return isActive();
		}
	
	public boolean isChannelOk(int channel)
		{
		if( !isActive() )
			{
			return false;
			}
		
		if( hasChannel(channel) )
			{
			return true;
			}
		
		return false;
		}
	
	/**
	 * Before configuration this is the raw board total, which may be 0; afterwards it equals the
	 * licensed count, e.g. channels 1 to 24 give 24.
	 */
	public int getChannelCount()
		{
		if( !isConfigured() )
			{
			return getAvailableChannels();
			}
		
		return (endChannel - startChannel + 1);
		}
	
	/**
	 * Inclusive range test; it is false for every channel while inactive, even if configured.
	 */
	public boolean hasChannel(int channel)
		{
		if( !isActive() )
			{
			return false;
			}
		
		return (channel >= startChannel) && (channel <= endChannel);
		}

	/**
	 * Joins each board's channel count with '+', e.g. 8+8+0+0+0+0; every entry is 0 while
	 * inactive.
	 */
	public String getChannelDescription()
		{
    StringBuffer sb = new StringBuffer();

    for(int board = 0; board < MAX_BOARDS; board++) 
    	{
      if( isActive() )
      	{
        sb.append(cppBridge.getNumberOfChannels(board));
      	} 
      else 
      	{
        sb.append("0");
      	}
      
      if( board < (MAX_BOARDS - 1) )
      	{
        sb.append("+");
      	}
    	}

    return sb.toString();
		}

	/**
	 * Returns quietly when inactive; otherwise a null sink or an out-of-range channel throws. The
	 * sink is registered with the registrar before the pool is asked to record.
	 */
	public void startRecording(MediaSink sink, int channel) throws TelephonyProviderException
		{
    if( !isActive() )
    	{
      return;
    	}
    
    if(sink == null) 
    	{
      logger.error("Unable to start recording on channel: " + channel);
      throw new TelephonyProviderException("Invalid client.");
    	}
    
    if( !hasChannel(channel) ) 
    	{
      logger.error("Unable to start recording on channel: " + channel);
      throw new TelephonyProviderException("Invalid channel.");
    	}

    synchronized(requestLock) 
    	{
      eventListenerRegistrar.addMediaSink(sink, channel);
      medproPool.startRecording(sink, channel);
    	}
		}

	/**
	 * All-channel variant, so only a null sink is rejected.
	 */
	public void startRecording(MediaSink sink) throws TelephonyProviderException
		{
    if( !isActive() ) 
    	{
      return;
    	}

    if(sink == null)
    	{
      logger.error("Unable to start recording on all channels");
      throw new TelephonyProviderException("Invalid client.");
    	}

    synchronized(requestLock) 
    	{
      eventListenerRegistrar.addMediaSink(sink);
      medproPool.startRecording(sink);
    	}
		}

	/**
	 * Mirrors startRecording: the sink is removed from the registrar, then the pool stops
	 * recording for it.
	 */
	public void stopRecording(MediaSink sink, int channel) throws TelephonyProviderException
		{
    if( !isActive() ) 
    	{
      return;
    	}

    if(sink == null)
    	{
      logger.error("Unable to stop recording on channel: " + channel);
      throw new TelephonyProviderException("Invalid client.");
    	}

    if( !hasChannel(channel) ) 
    	{
      logger.error("Unable to stop recording on channel: " + channel);
      throw new TelephonyProviderException("Invalid channel.");
    	}

    synchronized(requestLock) 
    	{
      eventListenerRegistrar.removeMediaSink(sink, channel);
      medproPool.stopRecording(sink, channel);
    	}
		}

	public void stopRecording(MediaSink sink) throws TelephonyProviderException
		{
    if( !isActive() )
    	{
      return;
    	}

    if(sink == null) 
    	{
      logger.error("Unable to stop recording on all channels");
      throw new TelephonyProviderException("Invalid client.");
    	}

    synchronized(requestLock) 
    	{
      eventListenerRegistrar.removeMediaSink(sink);
      medproPool.stopRecording(sink);
    	}
		}

	/**
	 * Only one channel is monitored at a time; starting another first calls stopMonitoring on the
	 * current one, which can take requestLock again because Java locks are reentrant.
	 */
	public void startMonitoring(int channel) throws TelephonyProviderException
		{
    if( !isActive() ) 
    	{
      return;
    	}

    if( !hasChannel(channel) ) 
    	{
      logger.error("Unable to start monitoring on channel: " + channel);
      throw new TelephonyProviderException("Invalid channel");
    	}

    synchronized(requestLock) 
    	{
      if(monitoredChannel != INVALID_CHANNEL_ID) 
      	{
        stopMonitoring(monitoredChannel);
      	}

      cppBridge.setMonitoring(channel - startChannel);
      monitoredChannel = channel;
    	}
		}

	/**
	 * Returns quietly when nothing is monitored, but throws when a different channel is monitored.
	 */
	public void stopMonitoring(int channel) throws TelephonyProviderException
		{
    if( !isActive() ) 
    	{
      return;
    	}

    if( !hasChannel(channel) ) 
    	{
      logger.error("Unable to stop monitoring on channel: " + channel);
      throw new TelephonyProviderException("Invalid channel");
    	}

    synchronized(requestLock) 
    	{
      if(monitoredChannel == INVALID_CHANNEL_ID) 
      	{
        return;
      	}

      if(monitoredChannel != channel) 
      	{
        logger.error("Not monitoring channel: " + channel);
        throw new TelephonyProviderException("Not monitoring channel: " + channel);
      	}

      // Passing -1 clears the monitored line.
      cppBridge.setMonitoring(-1);
      monitoredChannel = INVALID_CHANNEL_ID;
    	}
		}

	/**
	 * Does nothing when inactive. Otherwise it stamps a trigger packet with the current time and
	 * the line offset, flags it true for a call start, marks it as not from the DSP and hands it
	 * to dispatchLater.
	 */
	public void startCall(int channelId) throws TelephonyProviderException
		{
    if(isActive()) 
    	{
      synchronized(requestLock) 
      	{
        Date now = new Date();
        TriggerPacket tp = new TriggerPacket(now.getTime(), (channelId - startChannel), true);
        tp.setFromDsp(false);
        packetDispatcher.dispatchLater(tp);
      	}
    	}
		}

	/**
	 * Same as startCall, but the flag is false for a call end.
	 */
	public void terminateCall(int channelId) throws TelephonyProviderException
		{
    if(isActive()) 
    	{
      synchronized(requestLock) 
      	{
        Date now = new Date();
        TriggerPacket tp = new TriggerPacket(now.getTime(), (channelId - startChannel), false);
        tp.setFromDsp(false);
        packetDispatcher.dispatchLater(tp);
      	}
    	}
		}		

	private boolean isConfigured()
		{
		return configured;
		}

	/**
	 * True only after a successful initialise and until shutdown.
	 */
	private boolean isActive()
		{
		return isConfigured() && active;
		}	

	/**
	 * Resets the range, then sums the boards' channels. With none, it stays unconfigured.
	 * Otherwise the range begins at the database's analog start channel, e.g. start 1 with 24
	 * licensed channels gives 1 to 24.
	 */
	private void loadConfiguration()
		{
    clearConfiguration();

    int licensedChannels = getAvailableChannels();
    logger.info("Total Analog licensed channels: " + licensedChannels);

    if(licensedChannels <= 0) 
    	{
      clearConfiguration();
      configured = false;
      return;
    	}

    ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
    startChannel = cc.getAnalogStartChannel();
    logger.debug("Start Analogue channel is: " + startChannel);
    endChannel = (startChannel + licensedChannels - 1);
    logger.debug("End Analogue channel is: " + endChannel);
    configured = true;
		}

	private void clearConfiguration()
		{
    startChannel = endChannel = -1;
    configured = false;  
		}
	
	/**
	 * Sums the channel count the bridge reports for each of the MAX_BOARDS boards, whether or not
	 * the provider is active.
	 */
	private int getAvailableChannels()
		{
		int channelCount = 0;
    
    for(int board = 0; board < MAX_BOARDS; board++) 
    	{
      channelCount += cppBridge.getNumberOfChannels(board);
    	}

    return channelCount;
		}	
	}
