/*
 * Sets up a data channel whose pipeline is an optional trace logger followed by the given
 * RtspDataFactory, which queues inbound reads.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.DefaultMaxBytesRecvByteBufAllocator;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

public class RtspDataChannelInitializer extends ChannelInitializer<Channel> {

    private RtspDataFactory dataFactory;

    public RtspDataChannelInitializer(RtspDataFactory dataFactory) {
        this.dataFactory = dataFactory;
    }

    @Override
    protected void initChannel(Channel channel) throws Exception {
        ChannelPipeline cp = channel.pipeline();

        InternalLogger logger = InternalLoggerFactory.getInstance(LoggingHandler.class);
        if (logger.isTraceEnabled()) {
            cp.addLast("logger", new LoggingHandler(LogLevel.TRACE));
        }

        // The same factory instance is added each time this runs, so one initializer should serve
        // a single channel; Netty refuses a second add of a handler not marked as sharable.
        cp.addLast("processor", dataFactory);

        // Limits each read to at most MAX_BYTES_PER_READ bytes, both in total and per individual
        // read.
        channel.config().setRecvByteBufAllocator(new DefaultMaxBytesRecvByteBufAllocator(
            RtspNioConstants.MAX_BYTES_PER_READ,
            RtspNioConstants.MAX_BYTES_PER_READ));
    }

}
