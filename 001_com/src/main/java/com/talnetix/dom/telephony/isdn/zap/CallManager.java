/*
 * Drives call handling for the Zaptel ISDN channels. The constructor creates the
 * IsdnChannelManager singleton through which channels are found by handle. Each processEvents call
 * drains the pending events from ZaptelProxy and passes each one to the IsdnChannel owning its
 * handle, where the current state reacts. The listener-joined and listener-left methods replay
 * call-start or call-end notices, plus the stored CLI data, from active channels to a single
 * listener. This lets a listener that attaches or detaches mid-call catch up with calls already in
 * progress.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.dom.telephony.CallEventListener;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallManager {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
	private IsdnChannelManager channelManager;
	/**
	 * Once set, processEvents returns at once; nothing here clears it.
	 */
	private boolean shutingDown;

	public CallManager(
    		int startChannel,
    		int endChannel) {
		
		logger.info("Zaptel Call Manger is starting.");
		
		// startChannel and endChannel are passed straight through to the channel manager.
		channelManager = new IsdnChannelManager(startChannel, endChannel);
		shutingDown = false;
		
		logger.info("Zaptel Call Manger is ready.");
	}
	
	public void shutdown() {
		logger.info("Zaptel Call Manger shutdown started.");
		
		shutingDown = true;
		channelManager.shutdown();
		
		logger.info("Zaptel Call Manger shutdown completed.");
	}
	
	public void processEvents() {
		if (shutingDown) return;
		
		LinkedList eventList = new LinkedList();
		CallEvent event = null;

		// All pending events are collected before any is handled, so events raised while this
		// batch is being handled wait for the next call. Collection stops at the first null.
		do  {
			event = ZaptelProxy.getInstance().getCallEvent();
			if (event != null) {
				eventList.addLast(event);
			}
		} while (event != null);
		
		Iterator itr = eventList.iterator();
		while (itr.hasNext()) {
			event = (CallEvent)itr.next();
			// The lookup goes through the singleton, using the event's handle.
			IsdnChannel channel = IsdnChannelManager.getInstance().getChannel(event.getHandle());
			if (channel == null) {
				// D-channel up and down events have no channel of their own; they are only logged
				// with the event value as the link and then skipped.
				if (event.getEventType() == CallEvent.DCHANNEL_DOWN) {
					logger.warn("DCHANNEL down, Link=" + event.getEventValue());
					continue;
				} else if (event.getEventType() == CallEvent.DCHANNEL_UP) {
					logger.warn("DCHANNEL up, Link=" + event.getEventValue());
					continue;
				} else {
					// Any other event whose handle has no channel is logged and dropped.
					logger.error("Null channel for handle=" + event.getHandle());
				}
			} else {
				channel.handleEvent(event);
			}
		}			
	}
	
	/**
	 * Sends only to the given monitor. It stops at the first active channel with a matching id and
	 * does nothing when no such channel is active.
	 */
	public void handleCallListenerJoined(CallEventListener monitor, int channelId) {
		Enumeration e = IsdnChannelManager.getInstance().getChannels();
		while (e.hasMoreElements()) {	
			IsdnChannel ch = (IsdnChannel)e.nextElement();
			if ((ch.getChannelId() == channelId) && (ch.getStateId() == ChannelBaseState.ACTIVE_STATE)) {
				
				long timeNow = System.currentTimeMillis();

	    		monitor.handleNewCall(
	    				timeNow,
	    				channelId);
	    		
	    		monitor.handleCLI(
	    				timeNow,
	    				ch.getChannelId(),
	    				ch.getRawFromCli(),
	    				ch.getRawToCli(),
	    				ch.getMapFromCli(),
	    				ch.getMapToCli(),
	    				ch.getCallType());
				
				break;
			}
		}
	}
	
	/**
	 * Unlike the single-channel version, one timestamp taken before the loop is used for every
	 * channel.
	 */
	public void handleCallListenerJoined(CallEventListener monitor) {
		long timeNow = System.currentTimeMillis();
		
		Enumeration e = IsdnChannelManager.getInstance().getChannels();
		while (e.hasMoreElements()) {	
			IsdnChannel ch = (IsdnChannel)e.nextElement();
			if (ch.getStateId() == ChannelBaseState.ACTIVE_STATE) {

				monitor.handleNewCall(
						timeNow,
						ch.getChannelId());

				monitor.handleCLI(
						timeNow,
						ch.getChannelId(),
						ch.getRawFromCli(),
						ch.getRawToCli(),
						ch.getMapFromCli(),
						ch.getMapToCli(),
						ch.getCallType());    		
			    		
			}
		}
	}	

	/**
	 * For the first matching active channel, sends call-complete followed by the channel's stored
	 * CLI data.
	 */
	public void handleCallListenerLeft(CallEventListener monitor, int channelId) {
		Enumeration e = IsdnChannelManager.getInstance().getChannels();
		while (e.hasMoreElements()) {	
			IsdnChannel ch = (IsdnChannel)e.nextElement();
			if ((ch.getChannelId() == channelId) && (ch.getStateId() == ChannelBaseState.ACTIVE_STATE)) {
								
				long timeNow = System.currentTimeMillis();

	    		monitor.handleCallComplete(
	    				timeNow,
	    				channelId);
	    		
	    		monitor.handleCLI(
	    				timeNow,
	    				ch.getChannelId(),
	    				ch.getRawFromCli(),
	    				ch.getRawToCli(),
	    				ch.getMapFromCli(),
	    				ch.getMapToCli(),
	    				ch.getCallType());
				break;
			}
		}
	}
	
	/**
	 * Same as the single-channel version, but for every active channel, all with one timestamp.
	 */
	public void handleCallListenerLeft(CallEventListener monitor) {
		long timeNow = System.currentTimeMillis();
		
		Enumeration e = IsdnChannelManager.getInstance().getChannels();
		while (e.hasMoreElements()) {	
			IsdnChannel ch = (IsdnChannel)e.nextElement();
			if (ch.getStateId() == ChannelBaseState.ACTIVE_STATE) {

				monitor.handleCallComplete(
						timeNow,
						ch.getChannelId());
				
				monitor.handleCLI(
						timeNow,
						ch.getChannelId(),
						ch.getRawFromCli(),
						ch.getRawToCli(),
						ch.getMapFromCli(),
						ch.getMapToCli(),
						ch.getCallType());
				
			}
		}
	}	
}
