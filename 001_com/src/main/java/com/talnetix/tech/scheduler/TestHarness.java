/*
 * JUnit 3 tests for PersistentScheduler that run it against a scratch directory and check what it
 * runs, in what order, and what it leaves on disk. TestBase.setUp prepares "tmp" through setup and
 * builds the scheduler; tearDown destroys it and then empties the directory. Each test schedules
 * tasks that set a flag or append their id to a shared StringBuffer, sleeps past the due times,
 * stops the scheduler, and checks three things: the id string, the count of TimerEvent .obj files
 * (checkForFiles), and the scheduler's task records (checkTaskList). Persistence is tested by
 * building a second scheduler on the same directory and expecting identical records. main is a
 * manual demo that prints to stderr.
 */
package com.talnetix.tech.scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** TestHarness is a collection of functions for testing the Persistent Scheduler.
*/
public class TestHarness
{
    private static Logger logger = LoggerFactory.getLogger( "TestHarness");

    /**
     * mkdir returns false when the directory already exists; in that case an index.tasks left over
     * from an earlier run fails the test, so every test starts without stored tasks. Any
     * exception, such as from getCanonicalPath, is turned into a test failure.
     */
    public static void setup(TestCase test, File dir){
        try {
            if (!dir.mkdir()) {
                File index = new File(dir,"index.tasks");
                Assert.assertTrue(dir.getCanonicalPath()+" exists and contains index.tasks",
                          !index.exists());
            }
        } catch(Exception ex) {
            logger.warn("Unexpected Exception", ex);
            Assert.fail("Unexpected exception:"+ex);
        }
    }
    
    /**
     * Counts only files whose path ends in ".obj" and contains "TimerEvent.". An index.tasks file
     * passes only when index is true; if no index file exists, nothing about the index is
     * asserted. For example, a directory holding index.tasks and two TimerEvent .obj files passes
     * with index=true and tasks=2.
     */
    public static void checkForFiles(TestCase test, File dir,
                                      boolean index, int tasks){
        logger.debug("checkForFiles("+tasks+")");
        File[] exists = dir.listFiles();
        int foundTasks = 0;
        for(int i = 0;i<exists.length;i++){
            String file = exists[i].toString();
            if (file.endsWith("index.tasks")) {
                test.assertTrue("Found Index", index);
            } else if (file.endsWith(".obj") && (file.indexOf("TimerEvent.") !=-1)) {
                foundTasks++;
            }
        }
        test.assertEquals("Number of Tasks", tasks, foundTasks);
    }

    /**
     * Deletes only the direct entries and then the directory itself. The null check covers a
     * directory that was never created or was already removed.
     */
    public static void cleanup(File dir){
        File[] exists = dir.listFiles();
        for(int i = 0;exists!=null && i<exists.length;i++){
            exists[i].delete();
        }
        dir.delete();
    }

    public static class TestBase extends TestCase
    {
        /**
         * Some tests replace this with a freshly built scheduler, and tearDown destroys whichever
         * instance is current.
         */
        protected PersistentScheduler ps = null;
        protected File psDir = null;

        public TestBase(String name){
            super(name);
        }

