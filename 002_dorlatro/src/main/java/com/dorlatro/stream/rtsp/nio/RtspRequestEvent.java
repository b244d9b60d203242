/*
 * Pairs a received RTSP request with a server transaction on its channel, so a listener can reply
 * over the same connection.
 */
package com.dorlatro.stream.rtsp.nio;

import io.netty.handler.codec.http.FullHttpRequest;

public class RtspRequestEvent {

	// Private data members
	private FullHttpRequest request;
	private RtspServerTransaction txn;
	
	public RtspRequestEvent(FullHttpRequest httpRequest, RtspServerTransaction txn) {
		this.request = httpRequest;
		this.txn = txn;
	}
	
	public FullHttpRequest getRequest() { return request; }
	public RtspServerTransaction getTransaction() { return txn; }
}
