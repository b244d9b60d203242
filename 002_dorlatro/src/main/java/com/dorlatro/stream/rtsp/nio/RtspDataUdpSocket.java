package com.dorlatro.stream.rtsp.nio;

import com.dorlatro.util.LogUtility;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTP data endpoint over UDP.
 * <p>
 * This class is used for receiving and sending RTP data on a local port.
 * <p>
 * This is a connection-less class. Messages received will immediately be placed
 * on a queue. Message content will wrap an associated
 * {@link io.netty.buffer.ByteBuf} instance. Use {@link ReferenceCountUtil#release(Object)}
 * to release buffers from the queue once they are handled.
 */
public class RtspDataUdpSocket {

    private static Logger logger = LoggerFactory.getLogger(RtspDataUdpSocket.class);

    private InetSocketAddress localAddress;
    private BlockingQueue<RtspUdpData> imq;
    private Channel nioChannel;

    /**
     * Create an RTSP UDP data endpoint.
     */
    public RtspDataUdpSocket() {
        localAddress = null;
        imq = null;
        nioChannel = null;
    }

    /**
     * Get the address bound on the socket.
     *
     * @return Local address in use, or <code>null</code> if the socket is closed
     */
    public InetSocketAddress getLocalAddress() {
        return nioChannel == null ? null : (InetSocketAddress) nioChannel.localAddress();
    }

    /**
     * Open an RTP data socket on the specified address/port.
     *
     * @param localAddress Local address for binding (required)
     * @param nioEventLoopGroup A Netty event loop group
     * @throws IOException If any error occurred binding/configuring the socket to the specified port
     * @throws IllegalStateException If the socket is open
     */
    public void open(InetSocketAddress localAddress, NioEventLoopGroup nioEventLoopGroup)
        throws IOException {

        if (nioChannel != null) {
            throw new IllegalStateException("RTSP server socket is open");
        }

        // A fresh queue on every open, so data from an earlier session is not seen.
        imq = new LinkedBlockingQueue<RtspUdpData>();

        Bootstrap b = new Bootstrap();
        b.channel(NioDatagramChannel.class);
        b.localAddress(localAddress);
        b.group(nioEventLoopGroup);
        // The factory writes into this instance's queue.
        b.handler(new RtspDataChannelInitializer(new RtspUdpDataFactory(imq)));

        ChannelFuture cf = b.bind();
        cf.awaitUninterruptibly();
        if (cf.isSuccess() == false) {
            String error = "Cannot start RTSP server socket on " + localAddress.toString();
            if (cf.cause() != null) {
                throw new IOException(error, cf.cause());
            } else {
                throw new IOException(error);
            }
        }

        nioChannel = cf.channel();
        // Reads back the bound address, which holds the real port if port 0 was requested.
        this.localAddress = (InetSocketAddress) nioChannel.localAddress();

        if (logger.isDebugEnabled()) {
            LogUtility.debug(logger, this.localAddress.toString(),  "RTSP RTP data socket");
        }
    }

    /**
     * Close an existing socket.
     * <p>
     * Any remaining messages on the queue are removed and their buffers released.
     * No other data will be sent nor received.
     */
    public void close() {
        if (nioChannel == null) {
            return;
        }

        if (nioChannel.isOpen()) {
            if (logger.isDebugEnabled()) {
                LogUtility.debug(logger, localAddress.toString(),  "Closing RTSP RTP data socket");
            }
            ChannelFuture cf = nioChannel.close();
            cf.awaitUninterruptibly();
            if (cf.isSuccess() == false) {
                String error = "Failed to close RTSP RTP data socket";
                if (cf.cause() != null) {
                    LogUtility.error(logger, localAddress.toString(), error, cf.cause());
                } else {
                    LogUtility.error(logger, localAddress.toString(), error);
                }
            }
        }

        // Cleared before draining so recv and send reject calls from here on.
        nioChannel = null;

        // Drains queued packets and releases each buffer so closing leaks nothing.
        while (imq.isEmpty() == false) {
            try {
                // remove throws if another thread emptied the queue after the isEmpty check; that
                // ends the drain.
                RtspUdpData d = imq.remove();
                ReferenceCountUtil.release(d.getContent());

            } catch (NoSuchElementException e) {
                break;
            }
        }
    }

    /**
     * Send a single packet of data and wait until the operation has been completed.
     * <p>
     * The caller must allocate all properties of the {@link DatagramPacket}, including port.
     *
     * @param msg Data being sent
     * @throws IOException If the socket is closed or an error occurred while sending
     */
    public void send(DatagramPacket msg)
        throws IOException {

        if (nioChannel == null) {
            throw new IOException("Socket closed");
        }

        // Netty releases the packet after the write.
        ChannelFuture cf = nioChannel.writeAndFlush(msg);
        cf.awaitUninterruptibly();
        if (cf.isSuccess() == false) {
            String error =  "Cannot send messages via RTSP RTP data socket";
            if (cf.cause() != null) {
                LogUtility.error(logger, localAddress.toString(), error, cf.cause());
                throw new IOException(error, cf.cause());
            } else {
                LogUtility.error(logger, localAddress.toString(), error);
                throw new IOException(error);
            }
        }
    }

    /**
     * Send a single packet of data asynchronously.
     * <p>
     * The caller must allocate all properties of the {@link DatagramPacket}, including port.
     *
     * @param msg Data being sent
     * @param cfl Listener on asynchronous send, or <code>null</code>
     * @throws IOException If the socket is closed
     */
    public void send(DatagramPacket msg, ChannelFutureListener cfl)
        throws IOException {

        if (nioChannel == null) {
            throw new IOException("Socket closed");
        }

        ChannelFuture cf = nioChannel.writeAndFlush(msg);
        if (cfl != null) {
            cf.addListener(cfl);
        }
    }

    /**
     * Receive a {@link DatagramPacket} from the queue.
     * <p>
     * This operation will block until a message arrives or the thread is interrupted.
     * The packet received must be released once handled.
     *
     * @return Received packet
     * @throws IOException If the socket is closed or the thread is interrupted
     */
    public DatagramPacket recv()
        throws IOException {

        if (nioChannel == null) {
            throw new IOException("Socket closed");
        }

        // Waits until a packet arrives or the thread is interrupted; a close while
        // waiting does not wake it.
        RtspUdpData d = null;
        while (d == null) {
            try {
                d = imq.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while waiting for data", e);
            }
        }

        // The caller now owns this packet and must release it.
        return d.getContent();
    }

}
