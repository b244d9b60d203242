package com.dorlatro.protocol.rtp.nio;

import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.RtpPacketHeader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

/**
 * RTP non-blocking packet channel.  RTP packets are read
 * from a data channel, converted into RtpPacket objects,
 * and stored in a jitter buffer.  Publication rules for
 * streams and events are processed.
 */

public class RtpPacketChannel {

    // ---- RTP data channel items ----

    /**
     * Socket bound to the RTP datagram channel
     */
    private InetSocketAddress rtpSocketAddress;

    /**
     * RTP datagram channel created from rtpSocketAddress
     */
    private DatagramChannel rtpChannel;

    /**
     * RTP byte buffer
     */
    private ByteBuffer rtpRcvBuffer;

    // ---- PACKET/EVENT BROKER ITEMS ----

    /**
     * RTP packet broker
     */
    private RtpPacketBroker rtpPacketBroker;

    /**
     * RTP packet listener subscription
     */
    private RtpPacketListener rtpPacketListener;

    /**
     * RTP event listener subscription.
     */
    private RtpEventListener rtpEventListener;

    /**
     * Open the RTP data channel
     *
     * @throws IOException an error occurred in the open
     */
    private void openRtp() throws IOException {
        try {
            rtpChannel = DatagramChannel.open();
            rtpChannel.configureBlocking(false);
            rtpChannel.bind(rtpSocketAddress);
        }
        catch (IOException ioe) {
            // A failure to configure or bind closes the channel and sets rtpChannel to null, so
            // isOpen stays false.
            closeRtp();
            throw ioe;
        }
    }

    /**
     * Close the RTP data channel
     *
     * @throws IOException an error occurred in the close
     */
    private void closeRtp() throws IOException {
        try {
            rtpChannel.close();
        }
        finally {
            // rtpChannel is cleared even if close throws, so isOpen turns false in either case.
            rtpChannel = null;
        }
    }

    /**
     * Read all available data from the RTP channel and
     * convert to RTP packets as these become available.
     * Add each RTP packet to the broker for sequencing
     * and publication.
     *
     * @throws IOException an error occurred in a read
     */
    private void readRtp() throws IOException {
        while (true) {

            rtpRcvBuffer.clear();
            // On a non-blocking channel, a null return means no datagram is waiting, which ends
            // the drain loop.
            InetSocketAddress isa = (InetSocketAddress) rtpChannel.receive(rtpRcvBuffer);

            if (isa == null) {
                break;
            }

            long timeStamp = System.currentTimeMillis();
            // capacity minus remaining equals the number of bytes received after clear; a datagram
            // longer than 2048 bytes is silently truncated by receive.
            byte[] rtpPayload = Arrays.copyOf(rtpRcvBuffer.array(), rtpRcvBuffer.capacity()-rtpRcvBuffer.remaining());
            RtpPacket rtpPacket = null;

            try {
                rtpPacket = new RtpPacket(rtpPayload);
                RtpPacketHeader packetHeader = new RtpPacketHeader();
                packetHeader.setFromSocketAddress(isa);
                packetHeader.setToSocketAddress(rtpSocketAddress);
                // The arrival time in milliseconds is taken once per datagram, before parsing.
                packetHeader.setTimeStamp(timeStamp);
                rtpPacket.setPacketHeader(packetHeader);
            }
            catch (RtpException re) {
                // A single malformed datagram aborts this read with an IOException, and any
                // datagrams after it stay queued in the channel.
                throw new IOException("Cannot create RTP packets", re);
            }

            try {
                rtpPacketBroker.accept(rtpPacket);
            }
            catch (RtpException re) {
                throw new IOException("Cannot buffer RTP packets", re);
            }
        }
    }

    /**
     * Create the RTP packet channel
     *
     * @param rtpSocketAddress where RTP data channel is bound
     */
    public RtpPacketChannel(InetSocketAddress rtpSocketAddress) {
        if (rtpSocketAddress == null) {
            throw new IllegalArgumentException("Bad socket address");
        }

        this.rtpSocketAddress = rtpSocketAddress;
        rtpChannel = null;
        // One 2048-byte buffer is reused for every receive, and the array copy above keeps each
        // packet independent of it.
        rtpRcvBuffer = ByteBuffer.allocate(2048);
        rtpPacketBroker = new RtpPacketBroker();
        rtpPacketListener = null;
        rtpEventListener = null;
    }

