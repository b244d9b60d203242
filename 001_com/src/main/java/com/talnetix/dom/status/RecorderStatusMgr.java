/*
 * Static facade over one shared SystemStatus object. Each setter writes a field of that object and
 * each getter reads it back, so any part of the program can report or query recorder state without
 * holding a reference. Most methods are one-line delegations with no locking of their own. Only
 * the disk-space pair is synchronized; it caches a computed usage figure in the status object and
 * recomputes it at most once per interval. getStatus hands out the same live instance, so callers
 * see later changes made through these methods.
 */
package com.talnetix.dom.status;

import com.talnetix.app.bom.SystemStatus;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.DiskInfo;
import com.talnetix.tech.util.Environment;

import java.util.Date;

/**
 * All members are static, so there is one recorder status per class loader and no instance state.
 */
public class RecorderStatusMgr
{       
    /** Application version */
    public static void setApplicationVersion(String version)
    { status.setVersion(version); }
    
    public static String getApplicationVersion() { return status.getVersion(); }
    
    /** Time Zone data version */
    public static void setTimeZoneDataVersion(String version)
    { status.setTimeZoneDataVersion(version); }    
    
    public static String getTimeZoneDataVersion() { return status.getTimeZoneDataVersion(); }

    /** The recorder ID */ 
    public static void setRecorderID(String id) 
    { status.setRecorderID(id); }

    public static String getRecorderID() { return status.getRecorderID(); }

    /** Recorder model type */
    public static void setModelType(int type)
    { status.setModelType(type); }
    
    public static int getModelType() { return status.getModelType(); }
    
    /** Indicates DVD drive installed */
    public static boolean isDvdDriveInstalled()
    { return status.isDvdDriveInstalled(); }
        
    /** Recording server version */
    public static void setServerVersion(boolean server)
    { status.setServerVersion(server); }
    
    public static boolean isServerVersion()
    { return status.isServerVersion(); }
    
    /** Analogue channel description */
    public static void setAnalogueChannelDescription(String description)
    { status.setAnalogChannelDescription(description); }

    public static String getAnalogChannelDescription() 
    { return status.getAnalogChannelDescription(); }   

    /** VoIP channel description */
    public static void setVoipChannelDescription(String description)
    { status.setVoipChannelDescription(description); }

    public static String getVoipChannelDescription() 
    { return status.getVoipChannelDescription(); }    
    
    /**  ISDN channel description */
    public static void setIsdnChannelDescription(String description)
    { status.setIsdnChannelDescription(description); }

    public static String getIsdnChannelDescription() 
    { return status.getIsdnChannelDescription(); }
    
    public static void setStartupInProgress(boolean inProgress)
    { status.setStartupInProgress(inProgress); }
    
    public static boolean isStartupInProgress()
    { return status.isStartupInProgress(); }

    public static void setRecording(boolean recording)
    { status.setRecording(recording); }
    
    public static boolean isRecording()
    { return status.isRecording(); }

    public static void setTranscoding(boolean transcoding)
    { status.setTranscoding(transcoding); }
    
    public static boolean isTranscoding()
    { return status.isTranscoding(); }

    public static void setHouseKeeping(boolean houseKeeping)
    { status.setHouseKeeping(houseKeeping); }
    
    public static boolean isHouseKeeeping()
    { return status.isHouseKeeping(); }
    
    public static void setDatabaseRebuilding(boolean rebuilding)
    { status.setDatabaseRebuilding(rebuilding); }
    
    public static boolean isDatabaseRebuilding()
    { return status.isDatabaseRebuilding(); }
    
    public static void setAutoArchiving(boolean autoArchive)
    { status.setAutoArchiving(autoArchive); }
    
    public static void setManualArchiving(boolean manArchive)
    { status.setManualArchiving(manArchive); }
    
    /**
     * Returns true while either the auto or the manual archiving flag is set, so both setters must
     * be given false before this reports false; no getter here reads either flag on its own.
     */
    public static boolean isArchiving()
    { return status.isAutoArchiving() || status.isManualArchiving(); }
    
    public static void setErasingDVD(boolean erasing)
    { status.setErasingDVD(erasing); }
    
    public static boolean isErasingDVD()
    { return status.isErasingDVD(); }

    public static boolean isUserLoggedIn()
    { return status.isUserLoggedIn(); }
    
    public static void setUserLoggedIn(boolean loggedIn)
    { status.setUserLoggedIn(loggedIn); }
    
    /** The current number of recordings */
    public static void setNumberOfRecordings(long cnt)
    { status.setNumberOfRecordings(cnt); }
    
