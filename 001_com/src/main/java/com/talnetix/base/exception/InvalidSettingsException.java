package com.talnetix.base.exception;

/**
 * Thrown when settings handed in for storage are not valid.
 */
public class InvalidSettingsException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSettingsException(String message) {
		super(message);
	}

	public InvalidSettingsException(String message, Throwable cause) {
		super(message, cause);
	}
}
