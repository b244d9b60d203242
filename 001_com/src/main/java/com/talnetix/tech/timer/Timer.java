package com.talnetix.tech.timer;

import java.util.Date;

/**
 * Schedules com.talnetix.tech.timer.TimerTask objects on a java.util.Timer thread, with the same
 * scheduling calls as java.util.Timer. Each task records when it is next due, which SafeTimer
 * needs when the system clock is about to change.
 */
public class Timer {

    private java.util.Timer timer;

    public Timer() {
        timer = new java.util.Timer();
    }

    public Timer(boolean isDaemon) {
        timer = new java.util.Timer(isDaemon);
    }

    public Timer(String name, boolean isDaemon) {
        timer = new java.util.Timer(name, isDaemon);
    }

    public void schedule(TimerTask task, long delay) {
        checkDelay(delay);
        timer.schedule(task.prepare(System.currentTimeMillis() + delay, 0L), delay);
    }

    public void schedule(TimerTask task, Date time) {
        timer.schedule(task.prepare(time.getTime(), 0L), time);
    }

    public void schedule(TimerTask task, long delay, long period) {
        checkDelay(delay);
        checkPeriod(period);
        timer.schedule(task.prepare(System.currentTimeMillis() + delay, -period), delay, period);
    }

    public void schedule(TimerTask task, Date firstTime, long period) {
        checkPeriod(period);
        timer.schedule(task.prepare(firstTime.getTime(), -period), firstTime, period);
    }

    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        checkDelay(delay);
        checkPeriod(period);
        timer.scheduleAtFixedRate(task.prepare(System.currentTimeMillis() + delay, period), delay, period);
    }

    public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
        checkPeriod(period);
        timer.scheduleAtFixedRate(task.prepare(firstTime.getTime(), period), firstTime, period);
    }

    /**
     * Ends the timer thread; tasks already scheduled do not run again.
     */
    public void cancel() {
        timer.cancel();
    }

    // Checked before the task is marked as scheduled, so a rejected call leaves it usable.
    private static void checkDelay(long delay) {
        if (delay < 0) {
            throw new IllegalArgumentException("Negative delay.");
        }
    }

    private static void checkPeriod(long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("Non-positive period.");
        }
    }
}
