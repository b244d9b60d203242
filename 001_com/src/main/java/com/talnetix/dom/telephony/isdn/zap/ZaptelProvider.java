package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
*  <p>
*  ZaptelProvider class
*  <p>
*  The Zaptel class is the implementation of the TelephonyProvider
*  interface for ISDN using the Zaptel/LibZap framework.  It is the
*  entry point for the client, which needs to add/remove call and status
*  listeners, and can manage the ZaptelProvider for particular ISDN channels
*  via other methods.  The ZaptelProvider multiplexes the events to the
*  registered listeners and manages the state of the Provider and each
*  represented ISDN port/channels.
*  The ZaptelProvider also manages a worker timer that
*  handles periodic tasks on the provider.
*  <p>
*  All public methods that touch the provider state are serialised
*  on a single request lock.
*/
public class ZaptelProvider implements TelephonyProvider {

    /**
    *  Instantiates the provider.  The provider is not usable
    *  until after a call to initialise.
    */
    public ZaptelProvider() {

        // Sets up the fields only. The configuration is not loaded, dahdi is not started and no
        // timer runs until initialise is called.
        logger.info("Zaptel Provider starting.");

        this.configured = false;        //true if the configuration for the card is okay
        this.active = false;            //true if the provider is active

        this.eventListenerRegistrar = new EventListenerRegistrar();

        this.callManager = null;
        this.medproPool = null;

        this.providerTimer = null;
        this.providerWorker = null;

        //single lock shared by requests and worker ticks
        this.requestLock = new Object();

        logger.info("Zaptel Provider is ready.");
    }

    /**
    *  This call parses the DB, and if hardware is available,
    *  attempts to start Zaptel.
    */
    @Override
    public void initialise() throws TelephonyProviderException {

        logger.info("Zaptel Provider initialising ...");

        // Calling initialise when already active does nothing. It does not reload the
        // configuration.
        if(isActive()) {
            logger.debug("Zaptel Provider already ACTIVE!!!.");
            return;
        }

        // If there is no valid license, no hardware, or the configuration files fail to write, the
        // provider is left unconfigured and this returns without throwing.
        loadConfiguration();
        if(!isConfigured()) {
            logger.info("Zaptel Provider needs to be configured.");
            return;
        }

        //start Zaptel
        try {
            // dahdi is started only after the configuration files have been regenerated in
            // loadConfiguration, so the service reads the new files.
            SystemInfo.getInstance().initdService("dahdi", "start");
        } catch (SettingsUpdateException sux) {
            logger.error("Zaptel not starting - " + sux.getMessage());
            throw new TelephonyProviderException(sux.getMessage());
        }

        // The registrar, call manager and media pool all share the channel range fixed by
        // loadConfiguration.
        this.eventListenerRegistrar.setChannelRange(this.startChannel, this.endChannel);
        this.callManager = new CallManager(this.startChannel, this.endChannel);

        this.medproPool = new MediaProcessorPool(
            this.startChannel,
            this.endChannel, this.mixMedia);

        ZaptelProxy.getInstance().initialise();

        this.providerTimer = new SafeTimer(false, "Zaptel Provider Worker");

        //poll events and media every 10ms
        this.providerWorker = new SafeTimerTask("Zaptel Provider Worker Task") {
                 @Override
                 public void run() {
                     // Each tick checks active inside the lock, so a tick that was already queued
                     // when shutdown began returns without touching the call manager or pool,
                     // which are null by then.
                     synchronized(requestLock){
                        if(ZaptelProvider.this.isActive() == false){
                            logger.debug("Canceling last tick for Zaptel Provider Worker.");
                            return;
                        }
                        // Any Throwable is caught and logged, so a failing tick does not stop the
                        // later ticks of the timer.
                        try{
                            callManager.processEvents();
	                        medproPool.processMedia();
                        } catch(java.lang.Throwable t){
                            logger.error("Unexpected Exception", t);
                        }
                    }
                 }
            };

        // active is set before the timer is scheduled, so the first tick, 10 ms later, finds the
        // provider active.
        this.active = true;

        this.providerTimer.schedule(this.providerWorker, 10L, 10L);

        //start with normal state
        this.eventListenerRegistrar.notifyProviderRecovery(this);

        logger.info("Zaptel Provider initialised.");
    }

