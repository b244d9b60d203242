package com.talnetix.tech.timer;

import java.util.Date;

/**
 * Base class for timer work: subclasses override run(), and the wrapped TimerTask holds the name
 * and cancelled state, which SafeTimer can replace.
 */
public class SafeTimerTask implements Runnable {

    public SafeTimerTask() {
        task = new TimerTaskWrapper(new String(""), this);
    }
    
    public SafeTimerTask(String name, SafeTimer timer) {
        task = new TimerTaskWrapper(name, this);
        this.timer = timer;
    }
    
    public SafeTimerTask(String name) {
        task = new TimerTaskWrapper(name, this); 
    }

    public String getName() {
        return task.name;
    }
    
    public void setName(String name) {
        task.name = name;
    }
    
    /**
     * Also drops this task from its SafeTimer's list so it is not scheduled again after a time
     * change.
     */
    public synchronized void cancel() {
        task.cancel();
        if(timer != null){
            timer.removeTask(this);
        }
    }
    
    public boolean isCancelled() {
        return task.isCancelled();
    }

    public void run() {
        // You are expected to override this method in your functional class
    }

    /**
     * @return Returns the period.
     */
    public long getPeriod() {
        return period;
    }
    /**
     * @param l The period to set.
     */
    public void setPeriod(long l) {
        period = l;
    }

    /**
     * @param delay The delay to set.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * @return Returns the delay.
     */
    public long getDelay() {
        return delay;
    }

    /**
     * @param scheduleType The scheduleType to set.
     */
    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * @return Returns the scheduleType.
     */
    public int getScheduleType() {
        return scheduleType;
    }
    /**
     * @return Returns the task.
     */
    public TimerTask getTask() {
        return task;
    }

    /**
     * @return Returns the time.
     */
    public Date getTime() {
        return time;
    }

    /**
     * @param time The time to set.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * A cancelled or already scheduled TimerTask cannot be scheduled again, so a new wrapper with
     * the same name is made for rescheduling.
     */
    public void timeChanged() {
        task = new TimerTaskWrapper(task.name, this);
    }

    public void setTimer(SafeTimer timer) {
        this.timer = timer;
    }
    
    /**
     * When set, run() is passed to the Swing event thread instead of running on the timer thread.
     */
    public void setGUITask(boolean guiTask) {
        this.guiTask = guiTask;
    }
    
    public boolean isGUITask() {
        return this.guiTask;
    }
        
    private long delay;
    private long period;
    private Date time;
    private int scheduleType;
    private TimerTask task;
    private SafeTimer timer;
    private boolean guiTask = false;
    
}