        public void setUp(){
            try {
                psDir = new File("tmp");
                setup(this, psDir);
                ps = new PersistentScheduler(psDir);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }
        
        /**
         * The scheduler is destroyed before its files are deleted, so the scheduler no longer
         * holds the directory when cleanup removes it.
         */
        public void tearDown(){
            ps.destroy();
            cleanup(psDir);
        }

        /**
         * Records are compared by position, so tl must list tasks in the same order as the arrays,
         * and each array needs at least numtasks entries. Tasks are compared with equals.
         * ConsecutiveTimer defines equality by id, so a record reloaded by a new scheduler still
         * matches the original object. Dates must match to the millisecond.
         */
        public void checkTaskList(ArrayList tl, int numtasks,
                                  PersistentTask[] tasks,
                                  SchedulingType[] types,
                                  RecoveryBehaviour[] recoverys,
                                  long[] maxRunTimes,
                                  Date[] times){
            logger.debug("checkTaskList("+numtasks+")");
            assertEquals("Number of Tasks", numtasks, tl.size());
            for(int i = 0;i<tl.size();i++){
                TaskRecord rec = (TaskRecord)tl.get(i);
                assertEquals(""+i+":SchedulingType",types[i],
                             rec.getSchedulingType());
                assertEquals(""+i+":Time", times[i], rec.getNextExecution());
                assertEquals(""+i+":RecoveryBehaviour", recoverys[i],
                             rec.getRecoveryBehaviour());
                assertEquals(""+i+":MaxRunTime", maxRunTimes[i], rec.getMaxRunTime());
                assertEquals(""+i+":Task", tasks[i], rec.getTask());
            }
        }

        /**
         * Sets ran when executed; tests read the flag after stopping the scheduler.
         */
        public final static class SimpleTimer implements PersistentTask {
            public boolean ran = false;
            public boolean run(){
                ran = true;
                return true;
            }
        }
    
        /**
         * Appends its id to a StringBuffer shared by several timers, so the buffer shows the order
         * in which the scheduler ran them.
         */
        public static class ConsecutiveTimer implements PersistentTask {
            protected StringBuffer sb;
            protected String id;
    
            public ConsecutiveTimer(StringBuffer sb,String id){
                this.sb = sb;
                this.id = id;
            }
    
            public boolean run(){
                synchronized(sb){
                    sb.append(id);
                }
                return true;
            }

            /**
             * Equality depends only on id. This lets checkTaskList and cancel match tasks that are
             * distinct objects, for example after a reload.
             */
            public boolean equals(Object o){
                if(o!=null && o instanceof ConsecutiveTimer){
                    return ((ConsecutiveTimer)o).id.equals(id);
                } else {
                    return false;
                }
            }

            public String toString(){
                return "<ConsecutiveTimer id=\""+id+"\"/>";
            }
        }
    
        /**
         * Waits up to sleep ms before appending its id, so the test can simulate a task that runs
         * long.
         */
        public static class WaitTimer extends ConsecutiveTimer {
            protected long sleep;
    
            public WaitTimer(StringBuffer sb,String id, long sleep){
                super(sb,id);
                this.sleep = sleep;
            }
    
            /**
             * The method is synchronized because wait needs this object's monitor. Nothing shown
             * calls notify, so the wait normally lasts the full sleep. If the thread is
             * interrupted, the timer appends id plus "Interrupted" and returns false instead of
             * the plain id.
             */
            public synchronized boolean run(){
                try {
                    wait(sleep);
                    super.run();
                    return true;
                } catch ( InterruptedException ex ){
                    synchronized(sb){
                        sb.append(id);
                        sb.append("Interrupted");
                    }
                    return false;
                }
            }
        }
    } // class TestBase

    /**
     * Times are in milliseconds. TIME_FACTOR is used only in testCancelling, where it pushes the
     * first due time to 2000*20 = 40000 ms ahead so nothing fires before the cancels.
     */
    public final static class ProperRunning extends TestBase {
        public static final long TIME_FACTOR = 20;
        public static final long TIME1 = 1000;
        public static final long TIME2 = 2000;
        public static final long TIME4 = 4000;
    
        public ProperRunning(String name){
            super(name);
        }