    /**
    *  Shutdown worker threads and timers, clearing various resources.
    *  All event listeners are removed and all active recordings are stopped.
    *  Native resources are freed to avoid crashes.  After a call to shutdown
    *  no further requests can be made to the provider, and its internal state
    *  is guaranteed to be IDLE.  All calls in progress are terminated.
    */
    @Override
    public void shutdown() {
        logger.info("Zaptel Provider shutting down ...");
        // If the provider is not active, shutdown does nothing except log. That includes being
        // unconfigured or shut down already.
        if(isActive()) {

            //lock out all requests during the shutdown process
            //note that nested locks of other objects occur
            //from the worker thread and could lock-up here
            synchronized(this.requestLock) {

                //stop call manager
                this.callManager.shutdown();

                //stop all the recording (clear the media sink) and free native resources
                this.medproPool.shutdown();

                //stop all listeners for the provider
                this.eventListenerRegistrar.notifyProviderFailure(this,
                    "Zaptel Provider shutting down");

                //stop the timer threads
                this.providerWorker.cancel();

                //forget about the timer thread
                this.providerTimer.cancel();
                // Once these fields are null and active is false, every public method returns
                // early through isActive instead of using them.
                this.providerWorker = null;
                this.providerTimer = null;

                this.callManager = null;
                this.medproPool = null;

                this.active = false;

                //shutdown the proxy
                ZaptelProxy.getInstance().shutdown();

                //stop Zaptel
                try {
                    SystemInfo.getInstance().initdService("dahdi", "stop");
                } catch (SettingsUpdateException sux) {
                    logger.error("Zaptel failed to stop - " + sux.getMessage());
                }
            }
        }
        logger.info("Zaptel Provider shutdown completed...");
    }

    /**
    *  Adds the given call listener for the given channel.
    *  @param monitor The listener to be added.
    *  @param channel The channel that needs to be monitored.
    *  @return The listener for the event, null if there was an error
    *  or if the listener was already added.
    */
    @Override
    public CallEventListener addCallEventListener(CallEventListener monitor, int channel) {

        // This returns null before any registration if the provider is inactive, the monitor is
        // null, or the channel is outside the range.
        if(!isActive() || monitor == null || !hasChannel(channel)) {
            return null;
        }

        CallEventListener cel = null;
        synchronized(this.requestLock) {
            cel = this.eventListenerRegistrar.addCallEventListener(monitor, channel);
            // The call manager is told about the new listener under the same lock as the
            // registration, so a tick cannot run between the two.
            this.callManager.handleCallListenerJoined(monitor, channel);
        }

        return cel;
    }

    /**
    *  Removes the given call listener for the given channel.
    *  @param monitor The listener to be removed.
    *  @param channel The channel that needs to be monitored.
    *  @return The listener that was remove, null if there was an error
    *  or if the listener was was not added previously.
    */
    @Override
    public CallEventListener removeCallEventListener(CallEventListener monitor, int channel) {

        if(!isActive() || monitor == null || !hasChannel(channel)) {
            return null;
        }

        CallEventListener cel = null;
        synchronized(this.requestLock) {
            cel = this.eventListenerRegistrar.removeCallEventListener(monitor, channel);
            this.callManager.handleCallListenerLeft(monitor, channel);
        }

        return cel;
    }

    /**
    *  Adds the given call listener for all the channels in the card.
    *  @param monitor The listener to be added.
    *  @return The listener for the event, null if there was an error
    *  or if the listener was already added.
    */
    @Override
    public CallEventListener addCallEventListener(CallEventListener monitor) {

        if(!isActive() || monitor == null) {
            return null;
        }

        CallEventListener cel = null;
        synchronized(this.requestLock) {
            cel = this.eventListenerRegistrar.addCallEventListener(monitor);
            this.callManager.handleCallListenerJoined(monitor);
        }

        return cel;
    }

    /**
    *  Removes the given call listener for all the channels in the card.
    *  @param monitor The listener to be removed.
    *  @return The listener that was remove, null if there was an error
    *  or if the listener was was not added previously.
    */
    @Override
    public CallEventListener removeCallEventListener(CallEventListener monitor) {

        if(!isActive() || monitor == null) {
            return null;
        }

        CallEventListener cel = null;
        synchronized(this.requestLock) {
            cel = this.eventListenerRegistrar.removeCallEventListener(monitor);
            this.callManager.handleCallListenerLeft(monitor);
        }

        return cel;
    }

