package com.talnetix.base.exception;

/**
 * Thrown when monitoring of a channel is refused, for example by the extension policy.
 */
public class MonitoringDisabledException extends Exception {

	private static final long serialVersionUID = 1L;

	public MonitoringDisabledException() {
		super();
	}

	public MonitoringDisabledException(String message) {
		super(message);
	}
}
