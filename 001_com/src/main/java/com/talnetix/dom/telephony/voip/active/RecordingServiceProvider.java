/*
 * Runs VoIP recording as a telephony provider: a valid license sets a contiguous channel range,
 * and each enabled recording service gets its own media-processor pool and call manager over that
 * range. initialise reads the license and channel settings, then builds the network connector,
 * pools and managers. It then schedules a worker on the shared timer with a delay of 0 and a
 * period of 10; each tick polls the connector for packets and then lets each pool process media.
 * Listener and recording requests are checked against the active flag and the channel range, then
 * passed under requestLock to the registrar and to every manager or pool, so they never overlap a
 * worker tick. shutdown tears everything down under the same lock and cancels the shared timer.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.security.License;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.NetworkConnector;
import com.talnetix.dom.telephony.voip.medpro.RtpStreamMediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.RtpStreamPairMediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.SdpStreamMediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.VrpStreamMediaProcessorPool;
import com.talnetix.dom.telephony.voip.passive.SipCallManager;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The provider counts as active only while it is also configured, and the manager, pool, connector
 * and worker fields are non-null only while it is active.
 */
public class RecordingServiceProvider implements TelephonyProvider {

    /**
     * Constructor.
     */
    public RecordingServiceProvider() {
        logger.info("Recording Service Provider starting.");

        // The provider starts unconfigured and inactive, with every VoIP manager left null until
        // initialise builds them; methods that use them first check isActive.
        configured = false;
        active = false;

        providerWorker = null;

        // The registrar and allocator are obtained through getInstance and are not rebuilt on
        // shutdown, unlike the managers below.
        eventListenerRegistrar = EventListenerRegistrar.getInstance();
        channelAllocator = ChannelAllocator.getInstance();

        networkConnector = null;
        medproPools = null;
        callManagers = null;

        // One lock serializes worker ticks, shutdown and every client request, so no request ever
        // sees half-built or half-released managers.
        requestLock = new Object();

        logger.info("Recording Service Provider is ready.");
    }

