package com.talnetix.tech.timer;

/**
 * A task for com.talnetix.tech.timer.Timer. Unlike java.util.TimerTask it keeps its name and the
 * time of its next run in package fields, so SafeTimer can read how long a task still has to wait
 * before the clock is changed.
 */
public abstract class TimerTask implements Runnable {

    /**
     * Name shown in the logs; SafeTimerTask reads and sets it directly.
     */
    String name;

    /**
     * Time in milliseconds of the next run; set when the task is scheduled and moved on each run
     * of a repeating task.
     */
    long nextExecutionTime;

    /**
     * 0 for a one-shot task, a positive period for fixed-rate and a negative one for fixed-delay
     * runs, as in java.util.Timer.
     */
    long period;

    private boolean cancelled = false;
    private java.util.TimerTask scheduledTask = null;

    protected TimerTask() {
        this("");
    }

    protected TimerTask(String name) {
        this.name = name;
    }

    /**
     * The work to be done when the task runs.
     */
    public abstract void run();

    /**
     * Stops any further run of this task.
     * @return true if this prevented at least one run
     */
    public synchronized boolean cancel() {
        boolean result = !cancelled && scheduledTask != null && scheduledTask.cancel();
        cancelled = true;
        return result;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called by Timer when the task is handed to the underlying java.util.Timer; a task can be
     * scheduled only once.
     */
    synchronized java.util.TimerTask prepare(long firstTime, long period) {
        if (cancelled || scheduledTask != null) {
            throw new IllegalStateException("Task already scheduled or cancelled");
        }
        this.nextExecutionTime = firstTime;
        this.period = period;
        scheduledTask = new java.util.TimerTask() {
            public void run() {
                synchronized (TimerTask.this) {
                    if (TimerTask.this.period > 0) {
                        // Fixed rate: the next run is one period after this one was due.
                        nextExecutionTime = scheduledExecutionTime() + TimerTask.this.period;
                    } else if (TimerTask.this.period < 0) {
                        // Fixed delay: the next run is one period after this one started.
                        nextExecutionTime = System.currentTimeMillis() - TimerTask.this.period;
                    }
                }
                TimerTask.this.run();
            }
        };
        return scheduledTask;
    }
}
