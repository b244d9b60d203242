package com.dorlatro.appliance.rtspms;

import com.dorlatro.appliance.AbstractMediaServer;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.SessionPublisher;

/**
 * RTSP media server. Clients push media with ANNOUNCE, SETUP, RECORD and TEARDOWN; each recording
 * is published as a session on the session topic.
 */
public class RtspMediaServer extends AbstractMediaServer {

	private RtspMediaServerConfiguration appConfig;

	public RtspMediaServer(RtspMediaServerConfiguration appConfig) {
		super(appConfig);
		this.appConfig = appConfig;
	}

	@Override
	protected MediaSessionManager createSessionManager(SessionPublisher publisher, int maxSessions) {
		return new RtspSessionManager(appConfig, publisher, maxSessions);
	}
}
