package com.dorlatro.protocol.rtp.nio;

import com.dorlatro.protocol.rtp.JitterBuffer;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpNamedEventDetector;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.util.LinkedList;
import java.util.List;

/**
 * RTP Packet Broker.  This class manages a jitter buffer
 * that can be tuned per media channel.  RTP packets are
 * reordered in this jitter buffer.
 * Tones that are returned by the named event detector
 * are published by this class.
 */
public class RtpPacketBroker
{
    /**
     * Packet jitter store and forward
     */
    private JitterBuffer rtpJitterBuffer;

    /**
     * Jitter buffer size, in packets
     */
    private int rtpJitterBufferSize;

    /**
     * Last packet time stamp received
     */
    private long lastPacketTimeStamp;

    /**
     * Last packet SSRC received
     */
    private long lastPacketSsrc;

    /**
     * Named event packet payload type value
     */
    private int rtpNamedEventPt;

    /**
     * Named event sequence number
     */
    private int rtpNamedEventSeqNo;

    /**
     * RTP Named Event detector
     */
    private RtpNamedEventDetector rtpNamedEventDetector;

    /**
     * List of RtpPacketListener observers
     */
    private List<RtpPacketListener> rtpPacketListenerList;

    /**
     * List of RtpEventListener observers
     */
    private List<RtpEventListener> rtpEventListenerList;

    /**
     * Publish an RTP packet to any subscribers
     *
     * @param rtpPacket RTP packet
     *
     * @throws RtpException any notification error
     */
    private void publish(RtpPacket rtpPacket) throws RtpException
    {
        if (rtpPacketListenerList.isEmpty()) {
            return;
        }

        for (RtpPacketListener l : rtpPacketListenerList) {
            try {
                l.handleRtpPacket(rtpPacket);
            }
            catch (Throwable t) {
                throw new RtpException("Unexpected", t);
            }
        }
    }

    /**
     * Publish an RTP event to any subscribers
     *
     * @param rtpEventList list of RTP packet events
     *
     * @throws RtpException any notification error
     */
    private void publish(List<RtpNamedEvent> rtpEventList) throws RtpException
    {
        if (rtpEventListenerList.isEmpty()) {
            return;
        }

        // Empty or null event lists are not delivered.
        if ((rtpEventList == null) || (rtpEventList.isEmpty())) {
            return;
        }

        for (RtpEventListener l : rtpEventListenerList) {
            try {
                l.handleRtpNamedEvent(rtpEventList);
            }
            catch (Throwable t) {
                throw new RtpException("Unexpected", t);
            }
        }
    }

    /**
     * Create me
     */
    public RtpPacketBroker()
    {
        rtpJitterBuffer = new JitterBuffer();
        rtpJitterBufferSize = 6;
        lastPacketTimeStamp = 0L;
        lastPacketSsrc = 0L;
        // A value of -1 never equals a 7-bit payload type, so named-event detection stays off
        // until setRtpNamedEventPt is called.
        rtpNamedEventPt = -1;
        rtpNamedEventDetector = new RtpNamedEventDetector();
        // The broker remembers the detector's sequence number so it can tell when processEvent has
        // completed a new event.
        rtpNamedEventSeqNo = rtpNamedEventDetector.getEventSeqNo();
        rtpPacketListenerList = new LinkedList<>();
        rtpEventListenerList = new LinkedList<>();
    }

    /**
     * Return the RTP packet jitter buffer size value
     *
     * @return max packet cnt in jitter buffer
     */
    public int getRtpJitterBufferSize()
    {
        return rtpJitterBufferSize;
    }

    /**
     * Set the number of packets retained in the jitter buffer.  This is
     * used to reorder packets.  Must be set to 0 or positive value.
     *
     * @param rtpPacketCnt max packet cnt in jitter buffer
     */
    public void setRtpJitterBufferSize(int rtpPacketCnt)
    {
        if (rtpPacketCnt < 0) {
            throw new IllegalArgumentException("Packet count must be >= 0");
        }

        rtpJitterBufferSize = rtpPacketCnt;
    }

    /**
     * Return the time stamp of the last RTP packet received.  May
     * not have been published.
     *
     * @return time stamp
     */
    public long getLastPacketTimeStamp()
    {
        return lastPacketTimeStamp;
    }

    /**
     * Return the SSRC identifier of the last RTP packet received.  May
     * not have been published.
     *
     * @return SSRC identifier
     */
    public long getLastPacketSsrc()
    {
        return lastPacketSsrc;
    }

    /**
     * Set the RTP payload type number of named events
     *
     * @param rtpNamedEventPt
     */
    public void setRtpNamedEventPt(int rtpNamedEventPt)
    {
        this.rtpNamedEventPt = rtpNamedEventPt;
    }

