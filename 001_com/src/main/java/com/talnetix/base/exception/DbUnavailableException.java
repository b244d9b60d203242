package com.talnetix.base.exception;

/**
 * Thrown when the database cannot be reached, for example while another user holds its lock.
 */
public class DbUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbUnavailableException(String message) {
		super(message);
	}
}
