/*
 * Mutable header for an interleaved packet, filled in through setters after the no-argument
 * constructor; RtspInterleavedEvent reads its channel.
 */
package com.dorlatro.stream.rtsp.nio;

import java.net.InetSocketAddress;

public class RtspInterleavedPacketHeader {

    /**
     * Defaults to 0 until setChannel is called, so an unset header reads as channel 0.
     */
    private int channel;
    private InetSocketAddress fromSocketAddress;
    private InetSocketAddress toSocketAddress;
    /**
     * The class fixes no unit; it stores whatever the caller sets and defaults to 0, while both
     * addresses default to null.
     */
    private long timeStamp;

    public RtspInterleavedPacketHeader() {
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public InetSocketAddress getFromSocketAddress() {
        return fromSocketAddress;
    }

    public void setFromSocketAddress(InetSocketAddress fromSocketAddress) {
        this.fromSocketAddress = fromSocketAddress;
    }

    public InetSocketAddress getToSocketAddress() {
        return toSocketAddress;
    }

    public void setToSocketAddress(InetSocketAddress toSocketAddress) {
        this.toSocketAddress = toSocketAddress;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
