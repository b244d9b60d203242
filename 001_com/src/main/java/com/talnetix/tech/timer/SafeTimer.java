/*
 * Wraps the package's Timer so that scheduled tasks can be rescheduled when the system clock
 * changes. Each schedule method records on the SafeTimerTask how it was scheduled (a type code
 * plus delay, time and period) and keeps the task in a list before passing its wrapper to
 * realTimer. Every instance registers with SafeTimerMgr when built and deregisters in cancel.
 * Around a clock change, timeAboutToChange saves remaining delays and cancels the wrappers, then
 * timeFinishedChanging gives each task a fresh wrapper and reschedules it. timeChanged instead
 * replaces realTimer and reschedules everything in one step.
 */
package com.talnetix.tech.timer;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeTimer {
    
    /**
     * One type code per scheduling method; 7 is set only by sched, which takes its start as a
     * millisecond time.
     */
    public final int SCHEDULE1 = 1;
    public final int SCHEDULE2 = 2;
    public final int SCHEDULE3 = 3;
    public final int SCHEDULE4 = 4;
    public final int SCHEDULE5 = 5;
    public final int SCHEDULE6 = 6;
    public final int SCHEDULE7 = 7;
    
    private String name;
    private Timer realTimer;
    
    public SafeTimer() {
        SafeTimerMgr.getInstance().addTimer(this);
        realTimer = new Timer(true);
    }

    public SafeTimer(boolean daemon, String name) {
        SafeTimerMgr.getInstance().addTimer(this);
        realTimer = new Timer(name, daemon);
        this.name = name;
    }

    /**
     * Turns each task's next run into a delay from now, overwriting its stored delay: a next run
     * at 10:00:05.000 seen at 10:00:02.000 gives 3000 ms, and an overdue task gives 0. It then
     * cancels the wrapper so the task cannot fire while the clock moves.
     */
    public void timeAboutToChange() {
        long currentTime = System.currentTimeMillis();
        
        for(int i = 0; i < tasks.size(); i++) {
            SafeTimerTask task = (SafeTimerTask)tasks.get(i);
            logger.debug("TimeAboutToChange cancelling: " + task.getName());
            long currentDelay = (task.getTask().nextExecutionTime - currentTime);
            
            if(currentDelay < 0L) {
                currentDelay = 0L;
            }
            task.setDelay(currentDelay);
            task.getTask().cancel();
        }
    }
    
    /**
     * Meant to follow timeAboutToChange. Relative types (1, 3, 5) restart from the saved remaining
     * delay, so a task 3000 ms from firing fires 3000 ms after rescheduling, whatever the clock
     * jump was. Types with a Date (2, 4, 6, 7) are rescheduled at that absolute time on the new
     * clock.
     */
    public synchronized void timeFinishedChanging() {
        for(int i = 0; i < tasks.size(); i++) {
            SafeTimerTask task = (SafeTimerTask)tasks.get(i);
            task.timeChanged();
            logger.debug("Rescheduling: " + task.getName() + " type=" + task.getScheduleType());
            switch(task.getScheduleType()) {
                case SCHEDULE1:
                    logger.debug("Delay=" + task.getDelay());
                    realTimer.schedule(task.getTask(), task.getDelay());
                    break;
                case SCHEDULE2:
                    logger.debug("At time=" + task.getTime().toString());
                    realTimer.schedule(task.getTask(), task.getTime());
                    break;
                case SCHEDULE3:
                    logger.debug("Delay=" + task.getDelay() + " Period=" + task.getPeriod());
                    realTimer.schedule(task.getTask(), task.getDelay(), task.getPeriod());
                    break;
                case SCHEDULE4:
                    logger.debug("At time=" + task.getTime().toString() + " Period=" + task.getPeriod());
                    realTimer.schedule(task.getTask(), task.getTime(), task.getPeriod());
                    break;
                case SCHEDULE5:
                    logger.debug("Delay=" + task.getDelay() + " Rate=" + task.getPeriod());
                    realTimer.scheduleAtFixedRate(task.getTask(), task.getDelay(), task.getPeriod());
                    break;
                case SCHEDULE6:
                case SCHEDULE7:
                    logger.debug("At time=" + task.getTime().toString() + " Rate=" + task.getPeriod());
                    realTimer.scheduleAtFixedRate(task.getTask(), task.getTime(), task.getPeriod());
                    break;
            }
        }
    }
    
    /**
     * Without saved delays, relative tasks restart with a 0 ms initial delay, while Date-based
     * ones keep their absolute time.
     */
    public synchronized void timeChanged() {
        System.out.println("Time Changed for timer " + name);
        if(realTimer != null) {
            realTimer.cancel();
        }
        realTimer = new Timer(true);
        for(int i = 0; i < tasks.size(); i++) {
            SafeTimerTask task = (SafeTimerTask)tasks.get(i);
            task.timeChanged();
            switch(task.getScheduleType()) {
                case SCHEDULE1:
                    realTimer.schedule(task.getTask(), 0L);
                    break;
                case SCHEDULE2:
                    realTimer.schedule(task.getTask(), task.getTime());
                    break;
                case SCHEDULE3:
                    realTimer.schedule(task.getTask(), 0L, task.getPeriod());
                    break;
                case SCHEDULE4:
                    realTimer.schedule(task.getTask(), task.getTime(), task.getPeriod());
                    break;
                case SCHEDULE5:
                    realTimer.scheduleAtFixedRate(task.getTask(), 0L, task.getPeriod());
                    break;
                case SCHEDULE6:
                    realTimer.scheduleAtFixedRate(task.getTask(), task.getTime(), task.getPeriod());
                    break;
                case SCHEDULE7:
                    realTimer.scheduleAtFixedRate(task.getTask(), task.getTime().getTime(), task.getPeriod());
                    break;
            }
        }
        
    }
    
    /**
     * Each public schedule method mirrors one overload of the underlying timer and records its
     * arguments on the task, so that the clock-change methods can repeat the call.
     */
    public synchronized void schedule(SafeTimerTask task, long delay) {
        task.setDelay(delay);
        task.setTimer(this);
        task.setScheduleType(SCHEDULE1);
        tasks.add(task);
        realTimer.schedule(task.getTask(), delay);
    }

    public synchronized void schedule(SafeTimerTask task, Date time) {
        task.setTimer(this);
        task.setTime(time);
        task.setScheduleType(SCHEDULE2);
        tasks.add(task);
        realTimer.schedule(task.getTask(), time);
    }

    public synchronized void schedule(SafeTimerTask task, long delay, long period) {
        task.setTimer(this);
        task.setDelay(delay);
        task.setPeriod(period);
        task.setScheduleType(SCHEDULE3);
        tasks.add(task);
        realTimer.schedule(task.getTask(), delay, period);
    }

    public synchronized void schedule(SafeTimerTask task, Date firstTime, long period) {
        task.setTimer(this);
        task.setTime(firstTime);
        task.setPeriod(period);
        task.setScheduleType(SCHEDULE4);
        tasks.add(task);
        realTimer.schedule(task.getTask(), firstTime, period);
    }

    public synchronized void scheduleAtFixedRate(SafeTimerTask task, long delay, long period) {
        task.setTimer(this);
        task.setDelay(delay);
        task.setPeriod(period);
        task.setScheduleType(SCHEDULE5);
        tasks.add(task);
        realTimer.scheduleAtFixedRate(task.getTask(), delay, period);
    }

    public synchronized void scheduleAtFixedRate(SafeTimerTask task, Date firstTime, long period) {
        task.setTimer(this);
        task.setTime(firstTime);
        task.setPeriod(period);
        task.setScheduleType(SCHEDULE6);
        tasks.add(task);
        realTimer.scheduleAtFixedRate(task.getTask(), firstTime, period);
    }
    
    /**
     * Stores the millisecond start time as a Date so that timeFinishedChanging can reschedule it
     * by Date.
     */
    private void sched(SafeTimerTask task, long time, long period) {
        task.setTimer(this);
        task.setTime(new Date(time));
        task.setPeriod(period);
        task.setScheduleType(SCHEDULE7);
        tasks.add(task);
        realTimer.scheduleAtFixedRate(task.getTask(), time, period);
    }

    /**
     * Cancels the underlying timer, forgets all tasks and removes this instance from SafeTimerMgr.
     */
    public synchronized void cancel() {
        realTimer.cancel();
        tasks.clear();
        SafeTimerMgr.getInstance().removeTimer(this);
    }

    /**
     * Called by SafeTimerTask.cancel, so a cancelled task is not rescheduled after a clock change.
     */
    public synchronized void removeTask(SafeTimerTask task) {
        tasks.remove(task);
    }
        
    /**
     * Raw list of SafeTimerTask in the order they were scheduled; a task scheduled twice appears
     * twice.
     */
    private ArrayList tasks = new ArrayList();
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.timer");

}
