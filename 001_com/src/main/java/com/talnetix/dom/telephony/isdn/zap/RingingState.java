package com.talnetix.dom.telephony.isdn.zap;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This state occurs after a receipt of ALERT with no ANSWER received.
 *
 */
class RingingState extends ChannelBaseState {
    
    /**
     * Creates a new instance of RingingState
     */
    RingingState(IsdnChannel ch) {
        // State id 1 identifies the ringing state.
        super(RINGING_STATE, ch);
    }
    
    /**
     * Takes the first event queued on the channel, if any, removes it from
     *  the queue and handles it.
     */
    public void onEntry() {
        // Handles at most one queued event per entry; the handler may change state, which ends
        // this call's work.
        Iterator i = channel.getChEventQueue().iterator();
        if (i.hasNext()) {
            CallEvent event = (CallEvent) i.next();
            
            // Ignore a concurrent modification of the queue.
            try {
                // If the queue changed under the iterator, the event is still handled, but it may
                // stay in the queue.
                i.remove();
            } catch(ConcurrentModificationException e) { }
            
            handleEvent(event);
        }
    }
    
    /**
     * Process incoming events.
     */
    public void handleEvent(CallEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug("Rx handle=" + event.getHandle() + ", event type=" + 
                    CallEvent.getEventName(event.getEventType()) + ", cref=" + 
                    event.getEventValue() + ", Ringing state" );
        }
        switch (event.getEventType()) {
            case CallEvent.RING:
            case 115:
            case 116:
                /* Ignore these events. */
                break;
                
            case CallEvent.DROP:
            case 104:
            case 111:
            case 113:
            case 114:
                // A drop clears every queued event, so none of them is replayed in the terminating
                // state.
                Iterator i = channel.getChEventQueue().iterator();
                while (i.hasNext()) {
                    i.next();
                    
                    i.remove();
                    logger.info("Ringing State, deleting event from q after Drop, handle=" +
                            event.getHandle());
                }
                logger.info("Ringing state, no Answer received for call, handle=" + event.getHandle());
                changeState(new TerminatingState(channel));
                break;

            case CallEvent.ANSWER:
                changeState(new ActiveState(channel));
                break;
            default:
                logger.warn("Ringinging State, handle=" + event.getHandle() + ", invalid event type=" +
                        CallEvent.getEventName(event.getEventType()));
        }
    }
    
    /** Detach the media processor and return to idle. */
    public void shutdown() {
        // Detaches first; this assumes a media processor is still attached.
        channel.getMediaProcessor().setHandle(-1);
        channel.setMediaProcessor(null);
        changeState(new IdleState(channel));
    }

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
} // class RingingState
