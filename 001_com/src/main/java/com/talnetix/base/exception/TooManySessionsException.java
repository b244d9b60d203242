package com.talnetix.base.exception;

/**
 * Thrown when a new monitor or playback session would exceed the allowed number of sessions.
 */
public class TooManySessionsException extends Exception {

	private static final long serialVersionUID = 1L;

	private int maxSessions;

	public TooManySessionsException(String message, int maxSessions) {
		super(message);
		this.maxSessions = maxSessions;
	}

	public int getMaxSessions() {
		return maxSessions;
	}
}
