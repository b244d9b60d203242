package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.tech.timer.SafeTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one timer thread of the Sniffer Provider: its worker and its call managers
 * run on it, one task at a time.
 */
public class SnifferProviderTimer extends SafeTimer {

    /**
     * Lazily creates one shared timer.
     */
    public static synchronized SnifferProviderTimer getInstance() {
        if (instance == null) {
            instance = new SnifferProviderTimer("Sniffer Provider Timer");
        }
        return instance;
    }

    private SnifferProviderTimer(String name) {
        super(false, name);

        logger.info("Sniffer Provider Timer is ready");
    }

    public void cancel() {
        super.cancel();

        // A cancelled timer cannot be reused, so the next getInstance builds a new one.
        synchronized (SnifferProviderTimer.class) {
            instance = null;
        }

        logger.info("Sniffer Provider Timer shutdown");
    }

    private static SnifferProviderTimer instance = null;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