    /**
     * Return socket address
     *
     * @return socket address
     */
    public InetSocketAddress getRtpSocketAddress() {
        return rtpSocketAddress;
    }

    /**
     * Return the RTP packet jitter buffer size value
     *
     * @return max packet cnt in jitter buffer
     */
    public int getRtpJitterBufferSize() {
        return rtpPacketBroker.getRtpJitterBufferSize();
    }

    /**
     * Set the number of packets retained in the jitter buffer.  This is
     * used to reorder packets.  Must be set to 0 or greater value.
     *
     * @param rtpPacketCnt max packet cnt in jitter buffer
     */
    public void setRtpJitterBufferSize(int rtpPacketCnt) {
        if (rtpPacketCnt < 0) {
            throw new IllegalArgumentException("Packet count must be >= 0");
        }

        rtpPacketBroker.setRtpJitterBufferSize(rtpPacketCnt);
    }

    /**
     * Set the RTP packet listener value.  This replaces any
     * prior assignment.  Set to null to disable this listener.
     *
     * @param rtpPacketListener event listener
     */
    public void setRtpPacketListener(RtpPacketListener rtpPacketListener) {
        // The previous listener is removed from the broker before the new one is added, so at most
        // one listener set through this method is active.
        if (this.rtpPacketListener != null) {
            rtpPacketBroker.unsubscribe(this.rtpPacketListener);
        }

        if (rtpPacketListener != null) {
            rtpPacketBroker.subscribe(rtpPacketListener);
        }

        this.rtpPacketListener = rtpPacketListener;
    }

    /**
     * Set the RTP event listener value.  This replaces any
     * prior assignment.  Set to null to disable this listener.
     *
     * @param rtpEventListener event listener
     */
    public void setRtpEventListener(RtpEventListener rtpEventListener) {
        if (this.rtpEventListener != null) {
            rtpPacketBroker.unsubscribe(this.rtpEventListener);
        }

        if (rtpEventListener != null) {
            rtpPacketBroker.subscribe(rtpEventListener);
        }

        this.rtpEventListener = rtpEventListener;
    }

    /**
     * Set the RTP payload type number of named events
     *
     * @param rtpNamedEventPt payload type
     */
    public void setRtpNamedEventPt(int rtpNamedEventPt) {
        rtpPacketBroker.setRtpNamedEventPt(rtpNamedEventPt);
    }

    /**
     * Open the packet channel.
     *
     * @throws IOException indicates a failure to open
     */
    public void open() throws IOException {
        if (isOpen()) {
            return;
        }

        openRtp();
        // The broker is reset on every open, so state from an earlier session does not carry over.
        rtpPacketBroker.reset();
    }

    /**
     * Close the packet channel.  Any pending data will not be
     * published.
     *
     * @throws IOException indicates a failure to close
     */
    public void close() throws IOException {
        if (!isOpen()) {
            return;
        }

        // Packets still in the jitter buffer stay there and are dropped by the reset on the next
        // open.
        closeRtp();
    }

    /**
     * Returns true if channel has been opened.
     *
     * @return true if opened
     */
    public boolean isOpen() {
        return (rtpChannel != null);
    }

    /**
     * Read available data from the channel until
     * there is no more data to read.  Any processing of RTP
     * packets and events are handed off to the event listeners.
     *
     * @return number of packets published
     *
     * @throws IOException an unexpected error occurred while reading
     */
    public int read() throws IOException {
        if (!isOpen()) {
            return 0;
        }

        readRtp();

        try {
            // Up to the jitter buffer size in packets is held back for reordering and released by
            // later reads or by flush.
            return rtpPacketBroker.publish(false);
        }
        catch (RtpException me) {
            throw new IOException("Cannot publish RTP packets", me);
        }
    }

    /**
     * Flush the packet channel.  Reads data until there is no
     * more data.  Pending data in the jitter buffer is flushed
     * to all subscribers.  Effectively, this closes processing
     * of an RTP streams.
     *
     * @throws IOException indicates a failure to read or publish
     */
    public void flush() throws IOException {
        if (!isOpen()) {
            return;
        }

        readRtp();

        try {
            // publish(true) drains everything, ignoring the jitter buffer size, before the reset.
            rtpPacketBroker.publish(true);
        }
        catch (RtpException me) {
            throw new IOException("Cannot publish RTP packets", me);
        }

        rtpPacketBroker.reset();
    }
}
