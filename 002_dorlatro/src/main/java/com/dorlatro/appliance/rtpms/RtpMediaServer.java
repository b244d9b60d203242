package com.dorlatro.appliance.rtpms;

import com.dorlatro.appliance.AbstractMediaServer;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.SessionPublisher;

/**
 * RTP media server. Receives RTP on each unicast and multicast service access point and
 * publishes each RTP stream as a session on the session topic.
 */
public class RtpMediaServer extends AbstractMediaServer {

	private RtpMediaServerConfiguration appConfig;

	public RtpMediaServer(RtpMediaServerConfiguration appConfig) {
		super(appConfig);
		this.appConfig = appConfig;
	}

	@Override
	protected MediaSessionManager createSessionManager(SessionPublisher publisher, int maxSessions) {
		return new RtpSessionManager(appConfig, publisher, maxSessions);
	}
}
