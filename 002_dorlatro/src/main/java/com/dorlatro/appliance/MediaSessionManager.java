package com.dorlatro.appliance;

import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session handling of a media server. It is built by the server once the activation key has been
 * validated, with the licensed session count as its cap: no more sessions than that run at the
 * same time.
 */
public abstract class MediaSessionManager {
	private static Logger logger = LoggerFactory.getLogger(MediaSessionManager.class);

	private SessionPublisher publisher;
	private int maxSessions;
	private Set<MediaSession> activeSessions;

	protected MediaSessionManager(SessionPublisher publisher, int maxSessions) {
		if (publisher == null) {
			throw new IllegalArgumentException("Specify a session publisher");
		}
		if (maxSessions <= 0) {
			throw new IllegalArgumentException("Session count must be > 0");
		}
		this.publisher = publisher;
		this.maxSessions = maxSessions;
		this.activeSessions = new LinkedHashSet<MediaSession>();
	}

	/**
	 * Opens the network side of the server; sessions may start from then on.
	 */
	public abstract void open() throws IOException;

	/**
	 * Closes the network side of the server and ends the sessions still running.
	 */
	public abstract void close();

	public int getMaxSessions() {
		return maxSessions;
	}

	public synchronized int getActiveSessionCnt() {
		return activeSessions.size();
	}

	/**
	 * Starts a session unless the licensed session count is reached.
	 *
	 * @return the started session, or null if all licensed sessions are in use
	 */
	public MediaSession startSession(SessionMetaData smd) {
		MediaSession s;
		synchronized (this) {
			if (activeSessions.size() >= maxSessions) {
				logger.warn("Rejecting session, all " + maxSessions + " licensed sessions are in use");
				return null;
			}
			s = new MediaSession(publisher, smd);
			activeSessions.add(s);
		}
		s.start();
		return s;
	}

	public void endSession(MediaSession s, SessionEndReason reason) {
		if (s == null) {
			return;
		}
		s.end(reason);
		synchronized (this) {
			activeSessions.remove(s);
		}
	}

	/**
	 * Ends every running session with the given reason.
	 */
	protected void endAllSessions(SessionEndReason reason) {
		List<MediaSession> sessions;
		synchronized (this) {
			sessions = new ArrayList<MediaSession>(activeSessions);
		}
		for (MediaSession s : sessions) {
			endSession(s, reason);
		}
	}
}
