/*
 * Holds one persisted schedule entry wrapping a PersistentTask: when it should next run, how it
 * repeats, and what to do when a run time is missed. It saves itself by Java serialization to its
 * own file in dbDir. The scheduler calls execute, which marks the event executing and starts a
 * thread that runs run. run may start a watchdog that interrupts the task after maxRunTime, then
 * either advances the schedule through nextExecution or, on failure, falls back to
 * checkScheduling. Rescheduling re-queues the event in the scheduler, rewrites this event's file
 * and writes the queue; inside run the scheduler's monitor is always taken before this event's.
 */
package com.talnetix.tech.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerEvent implements TaskRecord, Serializable, Runnable {

    private static Logger logger = LoggerFactory.getLogger("TimerEvent");
    /**
     * Directory in which getObjectFile creates this event's file; it is serialized along with the
     * event.
     */
    private File dbDir;
    
    private SchedulingType schedulingType;
    private RecoveryBehaviour recoveryBehaviour;
    private PersistentTask task;
    
    private Date scheduledTime;
    private Date executionTime;
    private long maxRunTime; //milliseconds
    
    /**
     * Created lazily by getObjectFile or supplied through setObjectFile; once set, every serialize
     * overwrites this same file.
     */
    private File objectFile;    

    public TimerEvent(File dbDir, Date time, SchedulingType schedulingType, 
            RecoveryBehaviour recoveryBehaviour, long maxRunTime, PersistentTask task) {
        
        // Scheduled and execution time start out equal; later runs and missed NEXTDAY events
        // push executionTime forward, while scheduledTime stays the time repeats count from.
        this.dbDir = dbDir;
        scheduledTime = time;
        executionTime = time;
        this.schedulingType = schedulingType;
        this.recoveryBehaviour = recoveryBehaviour;
        this.maxRunTime = maxRunTime;
        this.task = task;
    }
        
    public synchronized Date getNextExecution() { return executionTime; }
    public SchedulingType getSchedulingType() { return schedulingType; }
    public RecoveryBehaviour getRecoveryBehaviour() { return recoveryBehaviour; }
    public long getMaxRunTime() { return maxRunTime; }
    public PersistentTask getTask() { return task; }

    /**
     * If no file existed yet, getObjectFile first creates an empty one, which is then deleted; an
     * IOException is only logged.
     */
    public void remove() {
        try {
            getObjectFile().delete();
        } catch(IOException ex) {
            logger.debug("Unexpected:",ex);
        }
    }
        
    /**
     * On first use, creates a uniquely named file TimerEvent.<random>.obj in dbDir, so each event
     * gets its own file; being synchronized, concurrent first calls share one file.
     */
    public synchronized File getObjectFile() throws IOException {
        if(objectFile == null) {
            objectFile = File.createTempFile("TimerEvent.", ".obj", dbDir);
        }
        return objectFile;
    }
    public void setObjectFile(File file) { objectFile = file; }
    public String getObjectFileName() throws IOException {
        return getObjectFile().getCanonicalPath();
    }
    
    /**
     * executing and scheduler are transient, so they are not written and come back as false and
     * null after deserialize.
     */
    public synchronized void serialize() throws IOException {
        
        FileOutputStream fos = new FileOutputStream(getObjectFile());
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(this);
        oos.flush();
        oos.close();
        fos.close();
    }
    
    public static TimerEvent deserialize(File file)
        throws IOException, ClassNotFoundException {
        
        FileInputStream fis = new FileInputStream(file);
        ObjectInputStream in = new ObjectInputStream(fis);
        TimerEvent event = (TimerEvent)in.readObject();
        in.close();
        fis.close();
        return event;
    }
 
    /**
     * Replaces the deserialized schedulingType and recoveryBehaviour with whatever lookup returns
     * for them, since the rest of the class compares them with ==.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        schedulingType = SchedulingType.lookup(schedulingType);
        recoveryBehaviour = RecoveryBehaviour.lookup(recoveryBehaviour);
    }
    
    /**
     * Acts only once executionTime has passed. IGNORE cancels the task and deletes the file.
     * NEXTDAY keeps the time of day of scheduledTime and steps a day at a time: scheduled Monday
     * 08:00 and now Wednesday 10:00 gives Tuesday 08:00, then Wednesday 08:00, then Thursday
     * 08:00, which becomes executionTime.
     */
    public synchronized void checkScheduling(PersistentScheduler scheduler) {
        Date now = new Date();
        
        if(now.after(executionTime)) {
            logger.debug("Missed event:" +this);
            if(recoveryBehaviour == RecoveryBehaviour.IGNORE) {
                logger.debug("Removing...");
                scheduler.cancel(getTask());
                remove();

            } else if(recoveryBehaviour == RecoveryBehaviour.NEXTDAY) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(scheduledTime);

                Calendar calnow = Calendar.getInstance();
                calnow.setTime(now);
                while(cal.before(calnow)) {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                }
                executionTime = cal.getTime();
                logger.debug("Rescheduling for next day:"+executionTime);
                // Removed and reinserted so the queue reflects the changed executionTime.
                scheduler.removeFromQueue(this);
                scheduler.insertInQueue(this);
                
                try {
                    serialize();
                    scheduler.writeQueue();
                } catch(IOException ex) {
                    logger.warn("Unexpected:",ex);
                }
            } else {
                logger.warn("Unknown RecoveryBehaviour:"+recoveryBehaviour);
            }
        }
    }
    
    /**
     * Returns the first time at or after now on the repeat pattern anchored at scheduledTime, or
     * null for ONCE. If scheduledTime is still in the future, it is returned unchanged, and so is
     * it for an unknown type after the warning.
     */
    private Date nextExecution() {
        if(schedulingType == SchedulingType.ONCE) {
            return null;
        }
        
        Date now = new Date();
        Calendar calnow = Calendar.getInstance();
        calnow.setTime(now);

        Calendar cal = Calendar.getInstance();
        cal.setTime(scheduledTime);
        
        if(schedulingType == SchedulingType.DAILY) {
            while(cal.before(calnow)) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
            }
        } else if(schedulingType == SchedulingType.WEEKLY) {
            while(cal.before(calnow)) {
                cal.add(Calendar.DAY_OF_YEAR, 7);
            }
        } else if(schedulingType == SchedulingType.MONTHLY) {
            // Each step recomputes from scheduledTime instead of adding to the last result,
            // because Calendar clamps the day. From Jan 31, one month gives Feb 28 (or 29), and
            // another month from there would give Mar 28; Jan 31 plus 2 months gives Mar 31.
            int months = 0;
            while(cal.before(calnow)) {
                months++;
                cal.setTime(scheduledTime);
                cal.add(Calendar.MONTH, months);
            }
        } else {
            logger.warn("Unknown SchedulingType:"+schedulingType);
        }
        return cal.getTime();
    }
    
    /**
     * Transient, so a deserialized event starts as not executing; the watchdog loop runs only
     * while this is true.
     */
    private transient boolean executing = false;
    private transient PersistentScheduler scheduler;
    
    public synchronized boolean isExecuting() { return executing; }
    /**
     * Keeps the scheduler for the run thread and returns at once, while the task runs on a new
     * thread.
     */
    public synchronized void execute(PersistentScheduler scheduler) {
        this.scheduler = scheduler;
        logger.debug("Executing:"+this);
        executing = true;
        
        Thread et = new Thread(this,"PersistentTask Execution");
        et.start();
    }
    
    /**
     * Starts the watchdog only for a positive maxRunTime; as a daemon thread it does not keep the
     * JVM alive.
     */
    private void setMaxRunTimer(final Thread executionThread){
    
        if(maxRunTime<=0) return;
        
        Runnable mrt = new Runnable() {
            public void run() {
                maxRunTimer(executionThread);
            }
        };
        Thread mrtt = new Thread(mrt,"MaxRunTimer");
        mrtt.setDaemon(true);
        mrtt.start();
    }
    
    /**
     * Holds this event's monitor, but wait releases it, so run can clear executing and notifyAll
     * to end the wait early. An early wakeup recomputes the remaining time: with maxRunTime 5000
     * and a wakeup after 2000 ms, it waits 3000 ms more.
     */
    private synchronized void maxRunTimer(Thread thread) {
        
        Date now = new Date();
        Date then = new Date(now.getTime()+maxRunTime);
        
        try {
            while(executing && then.after(now)) {
                long waitTime = (then.getTime()-now.getTime());
                wait(waitTime);
                now = new Date();
            }
            if(executing) {
                logger.debug("MaxRunTimer Interrupting");
                thread.interrupt();
                //Hopefully the thread is blocked on an available resource and sees
                //the interrupt as a request to exit...
            }
        } catch(InterruptedException ex) {
            logger.debug("MaxRunTimer for Event:"+this,ex);
        }
        logger.debug("MaxRunTimer Exiting");
    }    
    
    /**
     * A false result or any Throwable goes to checkScheduling, which applies the recovery
     * behaviour once the execution time is past. Only a true result advances the schedule through
     * nextExecution.
     */
    public void run() {
        logger.debug("Running Task:"+this);
        try {
            setMaxRunTimer(Thread.currentThread());
            
            boolean ok = task.run();
            if(!ok) {
                synchronized(scheduler) {
                    checkScheduling(scheduler);
                }
                return;
            }
            
            // Locks the scheduler and then this event, the same order used by the checkScheduling
            // calls on the failure paths.
            synchronized(scheduler) {
                synchronized(this) {
                    // Cleared before rescheduling, and notifyAll wakes the watchdog so it stops as
                    // soon as the task has finished.
                    executing = false;
                    notifyAll();

                    //If this was the last time for a ONCE event, 
                    //no execution time will be returned.
                    executionTime = nextExecution();
                    if(executionTime == null) scheduledTime = null;
                }
                logger.debug("Rescheduling for:"+executionTime);
                scheduler.removeFromQueue(this);
                // A finished ONCE event is not reinserted and its file is deleted, but the queue
                // is still written.
                if(scheduledTime==null) { 
                    remove();
                } else {
                    scheduler.insertInQueue(this);
                }
                try {
                    if(scheduledTime!=null)
                        serialize();
                    scheduler.writeQueue();
                } catch(IOException ex) {
                    logger.warn("Unexpected:",ex);
                }
            } //end synchronized
                        
        } catch(Throwable t) {
            logger.warn("PersistentTask failed with:",t);
            synchronized(scheduler) {
                checkScheduling(scheduler);
            }
        } finally {
            // Runs on every exit path, including the early return after a false result, so the
            // watchdog is always released.
            synchronized(this) {
                executing = false;
                notifyAll();
            }
        }
    }
    
    /**
     * SimpleDateFormat is not thread-safe, so toString, called on any thread, formats with this
     * shared instance only while holding its lock.
     */
    public static final SimpleDateFormat sdf = 
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
    public String toString() {
        String sched, exec;
        synchronized(sdf) {
            sched = sdf.format(scheduledTime);
            exec = sdf.format(executionTime);
        }
        return "<TimerEvent type=\""+schedulingType+"\" recovery=\""+recoveryBehaviour+"\"\n"+
                "            scheduedTime=\""+sched+"\"\n"+
                "            executionTime=\""+exec+"\"\n"+
                "            maxRunTime=\""+maxRunTime+"\" executing=\""+executing+"\">\n"+
                "  "+task+"\n"+
                "</TimerEvent>";
    }
}