    /**
     * initialises the Recording Service Provider.
     * 
     * @exception TelephonyProviderException if the Provider cannot be started.
     */
    public void initialise() throws TelephonyProviderException {
        logger.info("Recording Service Provider initialising ...");

        // A repeated initialise while active does nothing, so new settings only take effect after
        // shutdown and a fresh initialise.
        if (isActive() == true) {
            logger.debug("Recording Service Provider already ACTIVE!!!.");
            return;
        }

        // loadConfiguration recomputes startChannel and endChannel from the license; if no
        // channels are licensed, the method returns without throwing and the provider stays
        // inactive.
        loadConfiguration();

        if (isConfigured() == false) {
            logger.info("Recording Service Provider needs to be configured.");
            return;
        }

        RecordingServiceProviderSettings rsps =
                EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

        // With no service enabled, the provider is configured but stays inactive, and no timer is
        // created; isProviderOk still reports true in this state.
        if (rsps.getRtpStreamServices().isEmpty() &&
                rsps.getRtpStreamPairServices().isEmpty() &&
                rsps.getVrpService().isEnabled() == false &&
                rsps.getSipMediaServer().isEnabled() == false) {

            logger.info("Recording Service Provider idle.");
            return;
        }

        // Fetching the timer here creates a new one if an earlier shutdown cancelled and cleared
        // the previous one.
        RecordingServiceProviderTimer tmr = RecordingServiceProviderTimer.getInstance();

        // Create VoIP Manager instances ...

        networkConnector = new RecordingServiceNetworkConnector();

        // The lists fill in a fixed order (RTP stream, RTP stream pair, VRP, SIP), which is the
        // order used for ticks, listener calls and shutdown.
        ArrayList cmList = new ArrayList();
        ArrayList mpList = new ArrayList();

        // Each enabled service gets a pool spanning the whole licensed range, paired with a call
        // manager built on that pool; for example, with start 10 and 4 licensed channels, two
        // enabled services each cover channels 10 to 13.
        if (rsps.getRtpStreamServices().isEmpty() == false) {
 
            RtpStreamMediaProcessorPool
                    rtpStreamMedproPool = 
                    new RtpStreamMediaProcessorPool(networkConnector,
                                                    startChannel, endChannel);
            mpList.add(rtpStreamMedproPool);

            RtpStreamCallManager
                    rtpStreamCallManager = 
                    new RtpStreamCallManager(channelAllocator, rtpStreamMedproPool);
            cmList.add(rtpStreamCallManager);
        }

        if (rsps.getRtpStreamPairServices().isEmpty() == false) {

            RtpStreamPairMediaProcessorPool
                    rtpStreamPairMedproPool = 
                    new RtpStreamPairMediaProcessorPool(networkConnector,
                                                        startChannel, endChannel);
            mpList.add(rtpStreamPairMedproPool);

            RtpStreamPairCallManager
                    rtpStreamPairCallManager = 
                    new RtpStreamPairCallManager(channelAllocator, rtpStreamPairMedproPool);
            cmList.add(rtpStreamPairCallManager);
        }

        if (rsps.getVrpService().isEnabled() == true) {

            VrpStreamMediaProcessorPool
                    vrpStreamMedproPool = 
                    new VrpStreamMediaProcessorPool(networkConnector,
                                                    startChannel, endChannel);
            mpList.add(vrpStreamMedproPool);

            VrpCallManager
                    vrpCallManager = 
                    new VrpCallManager(channelAllocator, vrpStreamMedproPool);
            cmList.add(vrpCallManager);
        }

        if (rsps.getSipMediaServer().isEnabled() == true) {

            SdpStreamMediaProcessorPool
                    sdpStreamMedproPool = 
                    new SdpStreamMediaProcessorPool(networkConnector,
                                                    startChannel, endChannel);
            mpList.add(sdpStreamMedproPool);

            SipCallManager
                    sipCallManager =
                    new SipCallManager(channelAllocator,
                                       sdpStreamMedproPool,
                                       RecordingServiceProviderTimer.getInstance());
            // The SIP manager is registered with the connector, unlike the other managers, and is
            // also given the shared timer.
            networkConnector.addSipProcessor(sipCallManager);
            cmList.add(sipCallManager);
        }

        // The typed arrays are sized from the lists, so toArray fills them in place in the same
        // order.
        callManagers = new CallManager[cmList.size()];
        cmList.toArray(callManagers);

        medproPools = new MediaProcessorPool[mpList.size()];
        mpList.toArray(medproPools);

        // Each tick takes requestLock and checks isActive first; a tick that was waiting on the
        // lock while shutdown ran then returns before touching the nulled fields.
        providerWorker =
                new SafeTimerTask("Recording Service Provider Worker Task") {

                    public void run() {
                        synchronized (requestLock) {
                            if (isActive() == false) {
                                logger.debug("Canceling last tick for Recording Service Provider Worker.");
                                return;
                            }

                            // Any failure in a tick is logged rather than thrown out of run, so it
                            // does not stop the rest of the provider.
                            try {
                                networkConnector.processPackets();

                                // Within a tick, the connector handles packets before the pools
                                // process media, and the pools run in list order.
                                for (int idx = 0; idx < medproPools.length; idx++) {
                                    medproPools[idx].processMedia();
                                }

                            } catch (Throwable t) {
                                logger.error("Recording Service Provider problem: ", t);
                            }
                        }
                    }
                };

        // active is set before scheduling because the first tick has no delay and would otherwise
        // see the provider as inactive and return.
        active = true;

        tmr.schedule(providerWorker, 0, 10);

        logger.info("Recording Service Provider initialised.");
    }

    /**
     * shutdown the Recording Service Provider.
     */
    public void shutdown() {
        logger.info("Recording Service Provider shutting down ...");

        // Only an active provider is torn down; on an idle or unconfigured provider, shutdown just
        // logs.
        if (isActive() == true) {
            synchronized (requestLock) {
                // Teardown order: connector, then call managers, then pools, then the worker task,
                // then the shared timer.
                networkConnector.shutdown();

                for (int idx = 0; idx < callManagers.length; idx++) {
                    callManagers[idx].shutdown();
                }
                for (int idx = 0; idx < medproPools.length; idx++) {
                    medproPools[idx].shutdown();
                }

                providerWorker.cancel();

                // The shared timer is cancelled here, which also clears its singleton; the next
                // initialise then gets a fresh timer through getInstance.
                cancelTimer();

                // make sure we release all the important 
                // timers, objects, and references...

                providerWorker = null;
                // These fields are released under the lock together with clearing active, so no
                // caller holding the lock sees active true with null managers.
                callManagers = null;
                medproPools = null;
                networkConnector = null;
                active = false;
            }
        }

        logger.info("Recording Service Provider shutdown.");
    }

