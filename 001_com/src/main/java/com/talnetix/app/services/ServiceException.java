package com.talnetix.app.services;

/**
 * Exception thrown by the application services when a data operation fails.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = -4406729120383164307L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