    /**
     * Reset processing.  Clears the jitter buffer and initializes
     * named event processing.
     */
    public void reset()
    {
        rtpJitterBuffer.reset();
        // A new detector is created so that partial event state is discarded, and the baseline
        // sequence number is taken again from it.
        rtpNamedEventDetector = new RtpNamedEventDetector();
        rtpNamedEventSeqNo = rtpNamedEventDetector.getEventSeqNo();
    }

    /**
     * Subscribe to an RTP packet event.  As each packet is delivered
     * to this object, all subscribers will receive the packet via
     * a call to the handleRtpPacket method.
     *
     * @param rtpPacketListener packet listener
     *
     * @throws IllegalArgumentException null listener on input
     */
    public void subscribe(RtpPacketListener rtpPacketListener)
    {
        if (rtpPacketListener == null) {
            throw new IllegalArgumentException("Specify a listener for RTP packets");
        }

        // A listener that is already subscribed is not added again, so each one is notified once
        // per publish.
        if (!rtpPacketListenerList.contains(rtpPacketListener)) {
            rtpPacketListenerList.add(rtpPacketListener);
        }
    }

    /**
     * Unsubscribe for an RTP packet listener
     *
     * @param rtpPacketListener event listener
     */
    public void unsubscribe(RtpPacketListener rtpPacketListener)
    {
        if (rtpPacketListener == null) {
            return;
        }

        rtpPacketListenerList.remove(rtpPacketListener);
    }

    /**
     * Subscribe to an RTP event event.  As each event is delivered
     * to this object, all subscribers will receive the events via
     * a call to the handleRtpNamedEvent method.
     *
     * @param rtpEventListener event listener
     *
     * @throws IllegalArgumentException null listener on input
     */
    public void subscribe(RtpEventListener rtpEventListener)
    {
        if (rtpEventListener == null) {
            throw new IllegalArgumentException("Specify a listener for RTP events");
        }

        if (!rtpEventListenerList.contains(rtpEventListener)) {
            rtpEventListenerList.add(rtpEventListener);
        }
    }

    /**
     * Unsubscribe for an RTP event listener
     *
     * @param rtpEventListener event listener
     */
    public void unsubscribe(RtpEventListener rtpEventListener)
    {
        if (rtpEventListener == null) {
            return;
        }

        rtpEventListenerList.remove(rtpEventListener);
    }

    /**
     * Add a packet to the jitter buffer
     *
     * @param rtpPacket RTP packet
     *
     * @throws RtpException unbable to add to the jitter buffer
     */
    public void accept(RtpPacket rtpPacket) throws RtpException
    {
        if (rtpPacket == null) {
            throw new IllegalArgumentException("Specify an RTP packet");
        }

        rtpJitterBuffer.add(rtpPacket);

        // getPacketHeader must be non-null here; the channel sets it, while a packet built with
        // the no-argument constructor has a null header and causes a NullPointerException.
        if (rtpPacket.getPacketHeader().getTimeStamp() > lastPacketTimeStamp) {
            lastPacketTimeStamp = rtpPacket.getPacketHeader().getTimeStamp();
        }

        // lastPacketSsrc follows the latest packet added, while lastPacketTimeStamp keeps only the
        // highest value seen.
        lastPacketSsrc = rtpPacket.getSsrcIdentifier();
    }

    /**
     * Publish packets from the jitter buffer to the subscribers.
     *
     * @param queued flag to process the entire buffer
     *
     * @return number of packets published
     *
     * @throws RtpException any notification error
     */
    public int publish(boolean queued) throws RtpException
    {
        int packetCnt = 0;
        boolean done = false;

        while (!done) {

            if (queued) {
                done = rtpJitterBuffer.isEmpty();
            }
            else {
                // When not queued, packets are released only while the buffer holds more than
                // rtpJitterBufferSize; for example with size 6 and 9 buffered, 3 are published and
                // 6 stay for reordering.
                done = (rtpJitterBuffer.getPacketCount() <= rtpJitterBufferSize);
            }

            if (done) {
                break;
            }

            RtpPacket rtpPacket = rtpJitterBuffer.get();
            // The count includes event packets and null entries, not only the packets delivered to
            // packet listeners.
            ++packetCnt;

            if ((rtpPacket != null) && (rtpPacket.getPayloadType() == rtpNamedEventPt)) {
                rtpNamedEventDetector.processEvent(rtpPacket);
                // Event lists are published only when the detector's sequence number advances, so
                // repeated packets for the same event are not republished.
                if (rtpNamedEventSeqNo < rtpNamedEventDetector.getEventSeqNo()) {
                    rtpNamedEventSeqNo = rtpNamedEventDetector.getEventSeqNo();
                    publish(rtpNamedEventDetector.getLastEventList());
                }
            }
            else {
                // A null packet from the buffer goes to packet listeners as null.
                publish(rtpPacket);
            }
        }

        return packetCnt;
    }
}
