package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketProcessor;
import com.talnetix.dom.telephony.voip.active.RecordingServiceProvider;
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
 * Same design as the Recording Service Provider, whose listener, recording and channel
 * requests it inherits: one worker task on the Sniffer Provider Timer reads the packets
 * and feeds the media processors every 10 ms, holding the request lock.
 */
public class SnifferProvider extends RecordingServiceProvider {

    /**
     * Constructor.
     */
    public SnifferProvider() {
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
     * cancels the Sniffer Provider Timer; a cancelled timer cannot be reused, the next
     * initialise gets a new one.
     */
    protected void cancelTimer() {
        SnifferProviderTimer.getInstance().cancel();
    }

    private void traceSignalling(Packet packet) {
        try {
            logger.info(packet.getSource() + " -> " + packet.getDestination() + "\n"
                    + new String(packet.getPayload(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.info(packet.toString());
        }
    }

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
