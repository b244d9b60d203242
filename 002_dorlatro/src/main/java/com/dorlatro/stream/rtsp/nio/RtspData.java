/*
 * Holds received content together with the local and remote addresses it arrived through, all set
 * once at construction. The content type is chosen by subclasses such as RtspByteData.
 */
package com.dorlatro.stream.rtsp.nio;

import java.net.InetSocketAddress;

public class RtspData<C> {

    private InetSocketAddress localAddress;
    private InetSocketAddress remoteAddress;
    private C content;

    public RtspData(C content, InetSocketAddress localAddress, InetSocketAddress remoteAddress) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.content = content;
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public C getContent() {
        return content;
    }

}
