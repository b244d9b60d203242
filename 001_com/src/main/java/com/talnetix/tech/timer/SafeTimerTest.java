/*
 * JUnit 3 test that schedules SafeTimerTestWorker on a daemon SafeTimer to run first after 60 s
 * and then every 60 s, and keeps the test thread asleep so the worker can run. Each run calls
 * checkResources, which performs 100 one-second SafeDelay waits, each on a newly created
 * SafeTimer.
 */
package com.talnetix.tech.timer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeTimerTest extends TestCase {

    /**
     * the worker class that will be used when the timer tests are run
     */
    private SafeTimerTestWorker worker;

    /**
     * the timer that will be used to schedule the worker
     */
    private SafeTimer timer;

    /**
     * A simple test program to instantiate a timer and check to see that
     * it is actually fired correctly.
     */
    public static Test suite() {
        // Configures log4j from log4j.properties in the working directory before the suite is
        // built.
        PropertyConfigurator.configure("log4j.properties");
        return(new TestSuite(SafeTimerTest.class));
    }
    
    public void testSafeTimerTest() {

        timer = new SafeTimer(true, "Test Timer");
        worker = new SafeTimerTestWorker();
        worker.setTimer(timer);
        int TASK_PERIOD = 1000*60;
        timer.schedule(worker, TASK_PERIOD, TASK_PERIOD);

        try {
            // 10,000,000 ms is about 2 hours 47 minutes, so unless interrupted the method returns
            // only then; the timer is a daemon, so it would not keep the JVM alive by itself.
            Thread.sleep(10000000);
        } catch (InterruptedException e) {
            // OK, return doing nothing.
        }
        
     
    }
    
    /**
     * Cancels the worker first, which removes it from the timer's list, and then cancels the
     * timer.
     */
    public void shutdown() {
        if (worker != null) {
            worker.cancel();
            timer.cancel();
        }
        worker = null;
        timer = null;
    }
    
    class SafeTimerTestWorker extends SafeTimerTask{
        public SafeTimerTestWorker() {
            super("SafeTimerTestWorker Worker");            
          }
        
        public void run() {
            logger.info("SafeTimerTestWorker started.");
            try {
                checkResources();
            } catch (Exception e) {
                logger.error("Unexpected Exception ", e);
            }
            logger.info("SafeTimerTestWorker completed.");
        }
    }
    public void checkResources() {
        
        int i=0;
        do{
            logger.info("Start detail work");
            SafeDelay safeDelay = new SafeDelay("SafeTimerTest Delay");
            // Each iteration blocks for at least 1000 ms, so one run of the worker lasts at least
            // 100 seconds.
            safeDelay.delayFor(1000);
            i++;
            logger.info("Stop detail work");
        }while(i<100);
    }

    protected void setUp() throws Exception {
        super.setUp();

    }

    public SafeTimerTest(String arg0) {
        super(arg0);
        logger.info("SafeTimerTest starting ...");
        timer = null;
        worker = null;
        logger.info("SafeTimerTest is ready.");
    }
        
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.timer");
}
