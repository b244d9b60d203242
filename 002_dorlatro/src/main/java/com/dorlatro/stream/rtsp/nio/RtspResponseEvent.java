/*
 * Pairs a received RTSP response with a client transaction bound to the channel it arrived on, as
 * RtspMessageDispatcher builds it.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.handler.codec.http.FullHttpResponse;

public class RtspResponseEvent {

	// Private data members
	private FullHttpResponse response;
	private RtspClientTransaction txn;
	
	public RtspResponseEvent(FullHttpResponse httpResponse, RtspClientTransaction txn) {
		this.response = httpResponse;
		this.txn = txn;
	}
	
	public FullHttpResponse getResponse() { return response; }
	public RtspClientTransaction getTransaction() { return txn; }
}
