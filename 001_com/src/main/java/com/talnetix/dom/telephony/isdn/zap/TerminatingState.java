package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.tech.timer.SafeTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TerminatingState.java
 *
 */
class TerminatingState extends ChannelBaseState {
    
    /**
     * Creates a new instance of TerminatingState
     */
    TerminatingState(IsdnChannel ch) {
        // State id 3 identifies the terminating state.
        super(TERMINATING_STATE, ch);
    }
    
    public void onEntry() {
        /*
         * Stop processing and release the media processor resources.
         */
        channel.getMediaProcessor().stopProcessing();

        long timeNow = System.currentTimeMillis();
        EventListenerRegistrar.getInstance().notifyCallComplete(timeNow, 
                channel.getChannelId());

        // Returns the channel to the pool and the allocator before the processor is detached.
        MediaProcessorPool.getInstance().releaseMediaProcessor(
                channel.getChannelId());

        channel.getMediaProcessor().setHandle(-1);
        channel.setMediaProcessor(null);
        
        // Start a 5 second drop timer.
        IsdnTimer t = new IsdnTimer(IsdnTimer.DROP_TMR, 5000L, channel);
        // If no drop confirmation arrives, the timer forces cleanup through handleTimeout.
        t.start();
    }
    
    public synchronized void handleEvent(CallEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug("Rx handle=" + event.getHandle() + ", event type=" + 
                    CallEvent.getEventName(event.getEventType()) + ", cref=" + 
                    event.getEventValue() + ", Terminating state" );
        }
        switch (event.getEventType()) {
            case CallEvent.RING:
            case CallEvent.ANSWER:
                // These events are kept on the channel so the next state can handle them; then
                // they take the same path as DROP.
                channel.addEvent(event);
                // fall through.
            case CallEvent.DROP:
                SafeTimerTask t = channel.getTimer(IsdnTimer.DROP_TMR);
                // The timer is cancelled before the state change, so a late expiry cannot change
                // state a second time.
                if (t != null) t.cancel();
                changeState(new IdleState(channel));
                break;
            case CallEvent.DTMF:
            case 17:
                break;
            default:
                logger.error("Terminating State, handle=" + event.getHandle() + ", invalid event type=" +
                        CallEvent.getEventName(event.getEventType()));
        }
    }
    
    /** Handles when the Drop timeout has expired. */
    public void handleTimeout(short timerId) {
        switch (timerId) {
            case IsdnTimer.DROP_TMR:
                logger.warn("DROP timeout on ISDN channel handle=" + channel.getHandle());
                // On timeout the call is removed at the driver layer, because no normal drop
                // completed.
                ZaptelProxy.getInstance().removePriCall(channel.getHandle());
                changeState(new IdleState(channel));
                break;
            default:
                break;
        }
    } // handleTimeout
    
    
    /** Simply move the state to Idle to clean up. */
    public void shutdown() {
        // Stop the drop timeout if it is running.
        SafeTimerTask t = channel.getTimer(IsdnTimer.DROP_TMR);
        if (t != null) {
            t.cancel();
            // Removing the entry again after cancel is harmless; cancel has already removed it.
            channel.removeTimer(IsdnTimer.DROP_TMR);
        }
        
        changeState(new IdleState(channel));
    }
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
} // class TerminatingState
