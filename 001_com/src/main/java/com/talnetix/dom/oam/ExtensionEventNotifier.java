package com.talnetix.dom.oam;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionEventSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.recorder.RecorderListener;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks calls per configured extension and broadcasts call start, call end and quiet-extension
 * notifications, each only when the extension's settings enable it. All state is guarded by
 * myLock.
 */
public class ExtensionEventNotifier extends SettingsAdaptor
    implements RecorderListener
{
    //
    //
    // ----- S T A T I C    M E M B E R S -----
    //
    //
    private static Logger logger = LoggerFactory.getLogger(
        "com.talnetix.dom.oam");

    private static ExtensionEventNotifier sInstance = null;



    //
    //
    // ----- P R I V A T E   S T A T I C    M E M B E R S -----
    //
    //
    // Run every 10 seconds
    private static final int QUIET_TICK_TIME = 10000;
    // Number of ticks interpreted as one minute
    private static final int QUIET_TICKS_PER_MIN = 60000 / QUIET_TICK_TIME;



    //
    //
    // ----- M E M B E R S -----
    //
    //
    private Object myLock;

    private SafeTimer myTimer;
    private SafeTimerTask myWorker;

    private EventPolicyRecord[] policyRecords;



    //
    //
    // ----- I N N E R   C L A S S ( E V E N T   P O L I C Y   R E C O R D ) -----
    //
    //
    private class EventPolicyRecord
    {
        //
        //
        // ----- M E M B E R S -----
        //
        //
        public ExtensionEventSettings ees;
        /**
         * -1 marks an extension as on call; 0 or more counts the idle ticks since the last call or
         * quiet event.
         */
        public int quietTickCnt;
        private List fromRecordingsList;
        private List toRecordingsList;

        //
        //
        // ----- P U B L I C   M E T H O D S -----
        //
        //
        public EventPolicyRecord(ExtensionEventSettings ees)
        {
            this.ees = ees;
            quietTickCnt = 0; // We don't instantly start out quiet
            fromRecordingsList = new ArrayList();
            toRecordingsList = new ArrayList();
        }

        /**
         * A quiet period of 0 makes this true on every tick, including the first.
         */
        public boolean isQuiet()
        {
            return quietTickCnt >= ees.getQuietExtensionPeriod() *
                QUIET_TICKS_PER_MIN;
        }

        /**
         * While any call is open the count stays where it is. After a call ends, counting resumes
         * from -1, so one extra tick is needed.
         */
        public void onQuietTick()
        {
            // If we're currently engaged on a call, don't increment the
            // quiet tick count
            if(!fromRecordingsList.isEmpty() || !toRecordingsList.isEmpty())
                return;
            quietTickCnt++;
        }

        public void onQuietEvent()
        {
            // Reset the tick count
            quietTickCnt = 0;
        }

        /**
         * Recordings are matched by file name only, so an update with the same file name is not
         * added twice.
         */
        public void onCallFrom(Recording rec)
        {
            // Check if already present, in which case it is an
            // update and the recording is not added again
            if(!fromRecordingsList.isEmpty())
            {
                boolean isPresent = false;
                Iterator i = fromRecordingsList.iterator();
                while(i.hasNext())
                {
                    Recording knownRec = (Recording)i.next();
                    if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    {
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent)
                    fromRecordingsList.add(rec);
            }
            else
                fromRecordingsList.add(rec);

            // Signal 'on call' by assigning -1 to tick count
            quietTickCnt = -1;
        }

        /**
         * Removes every entry with that file name but leaves quietTickCnt unchanged; the next tick
         * goes on from -1.
         */
        public void offCallFrom(Recording rec)
        {
            Iterator i = fromRecordingsList.iterator();
            while(i.hasNext())
            {
                Recording knownRec = (Recording)i.next();
                if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    i.remove();
            }
        }

        public boolean isOnCallFrom(Recording rec)
        {
            Iterator i = fromRecordingsList.iterator();
            while(i.hasNext())
            {
                Recording knownRec = (Recording)i.next();
                if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    return true;
            }
            return false;
        }

        public void onCallTo(Recording rec)
        {
            // Check if already present, in which case it is an
            // update and the recording is not added again
            if(!toRecordingsList.isEmpty())
            {
                boolean isPresent = false;
                Iterator i = toRecordingsList.iterator();
                while(i.hasNext())
                {
                    Recording knownRec = (Recording)i.next();
                    if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    {
                        isPresent = true;
                        break;
                    }
                }
                if(!isPresent)
                    toRecordingsList.add(rec);
            }
            else
                toRecordingsList.add(rec);

            // Signal 'on call' by assigning -1 to tick count
            quietTickCnt = -1;
        }

        public void offCallTo(Recording rec)
        {
            Iterator i = toRecordingsList.iterator();
            while(i.hasNext())
            {
                Recording knownRec = (Recording)i.next();
                if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    i.remove();
            }
        }

        public boolean isOnCallTo(Recording rec)
        {
            Iterator i = toRecordingsList.iterator();
            while(i.hasNext())
            {
                Recording knownRec = (Recording)i.next();
                if(rec.getFileName().compareTo(knownRec.getFileName()) == 0)
                    return true;
            }
            return false;
        }
    }




    //
    //
    // ----- P R I V A T E   M E T H O D S -----
    //
    //
    private int getPolicyRecordIdx(String extension)
    {
        // Looks the extension up through its settings, then matches on the settings' own extension
        // string. It returns -1 for an unconfigured extension or for one added since the last
        // loadConfiguration.
        ExtensionConfiguration ec = EmbeddedDB.getInstance().
            getExtensionConfiguration();
        ExtensionEventSettings ees = ec.getExtensionEventSettings(extension);
        if(ees == null)
            return -1;
        for(int idx = 0; idx < policyRecords.length; idx++)
            if(ees.getExtension().compareTo(
                policyRecords[idx].ees.getExtension()) == 0)
                return idx;
        return -1;
    }

    private void loadConfiguration()
    {
        logger.info("ExtensionEventNotifier (re)configuring.");

        // Reset policy records
        ExtensionConfiguration ec = EmbeddedDB.getInstance().
            getExtensionConfiguration();
        List eesList = ec.getExtensionEventSettingsList();
        // This effectively resets all existing tick and on call data
        policyRecords = new EventPolicyRecord[eesList.size()];
        for(int idx = 0; idx < policyRecords.length; idx++)
        {
            ExtensionEventSettings ees = (ExtensionEventSettings)eesList.
                get(idx);
            policyRecords[idx] = new EventPolicyRecord(ees);
        }
    }

    private void broadcastQuietEvent(String extension,
        ExtensionEventSettings ees)
    {
        if(!ees.isQuietExtensionEvent())
            return;
        Notification n = new Notification(NotificationDB.
            records[NotificationDB.QUIET_EXTENSION]);
        n.setArgs(extension);
        NotificationUtility.broadcast(n);
        NotificationUtility.log(n);
    }

    private void broadcastCallStartEvent(String extension,
        ExtensionEventSettings ees)
    {
        if(!ees.isCallStartEvent())
            return;
        Notification n = new Notification(NotificationDB.
            records[NotificationDB.CALL_START]);
        n.setArgs(extension);
        NotificationUtility.broadcast(n);
        NotificationUtility.log(n);
    }

    private void broadcastCallEndEvent(String extension,
        ExtensionEventSettings ees)
    {
        if(!ees.isCallEndEvent())
            return;
        Notification n = new Notification(NotificationDB.
            records[NotificationDB.CALL_END]);
        n.setArgs(extension);
        NotificationUtility.broadcast(n);
        NotificationUtility.log(n);
    }




    //
    //
    // ----- C T O R   &   S I N G L E T O N   M E T H O D S -----
    //
    //
    public static ExtensionEventNotifier getInstance()
    {
        // This is not synchronized; concurrent first calls could create two instances, each with
        // its own timer and listener.
        if(sInstance == null)
            sInstance = new ExtensionEventNotifier();
        return sInstance;
    }

    public ExtensionEventNotifier()
    {
        logger.info("ExtensionEventNotifier starting ...");
        myLock = new Object();

        loadConfiguration();

        myTimer = new SafeTimer(false, "Extension Event Notifier Worker");
        // The first run is one tick after construction and then every tick. A tick only counts
        // time where no call is open.
        myWorker = new SafeTimerTask("Extension Event Notifie Worker Task")
        {
            @Override
            public void run()
            {
                synchronized(myLock)
                {
                    try
                    {
                        // This return is inside synchronized; the lock is released on return.
                        if(policyRecords.length == 0)
                            return;

                        // First increment all the tick counts
                        for(int idx = 0; idx < policyRecords.length; idx++)
                            policyRecords[idx].onQuietTick();

                        // Then send the event for any quiet extensions.
                        // The call to onQuietEvent() will reset the tick
                        // count for that extension.
                        for(int idx = 0; idx < policyRecords.length; idx++)
                        {
                            if(policyRecords[idx].isQuiet())
                            {
                                // Resetting to 0 means a continuously quiet extension is reported
                                // once per quiet period, not on every tick.
                                policyRecords[idx].onQuietEvent();
                                broadcastQuietEvent(
                                    policyRecords[idx].ees.getExtension(),
                                    policyRecords[idx].ees);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        // Throwable is caught so a failure does not stop later ticks of the timer.
                        logger.error("Extension Event Notifier problem: ", t);
                    }
                }
            }
        };
        myTimer.schedule(myWorker, QUIET_TICK_TIME, QUIET_TICK_TIME);

        EmbeddedDB.getInstance().addListener(this);

        logger.info("ExtensionEventNotifier ready.");
    }

    public void shutdown()
    {
        logger.info("ExtensionEventNotifier shutting down.");

        synchronized(myLock)
        {
            myWorker.cancel();
            myTimer.cancel();
        }
    }



    //
    //
    // ----- R E C O R D E R   L I S T E N E R   I N T E R F A C E -----
    //
    //
    @Override
    public void startRecordCodeForExtension(String extension)
    {
        // This is of no use to our component
    }

    @Override
    public void stopRecordCodeForExtension(String extension)
    {
        // This is of no use to our component
    }

    @Override
    public void extensionConfigurationChanged()
    {
        synchronized(myLock)
        {
            loadConfiguration();
        }
    }

    @Override
    public void recordingStarted(Recording rec)
    {
        synchronized(myLock)
        {
            if(policyRecords.length == 0)
                return;

            // A recording can touch both a to and a from extension; each side is handled on its
            // own, and both may be the same extension.
            if(rec.getToExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getToExtension());
                if(idx >= 0)
                {
                    policyRecords[idx].onCallTo(rec);
                    broadcastCallStartEvent(rec.getToExtension(),
                        policyRecords[idx].ees);
                }
            }

            if(rec.getFromExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getFromExtension());
                if(idx >= 0)
                {
                    policyRecords[idx].onCallFrom(rec);
                    broadcastCallStartEvent(rec.getFromExtension(),
                        policyRecords[idx].ees);
                }
            }
        }
    }

    @Override
    public void recordingEnded(Recording rec)
    {
        synchronized(myLock)
        {
            if(policyRecords.length == 0)
                return;

            if(rec.getToExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getToExtension());
                if(idx >= 0)
                {
                    policyRecords[idx].offCallTo(rec);
                    broadcastCallEndEvent(rec.getToExtension(),
                        policyRecords[idx].ees);
                }
            }

            if(rec.getFromExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getFromExtension());
                if(idx >= 0)
                {
                    policyRecords[idx].offCallFrom(rec);
                    broadcastCallEndEvent(rec.getFromExtension(),
                        policyRecords[idx].ees);
                }
            }
        }
    }

    @Override
    public void recordingUpdated(Recording rec)
    {
        synchronized(myLock)
        {
            if(policyRecords.length == 0)
                return;

            if(rec.getToExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getToExtension());
                // If that policy record is marked as 'not on call'
                // it means it wasn't previously present - it must
                // have missed the recordingStarted()
                if(idx >= 0 && !policyRecords[idx].isOnCallTo(rec))
                {
                    policyRecords[idx].onCallTo(rec);
                    broadcastCallStartEvent(rec.getToExtension(),
                        policyRecords[idx].ees);
                }
            }

            if(rec.getFromExtension() != null)
            {
                int idx = getPolicyRecordIdx(rec.getFromExtension());
                // If that policy record is marked as 'not on call'
                // it means it wasn't previously present - it must
                // have missed the recordingStarted()
                if(idx >= 0 && !policyRecords[idx].isOnCallFrom(rec))
                {
                    policyRecords[idx].onCallFrom(rec);
                    broadcastCallStartEvent(rec.getFromExtension(),
                        policyRecords[idx].ees);
                }
            }
        }
    }

    @Override
    public void recordingStored(Recording rec)
    {
        // This is of no use to our component
    }
}