    /**
    *  Adds the given status listener for all the channels in the card.
    *  @param monitor The listener to be added.
    *  @return The listener for the event, null if there was an error
    *  or if the listener was already added.
    */
    @Override
    public StatusEventListener addStatusEventListener(StatusEventListener monitor) {

        // Status listeners can be added even when the provider is not active, so they can receive
        // the recovery notice sent by initialise.
        if(monitor == null) {
            return null;
        }

        StatusEventListener sel = null;
        synchronized(this.requestLock) {
            sel = this.eventListenerRegistrar.addStatusEventListener(monitor);
        }

        return sel;
    }

    /**
    *  Removes the given status listener for all the channels in the card.
    *  @param monitor The listener to be removed.
    *  @return The listener that was remove, null if there was an error
    *  or if the listener was was not added previously.
    */
    @Override
    public StatusEventListener removeStatusEventListener(StatusEventListener monitor) {

        if(monitor == null) {
            return null;
        }

        StatusEventListener sel = null;
        synchronized(this.requestLock) {
            sel = this.eventListenerRegistrar.removeStatusEventListener(monitor);
        }

        return sel;
    }

    /**
    *  Check if the provider is up and running properly.
    *  @return True if the provider is okay, false otherwise.
    */
    @Override
    public boolean isProviderOk() {
        return isActive();
    }

    /**
    *  Check if the channel is up and running properly.
    *  @return True if the channel is okay, false otherwise.
    */
    @Override
    public boolean isChannelOk(int channel) {
        // A channel counts as ok whenever it is in the configured range and the provider is
        // active. No per-channel state is checked.
        if(!isActive()) {
            return false;
        }
        if(!hasChannel(channel)) {
            return false;
        }
        return true;
    }

    /**
    *  Get the number of channels managed by the provider.
    *  @return The total number of channels.
    */
    @Override
    public int getChannelCount() {
        // This depends only on configured, not on active. For example, start 1 with 30 licensed
        // channels gives end 30 and a count of 30.
        if(!isConfigured()) {
          return 0;
        }
        return this.endChannel - this.startChannel + 1;
    }

    /**
    *  Check if the specified channel is managed by this provider.
    *  @param channel The channel to check for.
    *  @return True if the channel exists in this provider, false otherwise.
    */
    @Override
    public boolean hasChannel(int channel) {

        if(!isActive()) {
          return false;
        }

        // The range is inclusive at both ends.
        return channel >= this.startChannel && channel <= this.endChannel;
    }