    public static long getNumberOfRecordings()
    { return status.getNumberOfRecordings(); }
    
    /**
     * Adds one by reading the current count and writing back the sum; it starts from whatever
     * setNumberOfRecordings last stored.
     */
    public static void incrementNumberOfRecordings()
    { status.setNumberOfRecordings(status.getNumberOfRecordings() + 1L); }    

    /**
     * Subtracts one the same way; nothing here stops the count going below zero if it is called
     * more often than the increment.
     */
    public static void decrementNumberOfRecordings()
    { status.setNumberOfRecordings(status.getNumberOfRecordings() - 1L); }    
   
    /** The current number of active calls */
    public static void setNumberOfActiveCalls(int activeCalls)
    { status.setNumberOfActiveCalls(activeCalls); }
    
    public static int getNumberOfActiveCalls() { return status.getNumberOfActiveCalls(); }
        
    /** Get the disk space used percentage */
    public static synchronized int getDiskSpace() 
    {
        // Minimum time between disk checks
        final int TIME_INTERVAL = 120; // Seconds
        
        Date now = new Date();
        // The elapsed milliseconds are cut down to whole seconds before the comparison, so a new
        // check needs at least 121000 ms since the last one. A null timestamp, as on the first
        // call or after refreshDiskSpace, forces the check.
        if (timeSinceLastDiskCheck == null || 
            (now.getTime() - timeSinceLastDiskCheck.getTime())/1000 > TIME_INTERVAL)
        {
            // The timestamp is stored before the disk query, so the interval counts from the start
            // of this check even if the query is slow.
            timeSinceLastDiskCheck = now;
            
            int diskPercentage = 0;

            // Any value other than exactly "linux", including a different letter case, takes the
            // drive C: branch; with the property unset the default selects linux.
            String os = Environment.getInstance().getProperty("os", "linux");
        
            if (os.equals("linux"))
            {   
                // On linux the figure comes from the filesystem that holds /var/calls.
                diskPercentage = SystemInfo.getInstance().getDiskUsedPercentage("/var/calls"); 
            }
            else
            {
                diskPercentage = DiskInfo.percentFull("C:");
            }
            
            int rootSpace = 5;
            int freeSpace = 5;
            // Takes the 5 reserved points off the raw percentage and floors the result at zero, so
            // a raw 3% reads as 0.
            int vf = diskPercentage - rootSpace;
            if(vf < 0)
                vf = 0;
               
            // Scales what is left between the two reserves to 0-100, so 95% used (the housekeeper's
            // high watermark) shows as 100.
            int diskSpace = vf * 100 / (100 - rootSpace - freeSpace);
            
            // Raw usage above 95 scales past 100: a raw 100% gives 95 * 100 / 90 = 105, so the
            // value is clamped. Integer division truncates, so a raw 50% gives 45 * 100 / 90 = 50.
            if (diskSpace > 100)
                diskSpace = 100;

            // Set the status
            status.setDiskPercentUsed(diskSpace);            
        }

        // Returns the cached value whether or not a check ran, so calls inside the interval see
        // the last computed figure.
        return status.getDiskPercentUsed();
    }
    
    /**
     * Clearing the timestamp makes the null test in getDiskSpace pass. The class lock held here
     * keeps another caller from setting the timestamp again between the two steps.
     */
    public static synchronized void refreshDiskSpace()
    {
        // Force a new disk check regardless of the interval
        timeSinceLastDiskCheck = null;
        getDiskSpace();       
    }
    
    /*  Replication system status information */
    public static boolean isReplicating() { return status.isReplicating(); }

    public static void setReplicating(boolean replicating)
    { status.setReplicating(replicating); }
    
    public static long getReplicaNumberOfRecordings()
    { return status.getReplicaNumberOfRecordings(); }
    
    public static void setReplicaNumberOfRecordings(long replicaNumberOfRecordings)
    { status.setReplicaNumberOfRecordings(replicaNumberOfRecordings); }

    public static int getReplicaDiskPersentUsed()
    { return status.getReplicaDiskPersentUsed(); }    

    public static void setReplicaDiskPersentUsed(int replicaDiskPersentUsed)
    {  status.setReplicaDiskPersentUsed(replicaDiskPersentUsed); }

    // Return the status
    public static SystemStatus getStatus()
    { return status; }

    /**
     * Time of the last disk query; null until the first getDiskSpace call and again after
     * refreshDiskSpace.
     */
    private static Date timeSinceLastDiskCheck = null;        
    /**
     * The single shared status instance that every accessor reads and writes and that getStatus
     * returns.
     */
    private static SystemStatus status = new SystemStatus();
}
