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
 * Terminator of RTP sessions.
 * 
 */
public class RtpAvpEndpoint implements PacketProcessor {

    private NetworkConnector networkConnector;
    private InetSocketAddress endpointAddress;
    private InetSocketAddress rtpAddress;
    private JitterBuffer jitterBuffer;
    /**
     * Holds packets from the buffer that was replaced on hold, on an address change or on a new
     * SSRC; it is drained before the current buffer so older audio is played first.
     */
    private JitterBuffer staleJitterBuffer;
    private boolean isProcessing;
    private boolean onHold;
    private InetSocketAddress pendingRtpAddress;
    private boolean pendingOnHold;

    /**
     * Constructor for RtpAvpEndpoint.
     */
    public RtpAvpEndpoint(NetworkConnector networkConnector,
                          InetSocketAddress endpointAddress,
                          InetSocketAddress rtpAddress) {
        if (logger.isDebugEnabled()) {
            logger.debug("Endpoint for: " + endpointAddress.toString() +
                         " with RTP address: " + rtpAddress.toString() +
                         " starting.");
        }
        this.networkConnector = networkConnector;
        this.endpointAddress = endpointAddress;
        this.rtpAddress = rtpAddress;
        this.jitterBuffer = new JitterBuffer();
        this.staleJitterBuffer = new JitterBuffer();
        this.onHold = false;
        this.isProcessing = false;

        // Pending values start equal to the current ones, so doPending does nothing until a setter
        // changes them.
        this.pendingRtpAddress = rtpAddress;
        this.pendingOnHold = false;
        if (logger.isDebugEnabled()) {
            logger.debug("Endpoint: " + endpointAddress.toString() +
                         " with RTP address: " + rtpAddress.toString() +
                         " is ready.");
        }
    }

    /**
     * Gets endpoint address of this endpoint terminator.
     */
    public InetSocketAddress getEndpointAddress() {
        return this.endpointAddress;
    }

    /**
     * Gets RTP address of this endpoint terminator.
     */
    public InetSocketAddress getRtpAddress() {
        return this.rtpAddress;
    }

