package com.dorlatro.appliance;

import com.dorlatro.license.LicenseValidator;
import com.dorlatro.license.tral.ActivationLicenseConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Life cycle of a media server. start() validates the activation key of the configuration and
 * builds the session handling with the licensed session count; without a valid key the server
 * stays inactive. terminate() closes the server and ends its sessions.
 */
public abstract class AbstractMediaServer {
	private static Logger logger = LoggerFactory.getLogger(AbstractMediaServer.class);

	private MediaServerConfiguration appConfig;
	private SessionPublisher publisher;
	private MediaSessionManager sessionManager;

	protected AbstractMediaServer(MediaServerConfiguration appConfig) {
		if (appConfig == null) {
			throw new IllegalArgumentException("Specify a configuration");
		}
		this.appConfig = appConfig;
	}

	/**
	 * Creates the session handling of the server.
	 *
	 * @param publisher publisher on the session topic
	 * @param maxSessions licensed session count
	 */
	protected abstract MediaSessionManager createSessionManager(SessionPublisher publisher,
			int maxSessions) throws Exception;

	public synchronized void start() {
		if (sessionManager != null) {
			return;
		}

		LicenseValidator licenseValidator = new LicenseValidator(appConfig);
		if (!licenseValidator.isValid()) {
			logger.error("Not starting " + getClass().getSimpleName() + ", invalid activation key");
			return;
		}
		int maxSessions = licenseValidator.getSessions(ActivationLicenseConstants.SCF_SESSIONS);
		if (maxSessions <= 0) {
			logger.error("Not starting " + getClass().getSimpleName() + ", no licensed sessions");
			return;
		}

		SessionPublisher p = null;
		MediaSessionManager m = null;
		try {
			p = new SessionPublisher(appConfig.createIpcMessageSender(appConfig.getIpcSessionTopic()),
					appConfig.isIpcSessionTopicTrace());
			p.open();
			m = createSessionManager(p, maxSessions);
			m.open();
		} catch (Exception e) {
			logger.error("Cannot start " + getClass().getSimpleName(), e);
			if (m != null) {
				m.close();
			}
			if (p != null) {
				p.close();
			}
			return;
		}

		publisher = p;
		sessionManager = m;
		logger.info(getClass().getSimpleName() + " started for " + maxSessions + " sessions");
	}

	public synchronized boolean isActive() {
		return sessionManager != null;
	}

	/**
	 * Stops taking calls and ends the running sessions.
	 */
	public synchronized void terminate() {
		if (sessionManager == null) {
			return;
		}
		sessionManager.close();
		publisher.close();
		sessionManager = null;
		publisher = null;
		logger.info(getClass().getSimpleName() + " terminated");
	}

	public synchronized int getActiveSessionCnt() {
		return (sessionManager == null) ? 0 : sessionManager.getActiveSessionCnt();
	}
}