    /**
     * register Call Event Listener for specific channel.
     * 
     * @param monitor Call Event Listener.
     * @param channel channel to register with.
     * 
     * @return Call Event Listener.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor, int channel) {
        // The request is dropped with a null result if the provider is inactive, the monitor is
        // null or the channel is outside the range; the caller cannot tell which case applied.
        if ((isActive() == false) ||
            (monitor == null) ||
            (hasChannel(channel) == false)) {

            return null;
        }

        CallEventListener cel = null;

        synchronized (requestLock) {
            // The result is whatever the registrar returns, and each call manager is told about
            // the new listener afterwards.
            cel = eventListenerRegistrar.addCallEventListener(monitor, channel);

            for (int idx = 0; idx < callManagers.length; idx++) {
                callManagers[idx].handleCallListenerJoined(monitor, channel);
            }
        }

        return cel;
    }

    /**
     * de-register Call Event Listener for specific channel.
     * 
     * @param monitor Call Event Listener.
     * @param channel channel to de-register with.
     * 
     * @return Call Event Listener.
     */
    public CallEventListener removeCallEventListener(CallEventListener monitor, int channel) {
        if ((isActive() == false) ||
            (monitor == null) ||
            (hasChannel(channel) == false)) {

            return null;
        }

        CallEventListener cel = null;

        synchronized (requestLock) {
            // Mirrors the add: the registrar removes the listener first, then each manager is told
            // it left.
            cel = eventListenerRegistrar.removeCallEventListener(monitor, channel);

            for (int idx = 0; idx < callManagers.length; idx++) {
                callManagers[idx].handleCallListenerLeft(monitor, channel);
            }
        }

        return cel;
    }

    /**
     * register Call Event Listener for all channels (wild card).
     * 
     * @param monitor Call Event Listener.
     * 
     * @return Call Event Listener.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor) {
        // The wildcard form skips the channel check and covers every channel.
        if ((isActive() == false) ||
            (monitor == null)) {

            return null;
        }

        CallEventListener cel = null;

        synchronized (requestLock) {
            cel = eventListenerRegistrar.addCallEventListener(monitor);

            for (int idx = 0; idx < callManagers.length; idx++) {
                callManagers[idx].handleCallListenerJoined(monitor);
            }
        }

        return cel;
    }

    /**
     * de-register Call Event Listener for all channels (wild card).
     * 
     * @param monitor Call Event Listener.
     * 
     * @return Call Event Listener.
     */
    public CallEventListener removeCallEventListener(CallEventListener monitor) {
        if ((isActive() == false) ||
            (monitor == null)) {

            return null;
        }

        CallEventListener cel = null;

        synchronized (requestLock) {
            cel = eventListenerRegistrar.removeCallEventListener(monitor);

            for (int idx = 0; idx < callManagers.length; idx++) {
                callManagers[idx].handleCallListenerLeft(monitor);
            }
        }

        return cel;
    }

    /**
     * register Status Event Listener.
     * 
     * @param monitor request originator.
     * 
     * @return Status Event Listener.
     */
    public StatusEventListener addStatusEventListener(StatusEventListener monitor) {
        // Unlike call listeners, there is no active check, so status listeners can be added before
        // initialise or after shutdown.
        if (monitor == null) {
            return null;
        }

        StatusEventListener sel = null;

        synchronized (requestLock) {
            sel = eventListenerRegistrar.addStatusEventListener(monitor);
        }

        return sel;
    }

    /**
     * de-register Status Event Listener.
     * 
     * @param monitor request originator.
     * 
     * @return Status Event Listener.
     */
    public StatusEventListener removeStatusEventListener(StatusEventListener monitor) {
        if (monitor == null) {
            return null;
        }

        StatusEventListener sel = null;

        synchronized (requestLock) {
            sel = eventListenerRegistrar.removeStatusEventListener(monitor);
        }
        return sel;
    }

    /**
     * checks if Provider is running ok.
     * 
     * @return <code>true</code> if Provider is running ok.
     */
    public boolean isProviderOk() {
        // When inactive, this falls back to the configured flag, so a licensed provider with no
        // enabled service still reports ok.
        return isActive() ? true : isConfigured();
    }

