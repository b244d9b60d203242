/*
 * Handles a channel with no call in progress. Entering this state clears the stored call data and
 * may replay the first queued event. A RING takes a media processor from the pool and moves the
 * channel to RingingState. DROP-like events flush the queue, while ANSWER and two other codes are
 * queued for later.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IdleState extends ChannelBaseState {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");

	IdleState(IsdnChannel ch) {
		super(IDLE_STATE, ch);
	}

	public void onEntry() {
		// Resets the fields to the same defaults the IsdnChannel constructor uses; call type 1 is
		// the neither-side-internal classification.
		channel.setCref(0);
		channel.setRawFromCli("");
		channel.setRawToCli("");
		channel.setMapFromCli("");
		channel.setMapToCli("");
		channel.setCallType(1);
		// Only the head event is replayed; a queued ANSWER is kept in place, not replayed.
		Iterator i = channel.getChEventQueue().iterator();
		if (i.hasNext()) {
			CallEvent event = (CallEvent)i.next();
			if (event.getEventType() != CallEvent.ANSWER) {
				try {   
					i.remove();
				} catch (ConcurrentModificationException ce) {}
				handleEvent(event);
			}
		} 			
	}    	
	
	public void handleEvent(CallEvent event) {
		if (logger.isDebugEnabled()) logger.debug("Rx handle=" + event.getHandle() + ", event type=" + 
				CallEvent.getEventName(event.getEventType()) + ", cref=" + event.getEventValue() + ", Idle state");
		switch (event.getEventType()) {
		case CallEvent.RING:
			MediaProcessor medpro = MediaProcessorPool.getInstance().getMediaProcessor();
			// When no processor is free, NO_CHANNEL is broadcast, the call is ignored and the
			// channel stays idle.
			if (medpro == null) {
				NotificationUtility.broadcast(NotificationDB.NO_CHANNEL);
				logger.warn("All recorder channels busy, ignoring ISDN call.");
				break;
			}

			medpro.setHandle(channel.getHandle());
			channel.setMediaProcessor(medpro);
			// The RING event's value is kept as the call reference.
			channel.setCref(event.getEventValue());
			changeState(new RingingState(channel));
			break;
		case CallEvent.DROP:
		// These numeric codes are handled like DROP: queued events are discarded and the channel
		// stays idle.
		case 104:	    				
		case 111:
		case 113:
			{
				Iterator i = channel.getChEventQueue().iterator();
				while (i.hasNext()) {
					i.next();
					i.remove();
					logger.info("Idle State, deleting event from q handle=" + event.getHandle());
				}
			}
			logger.info("Idle State, no Ring received for call, handle=" + event.getHandle());
			break;
		case CallEvent.ANSWER:
		case 115:
		case 116:
			// The event is queued so a later entry into this state can see it; onEntry replays
			// only a head event that is not ANSWER.
			channel.addEvent(event);
			break;
		default: 
			logger.warn("Idle State, handle=" + 
					event.getHandle() + ", invalid event type=" + CallEvent.getEventName(event.getEventType()));		
			break;
		}
	}	
}
