package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtspDataFactory<M> extends ChannelInboundHandlerAdapter {

    protected static Logger logger = LoggerFactory.getLogger(RtspDataFactory.class);

    protected BlockingQueue<M> imq;

    /**
     * Convenience method for adding to the input queue.
     *
     * @param m Message
     */
    protected void addToQueue(M m) {
        try {
            // Blocks the event loop while the queue is full; an unbounded queue never blocks here.
            imq.put(m);
        } catch (InterruptedException e) {
            // The message is dropped if interrupted
        }
    }

    /**
     * Create an RTSP data factory.
     *
     * @param imq Queue receiving the data
     */
    public RtspDataFactory(BlockingQueue<M> imq) {
        this.imq = imq;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Unhandled messages are released here so their buffers do not leak.
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.error("Unexpected", cause);
    }

}
