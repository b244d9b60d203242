/*
 * Pairs a received Netty byte buffer with the local and remote socket addresses it came through.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.buffer.ByteBuf;

import java.net.InetSocketAddress;

public class RtspByteData extends RtspData<ByteBuf> {

    public RtspByteData(ByteBuf content, InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        super(content, localAddress, remoteAddress);
    }

}
