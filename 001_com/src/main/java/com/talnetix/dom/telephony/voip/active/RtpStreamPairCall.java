/*
 * Records one call carried on a pair of RTP streams, using a two-state machine that starts idle
 * and becomes active once a recordable audio packet appears. Packet callbacks from each stream
 * arrive through RtpPacketListenerMux, and named-event callbacks from the media processor arrive
 * through RtpEventListenerMux. These, and timer ticks, are passed by the public handlers to the
 * FSM, which hands them to the current State object and switches state when a handler returns
 * true. While idle, event packets are consumed and their DTMF or SELCAL characters cached, and the
 * first audio packet of a known format claims a channel and media processor, announces the call
 * and its CLI, flushes the caches and hands both streams to the processor. While active, the call
 * lasts until the processor has been quiet for voxTimeout; leaving the state reports completion
 * and gives back the channel and processor.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.RtpEventListener;
import com.talnetix.dom.telephony.voip.medpro.RtpMediaFormats;
import com.talnetix.dom.telephony.voip.medpro.RtpPacketListener;
import com.talnetix.dom.telephony.voip.medpro.RtpStream;
import com.talnetix.dom.telephony.voip.medpro.RtpStreamPairMediaProcessor;
import com.talnetix.dom.telephony.voip.medpro.UnknownMediaFormat;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpNamedEventDetector;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An active telephone call carried over an incoming RTP stream pair (Tx & Rx).
 * 
 */
class RtpStreamPairCall {
    /**
     * Static logger shared by all calls; every message carries getCallId() so entries from
     * different calls can be told apart.
     */
    private static Logger logger =
            LoggerFactory.getLogger("com.talnetix.dom.telephony.active");
    /**
     * Hands out recording channel ids; getChannel() returns -1 when none is free, and the channel
     * taken when a call starts is returned on leaving ACTIVE or when no media processor can be
     * had.
     */
    private ChannelAllocator channelAllocator;
    /**
     * Supplies the network connector for both streams and the media processor mapped to a channel
     * id; that processor is released on leaving ACTIVE.
     */
    private MediaProcessorPool medproPool;
    /**
     * -1 whenever no channel is held: set in the constructor, after a failed processor lookup and
     * after ActiveState.onExit gives the channel back.
     */
    private int channelId;
    /**
     * Quiet time after which an active call ends, compared against the sum of timer tick periods;
     * the debug message reports that sum as milliseconds.
     */
    private long voxTimeout;
    /**
     * Payload type numbers that mark event packets; in IDLE a packet of any of these three types
     * is consumed instead of starting a call, and only namedEventPayloadType is decoded.
     */
    private int eventsPayloadType;
    private int namedEventPayloadType;
    private int toneEventPayloadType;
    /**
     * One detector per direction, recreated on each entry to IDLE; txEventSeqNo and rxEventSeqNo
     * hold the detector sequence number already handled, so each new batch of events is read only
     * once.
     */
    private RtpNamedEventDetector txEventDetector;
    private RtpNamedEventDetector rxEventDetector;
    private int txEventSeqNo;
    private int rxEventSeqNo;
    /**
     * Characters gathered from either direction while IDLE, before any channel exists; null means
     * nothing is held. They are sent with notifyDTMF when a call starts and cleared on each entry
     * to IDLE.
     */
    private String dtmfCache;
    private String selcalCache;
    /**
     * From-CLI built from a packet's source as host:port; while ACTIVE each further packet
     * notification appends another ';'-separated host:port.
     */
    private String rawFromCli;

    /**
     * Both streams are created in the constructor and last as long as this object; the media
     * processor is handed them only on entry to ACTIVE.
     */
    private RtpStream txRtpStream;
    private RtpStream rxRtpStream;
    /**
     * Assigned when a call is set up and used by ActiveState; leaving ACTIVE does not set it back
     * to null.
     */
    private RtpStreamPairMediaProcessor mediaProcessor;
    /**
     * Built in the constructor only after both streams exist, because IdleState.onEntry resets
     * them.
     */
    private FSM fsm;

    /**
     * Passes each input to the current State and, when a handler returns true, moves to the state
     * id that handler left in nextStateId.
     */
    private class FSM {
        private State currentState;
        /**
         * True while the next timer tick is to be dropped: set at construction and after each
         * timer-driven transition, but not after transitions caused by packets.
         */
        private boolean firstTick;

        public FSM() {
            // Entering IDLE here resets the streams and builds the event detectors, so the outer
            // constructor must have created both streams first.
            this.currentState = new IdleState();
            this.currentState.onEntry();
            this.firstTick = true;
        }

        /**
         * The four input handlers share one pattern: a true result means the state is done and has
         * set its next state id, which is then handed to setState.
         */
        public void handleTxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            boolean doneProcessing = this.currentState.handleTxRtpPacket(packet,
                    fromAddress, toAddress);
            if (doneProcessing)
                this.setState(this.currentState.getNextStateId());
        }

