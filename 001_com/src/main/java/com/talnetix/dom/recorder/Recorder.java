package com.talnetix.dom.recorder;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.Packet;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ChannelSettings;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.oam.NotificationDB;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderConstants;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TRX recorder harness for telephony providers.
 */
public class Recorder implements StatusEventListener,
        CallEventListener,
        MediaSink {

    /** Singleton */
    public static Recorder getInstance() {
        if (sInstance == null) {
            sInstance = new Recorder();
        }

        return sInstance;
    }

    /** Startup the recorder, to be called by the recorder service */
    void startRecorder() {
        // Get configuration
        loadConfiguration();

        // Start a random access file to keep track of recordings in progress
        try {
            // The tracking file is deleted and recreated empty at each start. "rwd" makes every
            // content write synchronous to the device.
            FileMgr.deleteFile(FileMgr.getFullTempPath("OpenFiles"));
            openFilesFile = new RandomAccessFile(FileMgr.getFullTempPath("OpenFiles"), "rwd");
        } catch (FileNotFoundException e) {
            logger.error("Cannot open file OpenFiles");
        }

        // Fire up the Recording Meta Data access object
        rmdDao = new RecordingMetaDataDAO(SystemDB.getInstance());
        
        // The running flag is set before providers are attached, so events arriving during setup
        // see the recorder as running.
        recording = true;

        // Setup recorder event sinks for telephony providers
        List tpList = TelephonyProviderManager.getInstance().getProviders();
        Iterator tpListIter = tpList.iterator();
        while (tpListIter.hasNext()) {
            TelephonyProvider tp = (TelephonyProvider) tpListIter.next();
            tp.addStatusEventListener(this);
            tp.addCallEventListener(this);
            try {
                tp.startRecording(this);
            } catch (TelephonyProviderException e) {
                logger.error("Failed to enable recording: " + e.toString());
            } 
        }

        // Watch for changes in configuration settings
        EmbeddedDB.getInstance().addListener(settingsObserver);

        // Notify channel held clients of startup
        NotificationUtility.broadcast(NotificationDB.START_RECORDING);
    }

    /**
     * Stop the recorder. To be called by the recorder service.
     * Clean up call handlers and event harness. Reset any open channels
     */
    void stopRecorder() {
        // Don't listen to config changes
        EmbeddedDB.getInstance().removeListener(settingsObserver);

        // Remove recorder event sinks
        List tpList = TelephonyProviderManager.getInstance().getProviders();
        Iterator tpListIter = tpList.iterator();
        while (tpListIter.hasNext()) {
            TelephonyProvider tp = (TelephonyProvider) tpListIter.next();
            try {
                tp.stopRecording(this);
            } catch (TelephonyProviderException e) {
                logger.error("Failed to disable recording: " + e.toString());
            }
            tp.removeCallEventListener(this);
            tp.removeStatusEventListener(this);
        }

        // Persist any cached recordings
        if (finishedCalls.size() > 0) {
            Iterator itr = finishedCalls.iterator();
            while (itr.hasNext()) {
                Recording r = (Recording) itr.next();
                try {
                    rmdDao.persist(r);
                } catch (PersistenceException e) {
                    logger.error("Flishing recording (meta data) cache. DB rebuld mandatory.");
                    break;
                }
            }
        }
        finishedCalls.clear();

        // Close the random access file
        recording = false;
        if (openFilesFile != null) {
            try {
                openFilesFile.close();
                openFilesFile = null;
            } catch (IOException e) {
                logger.error("Cannot close openFiles file", e);
            }
        }

        // Shutdown the Recording Meta Data access object
        rmdDao = null;

        // Notify channel held clients of shutdown
        NotificationUtility.broadcast(NotificationDB.STOP_RECORDING);
    }

    /**
     * Check the state of the recorder.
     *
     * @return True if currently running
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Recorder time is about to change.
     */
    public void timeAboutToChange() {
        long timeNow = Calendar.getInstance().getTimeInMillis();
        logger.debug("Recorder time before change is: " + timeNow);

        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            if (channelRecords[channelIdx].recordingData != null) {
                // Only channels with a call in progress are marked. This stores the absolute time
                // before the change, which timeChanged turns into a difference.
                channelRecords[channelIdx].timeShift = timeNow;
            }
        }
    }

    /**
     * Recorder time has changed.
     */
    public void timeChanged() {
        long timeNow = Calendar.getInstance().getTimeInMillis();
        logger.debug("Recorder time after change is: " + timeNow);

        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            if (channelRecords[channelIdx].recordingData != null) {
                // Without a preceding timeAboutToChange the mark is 0, and the change is ignored
                // for that channel.
                if (channelRecords[channelIdx].timeShift > 0) {
                    // The shift becomes the signed difference between the clock after and before
                    // the change. Only channels that saw timeAboutToChange, with a positive mark,
                    // are updated.
                    channelRecords[channelIdx].timeShift = timeNow - channelRecords[channelIdx].timeShift;
                    channelRecords[channelIdx].timeChanged = true;
                    logger.debug("Noting time shift of " + channelRecords[channelIdx].timeShift + " for channel "
                            + getChannelId(channelIdx));
                }
            }
        }
    }

    /**
     * Add a new recorder listener for task updates.
     * @param listener
     */
    public void addListener(RecorderListener listener) {
        if (listener != null) {
            recorderListeners.add(listener);
            logger.debug("Added a Recorder Listener.");
        }
    }

    /**
     * Pass on notifications to recorder listeners of recordings starting
     * and ending.
     *
     * @param operation Identifies the operation to notify on
     * @param channelId Channel that was receiving media at time of call.
     * @param recording The recording that was assoicated with the call.
     */
    private void notifyRecorderListeners(int operation, int channelId, Recording recording) {
        for (int i=0; i<recorderListeners.size(); i++) {
            RecorderListener rListener = (RecorderListener) recorderListeners.get(i);
            switch (operation) {
                case RECORDING_STARTED:
                    rListener.recordingStarted(recording);
                    break;
                case RECORDING_ENDED:
                    rListener.recordingEnded(recording);
                    break;
                case RECORDING_UPDATED:
                    rListener.recordingUpdated(recording);
                    break;
                case RECORDING_STORED:
                    rListener.recordingStored(recording);
                    break;
                case START_RECORD_CODE_ENTERED: {
                    // Listeners are called in list order under the caller's lock. A null record
                    // here is never expected, since every slot is filled at load.
                    ChannelRecord record = channelRecords[getChannelIdx(channelId)];
                    if (record != null && record.recordingData != null) {
                        String toExt = record.recordingData.getToExtension();
                        if (toExt != null) {
                            rListener.startRecordCodeForExtension(toExt);
                        }
                        String fromExt = record.recordingData.getFromExtension();
                        // Each distinct extension is notified once. The from-extension is skipped
                        // when it equals the to-extension.
                        if (fromExt != null && (toExt == null || !(fromExt.equals(toExt)))) {
                            rListener.startRecordCodeForExtension(fromExt);
                        }
                    }
                    break;
                }
                case STOP_RECORD_CODE_ENTERED: {
                    ChannelRecord record = channelRecords[getChannelIdx(channelId)];
                    if (record != null && record.recordingData != null) {
                        String toExt = record.recordingData.getToExtension();
                        if (toExt != null) {
                            rListener.stopRecordCodeForExtension(toExt);
                        }
                        String fromExt = record.recordingData.getFromExtension();
                        if (fromExt != null && (toExt == null || !(fromExt.equals(toExt)))) {
                            rListener.stopRecordCodeForExtension(fromExt);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Login agent to TRX for selected extension.
     *
     * @param agentName Agent name to use for logged in agent
     * @param extension Extension associated with agent
     */
    public String loginAgent(String agentName, String extension) {
        // Clear agent information in record if available
        ChannelRecord record = getChannelRecordForExtension(extension);
        if (record != null) {
            // The record's agent name is cleared on every login or logout. A record returned here
            // always has recordingData.
            record.recordingData.setAgentName(null);
        }

        // Add agent information in cache
        String previousAgent = rodCache.getAgentName(extension);
        rodCache.add(extension, agentName);
        logger.info("RoD Agent " + agentName + " on extension " + extension + " now.");

        return previousAgent;
    }

    /**
     * No agent logged in for selected extension.
     *
     * @param agentName Agent name to use to clean up logged in agent data
     * @param extension Extension associated with agent
     */
    public String logoutAgent(String agentName, String extension) {
        // Clear agent information in record if available
        ChannelRecord record = getChannelRecordForExtension(extension);
        if (record != null) {
            record.recordingData.setAgentName(null);
        }

        // Remove agent information from cache
        String previousAgent = rodCache.getAgentName(extension);
        rodCache.remove(extension);
        logger.info("No RoD Agent on extension " + extension + " now.");

        return previousAgent;
    }

    /**
     * Get the name of the agent associated with a specific extension.
     *
     * @param extension Extension that agent name should be associated with
     * @return Name of agent or null if none is found
     */
    public String getAgentName(String extension) {
        return rodCache.getAgentName(extension);
    }

    /**
     * Toggle recording on and off as an agent.
     *
     * @param extension Extension associated with agent
     */
    public void toggleRodFlag(String extension) {
        // See if there is a current recording on the extension
        ChannelRecord record = getChannelRecordForExtension(extension);
        if (record != null) {
            // Set the flag properly if it has not been set before
            if (record.rodFlag == null) { 
                // Get the default rod mode
                ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();
                ExtensionRecordingSettings ses = ec.getExtensionRecordingSettings(extension);
                if (ses == null) {
                    ses = ec.getDefaultRecordingSettings();
                }
                if (ses.getRodMode().getType() == RODModeType.DO_NOT_RECORD_BY_DEFAULT.getType()) {
                    record.rodFlag = Boolean.FALSE;
                } else {
                    record.rodFlag = Boolean.TRUE;
                }
            }

            // Toggle the flag
            record.rodFlag = !record.rodFlag;

            logger.info("Agent toggle recording for extension " + extension);
        }
    }

    /**
     * Set a note to be used in a current recording on selected extension.
     *
     * @param extension Extension that current recording should be on
     * @param note Note that is to be associated with recording
     */
    public void setNote(String note, String extension) {
        // See if there is a current recording on the extension
        ChannelRecord record = getChannelRecordForExtension(extension);
        if (record != null) {
            Recording recordingData = record.recordingData;
            if (recordingData != null) {
                recordingData.setNotes(note);
                logger.info("Agent adding note |" + note + "| for extension " + extension);
            }
        }

        // Add note to cache as well
        logger.info("Agent caching note |" + note + "| for extension " + extension);
        // The note is cached even without a live recording, for use by the ROD cache.
        rodCache.setNote(extension, note);
    }

    /**
     * Get the channel record for a specific extension.
     *
     * @param extension Extension to be used for channel search
     * @return Channel record for call on selected extension or null if none found
     */
    private ChannelRecord getChannelRecordForExtension(String extension) {
        for (int i=0; i<channelRecords.length; i++) {
            ChannelRecord record = channelRecords[i];
            // Only calls with a single known extension are matched, meaning inbound or outbound.
            // Internal calls with both ends set are skipped.
            if (record != null && record.recordingData != null
                    && (record.recordingData.getFromExtension() == null || record.recordingData.getToExtension() == null)) {
                if (record.recordingData.getFromExtension() != null
                        && record.recordingData.getFromExtension().equals(extension)) {
                    return record;
                }
                if (record.recordingData.getToExtension() != null
                        && record.recordingData.getToExtension().equals(extension)) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Place an annotation on the channel, if any.
     *
     * @param channel Channel to add annotation to
     * @param note Annotation to add
     */
    public void annotate(int channel, String note) {
        synchronized (providerLock) {
            int channelIdx = getChannelIdx(channel);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            if (channelRecord.recordingData != null) {
                channelRecord.recordingData.setNotes(note);
            }
        }
    }


    /**
     * Add a tag and/or lock to a recording on the channel, if any.
     *
     * @param channel Channel to add annotation to
     * @param isTag True if this recording should be marked as tagged
     * @param isLock True if this recording should be marked as locked
     */
    public void flag(int channel, boolean isTag, boolean isLock) {
        synchronized (providerLock) {
            int channelIdx = getChannelIdx(channel);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            if (channelRecord.recordingData != null) {
                channelRecord.recordingData.setTagged(isTag);
                if (isLock) {
                    channelRecord.recordingData.setLocked();
                } else {
                    channelRecord.recordingData.clearLocked();
                }
            }
        }
    }

    /**
     * Return the list of current calls being recorded.
     *
     * @return recordingList List of current recordings
     */
    public List getCurrentCalls() {
        synchronized (providerLock) {
            ArrayList list = new ArrayList();

            // Get a list of recordings in progress
            for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                Recording recordingData = channelRecords[channelIdx].recordingData;
                if (recordingData != null) {
                    list.add(recordingData);
                }
            }

            return list;
        }
    }

    /**
     * Get the status of the recording channels.
     */
    public ChannelStatus[] getChannelsStatus() {
        synchronized (providerLock) {
            // The live array is returned, not a copy. An empty array is returned before
            // configuration loads.
            return channelStatusRecords != null ? channelStatusRecords : new ChannelStatus[0];
        }
    }

    /**
     * Set/reset the monitored flag on the call on the channel, if any.
     *
     * @param monitor Indicates whether the recording is being monitored
     * @param channelId Channel to be marked
     */
    public void markMonitored(boolean monitor, int channelId) {
        int channelIdx = getChannelIdx(channelId);
        Recording recordingData = channelRecords[channelIdx].recordingData;
        if (recordingData != null) {
            recordingData.setMonitored(monitor);
            notifyRecorderListeners(RECORDING_UPDATED, channelId, recordingData);
        }
    }

    /**
     * Get the current state of the monitored flag.
     *
     * @param channelId Channel to be marked
     * @return monitored Indicates whether the recording is being monitored
     */
    public boolean isMonitoringEnabled(int channelId) {
        int channelIdx = getChannelIdx(channelId);
        // monitoring checks read the extension settings without taking the lock.
        return channelRecords[channelIdx].extensionSettings.isMonitoringEnabled();
    }

    /******************************************************************************************************************
     * Recorder interface
     ******************************************************************************************************************/

    /**
     * The specified channel has failed for some reason.
     * Nothing is done here.
     *
     * @param channel The channel that has failed.
     */
    @Override
    public void handleChannelFailure(int channel) {
        synchronized (providerLock) {
        }
    }

    /**
     * The specified channel has recovered from a previous failure.
     * Nothing is done here.
     *
     * @param channel The channel that has recovered.
     */
    @Override
    public void handleChannelRecovery(int channel) {
        synchronized (providerLock) {
        }
    }

    /**
     * The specified telephony provider has failed.
     * Any recordings in progress on its channels are completed.
     *
     * @param provider The provider that has failed.
     * @param description String that describes the failure
     */
    @Override
    public void handleProviderFailure(TelephonyProvider provider,
            String description) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Provider failed: " + description);
            }
    
            for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                int channelId = getChannelId(channelIdx);
                // Only channels owned by the failed provider are completed. Each completion takes
                // the same lock again, which is reentrant.
                if (provider.hasChannel(channelId)) {
                    Recording recordingData = channelRecords[channelIdx].recordingData;
                    if (recordingData != null) {
                        // Stop recording
                        handleCallComplete(currentTime, channelId);
                    }
                }
            }
        }
    }

    /**
     * The specified telephony provider has recovered from a previous failure.
     * Recording events are re-registered for this provider.
     *
     * @param provider The provider that has recovered.
     */
    @Override
    public void handleProviderRecovery(TelephonyProvider provider) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Provider recovered.");
            }
    
            // Enable recording events for this provider
            try {
                // Stopping and removing before adding again keeps the listener from being
                // registered twice after recovery. Status listeners are left as they were.
                provider.stopRecording(this);
            } catch (TelephonyProviderException e) {
                logger.error("Failed to disable recording: " + e.toString());
            }
            provider.removeCallEventListener(this);
            provider.addCallEventListener(this);
            try {
                provider.startRecording(this);
            } catch (TelephonyProviderException e) {
                logger.error("Failed to enable recording: " + e.toString());
            }
        }
    }

    /**
     * Report what kind of call is involved (emergency call, broadcast, etc.)
     *
     * @param time The time this event was received
     * @param channelId The channel (time slot) that the call is on.
     * @param type Call type code
     */
    @Override
    public void handleCallType(long time, int channelId, short type) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Call type: " + type + " on channel: " + channelId);
            }

            // Report signaling time
            currentTime = time;

            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            Recording recordingData = channelRecord.recordingData;

            // Call is not being recorded
            if (recordingData == null) {
                return;
            }

            switch (type) {
                // The provider's codes 1001, 1002 and 1003 set the emergency, broadcast and
                // multicast flags. Other codes are ignored.
                case TelephonyProviderConstants.EMERGENCY_CALL:
                    recordingData.setEmergency();
                    break;
                case TelephonyProviderConstants.BROADCAST_CALL:
                    recordingData.setBroadcast();
                    break;
                case TelephonyProviderConstants.MULTICAST_CALL:
                    recordingData.setMulticast();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * New call started.
     * Checks to see if call is recordable. If so, initializes recording data
     * structure from configuration data and starts updating with new information
     * that arrives on the call.
     *
     * @param time The time call started
     * @param channelId The channel (time slot) that the call is on.
     */
    @Override
    public void handleNewCall(long time, int channelId) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Call started on channel: " + channelId);
            }

            // Report signaling time
            currentTime = time;

            ChannelRecord channelRecord;
            int channelIdx = getChannelIdx(channelId);
            channelRecord = channelRecords[channelIdx];

            // Check the record policy before starting a recording
            if (!channelRecord.recordPolicy.isOkToRecord()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Policy prevents recording on channel: " + channelId);
                }
                return;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("New recording on channel: " + channelId);
            }

            // Create a new recording
            Recording recordingData = new Recording((short) channelId, new Date(currentTime));
            recordingData.setRecorderID(recorderId);
            recordingData.setCurrentCall(true);  // Identify call in progress (not a completed recording)

            // See if this channel is monitored locally
            if (recordingData.getChannelNumber() == MonitorClientManager.getInstance().getLocallyMonitoredChannel()) {
                recordingData.setMonitored(true);
            }

            // Associate this call with this channel
            channelRecords[channelIdx].recordingData = recordingData;
            channelRecords[channelIdx].packetCounters = new ArrayList();
            channelRecords[channelIdx].recordingStreams = new ArrayList();

            // Initialize the recording file
            if (initializeRecording(channelId)) {
                // Notify UI and others of call in progress
                RecorderStatusMgr.setNumberOfActiveCalls(getNumberOfCurrentCalls());
                updateChannelStatus(channelId);
                notifyRecorderListeners(RECORDING_STARTED, channelId, recordingData);
            } else {
                // Unregister channel
                channelRecords[channelIdx].reset();
                resetPolicies(channelId);
            }
        }
    }

    /**
     * A call has been completed.
     * Checks to see if call should be kept and does housekeeping if it does not.
     * If it is to be kept, update the database with new facts about the call.
     *
     * @param time The time call ended
     * @param channelId The channel (time slot) of the call about to end.
     */
    @Override
    public void handleCallComplete(long time, int channelId) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Call finished on channel: " + channelId);
            }

            // Report signaling time
            currentTime = time;

            // Clean up
            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            Recording recordingData = channelRecord.recordingData;
            // A completion without a recording is ignored. This covers a policy-blocked call and a
            // second completion from a provider failure.
            if (recordingData == null) {
                return;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Recording finished on channel " + channelId);
            }

            // Add the end of page marker
            try {
                // The final page is closed before the file is finalized.
                channelRecord.recordingFile.endPage();
            } catch (IOException e) {
                logger.error("Unable to write page mark for channel: " + channelId + ", problem: " + e.getMessage());
            }

            // Call ended. Notify UI and others accordingly.
            recordingData.setCurrentCall(false);
            recordingData.setMonitored(false);
            notifyRecorderListeners(RECORDING_ENDED, channelId, recordingData);

            // Close the recording file
            if (!finalizeRecording(channelId)) {
                logger.error("Unable to finalize recording on channel: " + channelId);
            }

            // Reset channel
            channelRecord.reset();
            resetPolicies(channelId);
    
            // Notify others of reduced level of activity
            RecorderStatusMgr.setNumberOfActiveCalls(getNumberOfCurrentCalls());
            updateChannelStatus(channelId);
        }
    }

    /**
     * Store the caller calling number given in the CLI.
     *
     * @param time Indicates the time CLI was received
     * @param channelId The channel (time slot) associated with the report
     * @param rawFromCli The "from" CLI as received on the network
     * @param rawToCli The "to" CLI as received on the network
     * @param mapFromCli The "from" CLI as mapped
     * @param mapToCli The "to" CLI as mapped
     * @param callType Call direction code
     */
    @Override
    public void handleCLI(long time, int channelId,
            String rawFromCli, String rawToCli,
            String mapFromCli, String mapToCli,
            int callType) {
        synchronized (providerLock) {
            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            Recording recordingData = channelRecords[channelIdx].recordingData;

            // Remove recording phone keys from numbers
            String cleanRawFromCli = rawFromCli.trim();
            String cleanRawToCli = rawToCli.trim();
            String cleanMapFromCli = mapFromCli.trim();
            String cleanMapToCli = mapToCli.trim();
            if (channelRecord.useRecordingKeysFlag) {
                // Remove start key
                String escapedRodKey = escapeStars(channelRecord.startRecordingKey); 
                cleanRawFromCli = cleanRawFromCli.replaceAll(escapedRodKey, new String(""));
                cleanRawToCli = cleanRawToCli.replaceAll(escapedRodKey, new String(""));
                cleanMapFromCli = cleanMapFromCli.replaceAll(escapedRodKey, new String(""));
                cleanMapToCli = cleanMapToCli.replaceAll(escapedRodKey, new String(""));
                // Remove stop key
                escapedRodKey = escapeStars(channelRecord.stopRecordingKey); 
                cleanRawFromCli = cleanRawFromCli.replaceAll(escapedRodKey, new String(""));
                cleanRawToCli = cleanRawToCli.replaceAll(escapedRodKey, new String(""));
                cleanMapFromCli = cleanMapFromCli.replaceAll(escapedRodKey, new String(""));
                cleanMapToCli = cleanMapToCli.replaceAll(escapedRodKey, new String(""));
            }

            if (logger.isDebugEnabled()) {
                StringBuffer sb = new StringBuffer();
                sb.append("CLI for channel: ");
                sb.append(channelId + ", ");
                sb.append("|" + cleanRawFromCli + "|" + cleanRawToCli);
                sb.append("|" + cleanMapFromCli + "|" + cleanMapToCli + "|" + callType + "|");
                logger.debug(sb.toString());
            }

            // Report signaling time
            currentTime = time;

            // Update policies in case things have changed
            updatePolicies(channelId, callType, cleanMapFromCli, cleanMapToCli);
            recordingData = channelRecords[channelIdx].recordingData;

            // Return if call is not being recorded
            if (recordingData == null) {
                return;
            }

            // Report caller CLI
            recordingData.setRawFromCli(cleanRawFromCli);
            recordingData.setRawToCli(cleanRawToCli);
            recordingData.setMapFromCli(cleanMapFromCli);
            recordingData.setMapToCli(cleanMapToCli);

            // Set call direction and extensions
            switch (callType) {
                case 1:
                    recordingData.setCallDirection(CallDirection.UNKNOWN.getType());
                    recordingData.setFromExtension(null);
                    recordingData.setToExtension(null);
                    break;
                case 2:
                    recordingData.setCallDirection(CallDirection.IN.getType());
                    recordingData.setToExtension(cleanMapToCli);
                    recordingData.setFromExtension(null);
                    break;
                case 3:
                    recordingData.setCallDirection(CallDirection.OUT.getType());
                    recordingData.setToExtension(null);
                    recordingData.setFromExtension(cleanMapFromCli);
                    break;
                case 4:
                    recordingData.setCallDirection(CallDirection.INTERNAL.getType());
                    recordingData.setFromExtension(cleanMapFromCli);
                    recordingData.setToExtension(cleanMapToCli);
                    break;
                default:
                    break;
                }

            notifyRecorderListeners(RECORDING_UPDATED, channelId, recordingData);
        }
    }

    /**
     * Report DTMF keys.
     *
     * @param time The time this event was received in millis from Jan 1, 1970
     * @param channelId The time slot that the key was pressed
     * @param digits The digits that were pressed
     */
    @Override
    public void handleDTMF(long time, int channelId, String digits) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("DTMF for channel: " + channelId + ", digits: " + digits);
            }
    
            // Report signaling time
            currentTime = time;
    
            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];
            Recording recordingData = channelRecord.recordingData;

            // A call may have completed, but reports still coming in. Don't continue.
            if (recordingData == null) {
                return;
            }

            // Concatenate any previous DTMF with incoming
            String dtmfDigits = recordingData.getDtmfDigits();
            if (dtmfDigits == null) {
                dtmfDigits = digits;
            } else {
                dtmfDigits = dtmfDigits + digits;
            }

            // Look at the incoming digits for flags and clean them from the string
            boolean notifyRecordingUpdate = true;
            if (channelRecord.useRecordingKeysFlag) {
                // See if the start and stop keys are the same (toggle mode)
                boolean isToggleMode = channelRecord.startRecordingKey.compareTo(channelRecord.stopRecordingKey) == 0;
                if (isToggleMode) {
                    // Start with a ROD flag if none exists yet
                    if (channelRecord.rodFlag == null) {
                        // Get the default rod mode
                        if (channelRecord.retentionPolicy.getRodModeType() == RODModeType.DO_NOT_RECORD_BY_DEFAULT.getType()) {
                            channelRecord.rodFlag = Boolean.FALSE;
                        } else {
                            channelRecord.rodFlag = Boolean.TRUE;
                        }
                    }
                    // If the key was pressed, flip the ROD flag
                    if (dtmfDigits.indexOf(channelRecord.startRecordingKey) >= 0) {
                        // Set flag one way or the other
                        if (channelRecord.rodFlag) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Stop recording key detected: " + channelRecord.stopRecordingKey);
                            }
                            channelRecord.rodFlag = Boolean.FALSE;
                            notifyRecorderListeners(STOP_RECORD_CODE_ENTERED, channelId, recordingData);
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Start recording key detected: " + channelRecord.startRecordingKey);
                            }
                            channelRecord.rodFlag = Boolean.TRUE;
                            notifyRecorderListeners(START_RECORD_CODE_ENTERED, channelId, recordingData);
                        }
                        // Clean up the digits
                        String escapedRodKey = escapeStars(channelRecord.startRecordingKey);
                        dtmfDigits = dtmfDigits.replaceAll(escapedRodKey, new String(""));
                        // Key handling sends its own start or stop notice, so the generic update
                        // is skipped.
                        notifyRecordingUpdate = false;
                    }
                } else {
                    // If the key was pressed, set the ROD flag 
                    if (dtmfDigits.indexOf(channelRecord.startRecordingKey) >= 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Start recording key detected: " + channelRecord.startRecordingKey);
                        }
                        channelRecord.rodFlag = Boolean.TRUE;
                        //  Clean up the digits
                        String escapedRodKey = escapeStars(channelRecord.startRecordingKey); 
                        dtmfDigits = dtmfDigits.replaceAll(escapedRodKey, new String(""));
                        notifyRecorderListeners(START_RECORD_CODE_ENTERED, channelId, recordingData);
                        notifyRecordingUpdate = false;
                    } else if (dtmfDigits.indexOf(channelRecord.stopRecordingKey) >= 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Stop recording key detected: " + channelRecord.stopRecordingKey);
                        }
                        channelRecord.rodFlag = Boolean.FALSE;
                        //  Clean up the digits
                        String escapedRodKey = escapeStars(channelRecord.stopRecordingKey); 
                        dtmfDigits = dtmfDigits.replaceAll(escapedRodKey, new String(""));
                        notifyRecorderListeners(STOP_RECORD_CODE_ENTERED, channelId, recordingData);
                        notifyRecordingUpdate = false;
                    }
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("DTMF digits for call: " + dtmfDigits);
            }

            recordingData.setDtmfDigits(dtmfDigits);
            if (notifyRecordingUpdate) {
                notifyRecorderListeners(RECORDING_UPDATED, channelId, recordingData);
            }
        }
    }

    /**
     * Session ID reported.
     *
     * @param time The time this event was received in millis from Jan 1, 1970
     * @param channelId The time slot that the session ID relates to
     * @param sessionId The identifier for the session
    */
    @Override
    public void handleSessionID(long time, int channelId, String sessionId) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("Session ID for channel: " + channelId + ", ID: " + sessionId);
            }

            // Report signaling time
            currentTime = time;

            // Put session ID in annotations
            annotate(channelId, sessionId);
        }
    }

    /**
     * Report new stream being started and format of that stream.
     *
     * @param time Indicates the time arrival of first frame
     * @param channelId The channel (time slot) associated with the report
     * @param streamId Number of this stream
     * @param format Format of media on the stream
     */
    @Override
    public void handleNewStream(long time, int channelId,
            int streamId, MediaFormat format) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("New stream: " + streamId
                        + " on channel: " + channelId
                        + ", format: " + format.toString());
            }

            // Report signaling time
            currentTime = time;

            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];

            // This channel could be gone, when the recorder suspends, resumes or starts up
            if (channelRecord.recordingStreams == null) {
                logger.debug("Not recording on channel: " + channelId);
                return;
            }

            // Streams must arrive in order 0, 1, 2, and so on, because the lists are indexed by
            // stream ID. An ID below the current size is a repeat and is ignored. An ID above the
            // size makes the add below throw IndexOutOfBoundsException.
            if (streamId < channelRecord.recordingStreams.size()) {
                logger.error("Duplicate start of stream: " + streamId
                        + " on channel: " + channelId);
                return;
            }

            // If this is the first stream on this channel, record the encoder type
            if (streamId == 0) {
                channelRecord.recordingData.setAudioEncoding(EncoderNames.getEncoderValue(format.codec));
            }

            // To begin with, assume that this stream starts at the reported time
            long streamStartTime = time;

            // Synchronize the new stream to any existing stream it may end up with.
            if (streamId > 0) {
                // If stream 0 was never registered, no reference timeline exists. The stream is
                // dropped and nothing is added to the lists.
                try {
                    StreamInfoSummary sis = (StreamInfoSummary) channelRecord.recordingStreams.get(0);
                    Long packetCnt = (Long) channelRecord.packetCounters.get(0);
                    // A later stream is aligned to stream 0 rather than to its own reported time.
                    // Its start is stream 0's start plus the packets written so far times stream
                    // 0's packet period. For example, a start of 10000 ms, 50 packets and a 20 ms
                    // period give 11000 ms. This keeps the streams sample-aligned in the file.
                    streamStartTime = sis.getStartTime()
                            + (packetCnt.longValue() * sis.getAudioPacketRate());
                } catch (IndexOutOfBoundsException e) {
                    logger.error("Unexpected", e);
                    return;
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Stream: " + streamId + " start time synchronized to: " + streamStartTime);
                }
            }

            // Add this stream to the recording on this channel
            StreamInfoSummary sis = new StreamInfoSummary(
                    streamStartTime,
                    streamStartTime,
                    (int) (format.frameSize * 1000 / format.sampleRate),
                    format.codec);
            // The stream summary and its packet counter are added at the same index. Media and
            // rollover handling rely on the two lists staying the same length.
            channelRecord.recordingStreams.add(streamId, sis);
            channelRecord.packetCounters.add(streamId, new Long(0));

            // Add a start of recording packet
            Packet p = new Packet(streamId, streamStartTime);
            p.setPacketType(Packet.STREAM_START_PACKET);
            try {
                channelRecord.recordingFile.addAudioData(p);
            } catch (IOException e) {
                logger.error("Unable to write start of stream packet for channel: "
                            + channelId + ", problem: " + e.getMessage());
                // Only the stream summary is removed on a write failure, so the packet counter
                // stays and the two lists no longer match in length.
                channelRecord.recordingStreams.remove(streamId);
            }
        }
    }

    /**
     * Report a change of stream format.
     * This is currently unsupported.
     *
     * @param channelId The channel (time slot) associated with the report
     * @param streamId Number of this stream
     * @param format Format of media on the stream
     */
    @Override
    public void handleNewMediaFormat(int channelId,
            int streamId, MediaFormat format) {
        synchronized (providerLock) {
        }
    }

    /**
     * Add media data to the recording.
     * This event is fired only when data is received, not on
     * periods of silence.
     *
     * @param time Indicates the time that the media frame was received
     * @param channelId The channel (time slot) associated with the report 
     * @param streamId Number of this stream
     * @param mediaBuffer Buffer containing media
     * @param bufferContent Content type of the buffer
     */
    @Override
    public void handleMedia(long time, int channelId,
            int streamId, byte[] mediaBuffer, int bufferContent) {
        synchronized (providerLock) {
            // Report signaling time
            currentTime = time;

            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];

            // This channel could be gone, when the recorder suspends, resumes or starts up
            if (channelRecord.recordingStreams == null) {
                return;
            }

            // The ROD flag may still be null here, meaning no key has been pressed yet. The policy
            // decides what null means for writing.
            if (!channelRecord.recordPolicy.isOkToWrite(channelRecord.rodFlag)) {
                return;
            }

            // Look up this stream
            StreamInfoSummary sis = null;
            try {
                sis = (StreamInfoSummary) channelRecord.recordingStreams.get(streamId);
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            // Add the end of page marker between media data streams (paired with part of packet)
            // No marker is written before the first packet
            try {
                // Page markers are driven only by stream 0. The first stream-0 packet just arms
                // the flag, and every later stream-0 packet first closes the previous page. The
                // net effect is one page per stream-0 packet, with no marker before the first
                // packet.
                if (streamId == 0) {
                    if (channelRecord.writePageMarker) {
                        channelRecord.recordingFile.endPage();
                    } else {
                        channelRecord.writePageMarker = true;
                    }
                }
            } catch (IOException e) {
                logger.error("Unable to write page mark for channel: "
                        + channelId + ", problem: " + e.getMessage());
            }

            // Add the packet to the recording
            // Calulate timestamp of current packet. Must be aligned to start of stream and packet rate
            Long packetCnt = (Long) channelRecord.packetCounters.get(streamId);
            // The timestamp is computed from the packet count rather than taken from the arrival
            // time. This keeps packets on an exact grid of one packet period from the stream
            // start. Because silence produces no events, gaps in media close up on this grid
            // instead of leaving holes.
            long packetTime = sis.getStartTime()
                    + (packetCnt.longValue() * sis.getAudioPacketRate());

            Packet p = new Packet(mediaBuffer, streamId, packetTime);
            switch (bufferContent) {
                case 1:
                    p.setPacketType(Packet.AUDIO_PACKET);
                    break;
                case 2:
                    p.setPacketType(Packet.SILENCE_PACKET);
                    break;
                case 3:
                    p.setPacketType(Packet.MISSING_PACKET);
                    break;
                default:
                    break;
            }

            try {
                channelRecord.recordingFile.addAudioData(p);
                // Only stream 0 advances the call length, so a second stream in parallel does not
                // double the duration used for rollover and retention.
                if (streamId == 0) {
                    channelRecord.recordingData.addToCallLength(sis.getAudioPacketRate());
                }
                sis.setEndTime(packetTime + sis.getAudioPacketRate());
            } catch (IOException e) {
                logger.error("Unable to write media packet for channel: "
                        + channelId + ", problem: " + e.getMessage());
            }

            // Increment the packet counter on this stream
            channelRecord.packetCounters.set(streamId, new Long(packetCnt.longValue() + 1));

            // See if the recording needs to be rolled over
            rollOverRecordings(channelId);
        }
    }

    /**
     * Terminate media data from the specified stream.
     *
     * @param time The current time no later than last leg close event
     * @param channelId Channel (time slot) associated with the report
     * @param streamId Number of this stream
     */
    @Override
    public void handleTerminateStream(long time, int channelId, int streamId) {
        synchronized (providerLock) {
            if (logger.isDebugEnabled()) {
                logger.debug("End of stream: " + streamId + " on channel: " + channelId);
            }

            int channelIdx = getChannelIdx(channelId);
            ChannelRecord channelRecord = channelRecords[channelIdx];

            // This channel could be gone, when the recorder suspends, resumes or starts up
            if (channelRecord.recordingStreams == null) {
                return;
            }

            // Look up this stream
            StreamInfoSummary sis = null;
            try {
                sis = (StreamInfoSummary) channelRecord.recordingStreams.get(streamId);
            } catch (IndexOutOfBoundsException e) {
                return;
            }

            // Add an end of recording packet

            Packet p = new Packet(streamId, sis.getEndTime());
            p.setPacketType(Packet.STREAM_END_PACKET);
            try {
                channelRecord.recordingFile.addAudioData(p);
            } catch (IOException e) {
                logger.error("Unable to write end of stream packet for channel: "
                            + channelId + ", problem: " + e.getMessage());
            }

            // Reset the packet counter on this stream
            channelRecord.packetCounters.set(streamId, new Long(0));
        }
    }

    /******************************************************************************************************************
     * Class Utilities
     ******************************************************************************************************************/

    private String escapeStars(String original) {
        // This makes '*' literal for String.replaceAll, since DTMF keys often contain it. A null
        // key throws NullPointerException.
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<original.length(); i++) {
            char c = original.charAt(i);
            if (c == '*') {
                buffer.append("\\*");
            } else {
                buffer.append(original.charAt(i));
            }
        }
        return buffer.toString();
    }

    /**
     * Retrieve current configurations
     */
    private void loadConfiguration() {
        clearConfiguration();
        GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
        recorderId = Integer.toString(gs.getRecorderID());
        maxRecordingLength = gs.getMaxRecordingLength();
        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
        channelCnt = cc.getChannelCount();
        startChannelId = cc.getStartChannel();
        channelStatusRecords = new ChannelStatus[channelCnt];
        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            int channelId = getChannelId(channelIdx);
            ChannelSettings cs = cc.getChannelSettings(channelId);
            ChannelStatus channelStatus = new ChannelStatus();
            if (cc.isAnalogChannel(channelId)) {
                AnalogChannelSettings acs = (AnalogChannelSettings) cs;
                if (acs.getTrigger().getType() == TriggerType.OFF.getType()) {
                    channelStatus.setStatus(0);
                } else {
                    channelStatus.setStatus(1);
                }
            } else {
                channelStatus.setStatus(1);
            }
            channelStatusRecords[channelIdx] = channelStatus;
        }
        channelRecords = new ChannelRecord[channelCnt];
        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            channelRecords[channelIdx] = new ChannelRecord();
            channelRecords[channelIdx].reset();
        }

        // Set up channel policies
        ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();
        ExtensionRecordingSettings des = ec.getDefaultRecordingSettings();
        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            if (cc.isAnalogChannel(getChannelId(channelIdx))) {
                AnalogChannelSettings acs = (AnalogChannelSettings) cc.getChannelSettings(getChannelId(channelIdx));
                ExtensionRecordingSettings aes = ec.getExtensionRecordingSettings(acs.getExtension());
                if (aes == null) {
                    aes = des;
                }
                channelRecords[channelIdx].extensionSettings = aes;
                channelRecords[channelIdx].recordPolicy =
                        new RecordPolicy(acs.getTrigger(), aes.getRodMode());
                channelRecords[channelIdx].retentionPolicy =
                        new RetentionPolicy(gs.getMinRecordingLength(), aes.getRodMode());
                channelRecords[channelIdx].startRecordingKey = aes.getStartRecordingPhoneKey();
                channelRecords[channelIdx].stopRecordingKey = aes.getStopRecordingPhoneKey();
                channelRecords[channelIdx].useRecordingKeysFlag = aes.isEnablePhoneKeys();
            } else {
                channelRecords[channelIdx].extensionSettings = des;
                channelRecords[channelIdx].recordPolicy =
                        new RecordPolicy(null, des.getRodMode());
                channelRecords[channelIdx].retentionPolicy =
                        new RetentionPolicy(gs.getMinRecordingLength(), des.getRodMode());
                channelRecords[channelIdx].startRecordingKey = des.getStartRecordingPhoneKey();
                channelRecords[channelIdx].stopRecordingKey = des.getStopRecordingPhoneKey();
                channelRecords[channelIdx].useRecordingKeysFlag = des.isEnablePhoneKeys();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Policies for channel: " + getChannelId(channelIdx));
                logger.debug(channelRecords[channelIdx].recordPolicy.toString());
                logger.debug(channelRecords[channelIdx].retentionPolicy.toString());
            }
        }
    }

    /**
     * Reset configuration values to uninitialized
     */
    private void clearConfiguration() {
        recorderId = Integer.toString(-1);
        channelCnt = 0;
        startChannelId = -1;
        maxRecordingLength = -1;
        settingsObserver = new SettingsObserver();
        channelRecords = null;
        channelStatusRecords = null;
        // A new lock object is created here. Calls holding the previous lock do not exclude calls
        // using the new one.
        providerLock = new Object();
    }

    /**
     * Observer for changes in configuration settings
     */
    private class SettingsObserver extends SettingsAdaptor {

        /**
         * General settings have changed. Reload and reset.
         */
        @Override
        public void generalSettingsChanged() {
            logger.info("Recorder - General settings changed.");

            GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
            recorderId = Integer.toString(gs.getRecorderID());
            maxRecordingLength = gs.getMaxRecordingLength();
            // Only the minimum length is pushed to existing retention policies. The maximum is
            // read each time media arrives.
            for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                channelRecords[channelIdx].retentionPolicy.setMinDuration(
                        gs.getMinRecordingLength());
            }
        }

        /**
         * Channel configuration has changed. Update triggers, policies and
         * status, or rebuild the channel records if the channel count changed.
         */
        @Override
        public void channelConfigurationChanged() {
            logger.info("Recorder - Channel configuration changed.");

            synchronized (providerLock) {
                // Pick up new values and policies for all channels that were already here
                ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
                // With an unchanged count, only analog channels refresh their trigger and status.
                // Policies are reloaded only where no call is active.
                if (channelCnt == cc.getChannelCount()) {
                    for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                        int channelId = getChannelId(channelIdx);
                        if (cc.isAnalogChannel(channelId)) {
                            AnalogChannelSettings acs = (AnalogChannelSettings) cc.getChannelSettings(getChannelId(channelIdx));
                            channelRecords[channelIdx].recordPolicy.setTrigger(acs.getTrigger());
                            if (channelRecords[channelIdx].recordingData == null) {
                                resetPolicies(getChannelId(channelIdx));
                            }
                            // Update status
                            if (acs.getTrigger().getType() == TriggerType.OFF.getType()) {
                                channelStatusRecords[channelIdx].setStatus(0);
                            } else if (channelRecords[channelIdx].recordingData == null) {
                                channelStatusRecords[channelIdx].setStatus(1);
                            } else if (!channelRecords[channelIdx].extensionSettings.isMonitoringEnabled()) {
                                channelStatusRecords[channelIdx].setStatus(3);
                            } else {
                                channelStatusRecords[channelIdx].setStatus(2);
                            }
                        }
                    }
    
                } else {
                    // If this is a chassis change, changing number of channels or channel numbers
                    // then merge in new configuration
    
                    // Complete calls on channels whose records are about to be replaced
                    for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                        if (channelRecords[channelIdx].recordingData != null
                                && !(channelIdx < cc.getChannelCount()
                                        && cc.isAnalogChannel(channelIdx + cc.getStartChannel()))) {
                            handleCallComplete(currentTime, getChannelId(channelIdx));
                        }
                    }
                    channelCnt = cc.getChannelCount();
                    startChannelId = cc.getStartChannel();
                    GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
                    ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();
                    ExtensionRecordingSettings des = ec.getDefaultRecordingSettings();
                    ChannelRecord[] channelRecordsNew = new ChannelRecord[channelCnt];
                    ChannelStatus[] channelStatusRecordsNew = new ChannelStatus[channelCnt];
    
                    for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                        if (cc.isAnalogChannel(getChannelId(channelIdx)) && channelIdx < channelRecords.length) {
                            // For existing analog channels use existing setting
                            channelRecordsNew[channelIdx] = channelRecords[channelIdx];
                            channelStatusRecordsNew[channelIdx] = channelStatusRecords[channelIdx];
                        } else {
                            // New channels and digital channels need to be set up 
                            AnalogChannelSettings acs = cc.isAnalogChannel(getChannelId(channelIdx))
                                    ? (AnalogChannelSettings) cc.getChannelSettings(getChannelId(channelIdx)) : null;
                            channelRecordsNew[channelIdx] = new ChannelRecord();
                            channelRecordsNew[channelIdx].reset();
                            channelRecordsNew[channelIdx].extensionSettings = des;
                            channelRecordsNew[channelIdx].recordPolicy =
                                    new RecordPolicy(acs != null ? acs.getTrigger() : null, des.getRodMode());
                            channelRecordsNew[channelIdx].retentionPolicy =
                                    new RetentionPolicy(gs.getMinRecordingLength(), des.getRodMode());
                            channelRecordsNew[channelIdx].startRecordingKey = des.getStartRecordingPhoneKey();
                            channelRecordsNew[channelIdx].stopRecordingKey = des.getStopRecordingPhoneKey();
                            channelRecordsNew[channelIdx].useRecordingKeysFlag = des.isEnablePhoneKeys();
                            channelStatusRecordsNew[channelIdx] = new ChannelStatus();
                            channelStatusRecordsNew[channelIdx].setStatus(
                                    acs != null && acs.getTrigger().getType() == TriggerType.OFF.getType() ? 0 : 1);
                        }
                    }
                    channelRecords = channelRecordsNew;
                    channelStatusRecords = channelStatusRecordsNew;
                }
            }
        }

        /**
         * Extension configurations have chnaged. Update ROD policies.
         */
        @Override
        public void extensionConfigurationChanged() {
            logger.info("Recorder - Extension configuration changed.");

            // Pick up new policies for all channels that have no call in progress
            for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
                if (channelRecords[channelIdx].recordingData == null) {
                    resetPolicies(getChannelId(channelIdx));
                }
            }

        }
    }

    /**
     * Reset policies for a channel.
     * This function is to be called with locks on channel configuration already in place.
     *
     * @param channelId Channel to have policies reset.
     */
    private void resetPolicies(int channelId) {
        int channelIdx = getChannelIdx(channelId);

        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
        ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();
        ExtensionRecordingSettings des = ec.getDefaultRecordingSettings();
        if (cc.isAnalogChannel(channelId)) {
            // resetPolicies changes the ROD mode on the existing policy objects rather than
            // replacing them, so trigger settings survive.
            AnalogChannelSettings acs = (AnalogChannelSettings) cc.getChannelSettings(getChannelId(channelIdx));
            ExtensionRecordingSettings aes = ec.getExtensionRecordingSettings(acs.getExtension());
            if (aes == null) {
                aes = des;
            }
            channelRecords[channelIdx].extensionSettings = aes;
            channelRecords[channelIdx].recordPolicy.setRodMode(aes.getRodMode());
            channelRecords[channelIdx].retentionPolicy.setRodMode(aes.getRodMode());
            channelRecords[channelIdx].startRecordingKey = aes.getStartRecordingPhoneKey();
            channelRecords[channelIdx].stopRecordingKey = aes.getStopRecordingPhoneKey();
            channelRecords[channelIdx].useRecordingKeysFlag = aes.isEnablePhoneKeys();
        } else {
            channelRecords[channelIdx].extensionSettings = des;
            channelRecords[channelIdx].recordPolicy.setRodMode(des.getRodMode());
            channelRecords[channelIdx].retentionPolicy.setRodMode(des.getRodMode());
            channelRecords[channelIdx].startRecordingKey = des.getStartRecordingPhoneKey();
            channelRecords[channelIdx].stopRecordingKey = des.getStopRecordingPhoneKey();
            channelRecords[channelIdx].useRecordingKeysFlag = des.isEnablePhoneKeys();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Reseting policies for channel: " + channelId);
            logger.debug(channelRecords[channelIdx].recordPolicy.toString());
            logger.debug(channelRecords[channelIdx].retentionPolicy.toString());
        }
    }

    /**
     * Update extension recoding settings for a channel.
     * This should be called after determindg that a valid CLI has been discovered
     * AND the map calls are populated.
     *
     * @param channelId Channel to be updated with policies
     * @param callType Note the type of call for which extension settings are needed
     * @param fromExt Originating extension of call
     * @param toExt Terminating extension of call
     */
    private void updatePolicies(int channelId, int callType,
            String fromExt, String toExt) {

        if (logger.isDebugEnabled()) {
            logger.debug("Updating policies for channel: " + channelId
                    + ", call type: " + callType + ", "
                    + fromExt + "->" + toExt);
        }
        ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();

        // Choose the appropriate extension settings
        ExtensionRecordingSettings policyES = null;
        // Types 1 and 4 consult both ends and pick the safer settings, falling back to the default
        // for a missing end. If neither end is configured, the policies are kept. Types 2 and 3
        // use only the local end's settings, with no default.
        switch (callType) {
            case 1:
            case 4: {
                ExtensionRecordingSettings fromES = ec.getExtensionRecordingSettings(fromExt);
                ExtensionRecordingSettings toES = ec.getExtensionRecordingSettings(toExt);
                if (fromES == null && toES == null) {
                    break;
                }
                if (fromES == null) {
                    fromES = ec.getDefaultRecordingSettings();
                }
                if (toES == null) {
                    toES = ec.getDefaultRecordingSettings();
                }
                if (fromES.isSaferThan(toES)) {
                    policyES = fromES;
                } else {
                    policyES = toES;
                }
                break;
            }
            case 2:
                policyES = ec.getExtensionRecordingSettings(toExt);
                break;
            case 3:
                policyES = ec.getExtensionRecordingSettings(fromExt);
                break;
            default:
                break;
        }

        // No changes here
        if (policyES == null) {
            logger.debug("Retaining policies for channel " + channelId);
            return; 
        }

        logger.debug("Preparing new policies for channel " + channelId);
        int channelIdx = getChannelIdx(channelId);
        ChannelRecord channelRecord = channelRecords[channelIdx];

        // Built a new set of policies by adjusting ROD mode
        RecordPolicy newRecordPolicy = new RecordPolicy(channelRecord.recordPolicy);
        newRecordPolicy.setRodMode(policyES.getRodMode());
        RetentionPolicy newRetentionPolicy = new RetentionPolicy(channelRecord.retentionPolicy);
        newRetentionPolicy.setRodMode(policyES.getRodMode());

        // With no call in progress, a policy that now allows recording starts one immediately,
        // using the latest signalling time. Otherwise the new policy is discarded.
        if (channelRecord.recordingData == null) {
            // In case a DO_NOT_START call will bootstrap recording update from DO_NOT to DO in the channel record
            if (newRecordPolicy.isOkToRecord()) {
                logger.debug("Bootstraping recording on channel " + channelId);
                // Report new policy for future calls on this channel
                channelRecord.extensionSettings = policyES;
                channelRecord.recordPolicy = newRecordPolicy;
                channelRecord.retentionPolicy = newRetentionPolicy;
                channelRecord.startRecordingKey = policyES.getStartRecordingPhoneKey();
                channelRecord.stopRecordingKey = policyES.getStopRecordingPhoneKey();
                channelRecord.useRecordingKeysFlag = policyES.isEnablePhoneKeys();
                handleNewCall(currentTime, channelId);
            }
        } else {
            // Sync up policies for the channel record
            channelRecord.extensionSettings = policyES;
            channelRecord.recordPolicy = newRecordPolicy;
            channelRecord.retentionPolicy = newRetentionPolicy;
            channelRecord.startRecordingKey = policyES.getStartRecordingPhoneKey();
            channelRecord.stopRecordingKey = policyES.getStopRecordingPhoneKey();
            channelRecord.useRecordingKeysFlag = policyES.isEnablePhoneKeys();

            // In case a DO call will become a DO_NOT_START call update the channel record
            if (!newRecordPolicy.isOkToRecord()) {
                logger.debug("Ending recording on channel " + channelId);
                handleCallComplete(currentTime, channelId);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Updated policies for channel: " + channelId);
            logger.debug(channelRecords[channelIdx].recordPolicy.toString());
            logger.debug(channelRecords[channelIdx].retentionPolicy.toString());
        }
    }

    /**
     * Update status information for a channel.
     *
     * @param channelId Channel to be updated with status
     */
    private void updateChannelStatus(int channelId) {
        int channelIdx = getChannelIdx(channelId);
        ChannelStatus channelStatus = channelStatusRecords[channelIdx];
        ChannelRecord channelRecord = channelRecords[channelIdx];

        // A channel in status 0, set when its trigger is OFF, keeps that status until
        // configuration changes it.
        if (channelStatus.getStatus() == 0) {
            logger.error("Cannot update status for OFF channel: " + channelId);
            return;
        }

        // With a call, the status is 3 if monitoring is disabled for the extension and 2 if it is
        // enabled. With no call it is 1.
        if (channelRecord.recordingData == null) {
            channelStatus.setStatus(1);
        } else if (!channelRecord.extensionSettings.isMonitoringEnabled())  {
            channelStatus.setStatus(3);
        } else {
            channelStatus.setStatus(2);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Updating status for channel: " + channelId);
            logger.debug(channelStatus.toString());
        }
    }

    /**
     * Initialize media recording file.
     * This function is to be called with lock on channel configuration engaged.
     *
     * @param channelId Channel that holds the recording data.
     * @return True if still recording, false if there was a recoverable error
     */
    private boolean initializeRecording(int channelId) {
        int channelIdx = getChannelIdx(channelId);
        ChannelRecord channelRecord = channelRecords[channelIdx];
        Recording recordingData = channelRecord.recordingData;

        // recordingTime tracks any one-second bumps, so the file header time matches the adjusted
        // start on the recording.
        long recordingTime = currentTime;
        String fileName = RecordingStorage.getPath(recordingData);
        int i = 0;
        // A clash with an existing file moves the start time forward one second and rebuilds the
        // path, up to 10 tries. After that the last name is used even if it exists.
        while (i < 10 && (new File(fileName)).exists()) {
            logger.info("Recording already exists for " + fileName + " ... moving time forward.");
            recordingTime += 1000;
            recordingData.setStartDateTime(new Date(recordingTime));
            fileName = RecordingStorage.getPath(recordingData);
            i++;
        }
        recordingData.setFileName(fileName);

        // make sure that the directory(ies) for the folder exist
        RecordingStorage.makeDirectories(recordingData);

        try {
            channelRecords[channelIdx].recordingFile = AudioFileUtility.openForWriting(fileName,
                    recordingTime, channelRecord.recordingStreams, channelRecord.recordingData.getStringHeader());

        } catch (IOException e) {
            logger.error("Unable to start recording: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Update media recording file and retain or delete it.
     * This function is to be called with lock on channel configuration engaged.
     *
     * @param channelId Channel that holds the recording data.
     * @return True if still recording, false if there was a recoverable error
     */
    private boolean finalizeRecording(int channelId) {
        int channelIdx = getChannelIdx(channelId);
        ChannelRecord channelRecord = channelRecords[channelIdx];
        Recording recordingData = channelRecord.recordingData;

        // Close the recording file
        try {
            // The file is closed before retention is checked. A close failure returns early, so
            // the file is neither deleted nor added to the database.
            channelRecord.recordingFile.close();
        } catch (IOException e) {
            logger.error("Unable to finalize recording on channel: "
                    + channelId + ", problem: " + e.getMessage());
            return false;
        }

        // See if we follow internal policy for recording
        if (!channelRecord.retentionPolicy.isOkToKeep(
                recordingData.getCallLength() / 1000, channelRecord.rodFlag)) {
            logger.debug("Policy prevents keeping of recording with duration: "
                    + recordingData.getCallLength() / 1000
                    + " seconds and ROD flag: " + channelRecord.rodFlag
                    + " on channel: " + channelId);
            RecordingStorage.deleteFile(recordingData.getFileName());
        } else {
            logger.debug("Policy allows keeping of recording with duration: "
                    + recordingData.getCallLength() / 1000
                    + " seconds and ROD flag: " + channelRecord.rodFlag
                    + " on channel: " + channelId);
            // Update recording header info when the recording is completed
            try {
                // The header is rewritten after close. The final metadata and stream end times are
                // known only once the call is over.
                channelRecord.recordingFile = AudioFileUtility.openForUpdate(recordingData.getFileName());
                channelRecord.recordingFile.updateHeader(recordingData.getStringHeader(), channelRecord.recordingStreams);
                channelRecord.recordingFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("Unable to update header for recording on channel: "
                        + channelId + ", problem: " + e.getMessage());
                return false;
            }
            RecorderStatusMgr.incrementNumberOfRecordings();
            // Put new recording in data base for reference
            addToDatabase(recordingData);
        }
        return true;
    }

    /**
     * Roll overlong recordings into multiple files under a common name.
     * This function is to be called with lock on channel configuration engaged.
     *
     * @param channelId Channel that holds the recording data.
     */
    private void rollOverRecordings(int channelId) {
        int channelIdx = getChannelIdx(channelId);
        Recording recordingData = channelRecords[channelIdx].recordingData;
        if (recordingData == null) {
            return;
        }

        // See if recording next
        if ((recordingData.getCallLength() / 1000) >= maxRecordingLength) {
            logger.info("Rolling over recording on channel: "
                    + channelId + ". Length at "
                    + currentTime + " is "
                    + (recordingData.getCallLength() / 1000)
                    + " seconds.");

            // Terminate the current recording and create a new one with all the metadata
            // so that everyone upstream gets a smooth ride. Coming back in we will use
            // the current streCams and counter values to continue the recording
            ArrayList recordingStreams = channelRecords[channelIdx].recordingStreams;
            ArrayList packetCounters = channelRecords[channelIdx].packetCounters;
            boolean isMonitored = recordingData.isMonitored();

            // Close up shop
            recordingData.setCurrentCall(false);
            recordingData.setMonitored(false);
            recordingData.setTimedOut();
            notifyRecorderListeners(RECORDING_ENDED, channelId, recordingData);
            if (!finalizeRecording(channelId)) {
                logger.error("Unable to roll over recording on channel: " + channelId);
            }
            // The ROD flag and stream lists survive reset(), so key presses and stream numbering
            // carry into the continued segment.
            Boolean rodFlag = channelRecords[channelIdx].rodFlag;
            // The time shift is carried only if the clock change finished. A value from
            // timeAboutToChange alone is an absolute timestamp, not a difference, and would
            // corrupt the start time.
            long timeShift = channelRecords[channelIdx].timeChanged ? channelRecords[channelIdx].timeShift : 0;
            channelRecords[channelIdx].reset();
            channelRecords[channelIdx].rodFlag = rodFlag;
            RecorderStatusMgr.setNumberOfActiveCalls(getNumberOfCurrentCalls());

            // Set up the next opening
            // Start on the second as close to current time as possible
            long startTime = recordingData.getStartDateTime().getTime() + recordingData.getCallLength() + timeShift;
            long timeNow = Calendar.getInstance().getTimeInMillis();
            if (startTime > timeNow) {
                // Start is ahead of now, keep reducing second by second until within a second of now
                while (startTime - timeNow > 1000) {
                    startTime -= 1000;
                }
            } else if (startTime < timeNow) {
                // Start is behind now, keep advancing second by second until within a second of now
                while (timeNow - startTime > 1000) {
                    startTime += 1000;
                }
            }

            // The new segment copies the old metadata but clears the length, notes and timed-out
            // flag, and is marked as a continuation.
            Recording newRecordingData = new Recording(recordingData);
            newRecordingData.setStartDateTime(new Date(startTime));
            newRecordingData.setCurrentCall(true);
            newRecordingData.setContinued();
            newRecordingData.setCallLength(0);
            newRecordingData.setNotes("");
            newRecordingData.clearTimedOut();
            // Every stream restarts at the common new start with a zero counter, so timestamps in
            // the new file begin from its header time.
            for (int streamIdx = 0; streamIdx < recordingStreams.size(); streamIdx++) {
                StreamInfoSummary sis = (StreamInfoSummary) recordingStreams.get(streamIdx);
                sis.setStartTime(startTime);
                packetCounters.set(streamIdx, new Long(0));
            }
            channelRecords[channelIdx].recordingData = newRecordingData;
            channelRecords[channelIdx].recordingStreams = recordingStreams;
            channelRecords[channelIdx].packetCounters = packetCounters;

            // Fire up a new one where we left off
            if (!initializeRecording(channelId)) {
                logger.error("Unable to roll over recording on channel: " + channelId);
                channelRecords[channelIdx].reset();
                resetPolicies(channelId);
                RecorderStatusMgr.setNumberOfActiveCalls(getNumberOfCurrentCalls());
            }
            // Listeners are told a recording started even when initializeRecording failed and the
            // channel was reset.
            notifyRecorderListeners(RECORDING_STARTED, getChannelId(channelIdx), newRecordingData);

            // Restore the monitored flag of the previous recording
            markMonitored(isMonitored, channelId);
        }
    }

    /**
     * Add recording to data base.
     *
     * @param recording Recording for which this call has run its course.
     */
    private void addToDatabase(Recording recording) {
        // insanity check can set limit 100000
        if (finishedCalls.size() > MAX_CACHE_SIZE) {
            logger.error("Flishing recording (meta data) cache. DB rebuld mandatory.");
            finishedCalls.clear();
        }

        // Just in case we have unpersisted entries, add to list and walk from oldest to newest.
        if (!finishedCalls.isEmpty()) {
            finishedCalls.add(recording);
            Iterator itr = finishedCalls.iterator();
            while (itr.hasNext()) {
                Recording r = (Recording) itr.next();
                try {
                    rmdDao.persist(r);
                    // Only entries that persisted are removed, using the iterator, which is safe
                    // while walking the list.
                    itr.remove();
                    notifyRecorderListeners(RECORDING_STORED,
                            r.getChannelNumber(), r);
                } catch (PersistenceException e) {
                    return;
                }
            }
        } else {
            try {
                rmdDao.persist(recording);
                notifyRecorderListeners(RECORDING_STORED,
                        recording.getChannelNumber(), recording);
            } catch (PersistenceException e) {
                // A failed persist is queued in memory for retry on the next completed recording,
                // or for a flush in stopRecorder.
                finishedCalls.add(recording);
            }
        }
    }

    /**
     * Count up active calls that are being recorded..
     *
     * @return Number of calls associated with recordings (without error).
     */
    private int getNumberOfCurrentCalls() {
        int count = 0;
        for (int channelIdx = 0; channelIdx < channelCnt; channelIdx++) {
            if (channelRecords[channelIdx].recordingData != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Translate channel ID to an index into local data structures
     */
    private int getChannelIdx(int channelId) {
        // The ID is offset by the start channel. An ID outside the configured range gives an
        // out-of-range index and an ArrayIndexOutOfBoundsException on use.
        return channelId - startChannelId;
    }

    /**
     * Translate channel index to channel ID
     */
    private int getChannelId(int channelIdx) {
        return channelIdx + startChannelId;
    }
 
    /**
     * The constructor sets up the lock and empty lists. Channel data is set up only by
     * startRecorder.
     */
    private Recorder() {
        logger.debug("Recorder starting.");
        clearConfiguration();
        finishedCalls = new ArrayList();
        recorderListeners = new ArrayList();
        currentTime = System.currentTimeMillis();
        recording = false;
        openFilesFile = null;
        rodCache = new RODCache();
        logger.debug("Recorder ready.");
    }

    // Configuration values
    private String recorderId;
    private int channelCnt;
    private int startChannelId;
    private long maxRecordingLength;
    private SettingsObserver settingsObserver;

    private ChannelRecord[] channelRecords;
    private ChannelStatus[] channelStatusRecords;

    // Collects information on calls while operating
    private ArrayList finishedCalls;

    private ArrayList recorderListeners;

    // Current time telephony provider and recorder.
    private long currentTime;
    private boolean recording;

    // Used to store data about what recordings are open
    private RandomAccessFile openFilesFile;

    // Cached version of agent login info to handle switches in policy engine
    private RODCache rodCache;

    // Used to persist recording meta data
    private RecordingMetaDataDAO rmdDao;

    // Synch object for telephony provider and recorder tasks
    private Object providerLock;

    // Constants
    private static final int RECORDING_STARTED = 1;
    private static final int RECORDING_ENDED = 2;
    private static final int RECORDING_UPDATED = 3;
    private static final int RECORDING_STORED = 4;
    private static final int START_RECORD_CODE_ENTERED = 5;
    private static final int STOP_RECORD_CODE_ENTERED = 6;

    /**
     * This is the most unpersisted metadata entries held before the backlog is discarded.
     */
    private static final int MAX_CACHE_SIZE = 100000;

    // Singleton
    private static Recorder sInstance = null;

    /** Logger instance for this class. */
    private static Logger logger
            = LoggerFactory.getLogger("com.talnetix.dom.recorder");
}
