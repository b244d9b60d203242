/*
 * Handles a channel while a call is connected. On entry it announces the call, reads the calling
 * and called CLIs for the channel's handle, maps and classifies them, and stores them on the
 * IsdnChannel. It then starts the channel's media processor and discards any queued events. While
 * active, events only produce DTMF notices or, on DROP, a move to TerminatingState. shutdown
 * releases the media processor and returns the channel to IdleState.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ActiveState extends ChannelBaseState {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");

	ActiveState(IsdnChannel ch) {
		super(ACTIVE_STATE, ch);
	}

	public void onEntry() {
		// One timestamp is shared by the new-call and CLI notices, so listeners see them as
		// happening at the same moment.
		long timeNow = System.currentTimeMillis();
		
        EventListenerRegistrar.getInstance().notifyNewCall(timeNow, channel.getChannelId());
        
        StringBuffer rawFromCli = new StringBuffer(100);
        StringBuffer rawToCli = new StringBuffer(100);
        // The two buffers are handed to the proxy with the channel's handle and read back
        // afterwards as the raw calling and called CLIs.
        ZaptelProxy.getInstance().getCLIs(channel.getHandle(), rawFromCli, rawToCli);        
        
        // Get mapped CLIs.
        SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
        String mapFromCli = idMap.getMappedSignallingID(rawFromCli.toString());
        String mapToCli = idMap.getMappedSignallingID(rawToCli.toString());
        
        // Determine call type.
        InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
        boolean fromIsOnNet = dialPlan.isInternal(mapFromCli);
        boolean toIsOnNet = dialPlan.isInternal(mapToCli);
        // The classification comes from the two on-net tests: 1 when neither side is internal, 2
        // when only the called side is, 3 when only the calling side is, and 4 when both are. For
        // example, an internal caller dialling an external number gives 3.
        int callType = 1;
        if (fromIsOnNet && toIsOnNet) {
            callType = 4;
        } else if (fromIsOnNet && !toIsOnNet) {        
            callType = 3;
        } else if (!fromIsOnNet && toIsOnNet) {        
            callType = 2;   
        }  
        
        // Persist cli data for query.
        channel.setRawFromCli(rawFromCli.toString());
        // The values are stored on the channel before listeners are told, so CallManager can later
        // replay the same data to listeners that join mid-call.
        channel.setRawToCli(rawToCli.toString());
        channel.setMapFromCli(mapFromCli);
        channel.setMapToCli(mapToCli);
        channel.setCallType(callType);
        
        // Notify listeners.
        EventListenerRegistrar.getInstance().notifyCLI(
                timeNow,
        		channel.getChannelId(),
        		channel.getRawFromCli(),
        		channel.getRawToCli(),
        		channel.getMapFromCli(),
        		channel.getMapToCli(),
        		channel.getCallType());
        
        // Media processing starts only after listeners have received the new-call and CLI notices.
        channel.getMediaProcessor().startProcessing();			
		
		// Events queued before the call became active are dropped, not replayed.
		Iterator i = channel.getChEventQueue().iterator();
		while (i.hasNext()) {
			i.next();
			i.remove();
			logger.info("Active State, deleting event from q, handle=" + channel.getHandle());
		}	
	}    	

	public void handleEvent(CallEvent event) {  	
   		if (logger.isDebugEnabled()) logger.debug("Rx handle=" + event.getHandle() + ", event type=" + 
   					CallEvent.getEventName(event.getEventType()) + ", cref=" + event.getEventValue() + ", Active state");	
    	// DTMF carries a digit in the event value, and DROP ends the
    	// call.
    	switch (event.getEventType()) {		
    	case CallEvent.DTMF:
    		if (logger.isDebugEnabled()) logger.debug(
    				"Event type=" + event.getEventType() + ", handle=" + 
    				event.getHandle() + ", DTMF digit=" + event.getEventValue());

    		long timeNow = System.currentTimeMillis();
    		
    		// The event value is sent as its decimal text, so a value of 5 reaches listeners as
    		// "5".
    		EventListenerRegistrar.getInstance().notifyDTMF(
    				timeNow,
    				channel.getChannelId(), 
    				"" + event.getEventValue());            		
    		
    		break;
		// These event types, including the bare numeric codes, are accepted with no action while
		// active.
		case CallEvent.RING:
		case 13:
		case 17:
		case 101:
    	case CallEvent.ANSWER:
		case 112:
			break;		    			    		
		case CallEvent.DROP:
			{
				Iterator i = channel.getChEventQueue().iterator();
				while (i.hasNext()) {
					i.next();
					i.remove();
					logger.info("Active State, deleting event from q after Drop, handle=" + event.getHandle());
				}				
			}
			// The queue is emptied first so nothing stale carries into the terminating state.
			changeState(new TerminatingState(channel));
			break;
		default: 
    		logger.error("Active State, handle=" + 
    				event.getHandle() + ", invalid event type=" + CallEvent.getEventName(event.getEventType()));		
    		break;
    	}
	}	
	
	public void shutdown() {
		// Order matters here. notifyCallComplete and releaseMediaProcessor read the channel id
		// through the media processor, so they must run before setMediaProcessor(null); after that
		// call, getChannelId returns -1.
		channel.getMediaProcessor().stopProcessing();	
		
		long timeNow = System.currentTimeMillis();
		
		EventListenerRegistrar.getInstance().notifyCallComplete(
				timeNow,
				channel.getChannelId());		

		MediaProcessorPool.getInstance().releaseMediaProcessor(channel.getChannelId());		
		channel.getMediaProcessor().setHandle(-1);		
		channel.setMediaProcessor(null);
		// IdleState's onEntry then resets the CLI fields and the call type to their defaults.
		changeState(new IdleState(channel));
	}	

}
