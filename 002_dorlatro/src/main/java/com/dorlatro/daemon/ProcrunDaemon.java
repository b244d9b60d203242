/*
 * Runs a DaemonContext through two paths. Under a service host, svcStart blocks its thread until
 * svcStop, called on another thread, sets stopRequested and notifies endLock. From the command
 * line, cliMain waits for a JVM shutdown or for Enter. init takes the log4j and application file
 * paths from runtime.properties (written with defaults if it is missing) unless the logcfg or
 * appcfg options override them. It checks those files and the log directory exist and publishes
 * the directory as the dir.log4j system property. start configures log4j, then initialises and
 * starts the DaemonController; stop and destroy tear it down in that order.
 */
package com.dorlatro.daemon;

import com.dorlatro.config.RuntimeProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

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

public class ProcrunDaemon {
    private static Logger logger = LoggerFactory.getLogger(ProcrunDaemon.class);

    // default log directory when not given in the runtime properties
    private static final String LOGDIR_DEFAULT = "./log";

    public static final String LOGCFG_DEFAULT = "etc/log4j.properties";
    public static final String APPCFG_DEFAULT = "etc/app.properties";

    public static final String LOGCFG_OPTION = "logcfg";
    public static final String APPCFG_OPTION = "appcfg";

    // this object gets initialised with a context to provide daemon
    // up/down capability
    private DaemonController daemonController;

    /**
     * Monitor shared by svcStart, svcStop and the command-line shutdown hook. stopRequested is
     * read and written only while holding it.
     */
    private Object endLock;

    // set under endLock once a shutdown has been requested
    private boolean stopRequested;

    // command-line states
    private String logPropertiesFileName;
    private String appPropertiesFileName;

    /**
     * Factory hook for a different controller. It runs inside the constructor, before endLock is
     * assigned.
     */
    protected DaemonController getDaemonController(DaemonContext daemonContext) {
        return new DaemonController(daemonContext);
    }

    public ProcrunDaemon(DaemonContext daemonContext) {
        if (daemonContext == null)
            throw new IllegalArgumentException("Specify a daemon context");
        daemonController = getDaemonController(daemonContext);

        endLock = new Object();

        // pre-initialise the command-line states
        logPropertiesFileName = null;
        appPropertiesFileName = null;
    }

    /**
     * Both options take exactly one argument; this daemon has no JMX option.
     */
    public Options getCmdLineOptions() {
        Option logcfgOption = Option.builder(LOGCFG_OPTION).hasArg().argName("properties file")
                .desc("Log4j properties file").build();
        Option appcfgOption = Option.builder(APPCFG_OPTION).hasArg().argName("properties file")
                .desc("Appliaction properties file").build();

        Options o = new Options();
        o.addOption(logcfgOption);
        o.addOption(appcfgOption);

        return (o);
    }

