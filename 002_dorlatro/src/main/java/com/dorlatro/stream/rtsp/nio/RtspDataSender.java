/*
 * Contract for sending raw byte payloads, either asynchronously with an optional listener or
 * blocking until done.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.ChannelFutureListener;

import java.io.IOException;

public interface RtspDataSender {

    public abstract void send(byte[] content, ChannelFutureListener cfl) throws IOException;

    public abstract void sendAndWait(byte[] content) throws IOException;

}
