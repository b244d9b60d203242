package com.dorlatro.protocol.rtp;

import java.net.InetSocketAddress;

/**
 * RTP packet header meta data
 */
public class RtpPacketHeader
{
    /**
     * RTP packet source socket address
     */
    private InetSocketAddress fromSocketAddress;

    /**
     * RTP packet destination socket address
     */
    private InetSocketAddress toSocketAddress;

    /**
     * RTP packet time stamp
     */
    private long timeStamp;

    /**
     * Return the source socket address
     *
     * @return socket address
     */
    public InetSocketAddress getFromSocketAddress()
    {
        return fromSocketAddress;
    }

    /**
     * Set the source socket address
     *
     * @param fromSocketAddress
     */
    public void setFromSocketAddress(InetSocketAddress fromSocketAddress)
    {
        this.fromSocketAddress = fromSocketAddress;
    }

    /**
     * Return the destination socket address
     *
     * @return socket address
     */
    public InetSocketAddress getToSocketAddress()
    {
        return toSocketAddress;
    }

    /**
     * Set the destination socket address
     *
     * @param toSocketAddress
     */
    public void setToSocketAddress(InetSocketAddress toSocketAddress)
    {
        this.toSocketAddress = toSocketAddress;
    }

    /**
     * Return the time stamp
     *
     * @return time stamp
     */
    public long getTimeStamp()
    {
        // This is wall-clock arrival time, which the broker compares to track the latest packet
        // received.
        return timeStamp;
    }

    /**
     * Set the time stamp
     *
     * @param timeStamp
     */
    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }
}
