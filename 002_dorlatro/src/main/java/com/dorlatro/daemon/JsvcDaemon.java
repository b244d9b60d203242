/*
 * Runs a DaemonContext either under the Jsvc launcher, which calls init, start, stop and destroy,
 * or from the command line through cliMain, which makes those same calls itself. init parses the
 * logcfg, appcfg and jmxurl options and checks that both files exist. It then starts the JMX
 * connector server and registers this object so that remote clients can start and stop it. start
 * and stop are serialised on jmxLock and delegate to a DaemonController, which checks the
 * activation license (unless bypassed) and drives the context. destroy unregisters the bean and
 * shuts down the connector and log4j. init must run before start, because start reads the file
 * names that init set.
 */
package com.dorlatro.daemon;

import com.dorlatro.jmx.JMXAgent;
import com.dorlatro.jmx.JMXUtility;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.concurrent.CountDownLatch;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsvcDaemon implements DaemonMXBean {
    private static Logger logger = LoggerFactory.getLogger(JsvcDaemon.class);

    public final static String LOGCFG_DEFAULT = "etc/log4j.properties";
    public final static String APPCFG_DEFAULT = "etc/app.properties";

    /**
     * Default endpoint: an RMI connector on the loopback address, used when no jmxurl option is
     * given.
     */
    public final static String JMXURL_DEFAULT = "service:jmx:rmi://127.0.0.1:9998/jndi/rmi://127.0.0.1:1099/jmxrmi";

    public final static String LOGCFG_OPTION = "logcfg";
    public final static String APPCFG_OPTION = "appcfg";
    public final static String JMXURL_OPTION = "jmxurl";

    // this object gets initialised with a context to provide daemon
    // up/down capability
    private DaemonController daemonController;

    // for JMX
    private Object jmxLock;
    /**
     * Guarded by jmxLock. It becomes true only after both controller init and controller start
     * succeed, and stop clears it.
     */
    private boolean isRunning;

    // set under the CLI shutdown trap's lock once a shutdown has been requested
    private boolean stopRequested;

    // command-line states
    private String logPropertiesFileName;
    private String appPropertiesFileName;

    /**
     * Taken from the jmxurl option or the default during init, and used to start the connector
     * server.
     */
    private JMXServiceURL jmxServiceURL;

    /**
     * Stays null until init registers the bean, so destroy can skip unregistering after an early
     * init failure.
     */
    private ObjectName jmxDaemonObjectName;

    /**
     * Factory hook that lets subclasses supply a different controller. It runs inside the
     * constructor, before jmxLock and the remaining fields are assigned.
     */
    protected DaemonController getDaemonController(DaemonContext daemonContext) {
        return new DaemonController(daemonContext);
    }

    public JsvcDaemon(DaemonContext daemonContext) {
        if (daemonContext == null)
            throw new IllegalArgumentException("Specify a daemon context");
        daemonController = getDaemonController(daemonContext);

        jmxLock = new Object();
        isRunning = false;

        // pre-initialise the command-line states
        logPropertiesFileName = null;
        appPropertiesFileName = null;
        jmxServiceURL = null;

        jmxDaemonObjectName = null;
    }

    /**
     * Each option takes exactly one argument. A new Options set is built on every call, so init
     * builds one for parsing and another for the usage text.
     */
    public Options getCmdLineOptions() {
        Option logcfgOption = Option.builder(LOGCFG_OPTION).hasArg().argName("properties file")
                .desc("Log4j properties file").build();
        Option appcfgOption = Option.builder(APPCFG_OPTION).hasArg().argName("properties file")
                .desc("Appliaction properties file").build();
        Option jmxurlOption = Option.builder(JMXURL_OPTION).hasArg().argName("jmx url").desc("JMX service URL")
                .build();

        Options o = new Options();
        o.addOption(logcfgOption);
        o.addOption(appcfgOption);
        o.addOption(jmxurlOption);

        return (o);
    }

    /*
     * CLI-only support i.e. not for Jsvc daemon
     */
    public void cliMain(String[] cmdLineArgs) {
        // A failed init has started nothing that needs stopping, so cleanup skips stop and goes
        // straight to destroy.
        try {
            init(cmdLineArgs);
        } catch (Exception e) {
            // logging not yet initialised
            e.printStackTrace();
            destroy();
            return;
        }

        // Holds the shutdown-hook thread until stop and destroy below have finished. The JVM waits
        // for its hooks, so it does not finish exiting while cleanup is still running.
        final CountDownLatch stopped = new CountDownLatch(1);
        try {
            start();

            // service.shutdown.hook defaults to true. Setting it to false replaces the wait for a
            // JVM shutdown, such as Ctrl-C or a termination signal, with a wait for Enter on
            // standard input.
            boolean useShutdownHook = Boolean.parseBoolean(System.getProperty("service.shutdown.hook", "true"));
            if (useShutdownHook) {
                logger.info("CLI MAIN - installing JVM shutdown trap ...");

                final Object endLock = new Object();
                // Install a shutdown trap
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        synchronized (endLock) {
                            logger.debug("CLI MAIN - executing shutdown");
                            // Wakes the main thread waiting below, or lets it skip the wait if
                            // it has not reached it yet.
                            stopRequested = true;
                            endLock.notify();
                        }
                        try {
                            stopped.await();
                        } catch (InterruptedException ie) {
                            // ignore
                        }
                    }
                });

                // Wait for external shutdown...
                synchronized (endLock) {
                    // Reading stopRequested under endLock covers a hook that ran before this block
                    // was entered. Without that check, its notify would be lost and wait would
                    // block forever.
                    boolean isShutdown = stopRequested;
                    while (!isShutdown) {
                        try {
                            logger.info("CLI MAIN - waiting for shutdown trap ...");
                            // Any normal return from wait ends the loop. An interrupt logs a
                            // warning and the loop waits again.
                            endLock.wait();
                            isShutdown = true;
                            logger.info("CLI MAIN - received shutdown trap");
                        } catch (InterruptedException ie) {
                            logger.warn("CLI MAIN - interrupted", ie);
                        }
                    }
                }
            } else {
                // read a key from the user before stopping
                try {
                    System.out.println("\nCLI MAIN - Press <Enter> to continue...");
                    System.in.read();
                    logger.info("CLI MAIN - read <Enter>");
                } catch (IOException e) {
                    logger.warn("CLI MAIN - interrupted", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fall through to stop ...
        }
        logger.info("CLI MAIN - about to STOP");
        try {
            // stop and destroy are each attempted even if the one before them throws, with a
            // three-second pause between them.
            stop();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
            // ignore
        }
        logger.info("CLI MAIN - about to DESTROY");
        try {
            destroy();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        // Releasing the latch lets the shutdown hook's run method return, and the JVM can then
        // complete its exit.
        stopped.countDown();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
            // ignore
        }
    }

    /**
     * Steps run in a fixed order: parse arguments, check the log file, check the application file,
     * parse the URL, start the connector, register the bean. The first failure throws and leaves
     * the later steps undone, so a failed URL parse means no connector was started.
     */
    public void init(String[] cmdLineArgs) throws Exception {
        // process command line arguments
        CommandLineParser cmdLineParser = new DefaultParser();
        CommandLine cmdLine = null;
        try {
            cmdLine = cmdLineParser.parse(getCmdLineOptions(), cmdLineArgs);
        } catch (ParseException e) {
            System.out.println("Cannot parse command line arguments: " + e.getMessage());
            System.out.println("======");
            HelpFormatter hf = new HelpFormatter();
            // Prints the usage text to standard output, wrapped at 80 columns and headed by the
            // class name, before the parse error is rethrown.
            hf.printUsage(new PrintWriter(System.out, true), 80, this.getClass().getName(), getCmdLineOptions());
            throw e;
        }

        // don't call this.stop() when either of the following fail
        logPropertiesFileName = LOGCFG_DEFAULT; // default
        // The command-line value replaces the default, and a relative path such as
        // etc/log4j.properties resolves against the working directory.
        if (cmdLine.hasOption(LOGCFG_OPTION))
            logPropertiesFileName = cmdLine.getOptionValue(LOGCFG_OPTION);
        File f = new File(logPropertiesFileName);
        // Only existence is checked here; whether log4j can actually use the file shows up in
        // start.
        if (!f.exists()) {
            String msg = "Missing log4j properties file: " + logPropertiesFileName;
            System.out.println(msg);
            throw new Exception(msg);
        }
        System.out.println("Using log properties file: " + logPropertiesFileName);

        appPropertiesFileName = APPCFG_DEFAULT; // default
        if (cmdLine.hasOption(APPCFG_OPTION))
            appPropertiesFileName = cmdLine.getOptionValue(APPCFG_OPTION);
        f = new File(appPropertiesFileName);
        if (!f.exists()) {
            String msg = "Missing application properties file: " + appPropertiesFileName;
            System.out.println(msg);
            throw new Exception(msg);
        }
        System.out.println("Using application properties file: " + appPropertiesFileName);

        String url = JMXURL_DEFAULT;
        if (cmdLine.hasOption(JMXURL_OPTION))
            url = cmdLine.getOptionValue(JMXURL_OPTION);
        System.out.println("Using JMX URL: " + url);
        try {
            // A malformed URL is reported and rethrown before any connector server is started.
            jmxServiceURL = new JMXServiceURL(url);
        } catch (MalformedURLException e) {
            System.out.println("Bad JMX service URL: " + e.getMessage());
            throw e;
        }
        JMXAgent.getInstance();

        // Start JMX connector server
        try {
            JMXAgent.getInstance().startConnectorServer(jmxServiceURL);
            System.out.println("JMX connector URL: " + JMXAgent.getInstance().getServiceURL());
        } catch (IOException e) {
            System.out.println("JMX connector server failed to start: " + e.getMessage());
            throw e;
        }
        // Register JsvcDaemon with JMX
        jmxDaemonObjectName = JMXUtility.getServiceControlObjectName(getClass().getSimpleName());
        MBeanServer mbs = JMXAgent.getInstance().getMBeanServer();
        // Registration exposes start, stop and isRunning over JMX. A duplicate name or any
        // registration error propagates out of init.
        mbs.registerMBean(this, jmxDaemonObjectName);
    }

    // Transfers control of the daemon from JSVC to the thread of execution
    @Override
    public void start() throws Exception {
        // jmxLock serialises start, stop and isRunning between the launcher thread and JMX
        // callers. A second start while running returns at once.
        synchronized (jmxLock) {
            if (isRunning)
                return; // already running

            // Shutting log4j down first means a restart after stop reconfigures logging from the
            // file again.
            LogManager.shutdown(); // clean slate

            // re-enable log (this is allowed to fail)
            PropertyConfigurator.configure(logPropertiesFileName);
            logger.info("START - Jsvc daemon");
            logger.info("Log properties file: " + logPropertiesFileName);
            logger.info("Application properties file: " + appPropertiesFileName);
            logger.info("JMX service URL: " + JMXAgent.getInstance().getServiceURL().toString());
            logger.info("Using java.library.path: " + System.getProperty("java.library.path"));

            try {
                // Any init failure, including a rejected license, destroys the controller to
                // release partial setup and is rethrown, so the caller sees it. isRunning stays
                // false.
                daemonController.init(appPropertiesFileName);
            } catch (Throwable t) {
                logger.error("Unexpected", t);
                // make sure any partial init gets cleaned up
                daemonController.destroy();
                throw t; // but alert jsvc to the failure
            }

            // start failures are only logged
            try {
                // A start failure is only logged and leaves isRunning false, so a later start call
                // runs controller init again.
                daemonController.start();
                isRunning = true;
            } catch (Throwable t) {
                logger.error("Unexpected", t);
            }
        }
    }

    // Transfers control of the daemon from thread of execution back to
    // JSVC
    @Override
    public void stop() throws Exception {
        // Controller stop and destroy are each attempted even if the other throws, and isRunning
        // is cleared in every case. A later start therefore reinitialises the controller.
        synchronized (jmxLock) {
            logger.info("STOP - Jsvc daemon");

            try {
                daemonController.stop();
            } catch (Throwable t) {
                logger.error("Unexpected", t);
            }

            try {
                daemonController.destroy();
            } catch (Throwable t) {
                logger.error("Unexpected", t);
            }
            isRunning = false;
        }
    }

    // for JMX
    @Override
    public boolean isRunning() {
        // Reads under jmxLock, so a JMX caller sees the state as of the last completed start or
        // stop.
        synchronized (jmxLock) {
            return (isRunning);
        }
    }

    // Transfers control of the daemon from context back to the main
    public void destroy() {
        // Tears down JMX and logging only, since controller teardown happens in stop.
        // Unregistering only when the name is set and still registered lets this run after a
        // failed init.
        logger.info("DESTROY - Jsvc daemon");

        // unregister from JMX
        MBeanServer mbs = JMXAgent.getInstance().getMBeanServer();
        if (jmxDaemonObjectName != null && mbs.isRegistered(jmxDaemonObjectName)) {
            try {
                mbs.unregisterMBean(jmxDaemonObjectName);
            } catch (MBeanRegistrationException e) {
                logger.warn("Cannot unregister service control object with JMX");
            } catch (InstanceNotFoundException e) {
                logger.warn("Cannot unregister service control object with JMX");
            }
        }

        // stop the JMX connector server
        JMXAgent.getInstance().stopConnectorServer();
        // log4j is shut down last, so the warnings above can still be written.
        LogManager.shutdown();
    }
}
