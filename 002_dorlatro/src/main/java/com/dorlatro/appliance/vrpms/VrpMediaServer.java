package com.dorlatro.appliance.vrpms;

import com.dorlatro.appliance.AbstractMediaServer;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.SessionPublisher;

/**
 * VRP media server. Receives DMR radio calls as VRP RTP (RTP extension 0xa001) on one UDP socket
 * and publishes each call as a session on the session topic.
 */
public class VrpMediaServer extends AbstractMediaServer {

	private VrpMediaServerConfiguration appConfig;

	public VrpMediaServer(VrpMediaServerConfiguration appConfig) {
		super(appConfig);
		this.appConfig = appConfig;
	}

	@Override
	protected MediaSessionManager createSessionManager(SessionPublisher publisher, int maxSessions) {
		return new VrpSessionManager(appConfig, publisher, maxSessions);
	}
}
