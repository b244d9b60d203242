package com.talnetix.base.exception;

/**
 * Thrown when a logon or an authorisation fails. The reason type is 1 when the pin is wrong and 2
 * when the user is not authorised for the operation.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	private int reasonType;

	public SecurityException(String message, int reasonType) {
		super(message);
		this.reasonType = reasonType;
	}

	public int getReasonType() {
		return reasonType;
	}
}