    /**
     * request if specific channel is ok.
     * 
     * @param channel channel to check.
     * 
     * @return <code>true</code> indicates that the Provider
     * is running ok and that the channel is ok.
     */
    public boolean isChannelOk(int channel) {
        if (isActive() == false) {
            return false;
        }

        // hasChannel already returns false when inactive, so the check above only adds an early
        // exit.
        return (hasChannel(channel) ? true : false);
    }

    /**
     * request channel count.
     * 
     * @return channel count.
     */
    public int getChannelCount() {
        // Unlike hasChannel, this needs only configuration, so a licensed but idle provider still
        // reports its count.
        if (isConfigured() == false) {
            return 0;
        }

        // The range is inclusive: start 10 and end 13 give 4 channels.
        return (endChannel - startChannel + 1);
    }

    /**
     * checks if specific channel is managed by Provider.
     * 
     * @param channel channel to check.
     * 
     * @return <code>true</code> if channel is managed by 
     * Provider.
     */
    public boolean hasChannel(int channel) {
        if (isActive() == false) {
            return false;
        }

        // Inclusive bounds; both are -1 while unconfigured, but the active check above returns
        // first.
        return (channel >= startChannel) && (channel <= endChannel);
    }

    /**
     * return a description for the relevant channels,
     * which is the channel count.
     * 
     * @return description string.
     */
    public String getChannelDescription() {
        // The description is just the decimal count, for example "4", or "0" when unconfigured.
        StringBuffer sb = new StringBuffer();

        sb = sb.append(Integer.toString(getChannelCount()));

        return sb.toString();
    }

