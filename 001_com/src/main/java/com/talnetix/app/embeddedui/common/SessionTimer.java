package com.talnetix.app.embeddedui.common;

import com.talnetix.tech.timer.SafeTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one timer of the front-panel user interface: session timeout, view clocks and the start-up
 * view switch are scheduled on it.
 */
public class SessionTimer extends SafeTimer {

    /**
     * Lazily creates one shared timer; this check is not synchronized.
     */
    public static SessionTimer getInstance() {
        if (instance == null) {
            instance = new SessionTimer("Session Timer");
        }
        return instance;
    }

    private SessionTimer(String name) {
        super(false, name);

        logger.info("Session Timer is ready");
    }

    public void cancel() {
        super.cancel();

        // A cancelled timer cannot be reused, so the next getInstance builds a new one.
        instance = null;

        logger.info("Session Timer shutdown");
    }

    private static SessionTimer instance = null;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common");
}
