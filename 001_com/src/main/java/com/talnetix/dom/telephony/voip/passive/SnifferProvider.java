package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.security.License;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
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
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketProcessor;
import com.talnetix.dom.telephony.voip.medpro.RtpStreamMediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.SdpStreamMediaProcessorPool;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passive VoIP provider: records the calls an external sniffer client sees on the
 * network. The client forwards the SIP, H.323 and RTP packets it captures as framed
 * packets (see SnifferPacketChannel); SIP calls are followed by the SIP call manager
 * and the configured RTP endpoints by the RTP call manager.
 * <p>
 * Same design as the Recording Service Provider: one worker task on the Sniffer
 * Provider Timer reads the packets and feeds the media processors every 10 ms,
 * holding the request lock.
 */
public class SnifferProvider implements TelephonyProvider {

    /**
     * Constructor.
     */
    public SnifferProvider() {
        logger.info("Sniffer Provider starting.");

        configured = false;
        active = false;

        providerWorker = null;

        eventListenerRegistrar = EventListenerRegistrar.getInstance();
        channelAllocator = ChannelAllocator.getInstance();

        networkConnector = null;
        medproPools = null;
        callManagers = null;

        requestLock = new Object();

        logger.info("Sniffer Provider is ready.");
    }

    /**
     * initialises the Sniffer Provider.
     * 
     * @exception TelephonyProviderException if the Provider cannot be started.
     */
    public void initialise() throws TelephonyProviderException {
        logger.info("Sniffer Provider initialising ...");

        if (isActive() == true) {
            logger.debug("Sniffer Provider already ACTIVE!!!.");
            return;
        }

        loadConfiguration();

        if (isConfigured() == false) {
            logger.info("Sniffer Provider needs to be configured.");
            return;
        }

        SnifferProviderSettings sps = EmbeddedDB.getInstance().getSnifferProviderSettings();

        // No sniffer client connection: configured but idle, like a recording service
        // provider without services.
        if (sps.getClientConnectionType() == SnifferClientConnectionType.DISABLED.getType()) {
            logger.info("Sniffer Provider idle.");
            return;
        }

        SnifferProviderTimer tmr = SnifferProviderTimer.getInstance();

        networkConnector = new SnifferNetworkConnector();

        ArrayList cmList = new ArrayList();
        ArrayList mpList = new ArrayList();

        // Calls on the configured RTP endpoints (no signalling)
        if (sps.getRtpEndpoints().isEmpty() == false) {
            RtpStreamMediaProcessorPool rtpStreamMedproPool =
                    new RtpStreamMediaProcessorPool(networkConnector, startChannel, endChannel);
            mpList.add(rtpStreamMedproPool);
            cmList.add(new RtpCallManager(channelAllocator, rtpStreamMedproPool));
        }

        // Calls by their signalling
        if (sps.getCallManagerType() == SnifferCallManagerType.SIP.getType()) {
            SdpStreamMediaProcessorPool sdpStreamMedproPool =
                    new SdpStreamMediaProcessorPool(networkConnector, startChannel, endChannel);
            mpList.add(sdpStreamMedproPool);

            final SipCallManager sipCallManager =
                    new SipCallManager(channelAllocator, sdpStreamMedproPool, tmr);
            cmList.add(sipCallManager);

            if (sps.isTraceSignalling()) {
                networkConnector.addSipProcessor(new PacketProcessor() {
                    public void processPacket(Packet packet) {
                        traceSignalling(packet);
                        sipCallManager.processPacket(packet);
                    }
                });
            } else {
                networkConnector.addSipProcessor(sipCallManager);
            }
        } else {
            logger.warn("Sniffer Provider has no call manager for "
                    + SnifferCallManagerType.types[sps.getCallManagerType()] + " signalling.");
        }

        callManagers = new CallManager[cmList.size()];
        cmList.toArray(callManagers);

        medproPools = new MediaProcessorPool[mpList.size()];
        mpList.toArray(medproPools);

        providerWorker =
                new SafeTimerTask("Sniffer Provider Worker Task") {

                    public void run() {
                        synchronized (requestLock) {
                            // A tick queued before shutdown finds the provider inactive.
                            if (isActive() == false) {
                                logger.debug("Canceling last tick for Sniffer Provider Worker.");
                                return;
                            }

                            try {
                                networkConnector.processPackets();

                                for (int idx = 0; idx < medproPools.length; idx++) {
                                    medproPools[idx].processMedia();
                                }

                            } catch (Throwable t) {
                                logger.error("Sniffer Provider problem: ", t);
                            }
                        }
                    }
                };

        active = true;

        // Runs the worker at once and then every 10 milliseconds.
        tmr.schedule(providerWorker, 0, 10);

        logger.info("Sniffer Provider initialised.");
    }

