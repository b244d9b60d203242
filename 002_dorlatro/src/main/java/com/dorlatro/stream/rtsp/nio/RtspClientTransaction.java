package com.dorlatro.stream.rtsp.nio;

import com.dorlatro.stream.rtsp.RtspUtility;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Virtual RTSP message transaction using a channel.
 * <p>
 * This class is useful for clients sending requests and/or responding to server requests.
 * Note that because each instance simply wraps a channel, they are not specific to an RTSP transaction,
 * but rather to a socket connection.
 */
public class RtspClientTransaction {

    private Channel ch;

    /**
     * Create an RTSP client transaction.
     *
     * @param ch Existing channel
     */
    public RtspClientTransaction(Channel ch) {
        if (ch == null) {
            throw new IllegalArgumentException("Specify a channel");
        }

        this.ch = ch;
    }

    /**
     * Get the address of the RTSP server end point.
     *
     * @return Remote address of the channel
     */
    public InetSocketAddress getRemoteAddress() {
        // Returns null if the channel was never connected.
        return (InetSocketAddress) ch.remoteAddress();
    }

    /**
     * Send an RTSP request asynchronously.
     *
     * @param httpRequest RTSP request
     * @param cfl Asynchronous listener, or <code>null</code>
     */
    public void send(FullHttpRequest httpRequest, ChannelFutureListener cfl) {
        if (httpRequest == null) {
            throw new IllegalArgumentException("Specify an RTSP request to send");
        }

        // The message is handed to Netty, which releases it after writing.
        ChannelFuture cf = ch.writeAndFlush(httpRequest);
        if (cfl != null) {
            cf.addListener(cfl);
        }
    }

    /**
     * Send an RTSP request synchronously to a remote server.
     *
     * @param httpRequest RTSP HTTP request
     * @throws IOException If any error occurred writing/flushing the request
     */
    public void sendAndWait(FullHttpRequest httpRequest) throws IOException {
        if (httpRequest == null) {
            throw new IllegalArgumentException("Specify an RTSP request to send");
        }

        ChannelFuture cf = ch.writeAndFlush(httpRequest);
        // Blocking wait; calling this from the channel's own event loop would deadlock.
        cf.awaitUninterruptibly();
        if (cf.isSuccess() == false) {
            String error = "Cannot send RTSP request to " + getRemoteAddress().toString();
            if (cf.cause() != null) {
                throw new IOException(error, cf.cause());
            } else {
                throw new IOException(error);
            }
        }
    }

    /**
     * Send an RTSP response asynchronously.
     *
     * @param httpResponse RTSP response
     * @param cfl Asynchronous listener, or <code>null</code>
     */
    public void send(FullHttpResponse httpResponse, ChannelFutureListener cfl) {
        if (httpResponse == null) {
            throw new IllegalArgumentException("Specify an RTSP response to send");
        }

        ChannelFuture cf = ch.writeAndFlush(httpResponse);
        if (cfl != null) {
            cf.addListener(cfl);
        }
    }

    /**
     * Send an RTSP response synchronously and wait until the operation has been completed.
     *
     * @param httpResponse RTSP HTTP response
     * @throws IOException If any error occurred writing/flushing the response
     */
    public void sendAndWait(FullHttpResponse httpResponse) throws IOException {
        if (httpResponse == null) {
            throw new IllegalArgumentException("Specify an RTSP response to send");
        }

        ChannelFuture cf = ch.writeAndFlush(httpResponse);
        cf.awaitUninterruptibly();
        if (cf.isSuccess() == false) {
            String error = "Cannot send RTSP response to " + getRemoteAddress().toString();
            if (cf.cause() != null) {
                throw new IOException(error, cf.cause());
            } else {
                throw new IOException(error);
            }
        }
    }

    /**
     * Send data on an interleaved connection over RTSP.
     *
     * @param chId RTSP interleaved channel identifier
     * @param content Data to send
     * @param cfl Asynchronous listener, or <code>null</code>
     */
    public void send(byte chId, byte[] content, ChannelFutureListener cfl) {
        // Frames the content with the interleaved header for the given channel id.
        ByteBuf bb = RtspUtility.getInterleaved(chId, content);
        ChannelFuture cf = ch.writeAndFlush(bb);
        if (cfl != null) {
            cf.addListener(cfl);
        }
    }

    /**
     * Send interleaved data from the RTSP client to an RTSP server synchronously, and
     * wait until the operation has been completed.
     *
     * @param chId RTSP interleaved channel identifier
     * @param content Data to send
     * @throws IOException If any error occurred writing/flushing the data
     */
    public void sendAndWait(byte chId, byte[] content) throws IOException {
        ByteBuf bb = RtspUtility.getInterleaved(chId, content);
        ChannelFuture cf = ch.writeAndFlush(bb);
        cf.awaitUninterruptibly();
        if (cf.isSuccess() == false) {
            String error = "Cannot send RTSP interleaved data to " + getRemoteAddress().toString();
            if (cf.cause() != null) {
                throw new IOException(error, cf.cause());
            } else {
                throw new IOException(error);
            }
        }
    }

}