    /**
     * start recording on specific channel by the
     * client.
     * 
     * @param sink client's <code>MediaSink</code> 
     * implementation.
     * @param channel relevant channel.
     * 
     * @exception TelephonyProviderException problem starting
     * recording operation.
     */
    public void startRecording(MediaSink sink, int channel) throws TelephonyProviderException {
        // An inactive provider silently ignores the request, while a null sink or an out-of-range
        // channel raises an exception.
        if (isActive() == false) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to start recording on channel: " +
                         Integer.toString(channel));
            throw new TelephonyProviderException("Invalid client.");
        }
        if (hasChannel(channel) == false) {
            logger.error("Unable to start recording on channel: " +
                         Integer.toString(channel));
            throw new TelephonyProviderException("Invalid channel.");
        }

        synchronized (requestLock) {
            // The sink is registered before the pools start recording; stopRecording undoes the
            // two steps in reverse order.
            eventListenerRegistrar.addMediaSink(sink, channel);

            for (int idx = 0; idx < medproPools.length; idx++) {
                // Every pool is asked to record the channel, whichever service owns the call on
                // it.
                medproPools[idx].startRecording(sink, channel);
            }
        }
    }

    /**
     * start recording on all channels by the client.
     * 
     * @param sink client's <code>MediaSink</code> 
     * implementation.
     * 
     * @exception TelephonyProviderException problem starting
     * recording operation.
     */
    public void startRecording(MediaSink sink) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to start recording on all channels");
            throw new TelephonyProviderException("Invalid client.");
        }

        synchronized (requestLock) {
            // The all-channels form registers the sink without a channel and skips the range
            // check.
            eventListenerRegistrar.addMediaSink(sink);

            for (int idx = 0; idx < medproPools.length; idx++) {
                medproPools[idx].startRecording(sink);
            }
        }
    }

    /**
     * stop recording on specific channel by the
     * client.
     * 
     * @param sink client's <code>MediaSink</code> 
     * implementation.
     * @param channel relevant channel.
     * 
     * @exception TelephonyProviderException problem stopping
     * the recording operation.
     */
    public void stopRecording(MediaSink sink, int channel) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to stop recording on channel: " + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid client.");
        }
        if (hasChannel(channel) == false) {
            logger.error("Unable to stop recording on channel: " + Integer.toString(channel));
            throw new TelephonyProviderException("Invalid channel.");
        }

        synchronized (requestLock) {

            // Pools stop before the registrar drops the sink, the reverse of the start order.
            for (int idx = 0; idx < medproPools.length; idx++) {
                medproPools[idx].stopRecording(sink, channel);
            }

            eventListenerRegistrar.removeMediaSink(sink, channel);
        }
    }

    /**
     * stop recording on all channels by the client.
     * 
     * @param sink client's <code>MediaSink</code> 
     * implementation.
     * 
     * @exception TelephonyProviderException problem stopping
     * the recording operation.
     */
    public void stopRecording(MediaSink sink) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        if (sink == null) {
            logger.error("Unable to stop recording on all channels");
            throw new TelephonyProviderException("Invalid client.");
        }

        synchronized (requestLock) {

            for (int idx = 0; idx < medproPools.length; idx++) {
                // The all-channels stop also stops the pools first and then removes the sink from
                // the registrar.
                medproPools[idx].stopRecording(sink);
            }

            eventListenerRegistrar.removeMediaSink(sink);
        }
    }

    /**
     * start monitoring on specific channel.<p>
     * 
     * NOT SUPPORTED.
     * 
     * @param channel channel.
     * 
     * @exception TelephonyProviderException problem starting
     * any operation.
     */
    public void startMonitoring(int channel) throws TelephonyProviderException {
        // Unsupported operations throw only while active; an inactive provider returns silently.
        if (isActive() == false) {
            return;
        }

        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
     * stop monitoring on specific channel.<p>
     * 
     * NOT SUPPORTED.
     * 
     * @param channel channel.
     * 
     * @exception TelephonyProviderException problem stopping
     * any operation.
     */
    public void stopMonitoring(int channel) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
     * start Call on specific channel.<p>
     * 
     * NOT SUPPORTED.
     * 
     * @param channel channel.
     * 
     * @exception TelephonyProviderException problem starting
     * any operation.
     */
    public void startCall(int channel) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
     * terminate Call on specific channel.<p>
     * 
     * NOT SUPPORTED.
     * 
     * @param channel channel.
     * 
     * @exception TelephonyProviderException problem stopping
     * any operation.
     */
    public void terminateCall(int channel) throws TelephonyProviderException {
        if (isActive() == false) {
            return;
        }

        throw new TelephonyProviderException("Operation not supported.");
    }

    /**
     * cancels the timer the worker runs on.
     */
    protected void cancelTimer() {
        // The timer is cancelled through its singleton, which also clears the singleton.
        RecordingServiceProviderTimer.getInstance().cancel();
    }

    protected boolean isConfigured() {
        return configured;
    }

    protected boolean isActive() {
        // active is ignored unless configured, so clearing the configuration also makes the
        // provider report inactive.
        return ((isConfigured() == false)) ? false : active;
    }

    protected void loadConfiguration() {
        // Clearing first means any early return leaves the range at -1 and the provider
        // unconfigured.
        clearConfiguration();

        LicenseSettings ls =
                EmbeddedDB.getInstance().getLicenseSettings();

        // An invalid license leaves the channel count at 0, which ends configuration below.
        License myLicense = new License(ls.getChannelLicenseKey());

        int licensedChannels = 0;

        if (myLicense.isValid()) {
            licensedChannels = myLicense.getVoipChannels();
        }

        logger.info("Total VoIP licensed channels: " + licensedChannels);

        // Zero or a negative count leaves the provider unconfigured.
        if (licensedChannels <= 0) {
            clearConfiguration();
            configured = false;
            return;
        }

        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

        startChannel = cc.getVoipStartChannel();

        logger.debug("VoIP start channel is: " + startChannel);

        // The range starts at the configured channel and spans the licensed count: start 10 with 4
        // licensed channels gives end 13.
        endChannel = (startChannel + licensedChannels - 1);

        logger.debug("VoIP end channel is: " + endChannel);

        configured = true;
    }

    private void clearConfiguration() {
        // -1 marks the range as unset; readers are guarded by the configured or active checks.
        startChannel = -1;
        endChannel = -1;
        configured = false;
    }

    private boolean configured;
    /**
     * Set only by initialise and shutdown; read through isActive, which also needs configured.
     */
    protected boolean active;

    /**
     * Scheduled by initialise and cancelled and nulled by shutdown.
     */
    protected SafeTimerTask providerWorker;

    private EventListenerRegistrar eventListenerRegistrar;
    protected ChannelAllocator channelAllocator;

    /**
     * Shared by every pool and, when SIP is enabled, by the SIP manager.
     */
    protected NetworkConnector networkConnector;

    /**
     * Built by initialise in service order, and walked by ticks, recording requests and shutdown.
     */
    protected MediaProcessorPool[] medproPools;
    protected CallManager[] callManagers;

    /**
     * Guards every read and write of the manager fields above outside the constructor and
     * initialise.
     */
    protected Object requestLock;

    protected int startChannel;
    protected int endChannel;

    /**
     * Logs under the same category name as the timer class.
     */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
