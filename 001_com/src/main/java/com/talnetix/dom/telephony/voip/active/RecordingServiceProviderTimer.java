/*
 * Holds one lazily created timer shared by the provider's worker task and the SIP call manager;
 * cancelling it also clears that instance.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.tech.timer.SafeTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingServiceProviderTimer extends SafeTimer {

    public static RecordingServiceProviderTimer getInstance() {
        // The timer is created on first use or after a cancel.
        if (instance == null) {
            instance =
                    new RecordingServiceProviderTimer("Recording Service Provider Timer");
        }
        return instance;
    }

    private RecordingServiceProviderTimer(String name) {
        super(false, name);

        logger.info("Recording Service Provider Timer is ready");
    }

    public void cancel() {
        super.cancel();

        // After a cancel, getInstance returns a new timer instead of the cancelled one.
        instance = null;

        logger.info("Recording Service Provider Timer shutdown");
    }

    private static RecordingServiceProviderTimer instance = null;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
