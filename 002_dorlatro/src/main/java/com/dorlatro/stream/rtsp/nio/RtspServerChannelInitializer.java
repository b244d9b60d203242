/*
 * Builds the pipeline for each accepted connection. In order it adds optional trace logging, the
 * interceptor, Netty's RTSP decoder, an aggregator, the encoder and the dispatcher, each with a
 * fresh listener from the factory. Inbound bytes flow from head to tail, so the interceptor
 * receives raw bytes before decoding, and the dispatcher receives whole aggregated messages.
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
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

class RtspServerChannelInitializer extends ChannelInitializer<Channel> {

	// Private data members
	private RtspListenerFactory listenerFactory;
	
	public RtspServerChannelInitializer(RtspListenerFactory listenerFactory) {
		this.listenerFactory = listenerFactory;
	}
	
	@Override
	protected void initChannel(Channel channel) throws Exception {
		// Get channel pipeline
		RtspListener rtspListener = listenerFactory.getListener();
		ChannelPipeline cp = channel.pipeline();
		
		// Add logging, if necessary
		InternalLogger logger = InternalLoggerFactory.getInstance(LoggingHandler.class);
		// The trace check runs only when a channel is set up, so enabling trace later affects only
		// connections opened afterwards.
		if (logger.isTraceEnabled() == true) {
			cp.addLast("logger", new LoggingHandler(LogLevel.TRACE));
		}
		
		// Add custom RTSP traffic interceptor
		cp.addLast("interceptor", new RtspInterceptor());
		
        // Add native RTSP decoder/aggregator/encoder
        cp.addLast("decoder", new RtspDecoder());
        // Caps aggregated content at MAX_BYTES_PER_READ, 2048 bytes, so larger RTSP bodies exceed
        // the aggregator limit.
        cp.addLast("aggregator", new HttpObjectAggregator(RtspNioConstants.MAX_BYTES_PER_READ));
        cp.addLast("encoder", new RtspEncoder());
		
		// Add dispatcher
		cp.addLast("dispatcher", new RtspMessageDispatcher(rtspListener));
		
		// Set advanced performance options
		channel.config().setRecvByteBufAllocator(new DefaultMaxBytesRecvByteBufAllocator(
				RtspNioConstants.MAX_BYTES_PER_READ, RtspNioConstants.MAX_BYTES_PER_READ));
	}
}
