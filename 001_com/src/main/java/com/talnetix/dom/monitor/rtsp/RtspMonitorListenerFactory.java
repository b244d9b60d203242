/*
 * Gives the RTSP stack, for each listener request, a new RtspPlayServer backed by its own
 * RtspMonitorSessionManager.
 */
package com.talnetix.dom.monitor.rtsp;

import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;
import com.dorlatro.stream.rtsp.server.RtspPlayServer;

class RtspMonitorListenerFactory implements RtspListenerFactory {

	public RtspListener getListener() {
		return new RtspPlayServer(new RtspMonitorSessionManager());
	}

}
