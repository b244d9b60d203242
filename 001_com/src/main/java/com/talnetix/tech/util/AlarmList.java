package com.talnetix.tech.util;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/** Manages the set of conditions where an alarm should be given.  Anyone can put an alarm name
 in the list, and we then start the beeping.
 If the alarm name is already in the list, we leave the current beep setting (on/off) where it is.
 If the alarm name is not in the list, add it and start the beeping if it is not on already.
 Anyone can remove an alarm name from the list(one at a time)
 If the alarm name is in the alarm list, remove it.  If the list is empty now, turn off the beeping.

 */
public class AlarmList {


    /**
     * Holds each raised alarm name once. The beep stays on exactly while this set has at least one
     * name in it.
     */
    private HashSet  alarmList = new HashSet();

    private static AlarmList sInstance = new AlarmList();
    public static AlarmList getInstance() {
        return sInstance;
    }


    //Call to raise an alarm state.  If the condition is already alarmed, return immediately.
    public void raiseAlarm(String alarmType)
    {
        // A repeated raise of the same name changes nothing, so a single cancel always clears it.
        if (alarmList.contains(alarmType))
        {
            //already here.  Nothing to do
        }
        else
        {
            alarmList.add(alarmType);
            // AnnoyingBeep counts its clients, so turning it on only when it is off keeps the
            // whole list at one client.
            if (!AnnoyingBeep.getInstance().isBeeping())
            {
                AnnoyingBeep.getInstance().turnOnBeeping();
            }
        }
    }


    //Call to remove an alarm condition.  If not already alarmed, return immediately
    public void cancelAlarm(String alarmType)
    {
        if (alarmList.contains(alarmType))
        {
            alarmList.remove(alarmType);
            // Beeping stops only when the last alarm name has been removed.
            if (alarmList.size() == 0)
            {
                AnnoyingBeep.getInstance().turnOffBeeping();
            }
        }

    }



    public void dumpAlarmList()
    {
        Iterator iter = alarmList.iterator();
        while (iter.hasNext())
        {
            System.out.print(iter.next() + ",");
        }
        System.out.println();
    }

    public static void main (String[] args) throws IOException
    {
      // This blocks in the command loop. Typing QUIT ends it by throwing an IOException out of
      // main.
      new CmdLine(getInstance());

    }


}
