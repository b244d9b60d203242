package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/**
 * Event describing an RTSP connection on a {@link Channel}.
 * <p>
 * Virtual {@link RtspServerTransaction} or {@link RtspClientTransaction} objects can be obtained
 * from the event to send messages over the connection.
 */
public class RtspConnectionEvent {

    private Channel ch;
    private InetSocketAddress remoteAddress;

    /**
     * Create an RTSP connection event.
     * <p>
     * Virtual {@link RtspServerTransaction} or {@link RtspClientTransaction} objects will be associated
     * with the channel specified.
     *
     * @param ch Existing channel
     */
    public RtspConnectionEvent(Channel ch) {
        if (ch == null) {
            throw new IllegalArgumentException("Specify a channel");
        }

        this.ch = ch;
        // The address is captured now, so it stays available after the channel closes.
        remoteAddress = (InetSocketAddress) ch.remoteAddress();
    }

    /**
     * Get the remote address of the connection endpoint.
     *
     * @return Remote address of the channel at the time the event was created
     */
    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Get an RTSP server transaction.
     * <p>
     * A new transaction wrapping the event's channel is returned on each call.
     *
     * @throws IllegalStateException If no channel is available
     */
    public RtspServerTransaction getServerTransaction() {
        // Never true after construction, since the constructor rejects a null channel.
        if (ch == null) {
            throw new IllegalStateException("RTSP client socket is closed");
        }
        return new RtspServerTransaction(ch);
    }

    /**
     * Get an RTSP client transaction.
     * <p>
     * A new transaction wrapping the event's channel is returned on each call.
     *
     * @throws IllegalStateException If no channel is available
     */
    public RtspClientTransaction getClientTransaction() {
        if (ch == null) {
            throw new IllegalStateException("RTSP client socket is closed");
        }
        return new RtspClientTransaction(ch);
    }

}
