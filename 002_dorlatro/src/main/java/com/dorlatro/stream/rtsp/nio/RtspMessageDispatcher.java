/*
 * Final inbound Netty handler that turns decoded RTSP traffic and channel lifecycle events into
 * RtspListener callbacks. channelRead checks the decoder result first. It then routes requests
 * with a new server transaction, responses with a new client transaction, and interleaved packets
 * as they are; anything else is reported as an exception. The message is released afterwards.
 * Connect, disconnect, user events and pipeline exceptions each map to one listener method.
 */
package com.dorlatro.stream.rtsp.nio;

import com.dorlatro.stream.rtsp.RtspException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.DecoderResultProvider;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.util.ReferenceCountUtil;

class RtspMessageDispatcher extends ChannelInboundHandlerAdapter {

	// Private data members
	private RtspListener rtspListener;
	
	// Constructor methods
	// rtspListener	an RTSP listener for event processing
	public RtspMessageDispatcher(RtspListener rtspListener) {
		// Check parameters
		if (rtspListener == null) {
			throw new IllegalArgumentException("Specify listener for RTSP events");
		}
		
		this.rtspListener = rtspListener;
	}
	
	// Data methods
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// Did decoding fail?
		DecoderResultProvider drp = (DecoderResultProvider) msg;
		DecoderResult dr = drp.decoderResult();
		// Failure is checked before the message type, so a malformed request or response is
		// reported as an exception rather than passed to processRequest or processResponse.
		if (dr.isFailure() == true) {
			// Process exception event
			RtspExceptionEvent e = new RtspExceptionEvent(dr.cause());
			rtspListener.processException(e);
		}
		else if (msg instanceof FullHttpRequest) {
			FullHttpRequest httpRequest = (FullHttpRequest) msg;
			// Each request gets a new transaction on the same channel, so replies go back over the
			// connection the request arrived on.
			RtspServerTransaction txn = new RtspServerTransaction(ctx.channel());

			// Process request event
			RtspRequestEvent e = new RtspRequestEvent(httpRequest, txn);
			// The message is released once the listener returns, so a listener that keeps a
			// request, response or packet beyond the call must retain it.
			rtspListener.processRequest(e);
		}
		else if (msg instanceof FullHttpResponse) {
			FullHttpResponse httpResponse = (FullHttpResponse) msg;
			RtspClientTransaction txn = new RtspClientTransaction(ctx.channel());

			// Processs response event
			RtspResponseEvent e = new RtspResponseEvent(httpResponse, txn);
			rtspListener.processResponse(e);
		}
        else if (msg instanceof RtspInterleavedPacket) {
            RtspInterleavedPacket rip = (RtspInterleavedPacket) msg;

            // Process interleaved event
            RtspInterleavedEvent e = new RtspInterleavedEvent(rip);
            rtspListener.processInterleaved(e);
        }
        else {
			// Process exception event
			RtspExceptionEvent e = new RtspExceptionEvent(
					new RtspException("Unsupported RTSP message:\n" + msg.toString()));
			rtspListener.processException(e);
		}
		
		// Clean resources
		ReferenceCountUtil.release(msg);
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		// Process connect event
		rtspListener.processConnect(new RtspConnectionEvent(ctx.channel()));
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// Process disconnect event
		rtspListener.processDisconnect(new RtspConnectionEvent(ctx.channel()));
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Process idle event
		rtspListener.processIdle(new RtspConnectionEvent(ctx.channel()));
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		// Process exception event
		RtspExceptionEvent e = new RtspExceptionEvent(cause);
		rtspListener.processException(e);
	}
}
