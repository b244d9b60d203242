package com.dorlatro.appliance.sipms;

import com.dorlatro.appliance.AbstractMediaServer;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.SessionPublisher;

/**
 * SIP media server. Answers SIP calls and SIPREC recording sessions, receives their RTP and
 * publishes each as a session on the session topic.
 */
public class SipMediaServer extends AbstractMediaServer {

	private SipMediaServerConfiguration appConfig;

	public SipMediaServer(SipMediaServerConfiguration appConfig) {
		super(appConfig);
		this.appConfig = appConfig;
	}

	@Override
	protected MediaSessionManager createSessionManager(SessionPublisher publisher, int maxSessions) {
		return new SipSessionManager(appConfig, publisher, maxSessions);
	}
}
