/*
 * Holds one decoded interleaved frame, either as a header plus payload bytes or as a bare decoder
 * result, which RtspMessageDispatcher checks before routing.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.DecoderResultProvider;

public class RtspInterleavedPacket implements DecoderResultProvider {

    private DecoderResult dr;
    private RtspInterleavedPacketHeader packetHeader;
    private byte[] packetBytes;

    public RtspInterleavedPacket(DecoderResult dr) {
        this.packetHeader = null;
        this.packetBytes = null;
        this.dr = dr;
    }

    public RtspInterleavedPacket(RtspInterleavedPacketHeader packetHeader, byte[] packetBytes) {
        this.packetHeader = packetHeader;
        this.packetBytes = packetBytes;
        // Packets built this way start with a null decoder result, and the dispatcher calls
        // isFailure on it directly, so setDecoderResult must be called before the packet reaches
        // it.
        dr = null;
    }

    @Override
    public DecoderResult decoderResult() {
        return dr;
    }

    public void setDecoderResult(DecoderResult dr) {
        this.dr = dr;
    }

    public RtspInterleavedPacketHeader getPacketHeader() {
        return packetHeader;
    }

    public byte[] getPacketBytes() {
        return packetBytes;
    }
}