        /**
         * The task is due 4 s after scheduling, and the test sleeps 8 s. Afterwards the index
         * remains but no task file should, so a one-shot task is expected to drop its stored file
         * once it has run.
         */
        public void testOneTimer(){
            try {
                SimpleTimer st = new SimpleTimer();
                ps.start();
                ps.schedule(st, new Date(new Date().getTime()+TIME4));
                Thread.sleep(8000);
                ps.stop();
                assertTrue("Timer Expired", st.ran);
                checkForFiles(this, psDir, true, 0);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        /**
         * The scheduler from setUp already owns psDir, so a second scheduler there must throw
         * SchedulerException. If the constructor does not throw, the false assertion fails the
         * test. The same check is repeated on tmp2: ps2 succeeds, ps3 must fail while ps2 is
         * alive, and ps3 must succeed once ps2 is destroyed.
         */
        public void testTwoSchedulersFail(){
            try {
                PersistentScheduler ps2 = new PersistentScheduler(psDir);
                ps2.destroy();
                assertTrue("Should Throw Exception",false);
            } catch(SchedulerException e){};
            PersistentScheduler ps2 = null;
            File dir =  new File("tmp2");
            setup(this, dir);
            try {
                ps2 =  new PersistentScheduler(dir);
            } catch(SchedulerException ex){
                logger.warn("Unexpected Exception", ex);
                assertTrue("Shouldn't throw:"+ex, false);
            }
            PersistentScheduler ps3 = null;
            try {
                ps3 =  new PersistentScheduler(dir);
                ps3.destroy();
                assertTrue("Should Throw Exception",false);
            } catch(SchedulerException e){};
            ps2.destroy();
            try {
                ps3 =  new PersistentScheduler(dir);
            } catch(SchedulerException ex){
                logger.warn("Unexpected Exception", ex);
                assertTrue("Shouldn't throw:"+ex, false);
            }
            ps3.destroy();
            cleanup(dir);
        }

        /**
         * Both tasks are scheduled before start, each 1 s ahead, and the 2 s sleep gives both time
         * to fire. Two schedulers on different directories are expected to run independently.
         */
        public void testTwoSchedulers(){
            try {
                File ps2Dir = new File("tmp2");
                setup(this, ps2Dir);
                PersistentScheduler ps2 = new PersistentScheduler(ps2Dir);
                SimpleTimer st1 = new SimpleTimer();
                SimpleTimer st2 = new SimpleTimer();
                ps.schedule(st1,new Date(new Date().getTime()+TIME1));
                ps2.schedule(st2,new Date(new Date().getTime()+TIME1));
                ps.start();
                ps2.start();
                Thread.sleep(2000);
                ps.stop();
                ps2.stop();
                assertTrue("Timer Expired", st1.ran);
                assertTrue("Timer Expired", st2.ran);
                checkForFiles(this, psDir, true, 0);
                checkForFiles(this, ps2Dir, true, 0);
                ps2.destroy();
                cleanup(ps2Dir);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        /**
         * now is 2 s ahead, so st1 is due at about +3 s and st4 at +6 s. After 1 s, st3 is added
         * due at +5 s. At about +2 s, st2 is added due at +4 s. The sleep of 5 s ends near +7 s.
         * "1234" checks that tasks added to a running scheduler are slotted into due-time order.
         */
        public void testMultipleTimers(){
            try {
                StringBuffer sb = new StringBuffer();
                ConsecutiveTimer st1 = new ConsecutiveTimer(sb,"1");
                ConsecutiveTimer st2 = new ConsecutiveTimer(sb,"2");
                ConsecutiveTimer st3 = new ConsecutiveTimer(sb,"3");
                ConsecutiveTimer st4 = new ConsecutiveTimer(sb,"4");
                long now  = new Date().getTime()+(TIME2);
                ps.schedule(st1,new Date(now+TIME1));
                ps.schedule(st4,new Date(now+TIME4));
                ps.start();
                Thread.sleep(1000);
                ps.schedule(st3,new Date(now+TIME4-TIME1));
                Thread.sleep(1000);
                ps.schedule(st2,new Date(now+TIME2));
                Thread.sleep(TIME4+TIME1);
                ps.stop();
                assertEquals("TimerOrder","1234",sb.toString());
                checkForFiles(this, psDir, true, 0);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        public void testPersistent(){
            try {
                ps.start();
                StringBuffer sb = new StringBuffer();
                PersistentTask[] tasks = new PersistentTask[3];
                Date[] times = new Date[3];
                SchedulingType[] types = new SchedulingType[3];
                RecoveryBehaviour[] recoveries = new RecoveryBehaviour[3];
                long[] maxRunTimes = new long[3];
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.MILLISECOND, (int)(TIME2));
                // Each pass advances cal by 1 s before scheduling, so task i is due at now + 3000
                // + 1000*i ms: +3 s, +4 s and +5 s.
                for(int i = 0;i<3;i++){
                    tasks[i] = new ConsecutiveTimer(sb,Integer.toString(i));
                    types[i] = (i==0)?SchedulingType.DAILY:(i==1)?SchedulingType.WEEKLY:SchedulingType.MONTHLY;
                    cal.add(Calendar.MILLISECOND, (int)TIME1);
                    Calendar mine = (Calendar)cal.clone();
                    // This is the expected next run after one execution: DAILY adds one day,
                    // WEEKLY adds seven days, and MONTHLY adds one calendar month to the due time.
                    mine.add((i==0)?Calendar.DAY_OF_YEAR:(i==1)?Calendar.DAY_OF_YEAR:Calendar.MONTH,(i==0)?1:(i==1)?7:1);
                    times[i] = mine.getTime();
                    recoveries[i] = RecoveryBehaviour.NEXTDAY;
                    maxRunTimes[i] = SchedulingOptions.NO_MAX_RUN_TIME;
                    ps.schedule(tasks[i],cal.getTime(),new SchedulingOptions(types[i]));
                }
                // Sleeping 6 s passes all three due times. The repeating tasks keep their files,
                // so 3 task files remain.
                Thread.sleep(TIME4+TIME2);
                ps.stop();
                assertEquals("TimerOrder","012",sb.toString());
                checkForFiles(this, psDir, true, 3);
                checkTaskList(ps.getTaskList(), 3, tasks, types, recoveries, maxRunTimes,times);
                ps.destroy();
                // This only succeeds because destroy released the directory, as
                // testTwoSchedulersFail expects. The new scheduler must rebuild the same three
                // records from disk.
                ps = new PersistentScheduler(psDir);
                checkTaskList(ps.getTaskList(), 3, tasks, types, recoveries, maxRunTimes,times);
                checkForFiles(this, psDir, true, 3);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        public void testRecovery(){
            try {
                StringBuffer sb = new StringBuffer();
                PersistentTask[] tasks = new PersistentTask[3];
                Date[] times = new Date[3];
                Date[] recoverytimes = new Date[3];
                SchedulingType[] types = new SchedulingType[3];
                RecoveryBehaviour[] recoveries = new RecoveryBehaviour[3];
                long[] maxRunTimes = new long[3];

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Due times are now+1 s, +2 s and +3 s. recoverytimes holds each due time plus one
                // day. Tasks 0 and 1 use NEXTDAY and task 2 uses IGNORE.
                for(int i = 0;i<3;i++){
                    tasks[i] = new ConsecutiveTimer(sb,Integer.toString(i));
                    types[i] = SchedulingType.WEEKLY;
                    cal.add(Calendar.MILLISECOND, (int)TIME1);
                    Calendar mine = (Calendar)cal.clone();
                    mine.add(Calendar.DAY_OF_YEAR,1);
                    recoverytimes[i] = mine.getTime();
                    times[i] = cal.getTime();
                    recoveries[i] = (i<2)?RecoveryBehaviour.NEXTDAY:RecoveryBehaviour.IGNORE;
                    maxRunTimes[i] = SchedulingOptions.NO_MAX_RUN_TIME;
                    ps.schedule(tasks[i],times[i],
                                new SchedulingOptions(types[i],
                                                      recoveries[i],
                                                      maxRunTimes[i]));
                }
                checkTaskList(ps.getTaskList(), 3, tasks, types, recoveries, maxRunTimes,times);
                checkForFiles(this, psDir, true, 3);
                // The scheduler is not running during this 6 s sleep, so all three due times pass
                // unrun.
                Thread.sleep((int)(TIME4+TIME2));
                // Starting and stopping at once, the test expects recovery to happen at start
                // without running anything. The two NEXTDAY tasks move to due time + 1 day, and
                // the IGNORE task is dropped, leaving 2 files. Because checking is positional, the
                // dropped task must be the last one.
                ps.start();
                ps.stop();
                assertEquals("TimerOrder","",sb.toString());
                checkForFiles(this, psDir, true, 2);
                checkTaskList(ps.getTaskList(), 2, tasks, types, recoveries, maxRunTimes,recoverytimes);
                ps.destroy();
                ps = new PersistentScheduler(psDir);
                checkTaskList(ps.getTaskList(), 2, tasks, types, recoveries, maxRunTimes,recoverytimes);
                checkForFiles(this, psDir, true, 2);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        public void testMaxRunTime(){
            try {
                ps.start();
                StringBuffer sb = new StringBuffer();
                PersistentTask[] tasks = new PersistentTask[3];
                Date[] times = new Date[3];
                Date[] recoverytimes = new Date[3];
                SchedulingType[] types = new SchedulingType[3];
                RecoveryBehaviour[] recoveries = new RecoveryBehaviour[3];
                long[] maxRunTimes = new long[3];
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.MILLISECOND, (int)(TIME2));
                // Due times are +3 s, +4 s and +5 s. Task 0 waits 1000 ms under a 500 ms limit,
                // task 1 finishes at once under the same limit, and task 2 has no limit.
                for(int i = 0;i<3;i++){
                    tasks[i] = (i==0)?new WaitTimer(sb,Integer.toString(i),TIME1):new ConsecutiveTimer(sb,Integer.toString(i));
                    types[i] = SchedulingType.WEEKLY;
                    cal.add(Calendar.MILLISECOND, (int)TIME1);
                    Calendar mine = (Calendar)cal.clone();
                    mine.add(Calendar.DAY_OF_YEAR,(i==0)?1:7);
                    recoverytimes[i] = mine.getTime();
                    times[i] = cal.getTime();
                    recoveries[i] = RecoveryBehaviour.NEXTDAY;
                    maxRunTimes[i] = (i==2)?SchedulingOptions.NO_MAX_RUN_TIME:TIME1/2;
                    ps.schedule(tasks[i],times[i],new SchedulingOptions(types[i],recoveries[i],maxRunTimes[i]));
                }
                Thread.sleep(TIME4+TIME2);
                ps.stop();
                // Task 0 is expected to be interrupted for exceeding its limit, while the other
                // two run normally.
                assertEquals("TimerOrder","0Interrupted12",sb.toString());
                checkForFiles(this, psDir, true, 3);
                // The interrupted task 0 is expected one day after its slot (its NEXTDAY
                // recovery), and the others one week later per WEEKLY.
                checkTaskList(ps.getTaskList(), 3, tasks, types, recoveries, maxRunTimes,recoverytimes);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        public void testCancelling(){
            try {
                ps.start();
                StringBuffer sb = new StringBuffer();
                PersistentTask[] tasks = new PersistentTask[3];
                Date[] times = new Date[3];
                SchedulingType[] types = new SchedulingType[3];
                RecoveryBehaviour[] recoveries = new RecoveryBehaviour[3];
                long[] maxRunTimes = new long[3];
                
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // The first task is due 40 s plus 1 s ahead, far beyond the test's duration, so
                // all three stay pending.
                cal.add(Calendar.MILLISECOND, (int)(TIME2*TIME_FACTOR));
                for(int i = 0;i<3;i++){
                    tasks[i] = new ConsecutiveTimer(sb,Integer.toString(i));
                    types[i] = SchedulingType.WEEKLY;
                    cal.add(Calendar.MILLISECOND, (int)TIME1);
                    times[i] = cal.getTime();
                    recoveries[i] = RecoveryBehaviour.NEXTDAY;
                    maxRunTimes[i] = SchedulingOptions.NO_MAX_RUN_TIME;
                    ps.schedule(tasks[i],times[i],new SchedulingOptions(types[i],recoveries[i],maxRunTimes[i]));
                }
                ps.stop();
                checkForFiles(this, psDir, true, 3);
                checkTaskList(ps.getTaskList(), 3, tasks, types, recoveries, maxRunTimes,times);
                // The task taken from the list record may be a different object than tasks[2].
                // Cancelling it, and then cancelling tasks[1] directly, should both remove stored
                // tasks, leaving one file and only task 0 in the list.
                ArrayList al = ps.getTaskList();
                PersistentTask pt = ((TaskRecord)al.get(2)).getTask();
                ps.cancel(pt);
                ps.cancel(tasks[1]);
                checkForFiles(this, psDir, true, 1);
                checkTaskList(ps.getTaskList(), 1, tasks, types, recoveries, maxRunTimes,times);
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }

        /**
         * Both tasks are due about 1 s ahead. The WaitTimer then waits 4 s before appending "1".
         * Expecting "21" means ct must run while the WaitTimer is still waiting, so due tasks are
         * not run one after another on a single thread.
         */
        public void testConsecutive(){
            try {
                StringBuffer sb = new StringBuffer();
                WaitTimer timer = new WaitTimer(sb,"1",TIME4);
                ConsecutiveTimer ct = new ConsecutiveTimer(sb,"2");
                ps.schedule(timer, new Date(new Date().getTime()+TIME1));
                ps.schedule(ct, new Date(new Date().getTime()+TIME1));
                ps.start();
                Thread.sleep(TIME4+TIME2);
                assertEquals("TimerOrder","21",sb.toString());
            } catch(Exception ex){
                logger.warn("Unexpected Exception", ex);
                fail("Unexpected exception:"+ex);
            }
        }
    } // class ProperRunning

    /**
       Return the suite of tests for running in JUnit
       @return The suite of tests.
    */
    public static TestSuite suite(){
        // Only ProperRunning's test methods are collected. TestBase has no tests of its own.
        return new TestSuite( ProperRunning.class );
    }

    /**
     * Manual demo run against ./tmp without the setup checks. Each task prints its name to stderr,
     * and the scheduler state is logged before start, after more tasks are added, and after 10 s.
     */
    public static void main(String[] argv) throws Exception
    {
        PersistentScheduler ps = new PersistentScheduler(new File("./tmp"));
        long now = new Date().getTime();
        ps.schedule(new PersistentTask(){public boolean run(){System.err.println("Running1");return true;}},
                    new Date(now+6000));
        // new Date(11000) is an absolute instant 11000 ms after the epoch, not an offset from now.
        ps.schedule(new PersistentTask(){public boolean run(){System.err.println("Running3");return true;}},
                    new Date(11000),new SchedulingOptions(SchedulingType.DAILY));
        logger.debug(ps.toString());
        ps.start();
        // This task sleeps 1000 ms under a 100 ms run limit. If interrupted, it prints the trace
        // and a message and returns false.
        ps.schedule(new PersistentTask(){public boolean run(){System.err.println("Running4");try{Thread.sleep(1000);return true;}catch(Exception ex){ex.printStackTrace();System.err.println("Running4 Interrupted");return false;}}},
                    new Date(now+2000),
                    new SchedulingOptions(SchedulingType.DAILY,
                                          RecoveryBehaviour.NEXTDAY,
                                          100));
        ps.schedule(new PersistentTask(){public boolean run(){System.err.println("Running5");return true;}},
                    new Date(now+4000),
                    new SchedulingOptions(SchedulingType.DAILY,
                                          RecoveryBehaviour.NEXTDAY,
                                          1000));
        logger.debug(ps.toString());
        Thread.sleep(10000);
        logger.debug(ps.toString());
    }
}
