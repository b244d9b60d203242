package com.dorlatro.daemon;

import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.license.LicenseValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a DaemonContext with a licence check ahead of its init. It calls the context's methods
 * without keeping any state of its own.
 */
public class DaemonController {
    private static Logger logger = LoggerFactory.getLogger(DaemonController.class);

    // this object gets initialised with a context to provide daemon
    // up/down capability
    private DaemonContext daemonContext;

    public DaemonController(DaemonContext daemonContext) {
        if (daemonContext == null)
            throw new IllegalArgumentException("Specify a daemon context");
        this.daemonContext = daemonContext;
    }

    public DaemonContext getDaemonContext() {
        return daemonContext;
    }

    // Validates the activation license (unless bypassed), then
    // initialises the context
    public void init(String cfgFileName) throws Exception {
        // Only the exact text "true", in any letter case, skips the check; a missing or other
        // value keeps it.
        boolean bypassActivationCheck = Boolean.parseBoolean(System.getProperty("activation.key.bypass", "false"));
        if (!bypassActivationCheck) {
            // The licence is read from the same application properties file that is handed to the
            // context.
            LicenseValidator licenseValidator = new LicenseValidator(new ApplicationProperties(cfgFileName));
            if (!licenseValidator.isValid()) {
                String msg = "Invalid activation license - daemon will not run";
                logger.error(msg);
                throw new Exception(msg);
            }
        }
        // Runs only after the licence passes, so the context is never initialised without one.
        if (!daemonContext.init(cfgFileName)) {
            String msg = "Daemon context failed to initialise - daemon will not run";
            logger.error(msg);
            throw new Exception(msg);
        }
    }

    // Transfers control of the daemon from JSVC to the thread of
    // execution
    public void start() throws Exception {
        // start the context's processing
        daemonContext.startProcessing();
    }

    // Transfers control of the daemon from thread of execution back
    // to JSVC
    public void stop() {
        // stop the context's processing
        daemonContext.stopProcessing();
    }

    // Transfers control of the daemon from context back to the main
    public void destroy() {
        // free context-allocated resources
        daemonContext.fini();
    }
}