        public void handleRxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            boolean doneProcessing = this.currentState.handleRxRtpPacket(packet,
                    fromAddress, toAddress);
            if (doneProcessing)
                this.setState(this.currentState.getNextStateId());
        }

        public void handleTxRtpEvent(RtpPacket packet) {
            boolean doneProcessing = this.currentState.handleTxRtpEvent(packet);
            if (doneProcessing)
                this.setState(this.currentState.getNextStateId());
        }

        public void handleRxRtpEvent(RtpPacket packet) {
            boolean doneProcessing = this.currentState.handleRxRtpEvent(packet);
            if (doneProcessing)
                this.setState(this.currentState.getNextStateId());
        }

        /**
         * The first tick after construction or after a timer-driven transition is dropped, so a
         * fresh state counts time from the following tick. Example: ACTIVE reaching voxTimeout
         * switches to IDLE and sets firstTick again; the next tick is ignored and IdleState sees
         * only later ones.
         */
        public void handleTimerTick(long period) {
            if (this.firstTick) {
                this.firstTick = false;
                return;
            }
            boolean doneProcessing = this.currentState.handleTimerTick(period);
            if (doneProcessing) {
                this.setState(this.currentState.getNextStateId());
                this.firstTick = true;
            }
        }

        /**
         * Forcing IDLE runs ActiveState.onExit, which reports completion and frees the channel and
         * processor; when already IDLE nothing happens, so a second call does nothing.
         */
        public void shutdown() {
            if (this.currentState.getStateId() != State.IDLE_STATE)
                this.setState(State.IDLE_STATE);
        }

        /**
         * The old state's exit hook runs before the new state is built and entered, so
         * ActiveState.onExit releases resources before IdleState.onEntry resets the streams. Each
         * transition creates a new State object, so its timePeriod starts at zero.
         */
        private void setState(int stateId) {
            this.currentState.onExit();
            switch (stateId) {
                case State.IDLE_STATE:
                    this.currentState = new IdleState();
                    break;
                case State.ACTIVE_STATE:
                    this.currentState = new ActiveState();
                    break;
            }
            this.currentState.onEntry();
        }
    }

    /**
     * Base state: every input is ignored and returns false, which keeps the machine where it is;
     * subclasses override only the inputs they act on.
     */
    private class State {
        public static final int IDLE_STATE = 1;
        public static final int ACTIVE_STATE = 2;
        protected int stateId;
        /**
         * Read by the FSM only after a handler returns true; 0 until a subclass sets IDLE_STATE or
         * ACTIVE_STATE.
         */
        protected int nextStateId;
        /**
         * Sum of timer tick periods handled since this state object was created.
         */
        protected long timePeriod;

        public State(int stateId) {
            this.stateId = stateId;
            this.nextStateId = 0;
            this.timePeriod = 0;
        }

        public int getStateId() {
            return this.stateId;
        }

        public int getNextStateId() {
            return this.nextStateId;
        }

        public void onEntry() {
        }

        public void onExit() {
        }

        public boolean handleTxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            return false;
        }

        public boolean handleRxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            return false;
        }

        public boolean handleTxRtpEvent(RtpPacket packet) {
            return false;
        }

        public boolean handleRxRtpEvent(RtpPacket packet) {
            return false;
        }

        /**
         * The default adds up time but never asks for a transition.
         */
        public boolean handleTimerTick(long period) {
            this.timePeriod += period;
            return false;
        }
    }

    /**
     * Waiting state: no channel is held, and packets are read straight from the streams to decide
     * whether a recordable call has begun.
     */
    private class IdleState extends State {
        public IdleState() {
            super(State.IDLE_STATE);
        }

        @Override
        public void onEntry() {
            if (logger.isDebugEnabled())
                logger.debug("RTP Stream Pair Call " + getCallId() +
                        " entering IDLE state");
            // Runs at construction and on every return from ACTIVE, so each new call begins with
            // reset streams, new detectors and empty caches.
            RtpStreamPairCall.this.txRtpStream.reset();
            RtpStreamPairCall.this.rxRtpStream.reset();
            RtpStreamPairCall.this.txEventDetector =
                    new RtpNamedEventDetector();
            // The stored sequence number starts equal to the new detector's, so only events the
            // detector counts from here on are read.
            RtpStreamPairCall.this.txEventSeqNo =
                    RtpStreamPairCall.this.txEventDetector.getEventSeqNo();
            RtpStreamPairCall.this.rxEventDetector =
                    new RtpNamedEventDetector();
            RtpStreamPairCall.this.rxEventSeqNo =
                    RtpStreamPairCall.this.txEventDetector.getEventSeqNo();
            // Characters cached but never flushed by a call start are thrown away here.
            RtpStreamPairCall.this.dtmfCache = null;
            RtpStreamPairCall.this.selcalCache = null;
            RtpStreamPairCall.this.rawFromCli = null;
        }

        @Override
        public void onExit() {
            if (logger.isDebugEnabled())
                logger.debug("RTP Stream Pair Call " + getCallId() +
                        " leaving IDLE state");
        }

        /**
         * Reads the stream's head packet with peekPacket rather than using the packet argument, so
         * the packet stays on the stream unless it is an event and is explicitly removed. Returns
         * true only once a channel, processor and listeners are all in place.
         */
        @Override
        public boolean handleTxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            // peek at rtp stream
            RtpPacket rtpPacket = null;
            // A failed peek or an empty stream resets the stream and leaves the call in IDLE.
            try {
                rtpPacket = RtpStreamPairCall.this.txRtpStream.peekPacket();
            } catch (RtpException e) {
                RtpStreamPairCall.this.txRtpStream.reset();
                return false;
            }
            if (rtpPacket == null) {
                // no packets on Tx RTP stream
                RtpStreamPairCall.this.txRtpStream.reset();
                return false;
            }
            // process any named events in preference to audio packets
            boolean discardPacket = false;
            // Named events are decoded; tone events and other events are only dropped. Any of the
            // three keeps this packet from starting a call.
            if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.namedEventPayloadType) {
                try {
                    RtpStreamPairCall.this.txEventDetector
                            .processEvent(rtpPacket);
                    // The detector's sequence number rises only when it has finished new events;
                    // comparing it with the stored value keeps one batch from being cached twice.
                    // Example: stored 4, detector now at 5, so the last event list is read and 5
                    // is stored.
                    if (RtpStreamPairCall.this.txEventSeqNo <
                            RtpStreamPairCall.this.txEventDetector
                                    .getEventSeqNo()) {
                        List<RtpNamedEvent> rtpEventList =
                                RtpStreamPairCall.this.txEventDetector
                                        .getLastEventList();
                        // DTMF digits and SELCAL characters go to separate caches, shared with the
                        // Rx handler, appended in arrival order; events of any other kind are
                        // skipped.
                        for (RtpNamedEvent rtpEvent : rtpEventList) {
                            if (rtpEvent.isDtmfDigit()) {
                                String digits = Character.toString(rtpEvent
                                        .getDtmfDigit());
                                if (RtpStreamPairCall.this.dtmfCache == null) {
                                    RtpStreamPairCall.this.dtmfCache = digits;
                                } else {
                                    RtpStreamPairCall.this.dtmfCache +=
                                            digits;
                                }
                                if (logger.isDebugEnabled())
                                    logger.debug(
                                            "RTP Stream Pair Call " + getCallId() +
                                                    " DTMF cache: " +
                                                    RtpStreamPairCall.this.dtmfCache);
                            } else if (rtpEvent.isSelcalChar()) {
                                String digits = Character.toString(rtpEvent
                                        .getSelcalChar());
                                if (RtpStreamPairCall.this.selcalCache == null) {
                                    RtpStreamPairCall.this.selcalCache = digits;
                                } else {
                                    RtpStreamPairCall.this.selcalCache +=
                                            digits;
                                }
                                if (logger.isDebugEnabled())
                                    logger.debug(
                                            "RTP Stream Pair Call " + getCallId() +
                                                    " SELCAL cache: " +
                                                    RtpStreamPairCall.this.selcalCache);
                            }
                        }
                        RtpStreamPairCall.this.txEventSeqNo =
                                RtpStreamPairCall.this.txEventDetector
                                        .getEventSeqNo();
                    }
                } catch (RtpException e) {
                    // A detector failure is logged and the packet is still dropped below.
                    logger.error("RTP event detector", e);
                }
                discardPacket = true;
            } else if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.toneEventPayloadType) {
                discardPacket = true;
            } else if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.eventsPayloadType) {
                discardPacket = true;
            }
            // The event packet is removed with getPacket, and notification is turned back on so
            // the next packet on this stream calls this handler again.
            if (discardPacket) {
                try {
                    RtpStreamPairCall.this.txRtpStream.getPacket();
                } catch (RtpException e) {
                    // ignore
                }
                RtpStreamPairCall.this.txRtpStream.setNotifyListener(true);
                return false;
            }
            // look up the media format specified in the RTP packet
            MediaFormat mediaFormat =
                    RtpMediaFormats.get(rtpPacket.getPayloadType());
            // A payload type RtpMediaFormats does not know cannot be recorded, so the stream is
            // reset and the call stays IDLE.
            if (mediaFormat instanceof UnknownMediaFormat) {
                RtpStreamPairCall.this.txRtpStream.reset();
                return false;
            }
            // get a recording channel
            RtpStreamPairCall.this.channelId =
                    RtpStreamPairCall.this.channelAllocator.getChannel();
            // -1 means every channel is taken; the call is logged as unrecorded and stays IDLE.
            if (RtpStreamPairCall.this.channelId == -1) {
                logger.warn("RTP Stream Pair Call " + getCallId() +
                        " will not be recorded, all recording channels are in use");
                RtpStreamPairCall.this.txRtpStream.reset();
                return false;
            }
            // map the channel to a media processor
            RtpStreamPairCall.this.mediaProcessor =
                    (RtpStreamPairMediaProcessor) RtpStreamPairCall.this.medproPool
                            .getMediaProcessor(RtpStreamPairCall.this.channelId);
            // Without a processor the channel just taken is handed back and channelId goes back to
            // -1, so no channel stays held while IDLE.
            if (RtpStreamPairCall.this.mediaProcessor == null) {
                logger.error("RTP Stream Pair Call " + getCallId() +
                        " will not be recorded, all media processors are busy");
                RtpStreamPairCall.this.channelAllocator
                        .putChannel(RtpStreamPairCall.this.channelId);
                RtpStreamPairCall.this.channelId = -1;
                RtpStreamPairCall.this.txRtpStream.reset();
                return false;
            }
            // create a new call
            long timeNow = System.currentTimeMillis();
            // One timestamp is used for the new-call, CLI and cached-digit notifications, so they
            // all carry the same time.
            EventListenerRegistrar.getInstance().notifyNewCall(timeNow,
                    RtpStreamPairCall.this.channelId);
            // add a (raw) fromCLI to the new call
            SignallingIDMap idMap =
                    EmbeddedDB.getInstance().getSignallingIDMap();
            // The raw to-CLI is the same txId;rxId string that getCallId() returns; both raw
            // values go through the signalling id map, and the mapped values decide the call type.
            RtpStreamPairCall.this.rawFromCli =
                    fromAddress.getAddress().getHostAddress() + ":" +
                            fromAddress.getPort();
            String rawToCli = RtpStreamPairCall.this.txRtpStream.getStreamId() + ";" +
                    RtpStreamPairCall.this.rxRtpStream.getStreamId();
            // find corresponding mapped fromCLI and toCLI
            String mapFromCli = idMap.getMappedSignallingID(RtpStreamPairCall.this.rawFromCli);
            String mapToCli = idMap.getMappedSignallingID(rawToCli);
            // see if from- or to-CLI is onNet
            InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
            boolean fromIsOnNet = dialPlan.isInternal(mapFromCli);
            boolean toIsOnNet = dialPlan.isInternal(mapToCli);
            // Call type from the on-net flags: 4 when both are internal, 3 when only the from-CLI
            // is, 2 when only the to-CLI is, 1 when neither is. Example: an internal mapped
            // from-CLI with an external mapped to-CLI gives 3.
            int callType = 1;
            if (fromIsOnNet && toIsOnNet) {
                callType = 4;
            } else if (fromIsOnNet && !toIsOnNet) {
                callType = 3;
            } else if (!fromIsOnNet && toIsOnNet) {
                callType = 2;
            }
            EventListenerRegistrar.getInstance().notifyCLI(timeNow,
                    RtpStreamPairCall.this.channelId, RtpStreamPairCall.this.rawFromCli,
                    rawToCli, mapFromCli, mapToCli, callType);
            // notify any cached DTMF events held
            if (RtpStreamPairCall.this.dtmfCache != null) {
                // Characters seen before the call existed are reported now against the new
                // channel; SELCAL characters also go through notifyDTMF.
                EventListenerRegistrar
                        .getInstance()
                        .notifyDTMF(timeNow, RtpStreamPairCall.this.channelId,
                                RtpStreamPairCall.this.dtmfCache);
                RtpStreamPairCall.this.dtmfCache = null;
                if (logger.isDebugEnabled())
                    logger.debug("RTP Stream Pair Call " + getCallId() +
                            " DTMF cache cleared");
            }
            if (RtpStreamPairCall.this.selcalCache != null) {
                EventListenerRegistrar
                        .getInstance()
                        .notifyDTMF(timeNow, RtpStreamPairCall.this.channelId,
                                RtpStreamPairCall.this.selcalCache);
                RtpStreamPairCall.this.selcalCache = null;
                if (logger.isDebugEnabled())
                    logger.debug("RTP Stream Pair Call " + getCallId() +
                            " SELCAL cache cleared");
            }
            // set up a tx & rx event listeners
            RtpStreamPairCall.this.mediaProcessor
                    .setTxEventListener(new RtpEventListenerMux(
                            RtpStreamPairCall.this,
                            RtpEventListenerMux.TX));
            RtpStreamPairCall.this.mediaProcessor
                    .setRxEventListener(new RtpEventListenerMux(
                            RtpStreamPairCall.this,
                            RtpEventListenerMux.RX));
            // hand off rtp stream to the media processor
            RtpStreamPairCall.this.mediaProcessor.setStream(
                    RtpStreamPairCall.this.txRtpStream, RtpStreamPairCall.this.rxRtpStream,
                    RtpStreamPairCall.this.eventsPayloadType,
                    RtpStreamPairCall.this.namedEventPayloadType,
                    RtpStreamPairCall.this.toneEventPayloadType);
            // Listeners are set and the streams handed over before processing starts, so the
            // processor's event callbacks already have somewhere to go when it begins.
            RtpStreamPairCall.this.mediaProcessor.startProcessing();
            // Packet notification on this stream is turned off now that the processor reads it.
            RtpStreamPairCall.this.txRtpStream.setNotifyListener(false);
            // The only way out of IDLE; the FSM reads this value after the true return.
            this.nextStateId = State.ACTIVE_STATE;
            return true;
        }

        /**
         * Rx copy of handleTxRtpPacket with the same checks and set-up, but it peeks, drops from
         * and resets rxRtpStream and uses rxEventDetector; caches and call set-up are shared, so
         * whichever stream first delivers audio starts the call.
         */
        @Override
        public boolean handleRxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            // peek at rtp stream
            RtpPacket rtpPacket = null;
            try {
                rtpPacket = RtpStreamPairCall.this.rxRtpStream.peekPacket();
            } catch (RtpException e) {
                RtpStreamPairCall.this.rxRtpStream.reset();
                return false;
            }
            if (rtpPacket == null) {
                // no packets on Rx RTP stream
                RtpStreamPairCall.this.rxRtpStream.reset();
                return false;
            }
            // process any named events in preference to audio packets
            boolean discardPacket = false;
            // Rx named events are decoded into the same DTMF and SELCAL caches as Tx ones, so
            // characters from both directions are mixed in arrival order.
            if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.namedEventPayloadType) {
                try {
                    RtpStreamPairCall.this.rxEventDetector
                            .processEvent(rtpPacket);
                    // Same sequence-number guard as on Tx, against the Rx detector's own count.
                    if (RtpStreamPairCall.this.rxEventSeqNo <
                            RtpStreamPairCall.this.rxEventDetector
                                    .getEventSeqNo()) {
                        List<RtpNamedEvent> rtpEventList =
                                RtpStreamPairCall.this.rxEventDetector
                                        .getLastEventList();
                        for (RtpNamedEvent rtpEvent : rtpEventList) {
                            if (rtpEvent.isDtmfDigit()) {
                                String digits = Character.toString(rtpEvent
                                        .getDtmfDigit());
                                if (RtpStreamPairCall.this.dtmfCache == null) {
                                    RtpStreamPairCall.this.dtmfCache = digits;
                                } else {
                                    RtpStreamPairCall.this.dtmfCache +=
                                            digits;
                                }
                                if (logger.isDebugEnabled())
                                    logger.debug(
                                            "RTP Stream Pair Call " + getCallId() +
                                                    " DTMF cache: " +
                                                    RtpStreamPairCall.this.dtmfCache);
                            } else if (rtpEvent.isSelcalChar()) {
                                String digits = Character.toString(rtpEvent
                                        .getSelcalChar());
                                if (RtpStreamPairCall.this.selcalCache == null) {
                                    RtpStreamPairCall.this.selcalCache = digits;
                                } else {
                                    RtpStreamPairCall.this.selcalCache +=
                                            digits;
                                }
                                if (logger.isDebugEnabled())
                                    logger.debug(
                                            "RTP Stream Pair Call " + getCallId() +
                                                    " SELCAL cache: " +
                                                    RtpStreamPairCall.this.selcalCache);
                            }
                        }
                        RtpStreamPairCall.this.rxEventSeqNo =
                                RtpStreamPairCall.this.rxEventDetector
                                        .getEventSeqNo();
                    }
                } catch (RtpException e) {
                    logger.error("RTP event detector", e);
                }
                discardPacket = true;
            } else if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.toneEventPayloadType) {
                discardPacket = true;
            } else if (rtpPacket.getPayloadType() ==
                    RtpStreamPairCall.this.eventsPayloadType) {
                discardPacket = true;
            }
            // The event packet is removed and Rx notification turned back on so the next Rx packet
            // is checked too.
            if (discardPacket) {
                try {
                    RtpStreamPairCall.this.rxRtpStream.getPacket();
                } catch (RtpException e) {
                    // ignore
                }
                RtpStreamPairCall.this.rxRtpStream.setNotifyListener(true);
                return false;
            }
            // look up the media format specified in the RTP packet
            MediaFormat mediaFormat =
                    RtpMediaFormats.get(rtpPacket.getPayloadType());
            if (mediaFormat instanceof UnknownMediaFormat) {
                RtpStreamPairCall.this.rxRtpStream.reset();
                return false;
            }
            // get a recording channel
            RtpStreamPairCall.this.channelId =
                    RtpStreamPairCall.this.channelAllocator.getChannel();
            if (RtpStreamPairCall.this.channelId == -1) {
                logger.warn("RTP Stream Pair Call " + getCallId() +
                        " will not be recorded, all recording channels are in use");
                RtpStreamPairCall.this.rxRtpStream.reset();
                return false;
            }
            // map the channel to a media processor
            RtpStreamPairCall.this.mediaProcessor =
                    (RtpStreamPairMediaProcessor) RtpStreamPairCall.this.medproPool
                            .getMediaProcessor(RtpStreamPairCall.this.channelId);
            // The channel is handed back before staying IDLE, as on the Tx path.
            if (RtpStreamPairCall.this.mediaProcessor == null) {
                logger.error("RTP Stream Pair Call " + getCallId() +
                        " will not be recorded, all media processors are busy");
                RtpStreamPairCall.this.channelAllocator
                        .putChannel(RtpStreamPairCall.this.channelId);
                RtpStreamPairCall.this.channelId = -1;
                RtpStreamPairCall.this.rxRtpStream.reset();
                return false;
            }
            // create a new call
            long timeNow = System.currentTimeMillis();
            EventListenerRegistrar.getInstance().notifyNewCall(timeNow,
                    RtpStreamPairCall.this.channelId);
            // add a (raw) fromCLI to the new call
            SignallingIDMap idMap =
                    EmbeddedDB.getInstance().getSignallingIDMap();
            // The from-CLI comes from this Rx packet's source, while the to-CLI is still built
            // from the Tx then Rx stream ids.
            RtpStreamPairCall.this.rawFromCli =
                    fromAddress.getAddress().getHostAddress() + ":" +
                            fromAddress.getPort();
            String rawToCli = RtpStreamPairCall.this.txRtpStream.getStreamId() + ";" +
                    RtpStreamPairCall.this.rxRtpStream.getStreamId();
            // find corresponding mapped fromCLI and toCLI
            String mapFromCli = idMap.getMappedSignallingID(RtpStreamPairCall.this.rawFromCli);
            String mapToCli = idMap.getMappedSignallingID(rawToCli);
            // see if from- or to-CLI is onNet
            InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
            boolean fromIsOnNet = dialPlan.isInternal(mapFromCli);
            boolean toIsOnNet = dialPlan.isInternal(mapToCli);
            // Same call-type mapping as on the Tx path.
            int callType = 1;
            if (fromIsOnNet && toIsOnNet) {
                callType = 4;
            } else if (fromIsOnNet && !toIsOnNet) {
                callType = 3;
            } else if (!fromIsOnNet && toIsOnNet) {
                callType = 2;
            }
            EventListenerRegistrar.getInstance().notifyCLI(timeNow,
                    RtpStreamPairCall.this.channelId, RtpStreamPairCall.this.rawFromCli,
                    rawToCli, mapFromCli, mapToCli, callType);
            // notify any cached DTMF events held
            if (RtpStreamPairCall.this.dtmfCache != null) {
                EventListenerRegistrar
                        .getInstance()
                        .notifyDTMF(timeNow, RtpStreamPairCall.this.channelId,
                                RtpStreamPairCall.this.dtmfCache);
                RtpStreamPairCall.this.dtmfCache = null;
                if (logger.isDebugEnabled())
                    logger.debug("RTP Stream Pair Call " + getCallId() +
                            " DTMF cache cleared");
            }
            if (RtpStreamPairCall.this.selcalCache != null) {
                EventListenerRegistrar
                        .getInstance()
                        .notifyDTMF(timeNow, RtpStreamPairCall.this.channelId,
                                RtpStreamPairCall.this.selcalCache);
                RtpStreamPairCall.this.selcalCache = null;
                if (logger.isDebugEnabled())
                    logger.debug("RTP Stream Pair Call " + getCallId() +
                            " SELCAL cache cleared");
            }
            // set up a tx & rx event listeners
            RtpStreamPairCall.this.mediaProcessor
                    .setTxEventListener(new RtpEventListenerMux(
                            RtpStreamPairCall.this,
                            RtpEventListenerMux.TX));
            RtpStreamPairCall.this.mediaProcessor
                    .setRxEventListener(new RtpEventListenerMux(
                            RtpStreamPairCall.this,
                            RtpEventListenerMux.RX));
            // hand off rtp stream to the media processor
            RtpStreamPairCall.this.mediaProcessor.setStream(
                    RtpStreamPairCall.this.txRtpStream, RtpStreamPairCall.this.rxRtpStream,
                    RtpStreamPairCall.this.eventsPayloadType,
                    RtpStreamPairCall.this.namedEventPayloadType,
                    RtpStreamPairCall.this.toneEventPayloadType);
            RtpStreamPairCall.this.mediaProcessor.startProcessing();
            RtpStreamPairCall.this.rxRtpStream.setNotifyListener(false);
            this.nextStateId = State.ACTIVE_STATE;
            return true;
        }

        /**
         * IDLE ignores the timer, so idle time is never counted and no timeout applies before a
         * call starts.
         */
        @Override
        public boolean handleTimerTick(long period) {
            // do nothing
            return false;
        }
    }

    /**
     * Call in progress: a channel and media processor are held, events arrive from the processor,
     * and the call leaves only on a quiet timeout or a shutdown.
     */
    private class ActiveState extends State {
        public ActiveState() {
            super(State.ACTIVE_STATE);
        }

        @Override
        public void onEntry() {
            if (logger.isDebugEnabled())
                logger.debug("RTP Stream Pair Call " + getCallId() +
                        " entering ACTIVE state");
        }

        @Override
        public void onExit() {
            if (logger.isDebugEnabled())
                logger.debug("RTP Stream Pair Call " + getCallId() +
                        " leaving ACTIVE state");
            // Teardown order: stop the processor and detach its listeners so no more events reach
            // this call, report completion while channelId still names the channel, hand back
            // channel and processor, then mark that no channel is held.
            RtpStreamPairCall.this.mediaProcessor.stopProcessing();
            RtpStreamPairCall.this.mediaProcessor.setTxEventListener(null);
            RtpStreamPairCall.this.mediaProcessor.setRxEventListener(null);
            EventListenerRegistrar.getInstance().notifyCallComplete(
                    System.currentTimeMillis(), RtpStreamPairCall.this.channelId);
            RtpStreamPairCall.this.channelAllocator
                    .putChannel(RtpStreamPairCall.this.channelId);
            RtpStreamPairCall.this.medproPool
                    .releaseMediaProcessor(RtpStreamPairCall.this.channelId);
            RtpStreamPairCall.this.channelId = -1;
        }

        /**
         * A packet notification while ACTIVE makes the packet's source be appended to rawFromCli
         * and the CLI sent again. Example: host:port becomes host:port;host2:port2, and another
         * such packet would add a third entry.
         */
        @Override
        public boolean handleTxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            // update cli
            long timeNow = System.currentTimeMillis();
            SignallingIDMap idMap =
                    EmbeddedDB.getInstance().getSignallingIDMap();
            RtpStreamPairCall.this.rawFromCli =
                    RtpStreamPairCall.this.rawFromCli + ";" +
                            fromAddress.getAddress().getHostAddress() + ":" +
                            fromAddress.getPort();
            String rawToCli = RtpStreamPairCall.this.txRtpStream.getStreamId() + ";" +
                    RtpStreamPairCall.this.rxRtpStream.getStreamId();
            String mapFromCli = idMap.getMappedSignallingID(RtpStreamPairCall.this.rawFromCli);
            String mapToCli = idMap.getMappedSignallingID(rawToCli);
            // The CLI sent again carries call type 1 rather than the on-net result worked out in
            // IDLE.
            EventListenerRegistrar.getInstance().notifyCLI(timeNow,
                    RtpStreamPairCall.this.channelId, RtpStreamPairCall.this.rawFromCli,
                    rawToCli, mapFromCli, mapToCli, 1);
            // stop further rtp stream notifications
            RtpStreamPairCall.this.txRtpStream.setNotifyListener(false);
            // Packets never end the call; only the timer does.
            return false;
        }

        /**
         * Same as the Tx handler, appending the Rx packet's source.
         */
        @Override
        public boolean handleRxRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            // update cli
            long timeNow = System.currentTimeMillis();
            SignallingIDMap idMap =
                    EmbeddedDB.getInstance().getSignallingIDMap();
            RtpStreamPairCall.this.rawFromCli =
                    RtpStreamPairCall.this.rawFromCli + ";" +
                            fromAddress.getAddress().getHostAddress() + ":" +
                            fromAddress.getPort();
            String rawToCli = RtpStreamPairCall.this.txRtpStream.getStreamId() + ";" +
                    RtpStreamPairCall.this.rxRtpStream.getStreamId();
            String mapFromCli = idMap.getMappedSignallingID(RtpStreamPairCall.this.rawFromCli);
            String mapToCli = idMap.getMappedSignallingID(rawToCli);
            EventListenerRegistrar.getInstance().notifyCLI(timeNow,
                    RtpStreamPairCall.this.channelId, RtpStreamPairCall.this.rawFromCli,
                    rawToCli, mapFromCli, mapToCli, 1);
            // stop further rtp stream notifications
            RtpStreamPairCall.this.rxRtpStream.setNotifyListener(false);
            return false;
        }

        /**
         * Events reach here from the media processor through RtpEventListenerMux. Unlike IDLE,
         * nothing is cached: the DTMF and SELCAL characters of one new batch are joined in order
         * and sent at once in a single notifyDTMF. Example: a batch of two DTMF digits then one
         * SELCAL character gives a three-character string.
         */
        @Override
        public boolean handleTxRtpEvent(RtpPacket packet) {
            if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.namedEventPayloadType) {
                try {
                    RtpStreamPairCall.this.txEventDetector
                            .processEvent(packet);
                    // Nothing is sent unless the detector's sequence number has passed the value
                    // last stored.
                    if (RtpStreamPairCall.this.txEventSeqNo <
                            RtpStreamPairCall.this.txEventDetector
                                    .getEventSeqNo()) {
                        String digits = null;
                        List<RtpNamedEvent> rtpEventList =
                                RtpStreamPairCall.this.txEventDetector
                                        .getLastEventList();
                        for (RtpNamedEvent rtpEvent : rtpEventList) {
                            if (rtpEvent.isDtmfDigit()) {
                                if (digits == null) {
                                    digits = Character.toString(rtpEvent
                                            .getDtmfDigit());
                                } else {
                                    digits += Character.toString(rtpEvent
                                            .getDtmfDigit());
                                }
                            } else if (rtpEvent.isSelcalChar()) {
                                if (digits == null) {
                                    digits = Character.toString(rtpEvent
                                            .getSelcalChar());
                                } else {
                                    digits += Character.toString(rtpEvent
                                            .getSelcalChar());
                                }
                            }
                        }
                        // A batch with no DTMF or SELCAL events sends nothing, but the stored
                        // sequence number still moves forward.
                        if (digits != null)
                            EventListenerRegistrar.getInstance().notifyDTMF(
                                    System.currentTimeMillis(),
                                    RtpStreamPairCall.this.channelId, digits);
                        RtpStreamPairCall.this.txEventSeqNo =
                                RtpStreamPairCall.this.txEventDetector
                                        .getEventSeqNo();
                    }
                } catch (RtpException e) {
                    // Errors are logged and the event dropped; the call stays ACTIVE.
                    logger.error("RTP event detector", e);
                }
            } else if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.toneEventPayloadType) {
                // TODO Log tone event
            } else if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.eventsPayloadType) {
                // TODO Log event
            }
            // Events never end the call.
            return false;
        }

        /**
         * Rx counterpart using rxEventDetector and rxEventSeqNo; the digits are reported on the
         * same channel as Tx ones.
         */
        @Override
        public boolean handleRxRtpEvent(RtpPacket packet) {
            if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.namedEventPayloadType) {
                try {
                    RtpStreamPairCall.this.rxEventDetector
                            .processEvent(packet);
                    if (RtpStreamPairCall.this.rxEventSeqNo <
                            RtpStreamPairCall.this.rxEventDetector
                                    .getEventSeqNo()) {
                        String digits = null;
                        List<RtpNamedEvent> rtpEventList =
                                RtpStreamPairCall.this.rxEventDetector
                                        .getLastEventList();
                        for (RtpNamedEvent rtpEvent : rtpEventList) {
                            if (rtpEvent.isDtmfDigit()) {
                                if (digits == null) {
                                    digits = Character.toString(rtpEvent
                                            .getDtmfDigit());
                                } else {
                                    digits += Character.toString(rtpEvent
                                            .getDtmfDigit());
                                }
                            } else if (rtpEvent.isSelcalChar()) {
                                if (digits == null) {
                                    digits = Character.toString(rtpEvent
                                            .getSelcalChar());
                                } else {
                                    digits += Character.toString(rtpEvent
                                            .getSelcalChar());
                                }
                            }
                        }
                        if (digits != null)
                            EventListenerRegistrar.getInstance().notifyDTMF(
                                    System.currentTimeMillis(),
                                    RtpStreamPairCall.this.channelId, digits);
                        RtpStreamPairCall.this.rxEventSeqNo =
                                RtpStreamPairCall.this.rxEventDetector
                                        .getEventSeqNo();
                    }
                } catch (RtpException e) {
                    logger.error("RTP event detector", e);
                }
            } else if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.toneEventPayloadType) {
                // TODO Log tone event
            } else if (packet.getPayloadType() ==
                    RtpStreamPairCall.this.eventsPayloadType) {
                // TODO Log event
            }
            return false;
        }

        /**
         * Any tick on which the processor is not quiet resets the count, so the call ends only
         * after voxTimeout of unbroken quiet. Example: voxTimeout 3000 with 1000-unit ticks: quiet
         * ticks give 1000, 2000, 3000 and the third returns true; one busy tick in between brings
         * the count back to 0.
         */
        @Override
        public boolean handleTimerTick(long period) {
            this.timePeriod += period;
            if (!RtpStreamPairCall.this.mediaProcessor.isQuiet()) {
                this.timePeriod = 0;
                return false;
            }
            if (this.timePeriod >= RtpStreamPairCall.this.voxTimeout) {
                if (logger.isDebugEnabled())
                    logger.debug("RTP Stream Pair Call " + getCallId() +
                            " ending recording, no RTP packets for " +
                            this.timePeriod + "ms");
                // The FSM then switches to IDLE, running onExit to free the channel, and sets
                // firstTick again.
                this.nextStateId = State.IDLE_STATE;
                return true;
            }
            return false;
        }
    }

    /**
     * Routes a stream's packet callback to the call: TX goes to handleTxRtpPacket, RX to
     * handleRxRtpPacket, and any other type drops the packet.
     */
    private class RtpPacketListenerMux implements RtpPacketListener {
        public static final int TX = 1;
        public static final int RX = 2;
        private RtpStreamPairCall call;
        private int type;

        public RtpPacketListenerMux(RtpStreamPairCall call, int type) {
            this.call = call;
            this.type = type;
        }

        @Override
        public void handleRtpPacket(RtpPacket packet,
                InetSocketAddress fromAddress, InetSocketAddress toAddress) {
            if (this.type == TX)
                this.call.handleTxRtpPacket(packet, fromAddress, toAddress);
            else if (this.type == RX)
                this.call.handleRxRtpPacket(packet, fromAddress, toAddress);
        }
    }

    /**
     * Same routing for events from the media processor, to handleTxRtpEvent or handleRxRtpEvent.
     */
    private class RtpEventListenerMux implements RtpEventListener {
        public static final int TX = 1;
        public static final int RX = 2;
        private RtpStreamPairCall call;
        private int type;

        public RtpEventListenerMux(RtpStreamPairCall call, int type) {
            this.call = call;
            this.type = type;
        }

        @Override
        public void handleRtpEvent(RtpPacket packet) {
            if (this.type == TX)
                this.call.handleTxRtpEvent(packet);
            else if (this.type == RX)
                this.call.handleRxRtpEvent(packet);
        }
    }

    /**
     * Constructs an object representing an active call. This call starts in
     * the IDLE state.
     */
    public RtpStreamPairCall(ChannelAllocator channelAllocator,
            MediaProcessorPool medproPool, InetSocketAddress txRtpAddress,
            InetSocketAddress rxRtpAddress, long voxTimeout,
            int eventsPayloadType, int namedEventPayloadType,
            int toneEventPayloadType) {
        // channelId -1 and a null processor mean no resources are held until a call is set up.
        this.channelAllocator = channelAllocator;
        this.medproPool = medproPool;
        this.channelId = -1;
        this.voxTimeout = voxTimeout;
        this.eventsPayloadType = eventsPayloadType;
        this.namedEventPayloadType = namedEventPayloadType;
        this.toneEventPayloadType = toneEventPayloadType;
        this.mediaProcessor = null;
        // Both streams are built on the pool's network connector, one on txRtpAddress and one on
        // rxRtpAddress.
        this.txRtpStream = new RtpStream(medproPool.getNetworkConnector(),
                txRtpAddress, RtpStream.RX);
        this.rxRtpStream = new RtpStream(medproPool.getNetworkConnector(),
                rxRtpAddress, RtpStream.RX);
        // Detectors, sequence numbers and caches get empty values here, but IdleState.onEntry
        // replaces them as soon as the FSM is built.
        this.txEventDetector = null;
        this.rxEventDetector = null;
        this.txEventSeqNo = -1;
        this.rxEventSeqNo = -1;
        this.dtmfCache = null;
        this.selcalCache = null;
        this.rawFromCli = null;
        // The FSM is built after both streams exist and before either starts, so IDLE is set up
        // before packet callbacks can run.
        this.fsm = new FSM();
        // Each stream's listener is set before that stream starts processing.
        this.txRtpStream.setListener(new RtpPacketListenerMux(this,
                RtpPacketListenerMux.TX));
        this.txRtpStream.startProcessing();
        this.rxRtpStream.setListener(new RtpPacketListenerMux(this,
                RtpPacketListenerMux.RX));
        this.rxRtpStream.startProcessing();
        if (logger.isDebugEnabled())
            logger.debug("Incoming RTP Stream Pair Call created, call-id: " +
                    this.getCallId());
    }

    /**
     * Returns the unique call identifier.
     */
    public String getCallId() {
        // Same txId;rxId string that call set-up uses as the raw to-CLI.
        return this.txRtpStream.getStreamId() + ";" +
                this.rxRtpStream.getStreamId();
    }

    /**
     * Returns the recording channel allocated to this call.
     */
    public int getChannelId() {
        // -1 while IDLE or after a failed set-up.
        return this.channelId;
    }

    /**
     * Shuts down this call.
     */
    public void shutdown() {
        // Streams are stopped before the FSM is forced to IDLE; leaving ACTIVE then reports
        // completion and frees the channel and processor.
        this.txRtpStream.stopProcessing();
        this.rxRtpStream.stopProcessing();
        this.fsm.shutdown();
    }

    /**
     * Event handler called when a RTP packet arrives from the Tx stream.
     */
    public void handleTxRtpPacket(RtpPacket packet,
            InetSocketAddress fromAddress, InetSocketAddress toAddress) {
        // The public handlers only forward to the FSM; the listener adapters call them with each
        // stream's packets and the processor's events.
        this.fsm.handleTxRtpPacket(packet, fromAddress, toAddress);
    }

    /**
     * Event handler called when a RTP packet arrives from the Rx stream.
     */
    public void handleRxRtpPacket(RtpPacket packet,
            InetSocketAddress fromAddress, InetSocketAddress toAddress) {
        this.fsm.handleRxRtpPacket(packet, fromAddress, toAddress);
    }

    /**
     * Event handler called when a DTMF tone RTP event arrives from the Tx
     * stream.
     */
    public void handleTxRtpEvent(RtpPacket packet) {
        this.fsm.handleTxRtpEvent(packet);
    }

    /**
     * Event handler called when a DTMF tone RTP event arrives from the Rx
     * stream.
     */
    public void handleRxRtpEvent(RtpPacket packet) {
        this.fsm.handleRxRtpEvent(packet);
    }

    /**
     * Event handler called when a timer tick arrives.
     */
    public void handleTimerTick(long period) {
        // The period is added to the current state's time, except that the FSM drops the first
        // tick after construction or after a timeout.
        this.fsm.handleTimerTick(period);
    }
}
