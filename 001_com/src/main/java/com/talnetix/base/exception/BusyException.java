package com.talnetix.base.exception;

/**
 * Thrown when an operation is refused because the system is busy with another one.
 */
public class BusyException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusyException(String message) {
		super(message);
	}
}
