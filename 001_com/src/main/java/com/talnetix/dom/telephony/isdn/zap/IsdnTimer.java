package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.tech.timer.SafeTimerTask;

/**
 * Implements telephony timers.
 */
public class IsdnTimer extends SafeTimerTask {
    
    /**
     * Creates a new instance of IsdnTimer
     */
    public IsdnTimer(short timerId, long delay, IsdnChannel channel) {
        
        // The timer name comes from getTimerName, so an id other than DROP_TMR gives a null name.
        super(getTimerName(timerId), IsdnTimerQueue.getInstance().getTimer());
        this.timerId = timerId;
        this.delay = delay;
        this.channel = channel;
    }
    
    /**
     * Return human readable string for the timer type.
     */
    public static String getTimerName(short timerId) {
        
        String name = null;
        
        // Only DROP_TMR has a name; every other id falls through and returns null.
        switch (timerId) {
            
            case DROP_TMR:
                name = "DROP_TIMER";
                break;
        } // switch
        return name;
    }
    
    /**
     * Start the drop timer with a 5 second delay.
     */
    public void start() {
        
        // Safe timer task.
        //
        IsdnTimerQueue.getInstance().addTimer(this, 5000L);
        
        // Add to IsdnChannel timer tracking (this will let us cancel).
        //
        channel.addTimer(this, DROP_TMR);
    }
    
    /**
     * Cancel the timer if it is running.
     */
    public void cancel() {
        // The channel entry is removed even when the task had already run or was never scheduled.
        super.cancel();
        
        // Remove from IsdnChannel timer tracking.
        //
        channel.removeTimer(DROP_TMR);
    }
    
    /**
     * Called by the timer thread when the timer expires.
     */
    public void run() {
        // Runs on the timer thread, so handleTimeout is called outside the caller's thread.
        channel.handleTimeout(timerId);
    }
    
    // Timer ID.
    short timerId;
    
    // Timer delay.
    long delay;
    
    // ISDN channel that requested the timer.
    IsdnChannel channel;
    
    // drop completion timer.
    public static final short DROP_TMR = 1;
    
} // class IsdnTimer