    /**
    *  Gets a human readable string description of the provider.
    */
    @Override
    public String getChannelDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append(Integer.toString(getChannelCount()));
        return sb.toString();
    }

    /**
    *  Start recording the incoming audio stream for a given channel on a given
    *  media sink.
    *  @param sink The media sink to write the audio stream to.
    *  @param channel is the channel to be attached to.
    */
    @Override
    public void startRecording(MediaSink sink, int channel)
    throws TelephonyProviderException {

        // When the provider is inactive, recording calls return without error and without checking
        // the sink or channel.
        if (!isActive()) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to start recording on channel: "
                + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid client.");
        }

        if (!hasChannel(channel)){
            logger.error("Unable to start recording on channel: "
                + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid channel.");
        }

        synchronized(this.requestLock){
            this.eventListenerRegistrar.addMediaSink(sink,channel);
            // The sink is registered before the media pool starts writing to it.
            this.medproPool.startRecording(sink,channel);
        }
    }

    /**
    *  Start recording the incoming audio stream for all channels on a given
    *  media sink.
    *  @param sink The media sink to write all audio streams to.
    */
    @Override
    public void startRecording(MediaSink sink)
    throws TelephonyProviderException {

        if (!isActive()) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to start recording on all channels");
            throw new TelephonyProviderException("Invalid client.");
        }

        synchronized(this.requestLock) {
            this.eventListenerRegistrar.addMediaSink(sink);
            this.medproPool.startRecording(sink);
        }
    }

    /**
    *  Stop recording the incoming audio stream for a given channel on a given
    *  media sink.
    *  @param sink The media sink to stop writing the audio stream for.
    *  @param channel The channel to be detached from.
    */
    @Override
    public void stopRecording(MediaSink sink, int channel)
    throws TelephonyProviderException {

        if (!isActive()) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to stop recording on channel: "
                + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid client.");
        }

        if (!hasChannel(channel)){
            logger.error("Unable to stop recording on channel: "
                + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid channel.");
        }

        synchronized(this.requestLock){
            // The media pool stops writing before the sink is removed, which is the reverse of the
            // order used when recording starts.
            this.medproPool.stopRecording(sink,channel);
            this.eventListenerRegistrar.removeMediaSink(sink,channel);
        }
    }

    /**
    *  Stop recording the incoming audio streams for all channels on a given
    *  media sink.
    *  @param sink The media sink to stop writing all audio streams to.
    */
    @Override
    public void stopRecording(MediaSink sink)
    throws TelephonyProviderException {

        if (!isActive()) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to stop recording on all channels");
            throw new TelephonyProviderException("Invalid client.");
        }

        synchronized(this.requestLock){
            this.medproPool.stopRecording(sink);
            this.eventListenerRegistrar.removeMediaSink(sink);
        }
    }

    /**
    *  Not supported.
    */
    @Override
    public void startMonitoring(int channel)
    throws TelephonyProviderException {
        if (!isActive()) {
            return;
        }
        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
    *  Not supported.
    */
    @Override
    public void stopMonitoring(int channel)
    throws TelephonyProviderException {
        if (!isActive()) {
            return;
        }
        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
    *  Not supported.
    */
    @Override
    public void startCall(int channel)
    throws TelephonyProviderException {
        if (!isActive()) {
            return;
        }
        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
    *  Not supported.
    */
    @Override
    public void terminateCall(int channel)
    throws TelephonyProviderException {
        if (!isActive()) {
            return;
        }
        throw new TelephonyProviderException("Operation not supported.");
    }

    /////////////////////////////////////////////////////////////////
    //Private helper methods
    /////////////////////////////////////////////////////////////////

    private boolean isConfigured() {
        return this.configured;
    }

    private boolean isActive() {
        // active alone is not enough; if loadConfiguration clears configured, this reports
        // inactive as well.
        return isConfigured() && this.active;
    }

    private void loadConfiguration() {

        // The configuration is cleared first, so every early return below leaves the provider
        // unconfigured with channel ids of -1.
        clearConfiguration();

        ISDNProviderSettings ips =
                EmbeddedDB.getInstance().getISDNProviderSettings();

        //check license
        LicenseSettings ls = EmbeddedDB.getInstance().getLicenseSettings();
        License myLicense = new License(ls.getChannelLicenseKey());

        //get the number of licensed channels for ISDN.
        int licensedChannels = 0;
        if(myLicense.isValid()) {
            licensedChannels = myLicense.getIsdnChannels();
        }

        logger.info("Total ISDN licensed channels: " + licensedChannels);
        // With an invalid license, licensedChannels stays 0 and the method returns here, before
        // any hardware check or file write.
        if (licensedChannels <= 0) {
            clearConfiguration();
            this.configured = false;
            return;
        }

        if(!ips.hasCardSettings()) {
            logger.debug("No ISDN hardware.");
            clearConfiguration();
            return;
        }

        //get stored channel configuration
        ChannelConfiguration cc =
            EmbeddedDB.getInstance().getChannelConfiguration();

        this.startChannel = cc.getIsdnStartChannel();
        logger.debug("Start ISDN channel is: " + this.startChannel);

        // The range is sized by the license, not by the ports on the card. For example, start 1
        // with 30 licensed channels gives end 30.
        this.endChannel = this.startChannel + licensedChannels - 1;
        logger.debug("End ISDN channel is: " + this.endChannel);

        this.mixMedia = true;
        logger.debug("Media mix: " + this.mixMedia);

        //we have licensed channels, therefore regenerate Zaptel configuration file
        try {
            // If writing the configuration fails, the method returns with configured still false,
            // and the exception is not logged here.
            ZaptelConfigurator.createConfiguration();
        } catch (IOException ioex) {
            return;
        }

        this.configured = true;
    }

    //general clear/reset
    private void clearConfiguration() {
        this.startChannel = INVALID_CHANNEL_ID;
        this.endChannel = INVALID_CHANNEL_ID;
        this.mixMedia = false;
        this.configured = false;
    }

    private final int INVALID_CHANNEL_ID = -1;

    //The range of channels (fixed) of interest to the provider
    private int startChannel;
    private int endChannel;

    //media mixing flag passed to the media processor pool
    private boolean mixMedia;

    //the potentially loaded configuration
    private boolean configured;

    //the active status for the provider
    private boolean active;

    //delegates for all event listeners
    private EventListenerRegistrar eventListenerRegistrar;

    //protocol from command level down to physical channels
    private CallManager callManager;
    private MediaProcessorPool medproPool;

    //the timer and task for the provider worker
    private SafeTimer providerTimer;
    private SafeTimerTask providerWorker;

    //lock on to the provider while processing a request or event
    private Object requestLock;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
}
