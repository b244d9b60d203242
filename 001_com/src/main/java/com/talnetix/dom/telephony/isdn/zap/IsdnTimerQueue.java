package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one timer thread that runs the ISDN channel timers (IsdnTimer).
 */
public class IsdnTimerQueue {

    /**
     * Lazily creates the shared queue.
     */
    public static synchronized IsdnTimerQueue getInstance() {
        if (instance == null) {
            instance = new IsdnTimerQueue();
        }
        return instance;
    }

    private IsdnTimerQueue() {
        timer = new SafeTimer(true, "ISDN Timer Queue");
        logger.info("ISDN Timer Queue is ready");
    }

    /**
     * The timer the IsdnTimer tasks belong to.
     */
    public SafeTimer getTimer() {
        return timer;
    }

    /**
     * Runs the task once after delay milliseconds.
     */
    public void addTimer(SafeTimerTask task, long delay) {
        timer.schedule(task, delay);
    }

    private final SafeTimer timer;

    private static IsdnTimerQueue instance = null;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
}
