/*
 * A checked exception for RTSP failures, whose text adds the cause, when there is one, on a new
 * indented line.
 */
package com.dorlatro.stream.rtsp;

/**
 * RTSP protocol operation exception.
 *
 */
public class RtspException extends Exception {
	private static final long serialVersionUID = -2649495796427219179L;

	public RtspException(String message) {
		super(message);
	}

	public RtspException(String message, Throwable cause) {
		super(message, cause);
	}

	public RtspException(Throwable cause) {
		super(cause);
	}

	@Override
	public String toString() {
		String s = super.toString();
		Throwable cause = getCause();
		// Without a cause, this gives the standard Throwable text unchanged.
		return cause == null ? s : s + " caused by:\n\t" + cause;
	}
}
