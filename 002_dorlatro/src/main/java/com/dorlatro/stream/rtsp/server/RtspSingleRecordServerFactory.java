/*
 * Adapts one record server to the listener factory contract: every getListener call hands back the
 * same instance given to the constructor.
 */
package com.dorlatro.stream.rtsp.server;

import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;

public class RtspSingleRecordServerFactory implements RtspListenerFactory {
	private RtspRecordServer recordServer;

	/**
	 * Constructor.
	 * 
	 * @param recordServer
	 *            the record server to handle services
	 */
	public RtspSingleRecordServerFactory(RtspRecordServer recordServer) {
		// Rejecting null here means getListener can never return null.
		if (recordServer == null) {
			throw new IllegalArgumentException("Specify a record server");
		}

		this.recordServer = recordServer;
	}

	/**
	 * @see com.dorlatro.stream.rtsp.nio.RtspListenerFactory#getListener()
	 */
	@Override
	public RtspListener getListener() {
		// Callers share this one instance instead of getting a new listener per call.
		return recordServer;
	}
}
