/*
 * A manual check, run from main, that an absolute-time task follows a change of the system clock.
 * It schedules a one-shot task at now plus 3 h 1 min, then brackets setting the system date to now
 * plus 3 h 40 s with the SafeTimerMgr notifications.
 */
package com.talnetix.tech.timer;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.os.SystemInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerTest {
    
    private SafeTimerTask task1;
    private SafeTimer timer;

    public void testRepeatingTimer() {

        timer = new SafeTimer();
        System.out.println("Scheduling Timer");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 3);
        calendar.add(Calendar.MINUTE, 1);
        timer.schedule(new SafeTimerTask("Test") {public void run() { SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); System.out.println("timer3: " + format.format(new Date())); }}, calendar.getTime());
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        System.out.println("Scheduling timer for: " + format.format(calendar.getTime()));

        calendar = Calendar.getInstance();
        
        System.out.println("Changing Time");
        System.out.println("Time=" + format.format(new Date()));
        SafeTimerMgr.getInstance().timeAboutToChange();
        calendar.add(Calendar.HOUR, 3);
        calendar.add(Calendar.SECOND, 40);
        try {
            // After this jump the task's time is 20 s ahead (3 h 1 min minus 3 h 40 s), so it
            // should print within main's 50 s sleep; a SettingsUpdateException only prints its
            // stack trace.
            SystemInfo.getInstance().setDate(calendar.getTime());
        } catch(SettingsUpdateException e) {
            e.printStackTrace();
        }
        System.out.println("Time=" + format.format(new Date()));
        SafeTimerMgr.getInstance().timeChanged();
        
    }

    public static void main(String[] args) {
        
        TimerTest test = new TimerTest();
        test.testRepeatingTimer();
        
        try {
            Thread.sleep(50000);
        } catch (InterruptedException e) {
            // OK, return doing nothing.
        }

    }
}
