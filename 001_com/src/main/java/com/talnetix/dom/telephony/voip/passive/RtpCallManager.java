package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.settings.RtpEndpointSettings;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.tech.timer.SafeTimerTask;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates one RtpCall for each configured port of each endpoint and drives them all from one
 * fixed-rate timer.
 */
public class RtpCallManager extends CallManager {
	public RtpCallManager(ChannelAllocator channelAllocator, 
			              MediaProcessorPool medproPool)
	{
	    super(channelAllocator, medproPool);
	    
		logger.info("RTP Call Manager starting.");
		callList = new LinkedList();
		SnifferProviderSettings sps = EmbeddedDB.getInstance().getSnifferProviderSettings();
		Iterator itr = sps.getRtpEndpoints().iterator();
		while(itr.hasNext())
		{
			RtpEndpointSettings eps = (RtpEndpointSettings) itr.next();
			if(eps.getTxPort() != null)
			{
				// Tx ports are watched as outgoing calls (type 3) and Rx ports as incoming calls
				// (type 2).
				Iterator portItr = eps.getPortList(eps.getTxPort()).iterator();
				while(portItr.hasNext())
				{
					Integer port = (Integer) portItr.next();
					InetSocketAddress sa = new InetSocketAddress(eps.getIpAddress(), port.intValue());
					// outgoing call
					RtpCall call = new RtpCall(channelAllocator, medproPool, 3, sa,
							eps.getVoxTimeout()*1000, eps.getEventsPayloadType(),
							eps.getNamedEventPayloadType(), eps.getToneEventPayloadType());
					callList.add(call);
				} // while
			} // if
			if(eps.getRxPort() != null)
			{
				Iterator portItr = eps.getPortList(eps.getRxPort()).iterator();
				while(portItr.hasNext())
				{
					Integer port = (Integer) portItr.next();
					InetSocketAddress sa = new InetSocketAddress(eps.getIpAddress(), port.intValue());
					// incoming call
					RtpCall call = new RtpCall(channelAllocator, medproPool, 2, sa, 
							eps.getVoxTimeout()*1000, eps.getEventsPayloadType(), 
							eps.getNamedEventPayloadType(), eps.getToneEventPayloadType());
					callList.add(call);
				} // while
			} // if
		} // while
		
		timerTask = new RtpCallManagerTimerTask();
	    SnifferProviderTimer.getInstance().scheduleAtFixedRate(timerTask, TIMER_TICK_PERIOD, TIMER_TICK_PERIOD);
	    
	    logger.info("RTP Call Manager ready.");
	} // RtpCallManager
	
	public void shutdown()
	{
		// shutdown all calls
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			call.shutdown();
		} // while
		// The calls are shut down before the timer is cancelled, so a tick can still arrive while
		// calls are being shut down.
		timerTask.cancel();
	} // shutdown

	public void handleCallListenerJoined(
			CallEventListener monitor, 
			int channelId) {
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			// Only a call currently recording on this channel is reported; a channelId of -1 is
			// never matched by an allocated channel.
			if(call.getChannelId() == channelId)
			{
				long timeNow = System.currentTimeMillis();
				monitor.handleNewCall(timeNow, channelId);
				return;
			} // if
		} // while
	} // handleCallListenerJoined

	public void handleCallListenerJoined(CallEventListener monitor) {
		long timeNow = System.currentTimeMillis();
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			int channelId = call.getChannelId();
			// Idle calls have channelId -1 and are skipped, so a new listener hears only about
			// active recordings.
			if(channelId != -1) {
				monitor.handleNewCall(timeNow, channelId);
			} // if
		} // while
	} // handleCallListenerJoined

	public void handleCallListenerLeft(
			CallEventListener monitor, 
			int channelId) {
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			if(call.getChannelId() == channelId)
			{
				long timeNow = System.currentTimeMillis();
				monitor.handleCallComplete(timeNow, channelId);
				return;
			} // if
		} // while
	} // handleCallListenerLeft

	public void handleCallListenerLeft(CallEventListener monitor) {
		long timeNow = System.currentTimeMillis();
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			int channelId = call.getChannelId();
			if(channelId != -1) {
				monitor.handleCallComplete(timeNow, channelId);
			} // if
		} // while
	} // handleCallListenerLeft
	
	private void handleTimeout()
	{
		Iterator itr = callList.iterator();
		while(itr.hasNext())
		{
			RtpCall call = (RtpCall) itr.next();
			// Each call gets the nominal period, not the measured elapsed time, so its silence
			// count follows ticks and not the wall clock.
			call.handleTimerTick(TIMER_TICK_PERIOD);
		} // while
	} // handleTimeout
	
	private class RtpCallManagerTimerTask extends SafeTimerTask
	{
		public RtpCallManagerTimerTask()
		{
			super("RTP Call Manager Timer Task");
		} // RtpCallManagerTimerTask
		
		public void run()
		{
			handleTimeout();
		} // run
	} // RtpCallManagerTimerTask
	
	/**
	 * The tick period in milliseconds; it also sets the resolution of the vox timeout, which is
	 * rounded up to whole ticks.
	 */
	private final long TIMER_TICK_PERIOD = 1000;
	private List callList;
	private SafeTimerTask timerTask;
	static private Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
} // RtpCallManager
