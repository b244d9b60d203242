/*
 * Wraps a decoded interleaved packet for listeners, reading values through the packet on each
 * call.
 */
package com.dorlatro.stream.rtsp.nio;

public class RtspInterleavedEvent {

    // Public attributes
    public RtspInterleavedPacket rip;

    public RtspInterleavedEvent(RtspInterleavedPacket rip) {
        this.rip = rip;
    }

    public int getChannel() {
        // A packet built only from a decoder result has a null header, so this call fails on it.
        return rip.getPacketHeader().getChannel();
    }

    public byte[] getPacketBytes() {
        return rip.getPacketBytes();
    }
}
