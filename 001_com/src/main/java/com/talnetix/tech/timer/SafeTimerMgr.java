package com.talnetix.tech.timer;

import java.util.ArrayList;

/**
 * Keeps every live SafeTimer so that a change of the system clock can be passed on to all of
 * them: timeAboutToChange before the clock is set, then timeChanged or timeFinishedChanging.
 */
public class SafeTimerMgr {

    private static SafeTimerMgr sInstance = new SafeTimerMgr();

    private ArrayList timers = new ArrayList();

    public static SafeTimerMgr getInstance() {
        return sInstance;
    }

    private SafeTimerMgr() {
    }

    public synchronized void addTimer(SafeTimer timer) {
        timers.add(timer);
    }

    public synchronized void removeTimer(SafeTimer timer) {
        timers.remove(timer);
    }

    public void timeAboutToChange() {
        SafeTimer[] list = getTimers();
        for (int i = 0; i < list.length; i++) {
            list[i].timeAboutToChange();
        }
    }

    public void timeChanged() {
        SafeTimer[] list = getTimers();
        for (int i = 0; i < list.length; i++) {
            list[i].timeChanged();
        }
    }

    public void timeFinishedChanging() {
        SafeTimer[] list = getTimers();
        for (int i = 0; i < list.length; i++) {
            list[i].timeFinishedChanging();
        }
    }

    /**
     * A copy, because a timer may cancel itself, and so leave the list, while it is being told.
     */
    private synchronized SafeTimer[] getTimers() {
        return (SafeTimer[]) timers.toArray(new SafeTimer[timers.size()]);
    }
}
