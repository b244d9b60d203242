package com.talnetix.base.exception;

/**
 * Thrown when a setting cannot be applied to the system, for example when a configuration file or
 * script fails.
 */
public class SettingsUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public SettingsUpdateException(String message) {
		super(message);
	}
}
