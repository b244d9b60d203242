/*
 * Builds the pipeline for each RTSP client channel. Inbound bytes are first split by
 * RtspInterceptor into interleaved packets and RTSP text. The text is decoded and aggregated into
 * full messages, and all of it reaches RtspMessageDispatcher, which reports to the given listener.
 * Outbound messages pass through RtspEncoder.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.DefaultMaxBytesRecvByteBufAllocator;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.rtsp.RtspDecoder;
import io.netty.handler.codec.rtsp.RtspEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.util.concurrent.TimeUnit;

class RtspClientChannelInitializer extends ChannelInitializer<Channel> {

    private RtspListener rtspListener;

    public RtspClientChannelInitializer(RtspListener rtspListener) {
        this.rtspListener = rtspListener;
    }

    @Override
    protected void initChannel(Channel channel) throws Exception {
        ChannelPipeline cp = channel.pipeline();

        InternalLogger logger = InternalLoggerFactory.getInstance(LoggingHandler.class);
        // The check runs only when the channel is initialized, so turning on trace logging later
        // does not affect channels that already exist.
        if (logger.isTraceEnabled()) {
            cp.addLast("logger", new LoggingHandler(LogLevel.TRACE));
        }

        // This must stay ahead of the decoder so that '$'-framed binary data never reaches the
        // RTSP text parser.
        cp.addLast("interceptor", new RtspInterceptor());
        cp.addLast("decoder", new RtspDecoder());
        // Caps the content of one aggregated RTSP message at MAX_BYTES_PER_READ bytes.
        cp.addLast("aggregator", new HttpObjectAggregator(RtspNioConstants.MAX_BYTES_PER_READ));
        cp.addLast("encoder", new RtspEncoder());
        // Fires an all-idle event after 60 seconds with neither reads nor writes; the zero reader
        // and writer timeouts disable those checks.
        cp.addLast("idle", new IdleStateHandler(0L, 0L, 60L, TimeUnit.SECONDS));
        cp.addLast("dispatcher", new RtspMessageDispatcher(rtspListener));

        channel.config().setRecvByteBufAllocator(new DefaultMaxBytesRecvByteBufAllocator(
            RtspNioConstants.MAX_BYTES_PER_READ,
            RtspNioConstants.MAX_BYTES_PER_READ));
    }

}
