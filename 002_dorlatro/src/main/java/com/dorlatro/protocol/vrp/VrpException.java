package com.dorlatro.protocol.vrp;

/**
 * Exception thrown to indicate a buffer that is not a valid VRP packet or address.
 */
public class VrpException extends Exception {
	private static final long serialVersionUID = 2214577806131940851L;

	public VrpException(String message) {
		super(message);
	}
}