    /*
     * CLI-only support i.e. not for procrun service.
     */
    public void cliMain(String[] cmdLineArgs) {
        // A failed init skips stop and goes straight to destroy, which calls the controller's
        // destroy and shuts down log4j.
        try {
            init(cmdLineArgs);
        } catch (Exception e) {
            // logging not yet initialised
            e.printStackTrace();
            destroy();
            return;
        }

        // Holds the shutdown hook until stop and destroy below have finished, so the JVM does not
        // complete its exit during cleanup.
        final CountDownLatch cliStopped = new CountDownLatch(1);
        try {
            start();

            // Defaults to true; false waits for Enter on standard input instead of a JVM shutdown.
            boolean useShutdownHook = Boolean.parseBoolean(System.getProperty("service.shutdown.hook", "true"));
            if (useShutdownHook) {
                logger.info("CLI MAIN - installing JVM shutdown trap ...");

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
                            cliStopped.await();
                        } catch (InterruptedException ie) {
                            // ignore
                        }
                    }
                });

                // Wait for external shutdown...
                synchronized (endLock) {
                    // Checking the flag first catches a hook that fired before this block, whose
                    // notify would otherwise be missed.
                    boolean isShutdown = stopRequested;
                    while (!isShutdown) {
                        try {
                            logger.info("CLI MAIN - waiting for shutdown trap ...");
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

        try {
            destroy();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
        // Lets the shutdown hook return so the JVM can finish exiting.
        cliStopped.countDown();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
            // ignore
        }
    }

    /**
     * Blocks the calling thread until stopRequested is set. If init fails, it returns at once
     * after destroy. If start or the wait throws, it runs svcStop on this same thread.
     */
    public void svcStart(String[] cmdLineArgs) {
        try {
            init(cmdLineArgs);
        } catch (Exception e) {
            // logging not yet initialised
            e.printStackTrace();
            destroy();
            return;
        }

        try {
            start();

            // Wait for external shutdown...
            synchronized (endLock) {
                // Returns without waiting when svcStop already ran before this point.
                boolean isShutdown = stopRequested;
                while (!isShutdown) {
                    try {
                        logger.info("START - waiting for shutdown trap ...");
                        endLock.wait();
                        isShutdown = true;
                        logger.info("START - received shutdown trap");
                    } catch (InterruptedException ie) {
                        logger.warn("START - interrupted", ie);
                    }
                }
            }
        } catch (Exception e) {
            // Stops and destroys the controller even when start failed part way, then sets the
            // flag so no thread stays blocked on endLock.
            svcStop(cmdLineArgs);
        }
    }

    /**
     * Controller stop and destroy finish before the waiting svcStart thread is released, so
     * svcStart returns only after teardown.
     */
    public void svcStop(String[] cmdLineArgs) {
        try {
            stop();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }

        try {
            destroy();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }

        // Shutdown ...
        synchronized (endLock) {
            stopRequested = true;
            endLock.notify();
        }
    }

    /**
     * Each file path is resolved as the command-line option if given, else the runtime.properties
     * entry, else the built-in default. The log directory has no option and comes only from the
     * properties. The first missing path throws. Existence is checked without following symbolic
     * links, so a link counts as present even if its target is missing.
     */
    private void init(String[] cmdLineArgs) throws Exception {
        // process command line arguments
        CommandLineParser cmdLineParser = new DefaultParser();
        CommandLine cmdLine = null;
        try {
            cmdLine = cmdLineParser.parse(getCmdLineOptions(), cmdLineArgs);
        } catch (ParseException e) {
            System.out.println("Cannot parse command line arguments: " + e.getMessage());
            System.out.println("======");
            HelpFormatter hf = new HelpFormatter();
            hf.printUsage(new PrintWriter(System.out, true), 80, this.getClass().getName(), getCmdLineOptions());
            throw e;
        }

        // Constructing it loads runtime.properties from the working directory, and writes the file
        // with defaults when it is missing or unreadable.
        RuntimeProperties runtimeProperties = new RuntimeProperties();
        System.out.println("Runtime configuration: " + runtimeProperties);

        // don't call this.stop() when either of the following fail
        logPropertiesFileName = runtimeProperties.getProperty(RuntimeProperties.CFG_LOG, LOGCFG_DEFAULT); // default
        if (cmdLine.hasOption(LOGCFG_OPTION))
            logPropertiesFileName = cmdLine.getOptionValue(LOGCFG_OPTION);
        if (!Files.exists(Paths.get(logPropertiesFileName), new LinkOption[] { LinkOption.NOFOLLOW_LINKS })) {
            String msg = "Missing log4j properties file: " + logPropertiesFileName;
            System.out.println(msg);
            System.out.println("======");
            throw new Exception(msg);
        }
        System.out.println("Using log properties file: " + logPropertiesFileName);

        // The directory must already exist; init only checks it and never creates it.
        String logDirName = runtimeProperties.getProperty(RuntimeProperties.DIR_LOG, LOGDIR_DEFAULT);
        if (!Files.exists(Paths.get(logDirName), new LinkOption[] { LinkOption.NOFOLLOW_LINKS })) {
            String msg = "Missing log directory: " + logDirName;
            System.out.println(msg);
            System.out.println("======");
            throw new Exception(msg);
        }
        System.out.println("Using log directory: " + logDirName);

        appPropertiesFileName = runtimeProperties.getProperty(RuntimeProperties.CFG_APP, APPCFG_DEFAULT); // default
        if (cmdLine.hasOption(APPCFG_OPTION))
            appPropertiesFileName = cmdLine.getOptionValue(APPCFG_OPTION);

        if (!Files.exists(Paths.get(appPropertiesFileName), new LinkOption[] { LinkOption.NOFOLLOW_LINKS })) {
            String msg = "Missing application properties file: " + appPropertiesFileName;
            System.out.println(msg);
            System.out.println("======");
            throw new Exception(msg);
        }
        System.out.println("Using application properties file: " + appPropertiesFileName);

        // make this available to log4j for configuration purposes
        System.setProperty("dir.log4j", logDirName);
    }

    /**
     * Configures log4j from the file chosen in init, which can refer to dir.log4j through variable
     * substitution. Controller init failures, such as a rejected license, propagate to the caller.
     */
    private void start() throws Exception {
        // initialise log (this is allowed to fail)
        PropertyConfigurator.configure(logPropertiesFileName);
        logger.info("START - Procrun daemon");
        logger.info("Using log4j properties file: " + logPropertiesFileName);
        logger.info("Log4J using directory: " + System.getProperty("dir.log4j"));
        logger.info("Using app properties file: " + appPropertiesFileName);
        logger.info("Using java.library.path: " + System.getProperty("java.library.path"));

        daemonController.init(appPropertiesFileName);
        daemonController.start();
    }

    /**
     * Unlike destroy, this leaves log4j running, so the teardown that follows can still log.
     */
    private void stop() {
        logger.info("STOP - Procrun daemon");

        daemonController.stop();
    }

    /**
     * Shuts log4j down after the controller, so messages logged during the context's fini are
     * still written.
     */
    private void destroy() {
        logger.info("DESTROY - Procrun daemon");

        daemonController.destroy();

        // stop log
        LogManager.shutdown();
    }
}