    /**
     * shutdown the Sniffer Provider.
     */
    public void shutdown() {
        logger.info("Sniffer Provider shutting down ...");

        if (isActive() == true) {
            synchronized (requestLock) {
                networkConnector.shutdown();

                for (int idx = 0; idx < callManagers.length; idx++) {
                    callManagers[idx].shutdown();
                }
                for (int idx = 0; idx < medproPools.length; idx++) {
                    medproPools[idx].shutdown();
                }

                providerWorker.cancel();

                // A cancelled timer cannot be reused; the next initialise gets a new one.
                SnifferProviderTimer.getInstance().cancel();

                providerWorker = null;
                callManagers = null;
                medproPools = null;
                networkConnector = null;
                active = false;
            }
        }

        logger.info("Sniffer Provider shutdown.");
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
        // Returns null when inactive, when the monitor is null or when the channel is outside the
        // licensed range.
        if ((isActive() == false) ||
            (monitor == null) ||
            (hasChannel(channel) == false)) {

            return null;
        }

        CallEventListener cel = null;

        synchronized (requestLock) {
            cel = eventListenerRegistrar.addCallEventListener(monitor, channel);

            // Every call manager is told about the new listener, whichever service owns the
            // channel.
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
        // A configured but not yet active provider, for example one whose sniffer connection is disabled, still
        // counts as running ok.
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

        return (hasChannel(channel) ? true : false);
    }

    /**
     * request channel count.
     * 
     * @return channel count.
     */
    public int getChannelCount() {
        if (isConfigured() == false) {
            return 0;
        }

        // Inclusive range: start channel 5 with 4 licensed channels gives end channel 8 and a
        // count of 8 - 5 + 1 = 4.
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
        // Channels are only reported as managed while the provider is active, even though the
        // range is set by configuration.
        if (isActive() == false) {
            return false;
        }

        return (channel >= startChannel) && (channel <= endChannel);
    }

    /**
     * return a description for the relevant channels,
     * which is the channel count.
     * 
     * @return description string.
     */
    public String getChannelDescription() {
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
        // Returns silently when inactive, but throws when the sink is null or the channel is out
        // of range.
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
            // The sink is registered before the pools start recording so it is known when the
            // first media arrives.
            eventListenerRegistrar.addMediaSink(sink, channel);

            for (int idx = 0; idx < medproPools.length; idx++) {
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

            // Stopping reverses the start order: pools stop first, then the sink is removed from
            // the registrar.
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
        // When inactive this returns quietly instead of reporting that the operation is
        // unsupported.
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

    private boolean isConfigured() {
        return configured;
    }

    private boolean isActive() {
        return ((isConfigured() == false)) ? false : active;
    }

    /**
     * The channels are the licensed VoIP channels from the VoIP start channel on.
     */
    private void loadConfiguration() {
        clearConfiguration();

        LicenseSettings ls =
                EmbeddedDB.getInstance().getLicenseSettings();

        License myLicense = new License(ls.getChannelLicenseKey());

        int licensedChannels = 0;

        if (myLicense.isValid()) {
            licensedChannels = myLicense.getVoipChannels();
        }

        logger.info("Total VoIP licensed channels: " + licensedChannels);

        if (licensedChannels <= 0) {
            clearConfiguration();
            return;
        }

        ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();

        startChannel = cc.getVoipStartChannel();
        endChannel = (startChannel + licensedChannels - 1);

        logger.debug("VoIP channels: " + startChannel + " - " + endChannel);

        configured = true;
    }

    private void clearConfiguration() {
        startChannel = -1;
        endChannel = -1;
        configured = false;
    }

    private void traceSignalling(Packet packet) {
        try {
            logger.info(packet.getSource() + " -> " + packet.getDestination() + "\n"
                    + new String(packet.getPayload(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.info(packet.toString());
        }
    }

    private boolean configured;
    private boolean active;

    private SafeTimerTask providerWorker;

    private EventListenerRegistrar eventListenerRegistrar;
    private ChannelAllocator channelAllocator;

    private NetworkConnector networkConnector;

    private MediaProcessorPool[] medproPools;
    private CallManager[] callManagers;

    private Object requestLock;

    private int startChannel;
    private int endChannel;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
