package com.dorlatro.stream.rtsp.nio;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client end point running RTSP over TCP.
 * <p>
 * Issue RTSP requests against the server using {@link RtspClientTransaction}.
 */
public class RtspClientTcpSocket {

    private static Logger logger = LoggerFactory.getLogger(RtspClientTcpSocket.class);

    private RtspListener rtspListener;
    private Channel nioChannel;

    /**
     * Create an RTSP client end point.
     */
    public RtspClientTcpSocket(RtspListener rtspListener) {
        this.rtspListener = rtspListener;
        this.nioChannel = null;
    }

    /**
     * Get the address bound on the client end point.
     *
     * @return Local address in use, or <code>null</code> if the client is closed
     */
    public InetSocketAddress getLocalAddress() {
        // The channel is non-null only between a successful open and close.
        return nioChannel == null ? null : (InetSocketAddress) nioChannel.localAddress();
    }

    /**
     * Get the address of the RTSP server end point.
     *
     * @return Remote address in use, or <code>null</code> if the client is closed
     */
    public InetSocketAddress getRemoteAddress() {
        return nioChannel == null ? null : (InetSocketAddress) nioChannel.remoteAddress();
    }

    /**
     * Get a virtual RTSP message transaction using the underlying socket.
     *
     * @return Transaction wrapping the existing channel
     * @throws IllegalStateException If the client socket is closed
     */
    public RtspClientTransaction getTransaction() {
        if (nioChannel == null) {
            throw new IllegalStateException("RTSP client socket is closed");
        }

        // Each call wraps the same channel, so transactions share one connection.
        return new RtspClientTransaction(nioChannel);
    }

    /**
     * Open a connection to an RTSP server.
     * <p>
     * Any host interface will be used by default in binding if <code>localAddress</code> is unspecified.
     * This RTSP client will also be bound to the {@link NioEventLoopGroup} passed in.
     *
     * @param localAddress Local address for binding, or <code>null</code> for any/all local interfaces
     * @param remoteAddress Remote RTSP server address to connect to (required)
     * @param nioEventLoopGroup A Netty event loop group
     * @throws IOException If any error occurred connecting to the server
     * @throws IllegalStateException If the client socket is open
     */
    public void open(InetSocketAddress localAddress,
                     InetSocketAddress remoteAddress,
                     NioEventLoopGroup nioEventLoopGroup)
        throws IOException {

        // Only one connection per instance; close before reopening.
        if (nioChannel != null) {
            throw new IllegalStateException("RTSP client socket is open");
        }

        Bootstrap b = new Bootstrap();
        b.channel(NioSocketChannel.class);
        // Without a local address the OS picks the interface and an ephemeral port.
        if (localAddress != null) {
            b.localAddress(localAddress);
        }
        b.remoteAddress(remoteAddress);
        b.group(nioEventLoopGroup);
        b.handler(new RtspClientChannelInitializer(rtspListener));

        ChannelFuture cf = b.connect();
        // Blocks the calling thread until the connect finishes; do not call from an event loop
        // thread.
        cf.awaitUninterruptibly();
        if (!cf.isSuccess()) {
            String error = "Cannot start RTSP client socket to " + remoteAddress.toString();
            if (cf.cause() != null) {
                throw new IOException(error, cf.cause());
            } else {
                throw new IOException(error);
            }
        }

        // Set only after success, so a failed open leaves the instance closed and reusable.
        nioChannel = cf.channel();

        logger.info("RTSP client socket connected to " + nioChannel.remoteAddress().toString());
    }

    /**
     * Close an existing connection.
     * <p>
     * No other data will be sent nor received afterwards.
     */
    public void close() {
        if (nioChannel == null) {
            return;
        }

        // A channel closed by the peer is skipped, but the reference is still cleared below.
        if (nioChannel.isOpen()) {
            logger.info("Closing RTSP client socket to " + nioChannel.remoteAddress().toString());
            ChannelFuture cf = nioChannel.close();
            cf.awaitUninterruptibly();
            // A failed close is only logged; the instance is still marked closed.
            if (cf.isSuccess() == false) {
                String error = "Failed to close RTSP client socket to " + nioChannel.remoteAddress().toString();
                if (cf.cause() != null) {
                    logger.error(error, cf.cause());
                } else {
                    logger.error(error);
                }
            }
        }

        nioChannel = null;
    }

}