    /**
     * Sets on hold state of this endpoint terminator.
     */
    public void setOnHold(boolean onHold) {
        // Registration with the connector happens only while processing; if not processing,
        // startProcessing registers later using the new hold state.
        if (this.onHold && !onHold) {
            if (this.isProcessing) {
                this.networkConnector.addRtpDestinationProcessor(this.rtpAddress,
                                                                 this);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Off-hold -> Endpoint for: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            }

        } else if (!this.onHold && onHold) {
            if (this.isProcessing) {
                this.networkConnector.removeRtpDestinationProcessor(this.rtpAddress,
                                                                    this);
                // The old buffer is kept as stale so packets already received can still be read
                // during hold.
                this.staleJitterBuffer = this.jitterBuffer;
                this.jitterBuffer = new JitterBuffer();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("On-hold -> Endpoint for: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            }
        }
        // Assigned after the transitions, because the checks above compare old and new state.
        this.onHold = onHold;
    }

    /**
     * Gets on hold state of this endpoint terminator.
     */
    public boolean isOnHold() {
        return this.onHold;
    }

    /**
     * Sets pending on hold state of this endpoint terminator.
     */
    public void setPendingOnHold(boolean pendingOnHoldState) {
        // Only records the wish; nothing takes effect until doPending runs.
        this.pendingOnHold = pendingOnHoldState;
        if (logger.isDebugEnabled()) {
            if (this.onHold && !this.pendingOnHold) {
                logger.debug("Pending Off-hold -> Endpoint: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            } else if (!this.onHold && pendingOnHold) {
                logger.debug("Pending On-hold -> Endpoint: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            }
        }
    }

    /**
     * Gets pending on hold state of this endpoint terminator.
     */
    public boolean isPendingOnHold() {
        return this.pendingOnHold;
    }

    /**
     * Sets pending RTP address of this endpoint terminator.
     */
    public void setPendingRtpAddress(InetSocketAddress rtpAddress) {
        this.pendingRtpAddress = rtpAddress;
        if (logger.isDebugEnabled()) {
            logger.debug("Pending new RTP address: " +
                         this.pendingRtpAddress.toString() + " for Endpoint: " +
                         this.endpointAddress.toString());
        }
    }

    /**
     * Performs pending activities of this endpoint.
     */
    public void doPending() {
        // Nothing to do when neither hold state nor address is pending a change.
        if (this.onHold == this.pendingOnHold &&
            this.rtpAddress.equals(this.pendingRtpAddress)) {
            return;
        }
        // Unregister under the old address before it may be replaced; the last branch or the
        // off-hold branch registers again.
        if (this.isProcessing && !this.onHold) {
            this.networkConnector.removeRtpDestinationProcessor(this.rtpAddress,
                                                                this);
        }
        boolean rtpAddressChanged = false;
        if (!this.rtpAddress.equals(this.pendingRtpAddress)) {
            rtpAddressChanged = true;
            this.rtpAddress = this.pendingRtpAddress;
            if (logger.isDebugEnabled()) {
                logger.debug("New RTP address: " + this.rtpAddress.toString() +
                             " for Endpoint: " + this.endpointAddress.toString());
            }
        }
        if (this.onHold && !this.pendingOnHold) {
            if (this.isProcessing) {
                this.networkConnector.addRtpDestinationProcessor(this.rtpAddress,
                                                                 this);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Off-hold -> Endpoint: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            }

        } else if (!this.onHold && this.pendingOnHold) {
            // Already unregistered above, so going on hold only needs to retire the buffer.
            if (this.isProcessing) {
                this.staleJitterBuffer = this.jitterBuffer;
                this.jitterBuffer = new JitterBuffer();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("On-hold -> Endpoint for: " +
                             this.endpointAddress.toString() +
                             " with RTP address: " + this.rtpAddress.toString());
            }
        } else if (this.isProcessing && !this.onHold) {
            if (rtpAddressChanged) {
                this.staleJitterBuffer = this.jitterBuffer;
                this.jitterBuffer = new JitterBuffer();
            }
            this.networkConnector.addRtpDestinationProcessor(this.rtpAddress,
                                                             this);
        }
        // Assigned last because the branches above read the old hold state.
        this.onHold = this.pendingOnHold;
    }

    /**
     * Starts processing of RTP packets.
     */
    public void startProcessing() {
        if (!this.isProcessing) {
            this.isProcessing = true;
            // On hold, registration waits until the endpoint goes off hold.
            if (!this.onHold) {
                this.networkConnector.addRtpDestinationProcessor(this.rtpAddress,
                                                                 this);
            }
        }
    }

    /**
     * Stops processing of RTP packets.
     */
    public void stopProcessing() {
        if (this.isProcessing) {
            this.isProcessing = false;
            // Unregister and reset only when registered; while on hold the connector was already
            // released.
            if (!this.onHold) {
                this.networkConnector.removeRtpDestinationProcessor(this.rtpAddress,
                                                                    this);
                if (this.jitterBuffer.getOverflowPacketCount() > 0 ||
                    this.jitterBuffer.getEarlyPacketCount() > 0) {
                    logger.warn("Jitter buffer problem -> Endpoint: " +
                                this.endpointAddress.toString() +
                                " with RTP address: " +
                                this.rtpAddress.toString() +
                                " Overflow packets: " +
                                this.jitterBuffer.getOverflowPacketCount() +
                                " Early packets: " +
                                this.jitterBuffer.getEarlyPacketCount());
                }
                if (this.staleJitterBuffer.getOverflowPacketCount() > 0 ||
                    this.staleJitterBuffer.getEarlyPacketCount() > 0) {
                    logger.warn("Jitter buffer problem -> Endpoint: " +
                                this.endpointAddress.toString() +
                                " with RTP address: " +
                                this.rtpAddress.toString() +
                                " Overflow packets: " +
                                this.staleJitterBuffer.getOverflowPacketCount() +
                                " Early packets: " +
                                this.staleJitterBuffer.getEarlyPacketCount());
                }
                this.jitterBuffer.reset();
                this.staleJitterBuffer.reset();
            }
        }
    }

    /**
     * Returns processing state of this RTP packet terminator.
     */
    public boolean isProcessing() {
        return this.isProcessing;
    }

    /**
     * Returns true if this RTP packet terminator has any received packets
     * waiting in its jitter buffer.
     */
    public boolean hasPackets() {
        // Stale packets count too, since getPacket drains them first.
        return !this.staleJitterBuffer.isEmpty() || !this.jitterBuffer.isEmpty();
    }

    /**
     * Returns true if this RTP packet terminator's jitter buffer is more
     * than <i>low packet count</i> full.
     */
    public boolean hasLowPacketCount() {
        // Any stale packet counts as enough so the old buffer gets drained without waiting for the
        // new one to fill.
        return !this.staleJitterBuffer.isEmpty() ||
            this.jitterBuffer.isLowFull();
    }

    /**
     * Returns true if this RTP packet terminator's jitter buffer is more
     * than <i>mid packet count</i> full.
     */
    public boolean hasMidPacketCount() {
        return !this.staleJitterBuffer.isEmpty() ||
            this.jitterBuffer.isMidFull();
    }

    /**
     * Returns true if this RTP packet terminator's jitter buffer is more
     * than <i>high packet count</i> full.
     */
    public boolean hasHighPacketCount() {
        return !this.staleJitterBuffer.isEmpty() ||
            this.jitterBuffer.isHighFull();
    }

    /**
     * Returns number of packets this RTP packet terminator has in its
     * jitter buffer.
     */
    public int getPacketCount() {
        return this.jitterBuffer.getPacketCount() +
            this.staleJitterBuffer.getPacketCount();
    }

    /**
     * Gets the next RTP packet.
     */
    public RtpPacket getPacket() throws RtpException {
        RtpPacket p = null;
        // Stale buffer is emptied before the current one is read.
        if (!this.staleJitterBuffer.isEmpty()) {
            p = this.staleJitterBuffer.get();
        } else {
            p = this.jitterBuffer.get();
        }
        return p;
    }

    /**
     * Processes a packet.
     */
    public void processPacket(Packet packet) {
        // Packets that arrive on hold or after stop are dropped.
        if (this.isProcessing && !this.onHold) {
            RtpPacket rtpPacket = packet.getRtpPacket();
            if (rtpPacket != null) {
                // A value of -1 means no SSRC is known yet, so the first packet never starts a new
                // buffer. A different SSRC does, and the old buffer becomes stale.
                long currentSsrc = this.jitterBuffer.getSsrc();
                if (currentSsrc != -1 &&
                    rtpPacket.getSsrcIdentifier() != currentSsrc) {
                    this.staleJitterBuffer = this.jitterBuffer;
                    this.jitterBuffer = new JitterBuffer();
                }
                this.jitterBuffer.add(rtpPacket);
            } else {
                logger.warn("Endpoint for: " + this.endpointAddress.toString() +
                            " with RTP address: " + this.rtpAddress.toString() +
                            " received bad RTP packet\n" + packet.toString() +
                            "Payload:\n" +
                            HexDumpUtility.format(packet.getPayload(), 0) +
                            "\n");
            }
        }
    }
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");
}
