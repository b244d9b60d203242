package com.dorlatro.stream.rtsp;

import io.netty.buffer.ByteBufHolder;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.util.CharsetUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RTSP message tracer. Writes each request or response, with its body, to the log at debug
 * level while tracing is enabled.
 *
 */
public class RtspTracer {
	private static Logger logger = LoggerFactory.getLogger(RtspTracer.class);

	private final boolean enabled;

	/**
	 * A tracer with tracing enabled.
	 */
	public RtspTracer() {
		this(true);
	}

	/**
	 * @param enabled true to trace messages, false to ignore them.
	 */
	public RtspTracer(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Trace an RTSP request or response.
	 * The message is only read; its content reader index is left unchanged.
	 * @param httpMessage The RTSP message.
	 */
	public void traceMessage(HttpMessage httpMessage) {
		if(!enabled || !logger.isDebugEnabled())
			return;

		StringBuilder sb = new StringBuilder();
		sb.append("RTSP message trace\n");
		sb.append("-- 8< --\n");
		// Start line and headers
		sb.append(httpMessage.toString()).append("\n");
		// Body, e.g. SDP, when the message carries one
		if(httpMessage instanceof ByteBufHolder) {
			ByteBufHolder holder = (ByteBufHolder) httpMessage;
			if(holder.content().isReadable())
				sb.append(holder.content().toString(CharsetUtil.UTF_8)).append("\n");
		}
		sb.append("-- >8 --");
		logger.debug(sb.toString());
	}
}
