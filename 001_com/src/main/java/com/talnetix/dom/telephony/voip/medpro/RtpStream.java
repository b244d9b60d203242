package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.voip.NetworkConnector;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketProcessor;
import com.dorlatro.debug.HexDumpUtility;
import com.dorlatro.protocol.rtp.JitterBuffer;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a RTP stream.
 * 
 */
public class RtpStream implements PacketProcessor {

    /**
     * Stream types; TX registers as a source processor and RX as a destination processor. Any
     * other value registers nothing.
     */
    public static final int TX = 1;
    public static final int RX = 2;

    private NetworkConnector networkConnector;
    private InetSocketAddress rtpAddress;
    private int streamType;
    private JitterBuffer jitterBuffer;
    private RtpPacketListener listener;
    private boolean notifyListener;
    private InetSocketAddress remoteRtpAddress;

    /**
     * Constructor for RtpStream.
     */
    public RtpStream(NetworkConnector networkConnector,
                     InetSocketAddress rtpAddress,
                     int streamType) {
        this.networkConnector = networkConnector;
        this.rtpAddress = rtpAddress;
        this.streamType = streamType;
        this.jitterBuffer = new JitterBuffer();
        this.listener = null;
        this.notifyListener = false;
        this.remoteRtpAddress = null;

        if (logger.isDebugEnabled()) {
            switch (this.streamType) {
            case TX:
                logger.debug("Outgoing RTP Stream created, id: " +
                             this.getStreamId());
                break;
            case RX:
                logger.debug("Incoming RTP Stream created, id: " +
                             this.getStreamId());
                break;
            }
        }
    }

    /**
     * Start processing RTP stream.
     */
    public void startProcessing() {
        if (logger.isDebugEnabled()) {
            logger.debug("RTP Stream " + this.getStreamId() +
                         " starting processing");
        }
        switch (this.streamType) {
        case TX:
            this.networkConnector.addRtpSourceProcessor(this.rtpAddress,
                                                        this);
            break;
        case RX:
            this.networkConnector.addRtpDestinationProcessor(this.rtpAddress,
                                                             this);
            break;
        }
    }

    /**
     * Stop processing RTP stream.
     */
    public void stopProcessing() {
        if (logger.isDebugEnabled()) {
            logger.debug("RTP Stream " + this.getStreamId() +
                         " ceasing processing");
        }
        switch (this.streamType) {
        case TX:
            this.networkConnector.removeRtpSourceProcessor(this.rtpAddress,
                                                           this);
            break;
        case RX:
            this.networkConnector.removeRtpDestinationProcessor(this.rtpAddress,
                                                                this);
            break;
        }
    }

    /**
     * Gets this RTP stream's ID.
     */
    public String getStreamId() {
        return this.rtpAddress.getAddress().getHostAddress() + ":" +
            this.rtpAddress.getPort();
    }

    /**
     * Gets this RTP stream's type.
     */
    public int getStreamType() {
        return this.streamType;
    }

    /* Gets this RTP stream's address.
     *
     * @return address (host and port) of this RTP stream.
     */
    public InetSocketAddress getRtpAddress() {
        return this.rtpAddress;
    }

    /**
     * Gets the remote RTP address of this RTP stream.
     *
     * @return remote address (host and port) of this RTP stream.
     */
    public InetSocketAddress getRemoteRtpAddress() {
        return this.remoteRtpAddress;
    }

    /**
     * Sets the listener that will be notified of RTP packets received
     * by this RTP stream.
     * 
     * @param listener object that implements the RtpPacketListener interface.
     */
    public void setListener(RtpPacketListener listener) {
        this.listener = listener;
        // Setting null leaves notifyListener as it was; processPacket would then throw, and the
        // error is caught and logged.
        if (this.listener != null) {
            this.notifyListener = true;
        }
    }

    /**
     * Sets listener notification status of this RTP stream.
     */
    public void setNotifyListener(boolean notify) {
        this.notifyListener = notify;
    }

    /**
     * Reset this RTP stream to initial state.
     */
    public void reset() {
        if (this.jitterBuffer.getOverflowPacketCount() > 0 ||
            this.jitterBuffer.getEarlyPacketCount() > 0) {
            logger.warn("Jitter buffer problem -> RTP Stream " +
                        this.getStreamId() + ", overflow packets: " +
                        this.jitterBuffer.getOverflowPacketCount() +
                        ", early packets: " +
                        this.jitterBuffer.getEarlyPacketCount());
        }
        this.jitterBuffer.reset();
        // Arms one more notification for the next first packet, and forgets the remote address, so
        // the next packet sets it again.
        if (this.listener != null) {
            this.notifyListener = true;
        }
        this.remoteRtpAddress = null;
    }

    /**
     * Returns true if this RTP stream has any received packets
     * waiting in its jitter buffer.
     */
    public boolean hasPackets() {
        return !this.jitterBuffer.isEmpty();
    }

    /**
     * Returns true if this RTP stream's jitter buffer is filled to
     * <i>low packet count</i>.
     */
    public boolean hasLowPacketCount() {
        return this.jitterBuffer.isLowFull();
    }

    /**
     * Returns true if this RTP stream's jitter buffer is filled to
     * <i>mid packet count</i>.
     */
    public boolean hasMidPacketCount() {
        return this.jitterBuffer.isMidFull();
    }

    /**
     * Returns true if this RTP stream's jitter buffer is filled to
     * <i>high packet count</i>.
     */
    public boolean hasHighPacketCount() {
        return this.jitterBuffer.isHighFull();
    }

    /**
     * Returns number of packets this RTP stream has in its
     * jitter buffer.
     */
    public int getPacketCount() {
        return this.jitterBuffer.getPacketCount();
    }

    /**
     * Gets the next received RTP packet.
     */
    public RtpPacket getPacket() throws RtpException {
        return this.jitterBuffer.get();
    }

    /**
     * Peeks at the next received RTP packet without removing it
     * from the internal list of RTP packets.
     */
    public RtpPacket peekPacket() throws RtpException {
        return this.jitterBuffer.peek();
    }

    /**
     * Processes a packet received by this RTP stream.
     *
     * @param packet a received packet.
     */
    public void processPacket(Packet packet) { 
        RtpPacket rtpPacket = packet.getRtpPacket();
        if (rtpPacket == null) {
            logger.warn("RTP Stream " + this.getStreamId() +
                        " received bad RTP packet\n" + packet.toString() +
                        "Payload:\n" +
                        HexDumpUtility.format(packet.getPayload(), 0) +
                        "\n");
            return;
        }

        // Count is taken before add so a packet the buffer refused or dropped does not trigger
        // notification.
        int packetCnt = this.jitterBuffer.getPacketCount();
        this.jitterBuffer.add(rtpPacket);

        // Only the first packet's source is kept as the remote address until reset.
        if (this.remoteRtpAddress == null) {
            this.remoteRtpAddress = packet.getSource();
        }

        try {
            if (this.notifyListener && 
                this.jitterBuffer.getPacketCount() > packetCnt) {
                this.notifyListener = false; // Only should notify once
                this.listener.handleRtpPacket(rtpPacket,
                                              packet.getSource(),
                                              packet.getDestination());
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem from RTP Stream listener", t);
        }
    }
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");
}
